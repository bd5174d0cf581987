/*
 * Stand-in for QMUI's arch module (not served by the registry): the activity base class that the
 * app's screens extend. Back presses go through doOnBackPressed, which screens override; while the
 * screen is started, QMUI's skin manager applies the theme's skin values (top-bar image tint, ...).
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;

public class QMUIActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        QMUISkinManager.defaultInstance(this).unRegister(this);
        super.onStop();
    }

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
