/*
 * Wraps XXPermissions so callers pass only the permission names and a callback with no arguments.
 */
package com.lannotor.video.peight.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Asks for permissions and calls back only when all of them are granted.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    public static void request(Activity activity, PermissionCallback callback, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // all is false when only part of the list was granted, and then nothing runs; a
                // refusal reaches no callback here at all.
                if (all) {
                    callback.onGranted();
                }
            }
        });
    }
}
