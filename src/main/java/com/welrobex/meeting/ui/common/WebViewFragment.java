/*
 * Shows a web page whose URL, optional title and back-button flag come from the fragment
 * arguments, and sends the application id and version as headers on the first request. initView
 * binds the views and attaches both clients, and loadContent then uses those views. The chrome and
 * page clients show, update and hide the progress bar as loading goes on. When a page asks for a
 * file, the single-Uri path opens an image chooser at once, while the Uri[] path first goes
 * through a storage-permission check. Each pending upload callback is answered once, in
 * onActivityResult or on permission denial, and then cleared; onDestroyView tears the WebView
 * down.
 */
package com.welrobex.meeting.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment {
    /**
     * Two request codes for the same chooser intent; which one comes back in onActivityResult
     * decides whether fileCallback or filePathsCallback gets the result.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    private static final int REQUEST_FILES_CHOOSER = 2;
    /**
     * Public so the hosting activity can match this code; it is the code handled in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 3;
    private String linkUrl;

    private WebView webView;
    private String title;

    private TextView titleView;

    private View titleLayout;

    /**
     * Stays true unless the arguments say otherwise; loadContent reads it with the same default.
     */
    private boolean showBack = true;

    private View leftButton;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContent();
    }

    private boolean destroyed = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;

        // Loads a blank page and detaches both clients before destroying, so late callbacks no
        // longer reach progressBar. Nulling the field makes handleBackPressed return false
        // afterwards.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returns true when the WebView used the back press to step back in its own history. Returns
     * false when there is no history or the view is gone, so the caller can handle the press
     * itself.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }


    private void loadContent() {
        // If the arguments exist but hold no linkUrl, the method logs and returns before loading
        // anything, and the title bar and back button keep their layout state.
        if (getArguments() != null) {
            linkUrl = getArguments().getString("linkUrl");
            title = getArguments().getString("title");
            showBack = getArguments().getBoolean("showBack", true);
            if (linkUrl == null) {
                LogUtils.info("urlStr == null");
                return;
            }
        }

        // These headers go with this initial load only.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("applicationId", HWWebConnection.getApplicationId());
        headerMap.put("applicationVersion", HWWebConnection
                .getApplicationVersion());
        webView.loadUrl(linkUrl, headerMap);

        // Only a null title hides the whole title bar; an empty string still shows it with empty
        // text.
        if (title == null) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the title
        // bar.
        leftButton.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.llTitle);
        titleView = (TextView) findViewById(R.id.titleTv);
        leftButton = findViewById(R.id.leftBtn);
        webView = (WebView) findView(R.id.mWebview);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        configureWebSettings();

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private void configureWebSettings() {
        // Several settings are set twice below; the later call wins. For example, the layout
        // algorithm ends up as NARROW_COLUMNS, not SINGLE_COLUMN.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        //支持本地存储
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        //支持window.open
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //设置适应屏幕大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webView.getSettings().setDisplayZoomControls(false);//隐藏缩放按钮
        webView.getSettings().setSupportZoom(true);//可以缩放
        webView.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小

        // Picks the default zoom from the screen density: 240 and 120 map to FAR and CLOSE, 160
        // maps to MEDIUM, and DENSITY_XHIGH (320) and DENSITY_TV (213) map to FAR. Any other
        // value, for example 480, falls through to MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        LogUtils.logPrefixIw("densityDpi = " + mDensity);
        if (mDensity == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    private class FileChooserChromeClient extends WebChromeClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            LogUtils.info("onShowFileChooser");
            // Kept so onActivityResult, or a permission denial, can answer this callback later.
            filePathsCallback = filePathCallback;
            checkStoragePermission();
            // Returning true means this fragment owns the callback and must call onReceiveValue
            // exactly once, even with null.
            return true;
        }



        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String
                capture) {
            LogUtils.info("openFileChooser2");
            openFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            LogUtils.info("openFileChooser1");
            openFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            LogUtils.info("openFileChooser0");
            fileCallback = uploadFile;
            startFileChooser();
        }
    }

    /**
     * Both starters open the same image chooser and differ only in request code, which picks the
     * callback that receives the result.
     */
    public void startFileChooser() {
        startActivityForResult(createChooserIntent(), REQUEST_FILE_CHOOSER);
    }

    public void startFilesChooser() {
        startActivityForResult(createChooserIntent(), REQUEST_FILES_CHOOSER);
    }

    /**
     * Opens the chooser only when the helper returns true. Otherwise nothing more happens here,
     * and the chooser can only open later from onRequestPermissionsResult under this request code.
     */
    private void checkStoragePermission() {
        if (SystemUtils.requestWriteStoragePermission(getActivity(),
                REQUEST_CODE_STORAGE_PERMISSION)) {
            startFilesChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSION:
                // An empty grantResults, as when the request is cancelled, counts as a denial. On
                // a grant the cache path is reset before the chooser opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CacheManager.getInstance(getAppContext()).resetCachePath();
                    startFilesChooser();
                } else {
                    // Answering with null ends the page's pending upload, so the page is not left
                    // waiting and can ask again; the callback is then cleared so it is never
                    // answered twice.
                    if (filePathsCallback != null) {
                        filePathsCallback.onReceiveValue(null);
                        filePathsCallback = null;
                    }
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be dismissed by back or an outside tap. Its confirm button opens the
        // app's system settings, and its cancel button has no listener.
        String content = getString(R.string.sd_permission_tips);
        TipsDialog dialog = new TipsDialog(getContext(), content,
                getString(R.string.to_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openAppSettings(getAppContext());
            }
        }, getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.show();
    }

    private ValueCallback<Uri[]> filePathsCallback;
    private ValueCallback<Uri> fileCallback;

    private Intent createChooserIntent() {
        // Only openable image content is offered, wrapped in a system chooser titled with the
        // select_image string.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_image));
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch answers its callback once and then clears it. A cancelled result, a null
        // intent or a null data string all deliver null, which the WebView takes as no file
        // chosen. Only getDataString is read, so the Uri[] path delivers at most one element.
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
                if (fileCallback != null) {
                    Uri result = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent != null) {
                            String dataString = intent.getDataString();
                            LogUtils.info("dataString:" + dataString);
                            if (dataString != null) {
                                result = Uri.parse(dataString);
                            }
                        }
                    }
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
                break;
            case REQUEST_FILES_CHOOSER:
                if (filePathsCallback != null) {
                    Uri[] result = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent != null) {
                            String dataString = intent.getDataString();
                            LogUtils.info("dataString:" + dataString);
                            if (dataString != null) {
                                result = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    filePathsCallback.onReceiveValue(result);
                    filePathsCallback = null;
                }
                break;
            default:
                break;
        }
    }

    ProgressBar progressBar;
    /**
     * At 100 the bar is hidden; any lower value shows it again if hidden and sets the progress.
     * For example, 40 makes the bar visible and shows 40.
     */
    private WebChromeClient chromeClient = new FileChooserChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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

    private String lastUrl = "";
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden in onPageFinished whatever the last progress value was.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.info("onPageFinished:" + url);

            progressBar.setVisibility(View.GONE);

            // Records the URL of the page that last finished loading.
            lastUrl = url;
        }
    };
}
