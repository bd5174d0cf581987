package com.lannotor.video.peight.common;

import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;

/**
 * Settings of this build and what the launch's config request derives. LauncherActivity sets
 * closeAd and vacation; every ad path checks closeAd.
 */
public class AppConfig {

    /** True: every ad path is skipped. */
    public static boolean closeAd = false;
    /** 2 also loads the shared banner on the main screen. */
    public static int vacation = 0;

    public static String umengAppKey = "umeng-app-key";
    public static String adAppId = "ad-app-id";
    public static String splashCodeId = "splash-code-id";
    public static String bannerCodeId = "banner-code-id";
    public static String fullScreenCodeId = "full-screen-code-id";

    /** The package config's entries per store, stored by LauncherActivity's fallback request. */
    public static String appName, huawei, vivo, xiaomi, oppo, three;

    /** The key of this channel's config entry on the server: the channel name (R.string.channel). */
    public static String getConfigKey() {
        return App.getContext().getString(R.string.channel);
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static void setHuawei(String value) {
        huawei = value;
    }

    public static void setVivo(String value) {
        vivo = value;
    }

    public static void setXiaomi(String value) {
        xiaomi = value;
    }

    public static void setOppo(String value) {
        oppo = value;
    }

    public static void setThree(String value) {
        three = value;
    }
}
