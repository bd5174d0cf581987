/*
 * Feedback form with two text fields, whose views and submit click are bound by
 * FeedbackActivity_ViewBinding. The tui image closes the screen. Submitting checks the input, then
 * shows a toast and finishes. Nothing in this code stores or sends the text.
 */
package com.lannotor.video.peight.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lannotor.video.peight.R;
import com.lannotor.video.peight.common.AdBaseActivity;

public class FeedbackActivity extends AdBaseActivity {

    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    @BindView(R.id.etContent)
    EditText etContent;

    @BindView(R.id.etContent1)
    EditText etContent1;

    @BindView(R.id.tui)
    ImageView tui;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        // tui is assigned by the binding before initViews runs, so this listener can be attached
        // directly.
        tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.btnSubmit)
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                String content1 = etContent1.getText().toString();
                String content2 = etContent.getText().toString();
                // Both fields are trimmed, so whitespace-only text counts as empty. The form is
                // accepted if either field has real text, and only both being empty shows the
                // warning.
                if (content1.trim().isEmpty() && content2.trim().isEmpty()) {
                    Toast.makeText(activity, "未输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    // 直接显示提交成功
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                    // The screen closes only after the accepted case. After the empty warning it
                    // stays open for editing.
                    finish();
                }
                break;
        }
    }
}
