/*
 * A settings screen with links to the user agreement, the privacy policy and feedback, plus a
 * toggle for personalized recommendations whose state AdSdkManager holds. initViews draws the
 * toggle icon from the current flag. viewClick flips the flag and the icon together, so the two
 * stay in step. The toggle is only visible on the vivo channel.
 */
package com.lannotor.video.peight.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.common.AdSdkManager;

public class SettingActivity extends AdBaseActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initViews() {
        topBar.setTitle("个人中心");
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
        // The icon must match the stored flag from the start, because the click handler reads the
        // flag, not the icon.
        qib_user_notice.setImageResource(AdSdkManager.isPersonalizedEnabled() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
        // The personalized recommendation switch is only shown on the vivo channel
        qib_user_notice.setVisibility("vivo".equals(getString(R.string.channel))? View.VISIBLE : View.GONE);
    }


    private void onBackClick(View view) {
        finish();
    }

    /**
     * One handler serves all four ids, and the binding class sends each of their clicks here.
     */
    @OnClick({R.id.policy, R.id.layoutPrivacy, R.id.feedback, R.id.qib_user_notice})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.policy:
                // Type 1 opens the user agreement; layoutPrivacy passes 0 for the privacy policy.
                PrivacyActivity.launch(activity, 1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.launch(activity, 0);
                break;
            case R.id.feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.qib_user_notice:
                // Reads the current flag, stores its opposite and updates the icon to match. For
                // example, when it is enabled, the icon switches to the closed image, the flag
                // becomes false, and a toast says it was turned off.
                if (AdSdkManager.isPersonalizedEnabled()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    AdSdkManager.setPersonalizedEnabled(false);
                    Toast.makeText(activity, "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    AdSdkManager.setPersonalizedEnabled(true);
                    Toast.makeText(activity, "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
