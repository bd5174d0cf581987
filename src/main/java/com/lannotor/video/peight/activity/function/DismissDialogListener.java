/*
 * Provides a QMUI dialog action listener that only closes the dialog it is attached to, reached
 * through static fields rather than a public constructor.
 */
package com.lannotor.video.peight.activity.function;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * One shared, stateless instance. onClick dismisses the dialog whichever button index is passed.
 */
final class DismissDialogListener implements QMUIDialogAction.ActionListener {
    public static final DismissDialogListener INSTANCE;
    /**
     * The field the audio extraction screen passes as the confirm action of its busy-state dialog.
     */
    public static final DismissDialogListener instance = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }

    static {
        DismissDialogListener listener = new DismissDialogListener();
        INSTANCE = listener;
    }
}
