/*
 * Shows an agreement page in a WebView that is built at runtime and added to a container in the
 * layout, under a toolbar with a back button and a spacer sized to the system status bar. onCreate
 * inflates the layout, sizes the spacer, then builds and configures the WebView and starts loading
 * a fixed HTTPS page. The WebViewClient and WebChromeClient overrides only call their defaults, so
 * pages, including followed links, load inside this WebView. onDestroy blanks, detaches and
 * destroys the WebView, then nulls the field so that a second teardown is skipped.
 */
package com.galretec.buckle.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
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

public class EscapePayPwdProtocolActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in iniWidgets rather than inflated from the layout; set to null in onDestroy, and
     * the null check there relies on that.
     */
    private WebView mWebView;
    /**
     * The MIME type and encoding are used when onDestroy swaps in an empty page before destroying
     * the WebView.
     */
    final String mimeType = "text/html";
    final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escape_pay_pwd);

        // Must run after setContentView, because initStatusBar looks up the status_bar view in the
        // inflated layout.
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {

        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("小额免密服务协议");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        FrameLayout containerLnr = (FrameLayout) findViewById(R.id.fr_escape_protocol_container);
        // Match-parent in both directions, so the WebView fills the whole container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the activity as its context, so it belongs to this screen and is torn down in
        // onDestroy.
        mWebView = new WebView(this);
        mWebView.setLayoutParams(params);
        containerLnr.addView(mWebView);
        WebSettings webSetting = mWebView.getSettings();

        webSetting.setDatabaseEnabled(false);
        webSetting.setBlockNetworkImage(false);
        webSetting.supportMultipleWindows();
        webSetting.setSaveFormData(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // Together with overview mode, this makes the page's viewport tag take effect and zooms
        // the page out to fit the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        // LOAD_DEFAULT uses cached resources while they are valid and otherwise goes to the
        // network.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setAllowContentAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setDefaultTextEncodingName("utf-8");// 设置编码格式
        // A percentage of the default size, so 300 draws text three times as large.
        webSetting.setTextZoom(300);
        // The webViewClient field is initialised when the activity is constructed, before onCreate
        // runs, so it is non-null here.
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
        // Loading starts only after both clients are attached, so the callbacks for this first
        // load reach them.
        mWebView.loadUrl("https://api.walletapp.example/api/agreement/register.html");
    }

    /**
     * The default shouldOverrideUrlLoading returns false, so navigation stays inside this WebView.
     * The String overload serves older API levels, and the request overload serves API 24 and
     * later.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

    };


    private void initStatusBar(){
        StatusUtils.setStatusTextColor(true, this);

        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);

        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);

        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        // Gives the spacer the real status-bar height so the toolbar sits just below it. The cast
        // assumes the spacer's parent is a LinearLayout, and throws ClassCastException otherwise.
        linearParams.height = statusBarHeight;

        statusBar.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Replaces the page with empty HTML so the loaded page stops before the view is torn
            // down.
            mWebView.loadDataWithBaseURL(null, "", mimeType, encoding, null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // Called only after the view has been removed from its parent, which WebView.destroy
            // requires; getParent is the container from iniWidgets.
            mWebView.destroy();
            mWebView = null;
        }
    }
}
