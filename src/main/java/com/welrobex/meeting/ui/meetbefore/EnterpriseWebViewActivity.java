/*
 * Hosts a web page in a WebView and bridges it to native code. The URL, an optional title and a
 * zoom flag come from the intent; the page loads with applicationId and applicationVersion headers
 * and with a JsBridge exposed as "android". Page scripts call bridge methods on a WebView
 * background thread, and each method that touches the UI or starts a payment posts its work to the
 * main-thread handler. Native results go back by loading "javascript:" URLs that call page
 * functions: zfbAndroidStatus and wxAndroidStatus after payments, and function names the page
 * supplied for the right button and the tips dialog. Back presses ask the page's getGoBackPage,
 * whose answer chooses between history back, reloading the start URL or leaving.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.pay.AliPayHelper;
import com.welrobex.meeting.pay.PayCallback;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.entity.AliPayResult;
import com.welrobex.meeting.payment.WxPayManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.PhoneUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

public class EnterpriseWebViewActivity extends BaseActivity {

    /**
     * Name under which JsBridge is exposed to page scripts; callGoBackJs hard-codes
     * "android.onBack(...)", so the two must stay in step.
     */
    private static final String jsInterfaceName = "android";

    private View titleBar;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView rightButton;
    private View errorView;
    private String linkUrl;
    private String pageTitle;
    // 访问webView是否启用缩放控制
    private boolean zoomControl;
    private String currentUrl = "";
    // 是否界面被销毁
    private boolean destroyed = false;
    /**
     * Page-supplied function name, set by setRightButton and called with no arguments when the
     * right button is tapped.
     */
    private String rightCallback;
    /**
     * Created during construction on the main thread, so the Runnables posted by bridge methods
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True after a load error with a code other than 200; it makes back presses skip the page
     * script and stops onPageFinished from changing the title or showing the WebView.
     */
    private boolean loadFailed;
    /**
     * Set while a WeChat payment is in flight, so that onResume can hide the loading that
     * payWithWechat showed when the user returns from WeChat.
     */
    private boolean waitingPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_web_view);
        applyThemeStatusBar();
        readIntent();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading is hidden only if a payment was pending, but the flag is cleared on every
        // resume.
        if (waitingPay) {
            hideLoading();
        }
        waitingPay = false;

        // enabled signals that a WeChat response is waiting in SessionManager.wxResponse; it is
        // cleared before delivery so the page gets each result once.
        if (SessionManager.enabled) {
            SessionManager.enabled = false;
            if (SessionManager.active) {
                SessionManager.active = false;
            }
            onWxPayResult(SessionManager.wxResponse);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Teardown order: a blank page and null clients first so no further callbacks reach the
        // closing activity, then the interface is removed and the WebView destroyed; pending
        // bridge posts are dropped last.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.removeJavascriptInterface(jsInterfaceName);
            webView.destroy();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // While the error layout is shown, the page's script is not relied on, so back goes
        // straight to the system.
        if (loadFailed) {
            super.onBackPressed();
            return;
        }
        // Otherwise the decision is made asynchronously by the page, which answers through onBack.
        callGoBackJs();
    }

    private void readIntent() {
        linkUrl = getIntent().getStringExtra("linkUrl");
        // Without a URL the activity closes; the title and zoom flag are read only when a URL
        // exists, with zoom defaulting to true.
        if (linkUrl == null) {
            LogUtils.info("urlStr == null");
            finish();
        } else {
            LogUtils.info("urlStr:" + linkUrl);
            pageTitle = getIntent().getStringExtra("title");
            zoomControl = getIntent().getBooleanExtra("zoomControlAble", true);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.llTitle);
        webView = (WebView) findViewOf(R.id.mWebview);
        progressBar = (ProgressBar) findViewOf(R.id.progressBar);
        rightButton = (TextView) findViewOf(R.id.btnRight);
        errorView = findViewOf(R.id.llLoadError);

        // With no title extra the bar is hidden; titles from loaded pages still go through
        // setTitleText.
        if (pageTitle == null) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            setTitleText(pageTitle);
        }

        // Settings, clients and the interface are set up before loadUrl so that JavaScript,
        // storage and the "android" object apply to the first load.
        initWebSettings();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        webView.addJavascriptInterface(new JsBridge(), jsInterfaceName);
        // This header map is passed only to this initial loadUrl call.
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        additionalHttpHeaders.put("applicationId", HWWebConnection.getApplicationId());
        additionalHttpHeaders.put("applicationVersion", HWWebConnection.getApplicationVersion());
        webView.loadUrl(linkUrl, additionalHttpHeaders);

        rightButton.setOnClickListener(clickListener);
        findViewById(R.id.tvReload).setOnClickListener(clickListener);
    }

    private void initWebSettings() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(zoomControl);
        // 不使用缓存
        webView.getSettings().setAppCacheEnabled(false);

        // Replaces the default user agent with this fixed string rather than appending to it.
        webView.getSettings().setUserAgentString("androidhwapp");
    }

    private void payWithAlipay(String orderInfo) {
        // The SDK's success flag is ignored; only the result status decides the toast and what the
        // page receives.
        AliPayHelper.payAsync(EnterpriseWebViewActivity.this, orderInfo, new PayCallback() {
            @Override
            public void onPayResult(boolean success, AliPayResult result) {
                onAlipayResult(result);
            }
        });
    }

    private void onAlipayResult(AliPayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        if (resultStatus != null) {
            // Each listed status code shows its own string resource, "9000" shows nothing, and any
            // other code shows a generic error with the code appended. A null status skips the
            // toasts but is still passed to the page.
            switch (resultStatus) {
                case "9000":
                    break;
                case "4000":
                    showToast(R.string.zfb_pay_code_4000);
                    break;
                case "5000":
                    showToast(R.string.zfb_pay_code_5000);
                    break;
                case "6001":
                    showToast(R.string.zfb_pay_code_6001);
                    break;
                case "6002":
                    showToast(R.string.zfb_pay_code_6002);
                    break;
                case "8000":
                    showToast(R.string.zfb_pay_code_8000);
                    break;
                default:
                    showToast(getString(R.string.unexpectederror2) + "，zfb-errorCode:" + resultStatus);
                    break;
            }
        }
        // 给h5传值
        String status = payResult.getResultStatus();
        // The status is sent as a quoted string, for example "6001" becomes
        // javascript:zfbAndroidStatus('6001'); a null status becomes 'null'.
        webView.loadUrl("javascript:zfbAndroidStatus('" + status + "');");
    }

    private void onWxPayResult(BaseResp resp) {
        // errCode -2 and -1 show the cancel and fail strings, 0 shows nothing, and any other code
        // shows the SDK's errStr.
        switch (resp.errCode) {
            case -2:
                showToast(R.string.wx_pay_cancel);
                break;
            case -1:
                showToast(R.string.wx_pay_fail);
                break;
            case 0:
                break;
            default:
                showToast(resp.errStr);
                break;
        }

        // 给h5传值
        int errCode = 0;
        String prepayId = null;
        if (resp != null) {
            errCode = resp.errCode;
            if (resp instanceof PayResp) {
                prepayId = ((PayResp) resp).prepayId;
            }
        }
        LogUtils.info("returnWxPayResult, prepayId:" + prepayId);
        // For example errCode -2 becomes javascript:wxAndroidStatus('-2').
        webView.loadUrl("javascript:wxAndroidStatus('" + errCode + "');");
    }

    private void payWithWechat(String prepayId, String nonceStr, String timestamp, String signValue) {
        LogUtils.info("prepayId:" + prepayId + ", nonceStr:" + nonceStr + ", timestamp:" + timestamp
                + ", sign" + signValue);
        // Nothing happens unless WeChat is available. Loading and waitingPay are set before the
        // pay call; a false return from payWithParams undoes both at once, otherwise onResume
        // undoes them on return.
        if (WxPayManager.getInstance(getActivityContext()).checkWxAvailable(this)) {
            showLoadingData();
            waitingPay = true;
            if (!WxPayManager.getInstance(getActivityContext()).payWithParams(prepayId, nonceStr, timestamp, signValue)) {
                waitingPay = false;
                hideLoading();
            }
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; below 100 it is shown again if hidden and updated.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Each new page start clears the failure state, so a reload from the error layout can
            // recover.
            loadFailed = false;
            setErrorLayoutVisibility(false);
            LogUtils.info("onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.info("onPageFinished:" + url);
            progressBar.setVisibility(View.GONE);
            currentUrl = url;
            String title = view.getTitle();
            // 当前加载的网页有标题数据
            if (title != null && !loadFailed) {
                setTitleText(title);
            }
            if (!loadFailed) {
                setWebViewVisibility(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.info("onReceivedError, errorCode:" + errorCode);
            // Any code other than 200 marks the load failed and swaps the WebView for the error
            // layout.
            if (errorCode != 200) {
                loadFailed = true;
                setErrorLayoutVisibility(true);
                setWebViewVisibility(false);
            } else {
                loadFailed = false;
                setErrorLayoutVisibility(false);
                setWebViewVisibility(true);
            }
        }
    };

    /**
     * Its methods are called by page scripts as android.<name>(...) off the main thread; anything
     * that touches views, dialogs, payments or activities is posted to handler.
     */
    private final class JsBridge {

        @JavascriptInterface
        public void setRightButton(final boolean show, final String text, String call) {
            LogUtils.info("setRightButton, show:" + show + ", text:" + text + ", call:" + call
                    + ", currentThread:" + Thread.currentThread());
            // rightCallback is written directly on the bridge thread; only the button update is
            // posted.
            rightCallback = call;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
                    rightButton.setText(text);
                }
            });
        }

        @JavascriptInterface
        public void callPhone(final String phone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PhoneUtils.hasTelephony(getApplicationContext())) {
                        PhoneUtils.dial(getApplicationContext(), phone);
                    }
                }
            });
        }

        @JavascriptInterface
        public void toast(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }

        @JavascriptInterface
        public void zhifubaoPay(String orderInfo) {
            // Null or empty order info is ignored without any feedback to the page.
            if (!TextUtils.isEmpty(orderInfo)) {
                LogUtils.info("zhifubaoPay:" + orderInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        payWithAlipay(orderInfo);
                    }
                });
            }
        }

        @JavascriptInterface
        public void wechatPay(final String prepayId, final String nonceStr,
                              final String timeStamp, final String signValue) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    payWithWechat(prepayId, nonceStr, timeStamp, signValue);
                }
            });
        }

        @JavascriptInterface
        public boolean isInstalledWXApp() {
            // Runs on the bridge thread and returns its answer to the script synchronously,
            // passing a null navigator, unlike payWithWechat, which passes this activity.
            return WxPayManager.getInstance(getActivityContext()).checkWxAvailable((ActivityNavigator) null);
        }

        @JavascriptInterface
        public void onBack(final int state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAppBack(state);
                }
            });
        }

        @JavascriptInterface
        public void toUpdateEnterpriseInfo() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startActivity(EnterprisePerfectInfoActivity.class);
                }
            });
        }

        @JavascriptInterface
        public void showTipsDialog(final String title, final boolean showClose, final String content,
                                   final String leftCall, final boolean showRight, final String rightText, final String rightCall) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayTipsDialog(title, showClose, content, leftCall, showRight, rightText, rightCall);
                }
            });
        }
    }

    private void setWebViewVisibility(boolean visibility) {
        setViewVisibility(webView, visibility ? View.VISIBLE : View.GONE);
    }

    private void setErrorLayoutVisibility(boolean visibility) {
        setViewVisibility(errorView, visibility ? View.VISIBLE : View.GONE);
    }

    private void callRightJs() {
        callJs(rightCallback);
    }

    private void callJs(String functionName) {
        // Calls a page function with no arguments, for example "refresh" becomes
        // javascript:refresh();. Null or empty names do nothing.
        if (!TextUtils.isEmpty(functionName)) {
            webView.loadUrl("javascript:" + functionName + "();");
        }
    }

    private void callGoBackJs() {
        // If getGoBackPage is missing or throws, the catch reports 0, which onAppBack treats as
        // leaving the screen.
        String script = "javascript:" + "try{" + "android." + "onBack(getGoBackPage());" +
                "}catch(err){" + "android." + "onBack(0);" + "}";
        webView.loadUrl(script);
    }

    private void onAppBack(int state) {
        LogUtils.info("appBack:" + state);
        // -1 goes back in WebView history or leaves if there is none, -2 reloads linkUrl, and any
        // other value leaves. super.onBackPressed calls the base handler directly, skipping this
        // class's page round trip.
        if (state == -1) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else if (state == -2) {
            webView.loadUrl(linkUrl);
        } else {
            super.onBackPressed();
        }
    }

    private void displayTipsDialog(String title, boolean showClose, String content, final String leftCall,
                                   boolean showRight, String rightText, final String rightCall) {
        TipsDialog dialog = new TipsDialog(this, title, showClose, content,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callJs(leftCall);
                    }
                }, showRight, rightText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callJs(rightCall);
            }
        });
        // The right button's text colour is set to gray_999 after the dialog is built, before it
        // is shown.
        dialog.getRightButton().setTextColor(getResources().getColor(R.color.gray_999));
        dialog.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnRight:
                    callRightJs();
                    break;
                case R.id.tvReload:
                    // Retries the current URL; onPageStarted then hides the error layout and
                    // clears loadFailed.
                    webView.reload();
                    break;
            }
        }
    };
}
