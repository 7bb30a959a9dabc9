/*
 * Shows one remote page in a screen with a toolbar title and a back button. onCreate inflates the
 * layout, sizes the status-bar placeholder, then builds a WebView in code, adds it to the
 * container, configures it and starts the load. Both client objects only forward to their default
 * behaviour, so links, errors and progress are handled the way WebView handles them by default.
 * onDestroy tears the WebView down in a fixed order and clears the field.
 */
package com.galretec.buckle.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

public class SpecialDeclareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in iniWidgets rather than inflated from the layout; null before that and again after
     * onDestroy has released it.
     */
    private WebView mWebView;

    final String mimeType = "text/html";
    final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_declare);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Runs after construction, so the webViewClient and webChromeClient field initializers have
     * already produced the clients attached below.
     */
    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        titleTv.setText("特别声明");
        backTv.setOnClickListener(this);

        FrameLayout frameLayout = findViewById(R.id.fr_special_declare_container);
        // Makes the WebView fill the container in both directions.
        LinearLayout.LayoutParams lfp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(lfp);
        frameLayout.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDatabaseEnabled(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.supportMultipleWindows();
        webSettings.setSaveFormData(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // A wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Text is drawn at 300 percent of its normal size, independent of the zoom settings turned
        // off above.
        webSettings.setTextZoom(300);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        // The load starts only after every setting and both clients are in place, so the first
        // page already uses them.
        mWebView.loadUrl("https://agreements.example/api/agreement/specification.html");


    }

    /**
     * Gives the placeholder view the device status-bar height so the content starts below it; the
     * cast requires the view's parent to be a LinearLayout.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, SpecialDeclareActivity.this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(SpecialDeclareActivity.this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    /**
     * Every override calls the default implementation; returning super's result from
     * shouldOverrideUrlLoading lets the WebView itself open tapped links.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 开始加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 结束加载
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 请求加载失败
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写跳转链接
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 重写跳转链接
            return super.shouldOverrideUrlLoading(view, request);
        }

    };

    /**
     * Only the toolbar back button is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Progress and title callbacks only pass through to the defaults; the toolbar title stays the
     * fixed text set in iniWidgets.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 变化进度
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 收到标题
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {

            /**
             * 1.先loadDataWithBaseURL清理一下
             * 2.clearHistory
             * 3.从父布局移除
             * 4.destroy
             */
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // History is cleared while the view is still attached, before it is removed from its
            // parent and destroyed.
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            // Clearing the field makes the null check above skip the teardown on any later call.
            mWebView = null;
        }
    }
}
