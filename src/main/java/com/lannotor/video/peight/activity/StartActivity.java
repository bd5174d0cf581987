/*
 * An entry screen that either shows a privacy prompt or goes straight to LauncherActivity, and it
 * finishes itself on every path. The boolean from showPrivacy picks the path, and when a prompt is
 * shown, the listener handles the user's choice.
 */
package com.lannotor.video.peight.activity;

import com.lannotor.video.peight.R;
import com.lannotor.video.peight.base.BaseActivity;
import com.lannotor.video.peight.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // Without a pending privacy prompt, go straight to the launcher
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                // Declining closes this screen without opening the launcher.
                finish();
            }

            @Override
            public void onPositiveClick() {
                // Accepting opens LauncherActivity with no extras, then finishes so that back does
                // not return here.
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[]{});
                finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[]{});
            finish();
        }
    }
}
