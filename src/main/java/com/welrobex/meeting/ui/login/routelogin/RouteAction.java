/*
 * Turns a launch that carries server, conference and credential parameters into a meeting entry.
 * onCreate reads the parameters from a URI with the app's scheme or from intent extras, and
 * checkParams validates them and derives a login mode. A chain of asynchronous steps then runs in
 * fixed order, each storing fields such as sameDsServer, webServer, webVersion, confInfoBean and
 * systemValueBean for the next. The chain ends in enterMeeting, an error dialog, the nick/password
 * input screen, or finish, whose override resets the UTF-8 setting when no meeting started.
 */
package com.welrobex.meeting.ui.login.routelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.control.conferenceMng.IMServerInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.SplashActivity;
import com.welrobex.meeting.ui.common.InputNickPwdGetConfInfoActivity;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.util.TextUtil;
import com.rensabex.ConferenceInfo;
import com.rensabex.WebUrlInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;

/**
 * 登录入口
 */

public class RouteAction extends BaseLoginActivity {

    /**
     * Request code for InputNickPwdGetConfInfoActivity; its result carries the chosen
     * ConferenceInfo under the key "Parcelable".
     */
    private static final int REQUEST_CODE_CONF = 2;

    // WEB服务器地址
    private String webServer;

    private ConfInfoBean confInfoBean;
    private SystemValueBean systemValueBean;

    // 用户头像图片Url
    private String userImgUrl;

    // 登录类型【0.内部用户， 1.外部用户】
    private String loginType;
    // 账号
    private String account;
    // 密码
    private String pwd;
    // 服务器地址
    private String server;
    // 端口号
    private int port;
    // 会议ID
    private String confId;
    // 用户自定义显示名
    private String nick;

    /**
     * Login mode set in checkParams. Types "1" and "2" map to 1 or 2, with 1 raised to 2 when a
     * password is present; type "0" maps to 0, or to 5 when the password is blank. doLogin and
     * loginCheckName branch on it.
     */
    private int mode;
    // 是否会议密码加密
    private int secret;

    private String param1;
    private String param2;
    private String param3;

    //是否和当前保存的DS服务器相同
    private boolean sameDsServer;

    /**
     * Set only by enterMeeting just before it calls finish, so the finish override leaves the
     * UTF-8 setting alone once a meeting starts.
     */
    private boolean meetStarted = false;
    private String webVersion;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CONF:
                // Cancelling the input screen, or returning no data, ends this activity without
                // entering a meeting.
                if (resultCode != RESULT_OK || data == null) {
                    finish();
                    break;
                }
                ConferenceInfo conferenceInfo = data.getParcelableExtra("Parcelable");
                if (conferenceInfo != null) {
                    enterMeeting(conferenceInfo);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_route);
        // The loading indicator stays up while the chain runs; checkIsMyConf and several failure
        // callbacks hide it.
        showLoading();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        LogUtils.info("intent:" + intent);

        // When this is the only tracked activity and Android relaunched it from the recents list,
        // the launch parameters are not processed again; the splash screen starts instead.
        if (AppManager.getInstance().getActivityCount() == 1 && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(SplashActivity.class);
            finish();
            return;
        }

        // Only one conference at a time: if one is already active, the launch ends with a toast.
        if (MeetingState.getInstance().getCurrentConference() != null) {
            showToast(R.string.is_joining_tips);
            finish();
            return;
        }

        String scheme = getResources().getString(R.string.scheme);

        // Any exception while reading parameters ends the activity; for example, a matching scheme
        // with no data URI throws when reading the query and is caught below.
        try {
            String bSecret = null;

            // Both branches apply the same precedence: account over nick, CID over confId, and
            // type over loginType. Port differs: Uri.getPort gives -1 when the link has no port,
            // while the extras branch defaults to 80.
            if (scheme.equals(intent.getScheme())) {
                Uri uri = intent.getData();
                server = uri.getQueryParameter("server");
                port = uri.getPort();
                account = uri.getQueryParameter("account");
                if (!TextUtils.isEmpty(account)) {
                    nick = account;
                } else {
                    nick = uri.getQueryParameter("nick");
                }
                confId = uri.getQueryParameter("CID");
                if (TextUtils.isEmpty(confId)) {
                    confId = uri.getQueryParameter("confId");
                }
                pwd = uri.getQueryParameter("pwd");
                loginType = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(loginType)) {
                    loginType = uri.getQueryParameter("loginType");
                }
                param1 = uri.getQueryParameter("param1");
                param2 = uri.getQueryParameter("param2");
                param3 = uri.getQueryParameter("param3");
                bSecret = uri.getQueryParameter("bSecret");
            } else {
                server = intent.getStringExtra("server");
                port = intent.getIntExtra("port", 80);
                account = intent.getStringExtra("account");
                if (!TextUtils.isEmpty(account)) {
                    nick = account;
                } else {
                    nick = intent.getStringExtra("nick");
                }

                confId = intent.getStringExtra("CID");
                if (TextUtils.isEmpty(confId)) {
                    confId = intent.getStringExtra("confId");
                }
                pwd = intent.getStringExtra("pwd");
                loginType = intent.getStringExtra("type");
                if (TextUtils.isEmpty(loginType)) {
                    loginType = intent.getStringExtra("loginType");
                }
                param1 = intent.getStringExtra("param1");
                param2 = intent.getStringExtra("param2");
                param3 = intent.getStringExtra("param3");
                bSecret = intent.getStringExtra("bSecret");
            }
            // A non-numeric bSecret is only logged, leaving secret at 0.
            if (!TextUtils.isEmpty(bSecret)) {
                try {
                    secret = Integer.parseInt(bSecret);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (checkParams()) {
                connectServer();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            finish();
        }
    }

    /**
     * Returns true only when loginType is "0", "1" or "2" and that type's required fields are
     * valid. Messages are collected into one string, and any message shows a dialog whose button
     * finishes the activity.
     */
    private boolean checkParams() {
        LogUtils.info("checkParam");
        String msg = "";
        // With no login type there is nothing to route; the activity finishes and starts the
        // splash screen only if no other activity apart from instances of this class is open, so
        // the user is not left on an empty task.
        if (TextUtils.isEmpty(loginType)) {
            boolean hasDefaultActivity = false;
            for (Activity activity : AppManager.getInstance().getAllActivities()) {
                if (activity instanceof RouteAction) {
                    continue;
                }
                hasDefaultActivity = true;
                break;
            }
            if (!hasDefaultActivity) {
                startActivity(SplashActivity.class);
            }
            finish();
            return false;
        } else if ("1".equals(loginType) || "2".equals(loginType)) {
            // 外网账号WEB地址不能为空
            if (TextUtil.isBlank(server)) {
                msg = getResources().getString(R.string.ip_empty) + "\n";
            }
            // confId must parse to a non-negative int; null, "abc" or "-3" all leave -1 and add
            // the conference-id error.
            int confIdInt = -1;
            try {
                confIdInt = Integer.parseInt(confId);
            } catch (NumberFormatException e) {
            }
            if (confIdInt < 0) {
                msg += getResources().getString(R.string.conf_id_empty) + "\n";
            }
            if (TextUtil.isBlank(nick)) {
                msg += getResources().getString(R.string.nick_empty) + "\n";
            }
            // A missing password becomes "", so the mode choice below and doLogin's empty check
            // see a string. For example, type "1" with pwd "abc" gives mode 2, type "1" with no
            // pwd stays 1, and type "2" is always 2.
            if (pwd == null) {
                pwd = "";
            }
            mode = Integer.parseInt(loginType);
            if (mode == 1 && !TextUtils.isEmpty(pwd)) {
                mode = 2;
            }

        } else if ("0".equals(loginType)) {
            if (TextUtil.isBlank(server)) {
                msg += getResources().getString(R.string.ip_empty) + "\n";
            }
            if (TextUtil.isBlank(account)) {
                msg += getResources().getString(R.string.account_empty) + "\n";
            }
            if (TextUtil.isBlank(pwd)) {
                msg += getResources().getString(R.string.pwd_empty) + "\n";
            }
            if (TextUtil.isBlank(pwd)) {
                mode = 5;
            } else {
                mode = 0;
            }
            if (!TextUtils.isEmpty(confId)) {
                int confIdInt = -1;
                try {
                    confIdInt = Integer.parseInt(confId);
                } catch (NumberFormatException e) {
                }
                if (confIdInt < 0) {
                    msg += getResources().getString(R.string.conf_id_empty) + "\n";
                }
            }
        } else {
            // An unrecognised type replaces any message with the single type-error text.
            msg = getResources().getString(R.string.login_type_error_tips) + "\n";
        }

        if (!TextUtil.isBlank(msg)) {
            createDialog(msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return false;
        }

        return true;
    }

    /**
     * With no saved address, a default is ensured and a web URL is requested with null arguments;
     * the result is ignored and the chain continues to checkDsServer either way.
     */
    private void connectServer() {
        if (isAddressEmpty()) {
            LogUtils.info("initServer, NoAddress");
            ensureDefaultAddress();
            showLoadingData();
            ConferenceController.getInstance().requestWebUrl(null, null, true, new ResultCallback<WebUrlInfo>() {
                @Override
                public void onResult(boolean success, int errorCode, WebUrlInfo results) {
                    checkDsServer();
                }
            });
        } else {
            checkDsServer();
        }
    }

    /**
     * 检查是否为同一个DS服务器，如果是同一个服务器，可以仅调用WEB服务即可获取参数
     */
    private void checkDsServer() {
        LogUtils.info("checkDsServer");
        // Without auto-login or a login bean there is no saved session to compare against, so the
        // server is treated as different and no request is made.
        if (!PrefsStore.getInstance().isAutoLogin()
                && SessionManager.getInstance().getLoginBean() == null) {
            LogUtils.info("用户未登录，不需验证ds服务器");
            sameDsServer = false;
            getWebServer();
        } else {
            showLoadingData();
            // Compares the launch server with the saved one; the success flag alone becomes
            // sameDsServer.
            ConferenceController.getInstance().requestSameServer(server, PrefsStore.getInstance().getServer(), new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    sameDsServer = success;
                    getWebServer();
                }
            });
        }
    }

    private void getWebServer() {
        LogUtils.info("getWebServer");
        if (sameDsServer) {
            LogUtils.info("web服务器就跟我保存的一样");
            webServer = SessionManager.getInstance().getWebUrl();
            webVersion = SessionManager.getInstance().getDsSzVer();
            checkUserLogin();
        } else {
            showLoadingData();
            // If the web URL lookup fails, webServer and webVersion are cleared and checkUserLogin
            // is skipped. getConfInfo and checkImgUrl then take their no-web-server branches, and
            // enterMeeting later picks MeetActivity.
            ConferenceController.getInstance().requestWebUrl(server, null, false, new ResultCallback<WebUrlInfo>() {
                @Override
                public void onResult(boolean success, int errorCode, WebUrlInfo results) {
                    if (success && results != null) {
                        webServer = results.getSzWebURL();
                        webVersion = results.getSzVer();
                        checkUserLogin();
                    } else {
                        hideLoading();
                        webServer = null;
                        webVersion = null;
                        getConfInfo();
                    }
                }
            });
        }
    }

    private void checkUserLogin() {
        LogUtils.info("checkUserLogin");
        // The current user is refreshed only for the same server with a stored web address and
        // login bean; otherwise the chain goes straight to getConfInfo.
        if (sameDsServer && !TextUtils.isEmpty(SessionManager.getInstance().getWebUrlAddress()) && SessionManager.getInstance().getLoginBean() != null) {
            // Records before the request whether user info was absent; only in that case is free
            // traffic checked and the IM server fetched before continuing.
            final boolean[] missing = {SessionManager.getInstance().getUserInfo() == null};
            showLoadingData();
            MeetingApi.getInstance().getCurrentUser(true, new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean data) {
                    if (data != null) {
                        if (missing[0]) {
                            FreeTrafficManager.getInstance().checkOpenFreeTraffic(false, self(), true, new Callback() {
                                @Override
                                public void onResult(Object data) {
                                    fetchImServer();
                                    getConfInfo();
                                }
                            });
                        } else {
                            getConfInfo();
                        }
                    } else {
                        // A null user result ends the launch.
                        finish();
                    }
                }
            });
        } else {
            LogUtils.info("web服务器为空 或 未登录web");
            getConfInfo();
        }
    }

    private void getConfInfo() {
        LogUtils.info("getConfInfo, webServer:" + webServer + ", confId:" + confId);
        // The conference is queried only when both a web server and a conference id exist. A type
        // "0" launch without an id skips it and later fails to parse in checkIsMyConf.
        if (TextUtils.isEmpty(webServer) || TextUtils.isEmpty(confId)) {
            checkImgUrl();
        } else {
            showLoadingData();
            MeetingApi.getInstance().queryMeetingByConfId(confId, webServer, new Callback<ConfInfoBean>() {
                @Override
                public void onResult(ConfInfoBean data) {
                    if(data != null) {
                        confInfoBean = data;
                        checkImgUrl();
                    } else {
                        // A null conference lookup ends the launch without a message.
                        finish();
                    }
                }
            });
        }
    }

    private void checkImgUrl() {
        LogUtils.info("checkImgUrl, webServer:" + webServer + ", WebData.getInstance().getWebUrl():" + SessionManager.getInstance().getWebUrl());
        if (TextUtils.isEmpty(webServer)) {
            checkIsMyConf();
        } else {
            // Cached system values are reused when webServer equals the session's web URL.
            // userImgUrl is filled only in the fetch branch, so on this path it stays null and
            // enterMeeting passes null to setLastTag.
            if (TextUtils.equals(webServer, SessionManager.getInstance().getWebUrl()) && SessionManager.getInstance().getSystemValue() != null) {
                systemValueBean = SessionManager.getInstance().getSystemValue();
                checkIsMyConf();
            } else {
                showLoadingData();
                MeetingApi.getInstance().loadSystemValue(webServer, false, new Callback<SystemValueBean>() {
                    @Override
                    public void onResult(SystemValueBean data) {
                        if (data != null) {
                            systemValueBean = data;
                            userImgUrl = data.getUserImgUrl();
                        } else {
                            finish();
                            return;
                        }
                        checkIsMyConf();
                    }
                });
            }
        }
    }

    private void checkIsMyConf() {
        LogUtils.info("checkIsMyConf, AppConfig.getInstance().getServer():" + PrefsStore.getInstance().getServer() +
                ", server:" + server);
        // Hides the loading indicator for every path below; later asynchronous steps show it again
        // as needed.
        hideLoading();
        int confNumber;
        try {
            // A missing or non-numeric confId cannot name a conference, so the login page opens
            // instead.
            confNumber = Integer.parseInt(confId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info("checkIsMyConf.Exception, confId:" + this.confId);
            PageNavigator.openLoginPage(this, true);
            return;
        }
        ConferenceInfo conferenceInfo = MeetingState.getInstance().findConferenceById(confNumber);
        // A known conference counts only when its ServerIP equals the launch server, so the same
        // id on another server is not reused.
        if (conferenceInfo != null && TextUtils.equals(server, conferenceInfo.ServerIP)) {
            enterMeeting(conferenceInfo);
        } else {
            if ((PrefsStore.getInstance().isAutoLogin() || SessionManager.getInstance().getLoginBean() != null)
                    && sameDsServer) {
                // A logged-in user on the same server logs in again with the saved credentials,
                // conference 0 and mode 0, to fetch the conference list. If the target id is in
                // the list, the meeting opens directly; otherwise loginConf runs.
                startLogin(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), 0,
                        PrefsStore.getInstance().getServer(), 0,
                        new ResultCallback<ConfListBean>() {

                            @Override
                            public void onResult(boolean success, int errorCode, ConfListBean results) {
                                if (success && results != null) {
                                    ConferenceInfo conferenceInfo = MeetingState.findConferenceInArray(results.getConferenceInfos(), confNumber);
                                    if (conferenceInfo != null) {
                                        enterMeeting(conferenceInfo);
                                        return;
                                    }
                                }
                                loginConf();
                            }
                        });
            } else {
                loginConf();
            }
        }
    }

    private boolean needsConfPassword() {
        // A conference is treated as needing a password when isPublic is "2"; without a query,
        // confInfoBean is null and this is false.
        return confInfoBean != null && "2".equals(confInfoBean.getIsPublic());
    }

    private void loginConf() {
        LogUtils.info("loginConf");
        // Anonymous users cannot join password-protected conferences here, so they get a toast and
        // the login page.
        if (!PrefsStore.getInstance().isAutoLogin()
                && SessionManager.getInstance().getLoginBean() == null && needsConfPassword()) {
            showToast(R.string.result_confpwd_not_support);
            PageNavigator.openLoginPage(this, true);
        } else {
            try {
                // Type "0" logs in with the account name; other types use nick, which checkParams
                // already filled from account when one was given.
                int confNumber = Integer.parseInt(confId);
                String userName = "0".equals(loginType) ? account : nick;//外网用户名就是外网登录名
                loginCheckName(userName, confNumber);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                finish();
            }
        }
    }

    private void loginCheckName(String userName, int confNumber) {
        LogUtils.info("loginCheckName， userName：" + userName);
        // In modes 1 and 2 the name "share_web" is replaced by a real display name before logging
        // in.
        if ((mode == 1 || mode == 2) && "share_web".equals(userName)) {
            loginWithDisplayName(confNumber);
        } else {
            doLogin(userName, confNumber);
        }

    }

    private void loginWithDisplayName(final int confNumber) {
        // A logged-in session supplies the display name from the server. A null user or name
        // reaches doLogin as null, which sends the user to the input screen.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())
                && SessionManager.getInstance().getLoginBean() != null) {
            showLoadingData();
            MeetingApi.getInstance().getCurrentUser(false, false, false, new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean data) {
                    hideLoading();
                    String userName = null;
                    if (data != null) {
                        userName = data.getDisplayName();
                    }
                    doLogin(userName, confNumber);
                }
            });
        } else {
            String userName = null;
            // With no session, the saved user name is used only under auto-login; otherwise the
            // name stays null.
            if (PrefsStore.getInstance().isAutoLogin() && !TextUtils.isEmpty(PrefsStore.getInstance().getUserName())) {
                userName = PrefsStore.getInstance().getUserName();
            }
            doLogin(userName, confNumber);
        }
    }

    private void doLogin(String userName, int confNumber) {
        LogUtils.info("doLogin:userName:" + userName + ", pwd:" + (TextUtils.isEmpty(pwd) ? "" : "***") + ", confId:" + confNumber + ", server:" + server +
                ", mode:" + mode);
        // The UTF-8 choice follows the version of the target web server; finish resets it from the
        // stored version unless a meeting starts.
        ConferenceController.getInstance().setUseUtf8(SessionManager.isLanAddress(webVersion));
        // A missing name, or mode 2 with an empty password, cannot log in directly. The input
        // screen receives every known value and returns a ConferenceInfo through onActivityResult.
        if (userName == null || (mode == 2 && TextUtils.isEmpty(pwd))) {
            Bundle bundle = new Bundle();
            bundle.putString("userName", userName);
            bundle.putString("userPwd", pwd);
            bundle.putInt("confId", confNumber);
            bundle.putString("server", server);
            bundle.putInt("mode", mode);
            bundle.putString("title", getString(R.string.meet_number_membership));
            bundle.putInt("bSecret", secret);
            startActivityForResult7(REQUEST_CODE_CONF, InputNickPwdGetConfInfoActivity.class, bundle);
        } else {
            // The password is shown on the next screen only when the conference password is not
            // marked secret (secret is 0).
            boolean showPwd = secret == 0;
            startLogin(userName, pwd, confNumber, server, mode, showPwd, new ResultCallback<ConfListBean>() {
                @Override
                public void onResult(boolean success, int errorCode, ConfListBean results) {
                    if (success && results != null) {
                        // A login succeeds only for the wanted conference; if the returned list
                        // lacks that id, a no-conference dialog appears, and every dialog here
                        // finishes on click.
                        ConferenceInfo conferenceInfo = MeetingState.findConferenceInArray(results.getConferenceInfos(), confNumber);
                        if (conferenceInfo != null) {
                            enterMeeting(conferenceInfo);
                        } else {
                            createDialog(R.string.no_conf_tips, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        // Login failures show the message mapped from the error code.
                        createDialog(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            });
        }
    }

    private void enterMeeting(ConferenceInfo conferenceInfo) {
        LogUtils.info("toMeet, sameDsServer:" + sameDsServer + ", systemValueBean:" + systemValueBean + ", webServer:" + webServer);
        // Stores userImgUrl, which may be null, in the session before the meeting screen opens.
        SessionManager.getInstance().setLastTag(userImgUrl);
        // Without a web server the older MeetActivity gets only the conference. Otherwise
        // Meet2019Activity also receives the server flag and any conference and system-value
        // beans, which may be null.
        if (TextUtils.isEmpty(webServer)) {
            startActivity(MeetActivity.class, conferenceInfo);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Parcelable", conferenceInfo);
            bundle.putBoolean("inSameServer", sameDsServer);
            bundle.putParcelable("confInfoBean", confInfoBean);
            bundle.putParcelable("systemValueBean", systemValueBean);
            startActivity(Meet2019Activity.class, bundle);
        }
        meetStarted = true;
        finish();
    }

    @Override
    public void finish() {
        // Unless a meeting started, restores the UTF-8 setting from the session's stored version,
        // undoing doLogin's choice for the target server.
        if (!meetStarted) {
            ConferenceController.getInstance().setUseUtf8(SessionManager.isLanAddress(SessionManager.getInstance().getDsSzVer()));
        }
        super.finish();
    }

    private void fetchImServer() {
        // Runs only when the contact service is not yet logged in; a failed or empty server lookup
        // is silently dropped.
        if (!ContactState.getInstance().getLoggedIn()) {
            ConferenceController.getInstance().requestImServerInfo(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(),
                    SessionManager.getInstance().getWebUrlAddress(), new ResultCallback<IMServerInfo>() {

                        @Override
                        public void onResult(boolean success, int errorCode, IMServerInfo results) {
                            if (success) {
                                LogUtils.info("getIMServerInfo:" + results);
                                if (results != null) {
                                    // Saves the IM address and marks the link as needed before
                                    // loginIm reads that address back from PrefsStore.
                                    ContactState.getInstance().setImLinkNeeded(true);
                                    PrefsStore.getInstance().saveImServer(results.ServerIP, results.ServerPort);
                                    loginIm();
                                }
                            }
                        }
                    });
        }
    }

    private void loginIm() {
        ImManager.getInstance().login(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(),
                PrefsStore.getInstance().getImServerIp(), PrefsStore.getInstance().getImPort(), new ResultCallback() {

                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        hideLoading();
                        // On failure with either listed error code, the saved IM server is reset
                        // to an empty address and port 0; other failures leave it unchanged.
                        if (!success) {
                            switch (errorCode) {
                                case 163840:
                                case 16777219:
                                    PrefsStore.getInstance().saveImServer("", 0);
                                    break;
                            }
                        }
                    }
                });
    }
}
