/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type" extra
 * that launch puts in the Intent. Type 0 fetches the policy from the server with a form POST and
 * falls back to a bundled asset page when the reply is unusable or the request fails. Any other
 * type loads the bundled agreement page. Whenever a page finishes loading, two JavaScript
 * functions in that page are called with the company name and the app name from string resources.
 */
package com.lannotor.video.peight.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.base.BaseActivity;
import com.lannotor.video.peight.entity.ApiConfig;
import com.lannotor.video.peight.entity.PolicyModel;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void initViews() {
        // A missing extra defaults to 0, so an Intent without "type" shows the privacy policy.
        int type = getIntent().getIntExtra("type", 0);
        // JavaScript has to be on for the evaluateJavascript calls in onPageFinished to run the
        // page's functions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Set before either branch below starts a load, so the hook is in place for whichever page
        // gets loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, whether bundled or from the server, and the result
                // is ignored. The name goes inside single quotes, so setCompany gets it as a
                // JavaScript string.
                webView.evaluateJavascript("setCompany('"+getString(R.string.companyname)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                webView.evaluateJavascript("textModify('"+getString(R.string.app_name)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });

        // SettingActivity passes 1 for its policy row, which lands in the else branch and shows
        // the user agreement.
        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
    }

    // Loads the policy from the server, falling back to the bundled page
    private void loadPolicy() {
        // The dialog stays up until onNext, onComplete or onError dismisses it.
        showTipDialog("加载中...");
        RxHttpFormParam request = RxHttp.postForm(ApiConfig.getPolicy);
        request.add("umengid", "com.lannotor.video.peight");
        // RxLife.to(this) ties the subscription to this activity's lifecycle, so the observer is
        // bound to the screen that started it.
        request.asClass(PolicyModel.class).to(RxLife.to(this)).subscribe(new DisposableObserver<PolicyModel>() {
            @Override
            public void onNext(PolicyModel value) {
                dismissTipDialog();
                // Falls back to the asset page if the code is not SUCCESSCODE, obj is null, or
                // privContent is null or empty.
                if (value.code == PolicyModel.SUCCESSCODE && value.obj != null && !TextUtils.isEmpty(value.obj.privContent)) {
                    // fromHtml followed by toString decodes entities into plain text. For example,
                    // "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>", which the next line then
                    // renders as HTML.
                    String text = Html.fromHtml(value.obj.privContent).toString();
                    webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                } else {
                    webView.loadUrl("file:///android_asset/privacy_policy.html");
                }
            }

            @Override
            public void onComplete() {
                // Also dismisses the dialog when the stream completes without delivering a value.
                dismissTipDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissTipDialog();
                // A network or parse failure shows the same bundled policy page as a bad reply.
                webView.loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Pass 0 for the privacy policy and any other value for the user agreement.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
