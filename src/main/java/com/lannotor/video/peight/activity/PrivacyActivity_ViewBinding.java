package com.lannotor.video.peight.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.R;

public class PrivacyActivity_ViewBinding implements Unbinder {

    /**
     * Both views are required, and binding fails if either id is absent. The top bar id is
     * lower-case topbar here.
     */
    public PrivacyActivity_ViewBinding(PrivacyActivity activity, View view) {
        activity.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);
        activity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    }
}
