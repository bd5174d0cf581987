/*
 * Butter Knife binding for FeedbackActivity. The constructor fills the four view fields from the
 * inflated view and routes submit clicks to onViewClick. unbind clears every field it set.
 */
package com.lannotor.video.peight.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannotor.video.peight.R;

public class FeedbackActivity_ViewBinding implements Unbinder {

    private FeedbackActivity target;

    /**
     * findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
     * field name appears in that error, so a layout mismatch fails here at bind time rather than
     * later.
     */
    public FeedbackActivity_ViewBinding(final FeedbackActivity feedbackActivity, View view) {
        this.target = feedbackActivity;
        feedbackActivity.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", EditText.class);
        feedbackActivity.etContent1 = Utils.findRequiredViewAsType(view, R.id.etContent1, "field 'etContent1'", EditText.class);
        feedbackActivity.tui = Utils.findRequiredViewAsType(view, R.id.tui, "field 'tui'", ImageView.class);
        feedbackActivity.bannerView = Utils.findRequiredViewAsType(view, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        // The debouncing listener suppresses rapid repeated clicks, so one burst of taps calls
        // onViewClick once.
        Utils.findRequiredView(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                feedbackActivity.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // Unbinding is allowed once. target is cleared first, so a second call hits this check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.etContent = null;
        target.etContent1 = null;
        target.tui = null;
        target.bannerView = null;
    }
}
