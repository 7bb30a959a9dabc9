/*
 * Shows a web page full-screen under a toolbar: onCreate sets the layout and status bar, then
 * iniWidgets titles the toolbar, creates a WebView in code, adds it to the container and loads
 * url. title and url are protected fields read in iniWidgets, so a subclass sets them in its
 * constructor, before onCreate runs, as PrivatePolicyActivity does. onDestroy detaches and
 * destroys the WebView.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

/**
 * 用户协议: shows the agreement page in a WebView, as SpecialDeclareActivity does.
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    /** The page's title and address; PrivatePolicyActivity shows its own the same way. */
    protected String title = "用户协议", url = "https://agreements.example/api/agreement/user.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_special_declare layout; only its toolbar and the
        // fr_special_declare_container frame are used.
        setContentView(R.layout.activity_special_declare);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        titleTv.setText(title);
        backTv.setOnClickListener(this);

        FrameLayout frameLayout = findViewById(R.id.fr_special_declare_container);
        // Created with the activity as context; onDestroy later removes it from this container
        // before destroying it.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are switched on for the loaded page; the text encoding
        // applies when a page does not declare its own.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.loadUrl(url);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = StatusUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is taken out of its parent before destroy(), and the field is cleared so the
        // block runs only once.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
