package com.lannotor.video.peight.common;

import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lannotor.video.peight.base.BaseActivity;

/**
 * A screen with ads: banners in its containers, and a full-screen ad in front of an action when
 * one is due. The counters are shared by all screens; LauncherActivity resets them.
 */
public abstract class AdBaseActivity extends BaseActivity {

    /** Least time between two full-screen ads, in ms (LauncherActivity reads it from the config). */
    public static int adInterval = 3 * 60 * 1000;
    /** Full-screen ads asked for since the launch. */
    public static int videoCount;
    /** Actions since the last full-screen ad. */
    public static int intervalCount;
    /** True: the next action gets a full-screen ad whatever the interval. */
    public static boolean refreshVideo;
    private static long lastAdTime;

    /**
     * Runs onActionReady, after a full-screen ad when one is due and ads are on. An ad that does
     * not fill goes straight on.
     */
    public void performAction() {
        intervalCount++;
        boolean due = refreshVideo || SystemClock.elapsedRealtime() - lastAdTime >= adInterval;
        if (AppConfig.closeAd || !due) {
            onActionReady();
            return;
        }
        refreshVideo = false;
        videoCount++;
        intervalCount = 0;
        lastAdTime = SystemClock.elapsedRealtime();
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppConfig.fullScreenCodeId)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))
                .build();
        AdSdkManager.getAdManager().createAdNative(this).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "full screen: " + code + " " + message);
                onActionReady();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.showFullScreenVideoAd(AdBaseActivity.this);
                onActionReady();
            }
        });
    }

    /** What the action does; screens override it. */
    protected void onActionReady() {
    }

    /** With ads on, asks for a banner in each container (second may be absent). */
    public void showBanner(FrameLayout banner, ViewGroup second) {
        if (AppConfig.closeAd) {
            return;
        }
        BannerAdManager.requestBanner(this, banner);
        if (second != null) {
            BannerAdManager.requestBanner(this, second);
        }
    }
}
