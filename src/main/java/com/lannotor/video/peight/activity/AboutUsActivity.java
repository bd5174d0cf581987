/*
 * Shows an "about" screen. It sets the top bar title, adds a back button that calls onBackPressed,
 * and loads the launcher icon through Glide with 15-pixel rounded corners into the logo view. It
 * also writes a fixed version label. Every view lookup goes through findCachedView, which keeps
 * each findViewById result by id.
 */
package com.lannotor.video.peight.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ViewIds;
import com.lannotor.video.peight.base.BaseActivity;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("关于我们");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        Glide.with(this).load(Integer.valueOf(R.mipmap.ic_launcher)).apply(RequestOptions.bitmapTransform(new RoundedCorners(15))).into((ImageView) findCachedView(ViewIds.ivLogo));
        TextView textView = (TextView) findCachedView(ViewIds.tvAppVersion);
        // The label is built from constants, so it always reads "V1.1" and does not follow the
        // installed package version.
        textView.setText("V" + "1.1");
    }

    /**
     * The map is created on first use. Lookups are keyed by the boxed id. A stored null reads back
     * the same as a missing entry, so an id absent from the layout is looked up with findViewById
     * again on every call.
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
}
