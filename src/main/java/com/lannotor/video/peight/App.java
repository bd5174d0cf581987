package com.lannotor.video.peight;

import android.app.Application;

import java.io.File;

/**
 * The application: gives static access to itself and to the app's folders. Every saved video lands
 * in the work folder, which the main screen lists.
 */
public class App extends Application {

    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The folder of the user's works: every function saves its result here. */
    public String getWorkPath() {
        return folder("works");
    }

    /** Scratch files that a screen deletes when it is done with them. */
    public String getTempDir() {
        return folder("temp");
    }

    /** Overlay images; the path ends with a separator, so a file name can follow it directly. */
    public String getImageDir() {
        return folder("images") + File.separator;
    }

    private String folder(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
