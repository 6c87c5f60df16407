/*
 * Hosts a web page named by the "linkUrl" extra, loading it with application id and version
 * headers, and lets the page upload an image through the system chooser. File requests from the
 * page arrive through the chrome client. The multi-file path stores its callback and first asks
 * for storage permission, while the single-file path stores its callback and opens the chooser
 * directly. onActivityResult passes the chosen URI back through whichever stored callback matches
 * the request code and then clears it; a permission denial answers the multi-file callback with
 * null. The title bar, back-button image and zoom controls come from optional extras, and back
 * steps through page history before leaving.
 */
package com.welrobex.meeting.ui.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class WebView2Activity extends BaseActivity {

    private WebView webView;
    private View titleLayout;
    private ImageView leftButton;
    ProgressBar progressBar;

    private String url;
    private String title;
    private boolean zoomControlEnabled;
    private int backImageRes;

    /**
     * Kept distinct from the two chooser request codes so permission results and chooser results
     * can be told apart.
     */
    public static final int REQUEST_FILE_PERMISSION = 3;
    private static final int REQUEST_CHOOSE_SINGLE = 1;
    private static final int REQUEST_CHOOSE_MULTI = 2;
    /**
     * Each callback is held from the page's file request until it is answered once, either by
     * onActivityResult or by a permission denial, and is then set back to null.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> multiFileCallback;

    private boolean destroyed = false;

    class FileChooserChromeClient extends WebChromeClient {

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            LogUtils.info("onShowFileChooser");
            // Stored before the permission check because the chooser may open only later, from
            // onRequestPermissionsResult; returning true tells the WebView that the result will
            // come through this callback.
            multiFileCallback = callback;

            chooseFileWithPermission();
            return true;
        }

        /**
         * The accept type and capture arguments are ignored; every overload leads to the
         * single-file path, which opens the image chooser without a permission check.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogUtils.info("openFileChooser2");
            this.openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            LogUtils.info("openFileChooser1");
            this.openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            LogUtils.info("openFileChooser0");
            singleFileCallback = uploadMsg;

            launchSingleChooser();
        }
    }

    public void launchSingleChooser() {
        Intent chooserIntent = createChooserIntent();
        startActivityForResult(chooserIntent, REQUEST_CHOOSE_SINGLE);
    }

    public void launchMultiChooser() {
        Intent chooserIntent = createChooserIntent();
        startActivityForResult(chooserIntent, REQUEST_CHOOSE_MULTI);
    }

    private void chooseFileWithPermission() {
        if(SystemUtils.requestWriteStoragePermission(this, REQUEST_FILE_PERMISSION)) {
            launchMultiChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_FILE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();
                    launchMultiChooser();
                } else {
                    if (multiFileCallback != null) {
                        // The page's pending request is answered with no file, then the callback
                        // is cleared so a later request starts fresh.
                        multiFileCallback.onReceiveValue(null);
                        multiFileCallback = null;
                    }
                    showPermissionDeniedDialog();
                }
                break;
        }
    }

    private void showPermissionDeniedDialog() {
        String message = getString(R.string.sd_permission_tips);

        TipsDialog dialog = new TipsDialog(this,
                message, getString(R.string.to_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openAppSettings(getApplicationContext());
            }
        }, getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.show();
    }

    private Intent createChooserIntent() {
        // Use the GET_CONTENT intent to display photo picker choices
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept type the page asked for.
        contentSelectionIntent.setType("image/*");

        // Wrapped in ACTION_CHOOSER so the user first picks an app, under the select-image title.
        Intent intentArray = new Intent(Intent.ACTION_CHOOSER);
        intentArray.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        intentArray.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_image));
        return intentArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHOOSE_SINGLE:
                if (singleFileCallback != null) {
                    Uri result = null;
                    // A cancelled pick, missing data, or a result with no data string all answer
                    // null.
                    if (resultCode == RESULT_OK){
                        if (data == null){
                            result = null;
                        } else {
                            String dataString = data.getDataString();
                            LogUtils.info("dataString:"+dataString);
                            result = dataString == null ? null : Uri.parse(dataString);
                        }
                    }
                    singleFileCallback.onReceiveValue(result);
                    singleFileCallback = null;
                }
                break;
            case REQUEST_CHOOSE_MULTI:
                if(multiFileCallback != null){
                    Uri[] results = null;
                    if (resultCode == RESULT_OK){
                        if (data == null){
                            results = null;
                        } else {
                            String dataString = data.getDataString();
                            LogUtils.info("dataString:"+dataString);
                            if(dataString != null){
                                // Built from the intent's single data URI, so the array holds at
                                // most one entry.
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    multiFileCallback.onReceiveValue(results);
                    multiFileCallback = null;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        applyThemeStatusBar();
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
    public void titleBack(View view) {
        // When a custom back image was passed, this calls the parent's onBackPressed directly and
        // skips the history step below, so the screen closes even when the page could go back.
        if(backImageRes != -1) {
            super.onBackPressed();
        } else {
            super.titleBack(view);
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
        // A missing link closes the activity; the other extras are read only when a link is
        // present.
        if (url == null) {
            LogUtils.info("urlStr == null");
            finish();
        } else {
            title = getIntent().getStringExtra("title");
            // -1 means no custom back image; any other value becomes the left button's image and
            // changes how titleBack behaves.
            backImageRes = getIntent().getIntExtra("backImg", -1);
            zoomControlEnabled = getIntent().getBooleanExtra("zoomControlAble", true);
        }
    }

    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.leftBtn);
        titleLayout = findViewById(R.id.llTitle);
        webView = (WebView) findViewOf(R.id.mWebview);
        progressBar = (ProgressBar) findViewOf(R.id.progressBar);

        if(backImageRes != -1) {
            leftButton.setImageResource(backImageRes);
        }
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

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The later NARROW_COLUMNS call at the end of this method replaces this value, so
        // NARROW_COLUMNS is the one in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		/*-------------------设置自适应屏幕-----------------*/
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;
        LogUtils.logPrefixIw("densityDpi = " + mDensity);
        // The default zoom depends on screen density: 120 gives CLOSE, 213, 240 and 320 give FAR,
        // and 160 or any other value gives MEDIUM.
        if (mDensity == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * Built on FileChooserChromeClient, so one client serves both the page's file requests and the
     * progress bar.
     */
    private WebChromeClient chromeClient = new FileChooserChromeClient(){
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
