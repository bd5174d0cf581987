package com.lannotor.video.peight.activity.function;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

final class DismissDialogListener implements c.b {
    public static final DismissDialogListener INSTANCE;

    @Override
    public final void a(b dialog,int index) {
        dialog.dismiss();
    }

    static {
        DismissDialogListener listener = new DismissDialogListener();
        INSTANCE = listener;
    }
}
