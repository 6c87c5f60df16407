/*
 * Static helpers that open screens through an ActivityNavigator. Web pages go to WebView2Activity
 * with a Bundle holding the link, title and back icon. The agreement and privacy pages first fetch
 * their URL from MeetingApi. The login entry picks the web or native login screen from the
 * session's web URL. Every web route ends in startWebView, which does nothing when the URL is
 * empty.
 */
package com.welrobex.meeting.ui.common.helpers;

import android.os.Bundle;
import android.text.TextUtils;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.WebView2Activity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.helper.RandomString;

/**
 * 页面跳转工具
 */
public class PageNavigator {

    public static void openWebPage(ActivityNavigator activity, String url, String title) {
        openWebPageWithRequest(activity, url, title, 0);
    }

    /*
     * 打开webview页面，若requestCode不为0，则使用startActivityForResult7()
     */
    public static void openWebPageWithRequest(ActivityNavigator activity, String url, String title, int requestCode) {
        // Passes -1 as the drawable, so the backImg extra is -1 on this route.
        startWebView(activity, url, title, requestCode, -1);
    }

    public static void startWebView(ActivityNavigator activity, String url, String title, int requestCode, int drawable) {
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("linkUrl", url);
            bundle.putString("title", title);
            bundle.putInt("backImg", drawable);
            // A requestCode of 0 starts a plain activity; any other value, negative included,
            // starts one for a result.
            if (requestCode != 0) {
                activity.startActivityForResult7(requestCode, WebView2Activity.class, bundle);
            } else {
                activity.startActivity(WebView2Activity.class, bundle);
            }
        }
    }

    /*
     * 打开用户协议页面
     */
    public static void openUserAgreement(KenBaseActivity activity) {
        String url = MeetingApi.getUserAgreementUrl(activity);
        if (!TextUtils.isEmpty(url)) {
            PageNavigator.openWebPage(activity, url, activity.getString(R.string.user_agreement_2));
        }
    }

    /**
     * 隐私协议
     */
    public static void openPrivacyPolicy(KenBaseActivity activity) {
        String privacyURL = MeetingApi.getPrivacyPolicyUrl(activity);
        if (!TextUtils.isEmpty(privacyURL)) {
            PageNavigator.openWebPage(activity, privacyURL, activity.getString(R.string.privacy_policies_2));
        }
    }

    private final static String NO_PERMISSION = "no_permission_";

    /**
     * Returns the prefix plus 10 random characters from RandomString: 14 prefix characters plus 10
     * gives a 24-character name.
     */
    public static String generateNoPermissionName() {
        //生成10位随机串
        String randStr = RandomString.randomStringOfLength(10);
        String result = new StringBuilder().append(NO_PERMISSION).append(randStr).toString();
        return result;
    }

    public static void openLoginPage(ActivityNavigator activity) {
        openLoginPage(activity, false);
    }

    /**
     * With clearTasks, every activity tracked by AppManager is finished first. A non-empty web URL
     * in the session then routes to LoginWebActivity; null or empty routes to LoginActivity.
     */
    public static void openLoginPage(ActivityNavigator activity, boolean clearTasks) {
        if (clearTasks) {
            AppManager.getInstance().finishAllActivities();
        }
        String url = SessionManager.getInstance().getWebUrl();
        if (!TextUtils.isEmpty(url)) {
            activity.navigateTo(LoginWebActivity.class);
        } else {
            activity.navigateTo(LoginActivity.class);
        }
    }
}
