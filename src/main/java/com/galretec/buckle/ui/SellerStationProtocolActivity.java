/*
 * Shows the seller settlement agreement page in a WebView that is built in code rather than
 * declared in the layout. onCreate sizes the status-bar spacer, sets the toolbar title and back
 * button, then creates the WebView, configures it, attaches it to the container and loads the
 * page. The back button finishes the activity. onDestroy tears the WebView down and drops the
 * mWebView reference so the view is not kept alive after the screen goes away.
 */
package com.galretec.buckle.ui;

import android.annotation.SuppressLint;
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

public class SellerStationProtocolActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    /**
     * Every override here only calls super. Both shouldOverrideUrlLoading variants therefore
     * return the default, so links tapped in the agreement open inside this WebView and not in an
     * external browser.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //页面开始加载时走此方法

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //页面结束加载时走此方法

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    /**
     * The lint suppression is needed because iniWidgets enables JavaScript on the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_station_protocol);
        initStatusBar();
        iniWidgets();
    }

    /**
     * The WebView must exist and be attached to fr_seller_station_container before its settings
     * are applied and the page is loaded. onDestroy relies on it having that parent when it
     * removes it.
     */
    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("入驻协议");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);
        FrameLayout frameLayout = findViewById(R.id.fr_seller_station_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(params);
        frameLayout.addView(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setDatabaseEnabled(false);
        settings.setBlockNetworkImage(false);
        settings.supportMultipleWindows();
        settings.setSaveFormData(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Wide viewport and overview mode together fit the page to the screen width. SINGLE_COLUMN
        // layout keeps the text in one column, since zoom is disabled.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowContentAccess(true);//是否可访问Content Provider的资源，默认值 true
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        // Text zoom is a percentage, so 300 draws text at three times its normal size. For
        // example, 16px page text renders at 48px.
        settings.setTextZoom(300);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        mWebView.loadUrl("https://api.merchant-portal.example/api/agreement/shoper.html");
    }

    /**
     * Sets the spacer view's height to the height reported by StatusUtils, so the content starts
     * below the system status bar. For example, a 72px status bar gives a 72px spacer.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        final LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusParams.height = statusHeight;
        statusBar.setLayoutParams(statusParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_toolbar_back) {
            finish();
        }
    }

    /**
     * Teardown order: load empty content to stop the current page, clear the history, detach the
     * WebView from its container, then destroy it. The null check and the reset to null let a
     * repeated call pass without touching the destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
