/*
 * Shows a web page named by the "linkUrl" extra, with an optional title, optional zoom controls, a
 * progress bar, and back navigation through page history. onCreate reads the extras, then
 * initViews binds the views, applies web settings, installs the chrome and view clients, and loads
 * the page with application id and version headers. Both clients drive the same progress bar, and
 * onDestroy blanks and destroys the WebView.
 */
package com.welrobex.meeting.ui.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.display.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private View titleLayout;
    private ProgressBar progressBar;

    private String url;
    private String title;
    private boolean zoomControlEnabled;

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        applyThemeStatusBar();
        // Extras are read first because the title and zoom flag decide how initViews sets up the
        // screen.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        if (webView != null) {
            // Blanks the page and detaches both clients before destroy, so no page callbacks reach
            // the finishing activity.
            webView.loadUrl("about:blank");
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void readIntentExtras() {
        url = getIntent().getStringExtra("linkUrl");
        // A missing link closes the activity; the title and zoom extras are read only when a link
        // is present.
        if (url == null) {
            LogUtils.info("urlStr == null");
            finish();
        } else {
            title = getIntent().getStringExtra("title");
            // Zoom controls are on by default when the extra is absent.
            zoomControlEnabled = getIntent().getBooleanExtra("zoomControlAble", true);
        }
    }

    private void initViews() {
        titleLayout = findViewById(R.id.llTitle);
        webView = (WebView) findViewOf(R.id.mWebview);
        progressBar = (ProgressBar) findViewOf(R.id.progressBar);

        // A null title hides the whole title bar; any non-null title, even an empty one, shows it.
        if (title == null) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            setTitleText(title);
        }

        configureWebSettings();

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);

        // These headers go with this initial page request.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("applicationId", HWWebConnection.getApplicationId());
        headers.put("applicationVersion", HWWebConnection.getApplicationVersion());
        webView.loadUrl(url, headers);
    }

    private void configureWebSettings() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);      //设置Javascript是否可用
        webView.getSettings().setUseWideViewPort(true);         //设置 HTML 的布局宽度为 device-width
        webView.getSettings().setAllowFileAccess(true);        //设置是否可以脚本方式访问本地文件
        webView.getSettings().setDomStorageEnabled(true);		//设置是否启用本地存储（html 5 storage）
        webView.getSettings().setDatabaseEnabled(true);        //设置是否允许使用数据库
        webView.getSettings().setBuiltInZoomControls(zoomControlEnabled);  //设置缩放控件可用
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows the bar again if it was hidden and
            // sets its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    };

    private String loadedUrl = "";
    private WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar at each page start, because onPageFinished or a progress of 100 may
            // have hidden it.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.info("onPageFinished:"+url);
            // Hidden on finish whatever the last progress value was.
            progressBar.setVisibility(View.GONE);
            loadedUrl = url;
        }
    };
}
