package com.lannotor.video.peight.common;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One shared banner along the bottom of the screen it is attached to.
 */
public class BannerAdManager {

    private static final BannerAdManager INSTANCE = new BannerAdManager();

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private FrameLayout holder;

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    /** Adds an empty banner holder to the bottom of the activity's content. */
    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
        holder = new FrameLayout(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(holder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Asks for a banner; without refresh a banner already shown stays. */
    public void load(boolean refresh) {
        Activity target = activity.get();
        if (target == null || AppConfig.closeAd || holder.getChildCount() > 0 && !refresh) {
            return;
        }
        requestBanner(target, holder);
    }

    /** Asks the ad SDK for a screen-wide banner into the container; no fill leaves it empty. */
    static void requestBanner(Activity activity, ViewGroup container) {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppConfig.bannerCodeId)
                .setExpressViewAcceptedSize(ScreenUtils.getScreenWidthDp(activity), 0)
                .build();
        AdSdkManager.getAdManager().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "banner: " + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.isEmpty() || activity.isFinishing()) {
                    return;
                }
                container.removeAllViews();
                container.addView(ads.get(0).getExpressAdView());
            }
        });
    }
}
