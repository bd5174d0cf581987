package com.lannotor.video.peight.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog showing the percentage of a running job of an activity.
 */
public final class ProgressHelper {

    private static ProgressDialog dialog;

    /** Shows the dialog for this activity (once) and sets it to progress percent. */
    public static void setProgress(Activity activity, int progress) {
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.show();
        }
        dialog.setProgress(progress);
    }

    /** Closes the activity's progress dialog, if it shows one. */
    public static void dismiss(Activity activity) {
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
