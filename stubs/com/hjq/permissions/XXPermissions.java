// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions): checks and requests permissions on
// the platform. MANAGE_EXTERNAL_STORAGE is all-files access (Environment.isExternalStorageManager),
// asked for on the system settings screen; the others are runtime permissions asked for by the
// system dialog. Results come back through the activity's ActivityResultRegistry.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /** The request code of the settings screen; BaseActivity.onActivityResult knows it. */
    public static final int REQUEST_CODE = 1025;

    private static int nextKey;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Reports at once when everything is granted. Otherwise opens the settings screen (when
     * all-files access is missing) or the system dialog, and reports when the user comes back.
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        String key = "XXPermissions#" + (nextKey++);
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        // When all-files access is missing, only the settings screen opens. Other runtime
        // permissions in the list are not asked for in that round and come back denied, with never
        // true, because the platform shows no rationale for a permission it has never asked for.
        // The XXPermissions library goes on to ask for those through the dialog.
        if (!isGranted(activity, Permission.MANAGE_EXTERNAL_STORAGE) && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
            ActivityResultLauncher<Intent> settings = register(key, new ActivityResultContracts.StartActivityForResult(), holder, callback);
            settings.launch(settingsIntent(activity));
        } else {
            ActivityResultLauncher<String[]> dialog = register(key, new ActivityResultContracts.RequestMultiplePermissions(), holder, callback);
            dialog.launch(permissions.toArray(new String[0]));
        }
    }

    private <I, O> ActivityResultLauncher<I> register(String key, ActivityResultContract<I, O> contract,
                                                      ActivityResultLauncher<?>[] holder, OnPermissionCallback callback) {
        // The activity must be a ComponentActivity or this cast throws. The library itself works
        // with a plain Activity through a hidden fragment.
        ActivityResultLauncher<I> launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(key, contract, result -> {
            holder[0].unregister();
            report(callback);
        });
        holder[0] = launcher;
        return launcher;
    }

    private void report(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            boolean granted;
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                granted = Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            } else if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // before Android 11 all-files access is the plain storage permission
                granted = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    /** Opens the settings screen where the user grants them; the result comes with REQUEST_CODE. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        activity.startActivityForResult(Arrays.asList(permissions).contains(Permission.MANAGE_EXTERNAL_STORAGE)
                ? settingsIntent(activity)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE);
    }

    private static Intent settingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
    }
}
