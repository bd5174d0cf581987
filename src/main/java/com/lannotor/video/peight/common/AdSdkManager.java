/*
 * Starts the ad SDK with this build's app id and the app's name, hands out the SDK's manager, and
 * keeps one boolean in the "ad_settings" preferences.
 */
package com.lannotor.video.peight.common;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;

/**
 * Starts the ad SDK and keeps the user's personalised-recommendation choice (on by default).
 */
public class AdSdkManager {

    private static final String PREFS = "ad_settings";
    private static final String KEY_PERSONALIZED = "personalized";

    /**
     * Needs App.onCreate to have run so App.getContext() is set; otherwise app is null and
     * getString fails.
     */
    public static void init(TTAdSdk.InitCallback callback) {
        App app = App.getContext();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(AppConfig.adAppId)
                .appName(app.getString(R.string.app_name))
                .build();
        TTAdSdk.init(app, config, callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Returns true until setPersonalizedEnabled has stored a value.
     */
    public static boolean isPersonalizedEnabled() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALIZED, true);
    }

    /**
     * apply() writes to disk in the background, but a following isPersonalizedEnabled already sees
     * the new value.
     */
    public static void setPersonalizedEnabled(boolean enabled) {
        App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PERSONALIZED, enabled).apply();
    }
}
