/*
 * Launch screen that fetches remote config, fills global ad settings in AppConfig and
 * AdBaseActivity, then shows a splash ad or goes straight to MainActivity. initViews starts one of
 * two config requests. Each ends in proceedToSplash, either on a response or after its retries are
 * used up. proceedToSplash waits 500 ms and calls initAdSdk. When closeAd is set, initAdSdk skips
 * ads; otherwise it starts statistics and the ad SDK and loads the splash ad. SDK init failure,
 * load or render failure, and closing the ad all lead to startMainActivity.
 */
package com.lannotor.video.peight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.rxjava.rxlife.RxLife;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.base.BaseActivity;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.common.AdSdkManager;
import com.lannotor.video.peight.common.AppConfig;
import com.lannotor.video.peight.common.ScreenUtils;
import com.lannotor.video.peight.entity.AdConfigModel;
import com.lannotor.video.peight.entity.ApiConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Holds the splash ad view. The binding clears it on unbind, which is why startMainActivity
     * checks it for null.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * This counter is shared by both request methods. Only one of them runs per launch. Starting
     * at 1 with the "> 2" check gives three attempts: a failure at 1 or 2 increments and resends,
     * and a failure at 3 proceeds without config.
     */
    private int retryCount = 1;

    /**
     * Several ad callbacks can end here. Removing the splash views before finish detaches the ad
     * view from this screen.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    /**
     * Queries the config for this channel's key. Settings are derived in a fixed order: closeAd,
     * then vacation from the model, forced to 0 by status "0", then overridden to 1 or 2 by
     * vacationEntry.
     */
    private void requestChannelConfig() {
        // The key comes from AppConfig.getConfigKey. initViews sends this request only when that
        // key is not "1" and a splash code id exists.
        RxHttpFormParam rx = RxHttp.postForm(ApiConfig.queryConfigByKey).add("key", AppConfig.getConfigKey());
        rx.asClass(AdConfigModel.class).to(RxLife.to(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel model) {
                // On a non-success code, or when obj is null, only the model's closeAd field
                // matters: 1 disables ads and any other value enables them.
                if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> obj = model.getObj();
                    if (obj != null) {
                        String status = obj.get("status");
                        // Status "0" together with this channel's entry equal to "1.1" always
                        // turns ads off, whatever closeAd says.
                        if ("0".equals(status) && "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                            AppConfig.closeAd = true;
                        } else {
                            String channel = getString(R.string.channel);
                            // The condition parses as (closeAd == -1) || (channel is neither
                            // huawei nor vivo). If it holds, the channel's map entry decides:
                            // "1.1" turns ads off. Otherwise the model's closeAd decides. Example:
                            // channel "vivo" with closeAd 0 gives false. Channel "xiaomi" with
                            // entry "1.0" gives false even when closeAd is 1.
                            AppConfig.closeAd = model.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel) ? "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel))) : model.getCloseAd() == 1;
                        }
                        AppConfig.vacation = model.getVacation();
                        if ("0".equals(status)) {
                            AppConfig.vacation = 0;
                        }
                        String vacationEntry = obj.get("meizu");
                        if ("1".equals(vacationEntry)) {
                            AppConfig.vacation = 1;
                        } else if ("2".equals(vacationEntry)) {
                            AppConfig.vacation = 2;
                        }
                        // The "baidu" entry is read as minutes. For example, "3" becomes 3*60*1000
                        // = 180000 ms. Text that is not a number is logged and leaves adInterval
                        // unchanged. Values above 35791 minutes overflow int.
                        String adIntervalMinutes = obj.get("baidu");
                        if (!TextUtils.isEmpty(adIntervalMinutes)) {
                            try {
                                AdBaseActivity.adInterval = Integer.parseInt(adIntervalMinutes) * 60 * 1000;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AppConfig.closeAd = model.getCloseAd() == 1;
                    }
                } else {
                    AppConfig.closeAd = model.getCloseAd() == 1;
                }
                // The splash step follows every delivered response, whatever its code.
                proceedToSplash();
            }

            @Override
            public void onError(Throwable e) {
                // See retryCount: the third failure stops retrying and continues without config.
                if (retryCount > 2) {
                    proceedToSplash();
                    return;
                }
                retryCount++;
                requestChannelConfig();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 默认初始化公共配置项
     */
    private void initStatistics() {
        // 初始化用户统计
        UMConfigure.init(this, AppConfig.umengAppKey, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE,
                "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * With ads closed, neither statistics nor the ad SDK is started. If the SDK is already
     * initialised, the init call is skipped and the splash ad is loaded at once.
     */
    private void initAdSdk() {
        if (AppConfig.closeAd) {
            startMainActivity();
            return;
        }
        initStatistics();

        Log.i("广告TAG","开始初始化");
        if (TTAdSdk.isInitSuccess()) {
            Log.i("广告TAG","初始化成功1");
            loadSplashAd();
            return;
        }

        AdSdkManager.init(new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String message) {
                Log.i("广告TAG","初始化失败");
                // Setting closeAd after an init failure also keeps later screens, such as
                // MainActivity's banner, from trying to show ads.
                AppConfig.closeAd = true;
                startMainActivity();
            }

            @Override
            public void success() {
                Log.i("广告TAG","初始化成功");
                loadSplashAd();
            }
        });
    }

    private void loadSplashAd() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // Two sizes are sent: the image size in pixels, and the express view size in dp converted
        // from the same screen height.
        int mImageWidth = ScreenUtils.getScreenWidth(this);
        int mImageHeight = ScreenUtils.getScreenHeight(this);
        float mExpressViewWidth = ScreenUtils.getScreenWidthDp(this);
        float mExpressViewHeight = ScreenUtils.pxToDp(this, mImageHeight);

        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(mExpressViewWidth, mExpressViewHeight)
                .setImageAcceptedSize(mImageWidth, mImageHeight)
                .build();

        TTAdNative ttAdNative = AdSdkManager.getAdManager().createAdNative(this);
        // The 3500 passed after the listener is the splash load timeout handed to the SDK.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            // A successful load does nothing. The ad is shown only once rendering succeeds.
            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                startMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                // The container is made visible before the ad view is placed into it.
                mSplashContainer.setVisibility(View.VISIBLE);
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    // Closing the ad, by skip or by countdown, is the normal path to MainActivity.
                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        startMainActivity();
                    }

                });

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                startMainActivity();
            }
        }, 3500);
    }

    /**
     * Uses the package name as the key. Besides the ad settings, this request stores the app name
     * and the per-store values in AppConfig. Unlike requestChannelConfig, status "0" here only
     * resets vacation and never forces closeAd.
     */
    private void requestAppConfig() {
        RxHttpFormParam rx = RxHttp.postForm(ApiConfig.queryConfigByKey).add("key", "com.lannotor.video.peight");
        rx.asClass(AdConfigModel.class).to(RxLife.to(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel model) {
                if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> obj = model.getObj();
                    if (obj != null) {
                        AppConfig.setAppName(obj.get("appName"));
                        AppConfig.setHuawei(obj.get("huawei"));
                        AppConfig.setVivo(obj.get("vivo"));
                        AppConfig.setXiaomi(obj.get("xiaomi"));
                        AppConfig.setOppo(obj.get("oppo"));
                        AppConfig.setThree(obj.get("three"));

                        String channel = getString(R.string.channel);
                        // Same rule as in requestChannelConfig: closeAd == -1, or a channel other
                        // than huawei or vivo, lets the channel's "1.1" entry decide. Otherwise
                        // the model's closeAd decides.
                        AppConfig.closeAd = model.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel) ? "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel))) : model.getCloseAd() == 1;
                        AppConfig.vacation = model.getVacation();
                        String status = obj.get("status");
                        if ("0".equals(status)) {
                            AppConfig.vacation = 0;
                        }
                        // The same ordering applies as in requestChannelConfig. The model value is
                        // forced to 0 by status "0", then the "meizu" entry can override it with 1
                        // or 2.
                        String vacationEntry = obj.get("meizu");
                        if ("1".equals(vacationEntry)) {
                            AppConfig.vacation = 1;
                        } else if ("2".equals(vacationEntry)) {
                            AppConfig.vacation = 2;
                        }

                        // Same minutes-to-milliseconds conversion as in requestChannelConfig; for
                        // example, "5" gives 300000 ms.
                        String adIntervalMinutes = obj.get("baidu");
                        if (!TextUtils.isEmpty(adIntervalMinutes)) {
                            try {
                                AdBaseActivity.adInterval = Integer.parseInt(adIntervalMinutes) * 60 * 1000;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AppConfig.closeAd = model.getCloseAd() == 1;
                    }
                } else {
                    AppConfig.closeAd = model.getCloseAd() == 1;
                }
                proceedToSplash();
            }

            @Override
            public void onError(Throwable e) {
                // Retry logic: retry up to 2 times on failure
                if (retryCount > 2) {
                    proceedToSplash();
                    return;
                }
                retryCount++;
                requestAppConfig();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void proceedToSplash() {
        // If the splash ad code id is empty, disable ads
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.closeAd = true;
        }

        // Small delay before proceeding
        new Handler().postDelayed(() -> initAdSdk(), 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was reopened from the launcher. This
     * screen then finishes at once, so the splash and config flow do not run again.
     */
    @Override
    protected void initViews() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Resets AdBaseActivity's shared counters so each cold start begins with fresh ad pacing.
        AdBaseActivity.videoCount = 0;
        AdBaseActivity.intervalCount = 0;
        AdBaseActivity.refreshVideo = true;
        // A configured channel key with a splash code id uses the channel request. Otherwise the
        // request keyed by package name runs.
        if (!"1".equals(AppConfig.getConfigKey()) && !TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            requestChannelConfig();
        } else {
            requestAppConfig();
        }
    }

    @Override
    public void finish() {
        // Passing 0 and 0 removes the exit animation, so the switch to MainActivity shows no
        // transition from this screen.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flag must be set before the window content is added, so
        // both run ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
