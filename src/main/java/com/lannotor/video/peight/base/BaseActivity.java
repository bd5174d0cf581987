/*
 * Base for screens that fixes the order of set-up in onCreate: status bar mode, enter animation,
 * the onPreInit hook, the layout from getLayoutId, ButterKnife binding, then initViews. Subclasses
 * supply the layout and the view set-up, and they may override isLightStatusBar, onPreInit and
 * onSystemPermissionBack. The class also holds the tip dialog, plays a back animation on finish
 * and cancels its dialogs in onDestroy. onActivityResult routes the XXPermissions request code to
 * onSystemPermissionBack.
 */
package com.lannotor.video.peight.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.lannotor.video.peight.R;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends QMUIActivity {

    protected Context context;
    protected Activity activity;
    private QMUITipDialog tipDialog;
    private QMUITipDialog waitDialog;

    public void dismissTipDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * Each call closes the dialog before, builds a new one and keeps it in tipDialog.
     */
    public void showTipDialog(String message) {
        dismissTipDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        // loading icon
        builder.setIconType(1);
        builder.setTipWord(message);
        tipDialog = builder.create();
        tipDialog.show();
    }

    /**
     * Returning false keeps the dark status bar mode; a subclass returns true to get light mode
     * instead.
     */
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // onPreInit runs before setContentView, so any work that must come before the layout
        // belongs there.
        onPreInit();
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views it looks up exist only after the
        // layout is inflated.
        ButterKnife.bind(this);
        initViews();
    }

    protected void onPreInit() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }

    protected void onSystemPermissionBack(){
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returned from the system permission screen
        if (requestCode == XXPermissions.REQUEST_CODE){
            onSystemPermissionBack();
        }
    }
}
