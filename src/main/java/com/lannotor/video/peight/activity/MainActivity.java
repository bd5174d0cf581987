/*
 * Home screen that lists the user's videos from the app's work folder. initViews sets up the
 * banner, the top bar with a settings button, and four type buttons. It then creates the list
 * adapter, registers for RefreshEvent, and loads. Loading needs MANAGE_EXTERNAL_STORAGE. Without
 * it, the empty view becomes a tap target that asks for the permission and reloads once it is
 * granted. A type button stores selectedType and calls performAction. When onActionReady fires, it
 * asks for the same permission and opens PickerVideoActivity with the stored type.
 */
package com.lannotor.video.peight.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ViewIds;
import com.lannotor.video.peight.adapter.MyWorkAdapter;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.common.AppConfig;
import com.lannotor.video.peight.common.BannerAdManager;
import com.lannotor.video.peight.entity.MediaModel;
import com.lannotor.video.peight.entity.RefreshEvent;
import com.lannotor.video.peight.util.GalleryUtils;
import com.lannotor.video.peight.util.PermissionHelper;

import kotlin.Pair;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MainActivity extends AdBaseActivity {
    /**
     * Created in initViews. updateEmptyState and the load callback read it, so neither may run
     * before initViews.
     */
    private MyWorkAdapter adapter;
    private int selectedType = -1; // 记录当前点击按钮的Type
    private HashMap viewCache;

    /**
     * These static helpers give the anonymous listeners below access to the screen's private state
     * and methods.
     */
    public static final Activity getActivity(MainActivity mainActivity) {
        return mainActivity.activity;
    }

    public static final MyWorkAdapter getAdapter(MainActivity mainActivity) {
        return mainActivity.adapter;
    }

    public static final int getSelectedType(MainActivity mainActivity) {
        return mainActivity.selectedType;
    }

    public static final void triggerEmptyStateUpdate(MainActivity mainActivity) {
        mainActivity.updateEmptyState();
    }

    public static final void triggerReloadList(MainActivity mainActivity) {
        mainActivity.performAction();
    }

    public static final void triggerReload(MainActivity mainActivity) {
        mainActivity.checkPermissionAndLoad();
    }

    public static final void setSelectedType(MainActivity mainActivity, int type) {
        mainActivity.selectedType = type;
    }

    /**
     * Stops the loading indicator first. With items, the empty view is hidden; with none, it stays
     * visible showing the prompt title.
     */
    private final void updateEmptyState() {
        ((QMUIEmptyView) findCachedView(ViewIds.emptyView)).setLoadingShowing(false);
        int itemCount = this.adapter.getItemCount();
        QMUIEmptyView emptyView = (QMUIEmptyView) findCachedView(ViewIds.emptyView);
        if (itemCount > 0) {
            emptyView.hide();
        } else {
            emptyView.setTitleText("还没有我的视频，开始创作吧~");
        }
    }

    private final void checkPermissionAndLoad() {
        // Without the permission, the method returns early and the list is not loaded. The empty
        // view turns into a button whose granted callback calls this method again.
        if (!XXPermissions.isGranted(this.context, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            ((QMUIEmptyView) findCachedView(ViewIds.emptyView)).setTitleText("未授权，点击获取存储权限");
            ((QMUIEmptyView) findCachedView(ViewIds.emptyView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PermissionHelper.request(MainActivity.getActivity(MainActivity.this), new PermissionHelper.PermissionCallback() {

                        @Override
                        public final void onGranted() {
                            MainActivity.triggerReload(MainActivity.this);
                        }
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                }
            });
            return;
        }
        ((QMUIEmptyView) findCachedView(ViewIds.emptyView)).show();
        Activity activity = this.activity;
        App app = App.getContext();
        // Media under the app's work path is loaded. The callback replaces the adapter's list and
        // then updates the empty state, so the loading indicator is cleared only after the data
        // arrives.
        GalleryUtils.loadMedia(activity, app.getWorkPath(), new GalleryUtils.MediaLoadCallback() {

            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> arrayList) {
                MainActivity.getAdapter(MainActivity.this).setList(arrayList);
                MainActivity.triggerEmptyStateUpdate(MainActivity.this);
            }
        });
    }

    /**
     * Banners appear only while ads are enabled. vacation == 2, from the launch config,
     * additionally attaches and loads BannerAdManager before showBanner runs. showBanner runs for
     * every vacation value.
     */
    private final void initBanner() {
        if (!AppConfig.closeAd) {
            if (AppConfig.vacation == 2) {
                BannerAdManager manager = BannerAdManager.getInstance();
                manager.attach(this);
                manager.load(false);
            }
            showBanner((FrameLayout) findCachedView(ViewIds.bannerView), (ViewGroup) findViewById(R.id.bannerView2));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initBanner();
        QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
        topBar.setTitle("视频编辑");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.icon_set, R.id.qmui_dialog_edit_right_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                AnkoInternals.internalStartActivity(MainActivity.this, SettingActivity.class, new Pair[0]);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btnType0)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The type is stored before performAction because onActionReady later reads
                // selectedType when it starts the picker.
                MainActivity.setSelectedType(MainActivity.this, 0);
                MainActivity.triggerReloadList(MainActivity.this);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btnType1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedType(MainActivity.this, 1);
                MainActivity.triggerReloadList(MainActivity.this);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btnType2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedType(MainActivity.this, 2);
                MainActivity.triggerReloadList(MainActivity.this);
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btnType3)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                MainActivity.setSelectedType(MainActivity.this, 3);
                MainActivity.triggerReloadList(MainActivity.this);
            }
        });
        // The adapter starts empty and must be attached before checkPermissionAndLoad runs, since
        // the load callback fills it.
        this.adapter = new MyWorkAdapter(new ArrayList());
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this.activity));
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {

            @Override
            public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> parent, View view, int position) {
                // Tapping a row opens SimplePlayer on that item's file path.
                MediaModel item = MainActivity.getAdapter(MainActivity.this).getItem(position);
                Activity activity = MainActivity.getActivity(MainActivity.this);
                SimplePlayer.launch(activity, item.getPath());
            }
        });
        // Registered for the screen's whole life: RefreshEvent is posted while a function screen is
        // in front.
        EventBus.getDefault().register(this);
        // The first load runs after every listener and the adapter are in place.
        checkPermissionAndLoad();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in initViews, so events are not delivered to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActionReady() {
        // Posting to the list defers the permission request to the view's message queue. On grant,
        // the picker opens with the type the last button tap stored.
        super.onActionReady();
        ((RecyclerView) findCachedView(ViewIds.list)).post(new Runnable() {

            @Override
            public final void run() {
                PermissionHelper.request(MainActivity.getActivity(MainActivity.this), new PermissionHelper.PermissionCallback() {

                    @Override
                    public final void onGranted() {
                        PickerVideoActivity.Starter.start(MainActivity.getActivity(MainActivity.this), MainActivity.getSelectedType(MainActivity.this));
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    /**
     * Same id-keyed cache as in AboutUsActivity. An id not found in the layout is looked up again
     * on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /**
     * RefreshEvent is delivered on the main thread. The reload runs 500 ms later and repeats the
     * permission check before reading the folder again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void toUpdate(RefreshEvent refreshEvent) {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).postDelayed(new Runnable() {

            @Override
            public final void run() {
                MainActivity.triggerReload(MainActivity.this);
            }
        }, 500);
    }
}
