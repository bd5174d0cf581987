/*
 * Stand-in for QMUI's arch module (not served by the registry): the activity base class that the
 * app's screens extend. Back presses go through doOnBackPressed, which screens override.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** What a back press does; by default it leaves the screen. */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    /** Whether a drag from the left edge may close the screen. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
