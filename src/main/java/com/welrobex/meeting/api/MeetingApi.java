/*
 * Client-side gateway to the meeting web service. Each request method builds a list of QueryParam
 * values, sends it through one of two HWWebConnection instances (or an ActivityWebConnection for
 * uploads), and passes the raw JSON string to a callback. That callback runs it through
 * parseResponse, parseData, parseResult or parseList before reporting a typed value or a success
 * flag. Calls that need a session go through sendRequest or uploadRequest, which append the token
 * and uid from SessionManager. When either is missing, they instead hand back a synthetic error
 * code -2, which parseResponse turns into a session reset and logout. Fetched data is cached in
 * SessionManager (user, conference list, departments, contacts), and loaded or dirty flags decide
 * whether the next call hits the network. Static helpers build share, QR and web-page URLs, route
 * scanned QR codes to screens, and run the logout sequence back to the login page.
 */
package com.welrobex.meeting.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.web.ActivityWebConnection;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.connect.web.WebApiConstants;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.AdInfo;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.entity.CountBean;
import com.welrobex.meeting.entity.CustomerActiveBean;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.InvoiceBean;
import com.welrobex.meeting.entity.LiveInfo;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.MeetLog;
import com.welrobex.meeting.entity.MeetLogDetailBean;
import com.welrobex.meeting.entity.MessageBean;
import com.welrobex.meeting.entity.PrivacyBean;
import com.welrobex.meeting.entity.SignInBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.TemplateInfo;
import com.welrobex.meeting.entity.UserIdBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.entity.VoteDetailBean;
import com.welrobex.meeting.entity.VoteInsertBean;
import com.welrobex.meeting.entity.VoteItemBean;
import com.welrobex.meeting.entity.VoteMattersBean;
import com.welrobex.meeting.entity.WebCodeBean;
import com.welrobex.meeting.entity.WebResultBean;
import com.welrobex.meeting.entity.WebResultListBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.meeting.ui.meetbefore.ConfShareJoinActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseShareInCompActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseShareJoinActivity;
import com.welrobex.meeting.ui.meetbefore.PersonalUserInfoActivity;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ShareDialogFragment;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.SignInTackPictureFragment;
import com.welrobex.meeting.util.BadgeUpdater;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.contacts.ContactsBean;
import com.jalvavik.crypto.KeyEncoder;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageUploader;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StringCallback;
import com.jalvavik.view.ScreenSizedDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton. showMessage, getString and getContext, used here for all user-facing
 * text, come from BaseController.
 */
public class MeetingApi extends BaseController {

    /**
     * Default transport used by sendRequest, and by the direct requestWithList and sendWithHeaders
     * calls that carry their own credentials; it is created by reflection in the constructor.
     */
    private HWWebConnection connection;
    /**
     * A second, separate instance of the same transport class. sendRequest picks it when
     * showLoading is true, and loadSystemValue always uses it.
     */
    private HWWebConnection syncConnection;
    /**
     * Shared session store holding the token, uid, cached user, conference list, departments and
     * contacts, along with the flags that decide when each is fetched again.
     */
    private SessionManager dataCache;
    /**
     * The last user returned by getCurrentUser's request. Each new result is compared with it to
     * detect a change of user id or company id; logout resets it to null.
     */
    private UserInfoBean currentUser;
    /**
     * Declared volatile so that the unlocked read in getInstance sees a fully constructed object
     * once another thread has published it.
     */
    private static volatile MeetingApi instance;
    /**
     * Read once from WebApiConstants and passed as the HTTP method on every request in this class.
     */
    private static final HttpTypes.HttpMethod serverType = WebApiConstants.httpMethod;
    /**
     * Set to true when queryCompanyDepts sends its request and back to false when the response
     * arrives, whether or not it succeeded.
     */
    private boolean deptLoading = false;
    /**
     * While true, queryMeetingList answers straight from the session's cached list and sends no
     * request at all.
     */
    private boolean confListLoaded = false;
    /**
     * Guards the database read in loadCommunications, so only one runs at a time. A caller
     * arriving during that read is answered with null at once.
     */
    private boolean contactsLoading = false;
    /**
     * True while a contacts download from loadFriends or fetchCommunications is in flight. During
     * that time, both methods answer from the in-memory cache instead of starting a second
     * download.
     */
    private boolean friendsLoading = false;

    /**
     * The locked creation step of double-checked locking. The second null check stops two threads
     * that both passed the unlocked check in getInstance from each building an instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new MeetingApi();
        }
    }

    /**
     * The unlocked check keeps the common path free of locking once the instance exists; only the
     * first callers reach the synchronized createInstance.
     */
    public static MeetingApi getInstance(){
        if(instance == null){
            createInstance();
        }
        return instance;
    }

    /**
     * The transport class is named by a string resource and created by reflection through its
     * no-argument constructor, so each field gets its own instance. If the class is missing or
     * cannot be instantiated, the exception is only printed and both connection fields stay null.
     */
    private MeetingApi() {
        String className = AppManager.getInstance().getAppContext().getString(R.string.web_connection_class);
        try {
            Class<?> clazz = Class.forName(className);
            connection = (HWWebConnection) clazz.newInstance();
            syncConnection = (HWWebConnection) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (InstantiationException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        dataCache = SessionManager.getInstance();
    }

    /**
     * Full handling: error toasts, the -2 session-expiry logout and the session mode write are all
     * enabled.
     */
    private WebCodeBean parseResponse(String content) {
        return parseResponse(content, true, true, true);
    }

    /**
     * Keeps the session write on and lets the caller turn off toasts or expiry handling
     * separately.
     */
    private WebCodeBean parseResponse(String content, boolean showErrorToast, boolean checkSessionExpired) {
        return parseResponse(content, showErrorToast, checkSessionExpired, true);
    }

    /**
     * Turns a raw response into a WebCodeBean, and makes up local codes when no usable JSON
     * arrived: -9000 for null content, -9001 for an empty string, -9002 when Gson throws. The mode
     * write, the error display and the -2 logout all read the same code, and all three are skipped
     * when writeSession is false. Example: sendRequest without a token yields {"error_code":-2};
     * with checkSessionExpired true, the session is reset and the top activity is sent through
     * logout.
     */
    private WebCodeBean parseResponse(String content, boolean showErrorToast, boolean checkSessionExpired, boolean writeSession) {
        WebCodeBean codeBean;
        if (content == null) {
            codeBean = new WebCodeBean(-9000);
        } else if (content.length() == 0) {
            codeBean = new WebCodeBean(-9001);
        } else {
            try {
                codeBean = GsonFactory.gson.fromJson(content, WebCodeBean.class);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                codeBean = new WebCodeBean(-9002);
            }
        }

        // Every parsed code, successful or not, is stored as the session mode before any error is
        // displayed.
        if (writeSession) {
            dataCache.setMode(codeBean.getError_code());
        }

        // The error display runs only for failures. Which message source is used depends on the
        // code, as the cases below show.
        if (writeSession && showErrorToast && !codeBean.isSuccess()) {
            String message;
            switch (codeBean.getError_code()) {
                // Code 45 prefers a TipsDialog over the current activity, with the server's
                // error_msg placed into the text when one is present. It falls back to a toast
                // when no activity is available or the current one is finishing.
                case 45:
                    Activity topActivity = AppManager.getInstance().getCurrentActivity();
                    if (TextUtils.isEmpty(codeBean.getError_msg())) {
                        message = getString(R.string.web_error_code_45);
                    } else {
                        message = getContext().getString(R.string.web_error_code_45_what, codeBean.getError_msg());
                    }
                    if (topActivity != null && !topActivity.isFinishing()) {
                        TipsDialog dialog = new TipsDialog(topActivity, message, null);
                        dialog.getRightButton().setText(R.string.i_already_know);
                        dialog.show();
                    } else {
                        showMessage(message);
                    }
                    break;

                // Codes 47 and 48 are not displayed here. Callers still see isSuccess false and
                // handle them themselves.
                case 47:
                case 48:
                    break;

                // Code 101 shows the server's own error_msg as is, instead of a locally mapped
                // text.
                case 101:
                    showMessage(codeBean.getError_msg());
                    break;

                // All other codes, including the synthetic -9000 to -9002 set above, get their
                // text from WebErrorMessages.
                default:
                    message = WebErrorMessages.getErrorMessage(getContext(), codeBean.getError_code());
                    showMessage(message);
                    break;
            }
        }
        // On code -2 the session is always reset, even when no activity is on top; the switch to
        // the login page happens only when getTopActivity returns one.
        if (writeSession && checkSessionExpired) {
            if (codeBean.getError_code() == -2) {
                dataCache.reset(true);
                Activity activity = AppManager.getInstance().getTopActivity();
                if (activity != null) {
                    logout(activity);
                }
            }
        }
        return codeBean;
    }

    /**
     * Shorthand with toasts and session-expiry handling both on.
     */
    public <T> T parseData(String content, Type type) {
        return parseData(content, type, true, true);
    }

    /**
     * Deserialises the whole body into the given type, while parseResult unwraps a result field.
     * Null comes back for a failed code and for a body that does not fit the type. In the second
     * case the toast uses -9003 rather than the -9002 the other parsers use. The body is parsed
     * twice: once as WebCodeBean, then as the target type.
     */
    public <T> T parseData(String content, Type type, boolean showErrorToast, boolean checkSessionExpired) {
        T result = null;
        WebCodeBean codeBean = parseResponse(content, showErrorToast, checkSessionExpired);
        if (codeBean.isSuccess()) {
            try {
                result = GsonFactory.gson.fromJson(content, type);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showErrorToast) {
                    showMessage(WebErrorMessages.getErrorMessage(getContext(), -9003));
                }
            }
        }
        return result;
    }

    /**
     * Shorthand with toasts and session-expiry handling both on.
     */
    public <T> T parseResult(String content, Type type) {
        return parseResult(content, type, true, true);
    }

    /**
     * The type must describe a WebResultBean<T>, usually built with a TypeToken, and the method
     * returns its result field. Null covers a failed code, an unparsable body and an absent result
     * alike, so a caller cannot tell these apart.
     */
    public <T> T parseResult(String content, Type type, boolean showErrorToast, boolean checkSessionExpired) {
        T result = null;
        WebCodeBean codeBean = parseResponse(content, showErrorToast, checkSessionExpired);
        if (codeBean.isSuccess()) {
            try {
                WebResultBean<T> resultBean = GsonFactory.gson.fromJson(content, type);
                result = resultBean.getResult();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showErrorToast) {
                    showMessage(WebErrorMessages.getErrorMessage(getContext(), -9002));
                }
            }
        }
        return result;
    }

    /**
     * Defaults: toasts, session-expiry handling and the session write all on.
     */
    public <T> List<T> parseList(String content, Type type) {
        return parseList(content, type, true, true, true);
    }

    /**
     * Used by the background parsers with writeSession false. parseResponse then makes no mode
     * write and shows no dialog or logout, but the catch block below can still toast a malformed
     * result because showErrorToast stays true.
     */
    public <T> List<T> parseList(String content, Type type, boolean writeSession) {
        return parseList(content, type, true, true, writeSession);
    }

    /**
     * List counterpart of parseResult, reading WebResultListBean<T>. A failure gives null, so only
     * null versus an empty list separates an error from a reply with no rows.
     */
    public <T> List<T> parseList(String content, Type type, boolean showErrorToast, boolean checkSessionExpired, boolean writeSession) {
        List<T> result = null;
        WebCodeBean codeBean = parseResponse(content, showErrorToast, checkSessionExpired, writeSession);
        if (codeBean.isSuccess()) {
            try {
                WebResultListBean<T> resultBean = GsonFactory.gson.fromJson(content, type);
                result = resultBean.getResult();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                if (showErrorToast) {
                    showMessage(WebErrorMessages.getErrorMessage(getContext(), -9002));
                }
            }
        }
        return result;
    }

    /**
     * Builds a JSON-style array text of vote item ids: ids 3 and 7 give "[3,7]", and an empty list
     * gives "[]". Values are appended without quotes.
     */
    public static String joinItemIds(List<VoteItemBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(list.get(i).getId());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same bracketed, comma-separated form as joinItemIds, built from each item's type.
     */
    public static String joinItemTypes(List<VoteItemBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(list.get(i).getType());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Themes are appended without quotes or escaping, unlike the names in joinContactNames.
     */
    public static String joinItemThemes(List<VoteItemBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(list.get(i).getTheme());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Produces the userIds parameter for the admin, attendee and user-management requests; users
     * u1 and u2 give "[u1,u2]".
     */
    public static String joinUserIds(List<UserInfoBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(list.get(i).getUserId());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Each contact contributes its first phone number in quotes, giving a JSON string array such
     * as ["a","b"]. Every contact passed in must have at least one number, or get(0) throws.
     */
    private static String joinContactPhones(List<ContactsBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(list.get(i).getPhoneNumbers().get(0));
            sb.append("\"");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Quotes each name as a JSON string. Backslashes are doubled before quotes are escaped, so the
     * backslashes added for quotes are not doubled again. String.valueOf turns a null name into
     * the text null.
     */
    public static String joinContactNames(List<ContactsBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(String.valueOf(list.get(i).getName()).replace("\\", "\\\\").replace("\"", "\\\""));
            sb.append("\"");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Quoted pay ids in a JSON-style array; ids p1 and p2 give ["p1","p2"].
     */
    public static String joinPayIds(List<InvoiceBean> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(list.get(i).getPay_id());
            sb.append("\"");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 处理用同一个时间戳保存会议室的时间，使用"开始时间"和"持续时间"计算出结束时间
     *
     * @param time     开始时间
     * @param duration 持续时间
     * @return 代表结束时间的时间戳
     */
    public static TimeItem sumTimeItems(TimeItem time, TimeItem duration) {
        // Year, month and day are copied from the start time. Only hour and minute are summed,
        // field by field, with no carry in this method: 09:30 plus 1:15 gives hour 10 and minute
        // 45.
        TimeItem ti = new TimeItem();
        ti.setYear(time.getYear());
        ti.setMonth(time.getMonth());
        ti.setDay(time.getDay());
        ti.setHour(time.getHour() + duration.getHour());
        ti.setMinute(time.getMinute() + duration.getMinute());
        return ti;
    }

    /**
     * Shorthand that shows error toasts and takes the room password from the bean itself.
     */
    public static void enterConference(UserInfoBean user, ConfInfoBean conf, final KenBaseActivity activity, final Callback<ConferenceInfo> callback) {
        enterConference(true, user, conf, null, activity, callback);
    }

    /**
     * Resolves a ConfInfoBean to a live ConferenceInfo by requesting the conference list for one
     * id. Own rooms that are not demo rooms use the account name and saved user password with mode
     * 0. Public rooms use the display name, no password and mode 1; all others use the display
     * name and the given or stored room password with mode 2. The callback is called exactly once,
     * with null on a bad id or when no matching conference comes back.
     */
    public static void enterConference(final boolean showErrorMessage, UserInfoBean user, ConfInfoBean conf, String confPwd, final KenBaseActivity activity, final Callback<ConferenceInfo> callback) {
        final int confId;
        try {
            // A confId that is not a number, such as "abc", ends the call here with a toast and a
            // null result, before any request is sent.
            confId = Integer.parseInt(conf.getConfId());
        } catch (Exception e) {
            activity.showToast(R.string.data_error);
            callback.onResult(null);
            return;
        }
        String server = PrefsStore.getInstance().getServer();
        String confPassword;
        String nickName;
        int loginMode;
        // The own-room test comes first, so a room that is both owned and public still logs in
        // with mode 0.
        boolean isPublic = "1".equals(conf.getIsPublic());
        if (conf.isAndroidIsMyConf() && !conf.isAndroidIsDemoConf()) {
            nickName = user.getUserName();
            confPassword = KeyEncoder.encode(PrefsStore.getInstance().getUserPwd());
            loginMode = 0;
        } else if (isPublic) {
            nickName = user.getDisplayName();
            confPassword = "";
            loginMode = 1;
        } else {
            nickName = user.getDisplayName();
            // A confPwd passed by the caller takes precedence over the password stored on the
            // bean.
            if (confPwd == null) {
                confPassword = KeyEncoder.encode(conf.getConfPwd());
            } else {
                confPassword = KeyEncoder.encode(confPwd);
            }
            loginMode = 2;
        }

        // The loading indicator shown here is hidden in the response callback, whatever the
        // outcome.
        activity.showLoading();
        ConferenceController.getInstance().requestConfList(nickName, confPassword, confId, server, loginMode, false, false, new ResultCallback<ConfListBean>() {
            @Override
            public void onResult(boolean success, int resultCode, ConfListBean data) {
                activity.hideLoading();
                ConferenceInfo conf = null;
                if (success && data != null) {
                    // The returned list may hold several conferences; only the one whose id
                    // matches confId is kept, otherwise conf stays null.
                    conf = MeetingState.findConferenceInArray(data.getConferenceInfos(), confId);
                }
                if (showErrorMessage && conf == null) {
                    activity.showToast(R.string.dberr_confmgr_getoneconf_failed_0);
                }
                callback.onResult(conf);
            }
        });
    }

    /**
     * Goes directly to connection rather than sendRequest, so no session token or uid is added.
     * Toasts are off. Only a reply with error_code 1 is parsed into a full VerificatPhoneBean; any
     * other code, including the synthetic -9000 to -9002, comes back as a bare bean carrying that
     * code.
     */
    public void requestPhoneCode(final String tel, String type, final Callback<VerificatPhoneBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("1.1 获取手机号验证码:" + content);
                WebCodeBean codeBean = parseResponse(content, false, true);
                VerificatPhoneBean bean = null;
                if (codeBean != null) {
                    if (codeBean.getError_code() == 1) {
                        try {
                            // A reply whose code passed but whose full body fails to parse is
                            // reported as -9002.
                            bean = GsonFactory.gson.fromJson(content, VerificatPhoneBean.class);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            bean = new VerificatPhoneBean();
                            bean.setError_code(-9002);
                        }
                    } else {
                        bean = new VerificatPhoneBean();
                        bean.setError_code(codeBean.getError_code());
                    }
                }
                callback.onResult(bean);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("type", type));
        connection.requestWithList("verificatPhone.do", serverType, params, sc);
    }

    /**
     * Sent without session credentials. The callback gets only the success flag; failures are
     * toasted by parseResponse.
     */
    public void verifyPhoneCode(final String tel, String type, final String code, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("1.2 校验手机号验证码:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("type", type));
        params.add(new QueryParam("code", code));
        connection.requestWithList("validatePhoneCode.do", serverType, params, sc);
    }

    /**
     * Registration runs without a session, straight through connection. The password goes through
     * KeyEncoder.encode before it is added.
     */
    public void registerUser(final String userName, String tel, String pwd, String code, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("1.3 用户注册:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("displayName", userName));
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("userPassword", KeyEncoder.encode(pwd)));
        params.add(new QueryParam("code", code));
        connection.requestWithList("register.do", serverType, params, sc);
    }

    /**
     * Logs in without a session, straight through connection, with toasts and session-expiry
     * handling off. The callback receives null unless the parsed LoginBean has both a token and a
     * uid. Only when saveLoginInfo is true is the bean stored in the session.
     */
    public void login(String name, String pwd, final boolean saveLoginInfo, final Callback<LoginBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("1.4 用户登录");
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<LoginBean>>() {
                }.getType();
                LoginBean bean = parseResult(content, type, false, false);
                if (bean != null && bean.getToken() != null && bean.getUid() != null) {
                    if (saveLoginInfo) {
                        dataCache.setLoginBean(bean);
                    }
                    callback.onResult(bean);
                } else {
                    callback.onResult(null);
                }
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("userName", name));
        params.add(new QueryParam("userPassword", KeyEncoder.encode(pwd)));
        params.add(new QueryParam("type", "3"));
        connection.requestWithList("userLogin.do", serverType, params, sc);
    }

    /**
     * Resets the password by phone and code without a session; the new password is encoded like
     * the other password fields.
     */
    public void retrievePassword(String tel, String pwd, String code, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("1.5 忘记密码:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("userPassword", KeyEncoder.encode(pwd)));
        params.add(new QueryParam("code", code));
        connection.requestWithList("retrievePassword.do", serverType, params, sc);
    }

    /**
     * Sends no parameters beyond the token and uid that sendRequest appends. The callback gets
     * null on any failure.
     */
    public void queryCompany(final Callback<CompInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.1 企业信息查询:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CompInfoBean>>() {
                }.getType();
                CompInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        sendRequest("selectCustomInfo.do", serverType, sc);
    }

    /**
     * On success, the returned user id replaces the session uid before onAccountChanged runs, so
     * later sendRequest calls carry the new id.
     */
    public void addCompany(String name, final Callback<UserIdBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.2 增加企业:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<UserIdBean>>() {
                }.getType();
                UserIdBean bean = parseResult(content, type);
                if (bean != null) {
                    dataCache.setUid(bean.getUserId());
                    dataCache.onAccountChanged();
                }
                callback.onResult(bean);
            }
        };
        QueryParam param = new QueryParam("compTrueName", name);
        sendRequest("addCustomer.do", serverType, param, sc);
    }

    /**
     * Only non-null fields become parameters, so an empty string is still sent while null leaves
     * the parameter out.
     */
    public void editCompany(CompInfoBean bean, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.3 修改企业:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        if (bean.getCompTrueName() != null) {
            params.add(new QueryParam("compTrueName", bean.getCompTrueName()));
        }
        if (bean.getAddress() != null) {
            params.add(new QueryParam("address", bean.getAddress()));
        }
        if (bean.getLianxrtel() != null) {
            params.add(new QueryParam("lianxrtel", bean.getLianxrtel()));
        }
        if (bean.getMail() != null) {
            params.add(new QueryParam("mail", bean.getMail()));
        }
        if (bean.getInvoiceTitle() != null) {
            params.add(new QueryParam("invoiceTitle", bean.getInvoiceTitle()));
        }
        if (bean.getTaxNumber() != null) {
            params.add(new QueryParam("taxNumber", bean.getTaxNumber()));
        }
        sendRequest("editCustomer.do", serverType, params, sc);
    }

    /**
     * The answer is the response code alone: success means true, and a failure also shows the
     * mapped error toast.
     */
    public void checkSuperAdmin(final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.5 企业管理员账户查询:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("selectIsSuperInfo.do", serverType, sc);
    }

    /**
     * Sends the selected users as one bracketed list built by joinUserIds.
     */
    public void removeAdmins(List<UserInfoBean> users, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.6 移除企业管理员权限:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));
        sendRequest("removeIsSuper.do", serverType, params, sc);
    }

    /**
     * The same id list as removeAdmins, plus the department id sent as dpId.
     */
    public void addAdmins(List<UserInfoBean> users, String deptId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.7 添加部门管理员:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));
        params.add(new QueryParam("dpId", deptId));
        sendRequest("addUserToSuper.do", serverType, params, sc);
    }

    public void unbindManager(final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.7 管理员解绑:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("signOutManager.do", serverType, sc);
    }

    /**
     * Upload results arrive as codes. Code 1 means the server answered, and its body is parsed
     * like any response. Codes -1 and -2 carry a message in content that is shown as is, and the
     * callback gets false. For any other code the switch does nothing and the callback is not
     * called.
     */
    public void uploadFile(Activity activity, String type, String imagePath, final Callback<Boolean> callback) {
        final ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
            @Override
            public void onUploadResult(int result, String content) {
                switch (result) {
                    case 1:
                        LogUtils.debug("2.8 文件上传:" + content);
                        WebCodeBean codeBean = parseResponse(content);
                        callback.onResult(codeBean.isSuccess());
                        break;

                    case -1:

                        showMessage(content);
                        callback.onResult(false);
                        break;

                    case -2:
                        showMessage(content);
                        callback.onResult(false);
                        break;
                }
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("type", type));
        List<QueryParam> files = new ArrayList<>();
        files.add(new QueryParam("file", imagePath));

        uploadRequest(activity, "mutlUploadFile.do", params, files, ul);
    }

    /**
     * On success the contacts are marked dirty and the conference list is flagged for reload. A
     * notification is then sent based on the refreshed user.
     */
    public void joinOrgan(final String compId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.9 加入组织:" + content);
                WebCodeBean codeBean = parseResponse(content);
                if (codeBean.isSuccess()) {
                    dataCache.setContactsDirty(true);
                    dataCache.setConfsLoaded(true);

                    notifyOrganJoin(compId);
                }
                callback.onResult(codeBean.isSuccess());
            }
        };
        QueryParam param = new QueryParam("compId", compId);
        sendRequest("joinOrgan.do", serverType, param, sc);
    }

    /**
     * Refreshes the current user first, because isInComp picks the notice. A member triggers
     * inviteUser with 107, anyone else with 104, both addressed by compId. Nothing is sent when
     * the refresh returns null.
     */
    private void notifyOrganJoin(final String compId) {
        getCurrentUser(true, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean user) {
                if (user != null) {
                    if (user.isInComp()) {
                        //通知：当前组织有用户加入
                        String title = getString(R.string.notification_title_enterprise);
                        String content = getContext().getString(R.string.notification_content_enterprise_join, user.getDisplayName(), user.getCompTrueName());
                        ImManager.getInstance().inviteUser(107, 1, title, content, compId, null);
                    } else {
                        //通知：有用户提交了入组申请
                        String title = getString(R.string.notification_title_enterprise);
                        String content = getContext().getString(R.string.notification_content_enterprise_apply, user.getDisplayName());
                        ImManager.getInstance().inviteUser(104, 1, title, content, compId, null);
                    }
                }
            }
        });
    }

    /**
     * Reads another company by id; the callback gets null on failure, and nothing is cached.
     */
    public void queryOtherCompany(final String compId, final Callback<CompInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.10 查询其他企业信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CompInfoBean>>() {
                }.getType();
                CompInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        QueryParam param = new QueryParam("compId", compId);
        sendRequest("selectCompInfoById.do", serverType, param, sc);
    }

    /**
     * type is passed through unchanged as the examine setting.
     */
    public void setExamineRequired(String type, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.11 控制用户加入组织是否需要审核:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        QueryParam param = new QueryParam("type", type);
        sendRequest("oragnExamineUser.do", serverType, param, sc);
    }

    /**
     * Sent without extra parameters; the callback gets the parsed CustomerActiveBean, or null.
     */
    public void addCompanyPresent(final Callback<CustomerActiveBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("2.14 创建组织赠送分钟数:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CustomerActiveBean>>() {
                }.getType();
                CustomerActiveBean activeBean = parseResult(content, type);
                callback.onResult(activeBean);
            }
        };
        sendRequest("addCustomerPresent.do", serverType, sc);
    }

    /**
     * The full department list is cached in the session, and the depts-changed flag cleared, only
     * when parsing succeeds. A failed call leaves both the old list and the flag as they were.
     */
    public void queryCompanyDepts(final Callback<List<DeptInfoBean>> callback) {
        deptLoading = true;
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                // Cleared before parsing, so the flag is reset even when the reply is an error.
                deptLoading = false;
                LogUtils.debug("3.1 查询企业部门:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<DeptInfoBean>>() {
                }.getType();
                List<DeptInfoBean> list = parseList(content, type);
                if (list != null) {
                    dataCache.setDeptList(list);
                    dataCache.setDeptsChanged(false);
                }
                callback.onResult(list);
            }
        };
        sendRequest("selectCustomerDeptMent.do", serverType, sc);
    }

    /**
     * companyId is sent as typeId and deptId as parentId. Results go to the callback only and are
     * not cached.
     */
    public void querySubDepts(String companyId, String deptId, final Callback<List<DeptInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("3.2 查询父部门下的子部门:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<DeptInfoBean>>() {
                }.getType();
                List<DeptInfoBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("parentId", deptId));
        params.add(new QueryParam("typeId", companyId));
        sendRequest("selectParentDeptToDept.do", serverType, params, sc);
    }

    /**
     * compId is always sent. deptId and name are optional filters, left out when null.
     */
    public void queryDeptUsers(String companyId, String deptId, String name, final Callback<List<UserInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("3.3 查询部门用户:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                }.getType();
                List<UserInfoBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("compId", companyId));
        if (deptId != null) {
            params.add(new QueryParam("dpId", deptId));
        }
        if (name != null) {
            params.add(new QueryParam("userName", name));
        }
        sendRequest("selectDeptToUser.do", serverType, params, sc);
    }

    /**
     * Shorthand with toasts and session-expiry handling on.
     */
    public void getCurrentUser(final boolean refresh, final Callback<UserInfoBean> callback) {
        getCurrentUser(refresh, true, true, callback);
    }

    /**
     * Serves the cached user unless none is cached or the session's loaded flag asks for a reload;
     * refresh sets that flag first. A successful fetch marks the session logged in, stores the
     * user and clears the flag. On failure the old cache stays and the flag stays set, so the next
     * call fetches again.
     */
    public void getCurrentUser(final boolean refresh, final boolean showErrorMessage, final boolean checkSessionExpired, final Callback<UserInfoBean> callback) {
        if (refresh) {
            dataCache.setLoaded(true);
        }

        if (dataCache.getUserInfo() == null || dataCache.isLoaded()) {
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(String content) {
                    LogUtils.debug("4.1 用户查询:" + content);
                    Type type = new com.google.gson.reflect.TypeToken<WebResultBean<UserInfoBean>>() {
                    }.getType();
                    UserInfoBean bean = parseResult(content, type, showErrorMessage, checkSessionExpired);
                    if (bean != null) {
                        dataCache.setLoggedIn(true);
                        dataCache.setUserInfo(bean);
                        dataCache.setLoaded(false);

                        // With no earlier user, as on the first fetch or after logout, the result
                        // is never treated as a change. Otherwise a different user id or company
                        // id fires onAccountChanged.
                        if (currentUser != null) {
                            if (!TextUtils.equals(currentUser.getUserId(), bean.getUserId())
                                    || !TextUtils.equals(currentUser.getCompId(), bean.getCompId())) {
                                // 用户或组织发生变化
                                dataCache.onAccountChanged();
                            }
                        }
                        currentUser = bean;
                    }
                    callback.onResult(bean);
                }
            };
            sendRequest("selectUserInfo.do", serverType, sc);
        } else {
            callback.onResult(dataCache.getUserInfo());
        }
    }

    /**
     * Uses the token and uid from the given LoginBean instead of the session, so it works before
     * the login is stored. The result is returned but not cached.
     */
    public void loadLoginUser(LoginBean loginBean, final Callback<UserInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("严格登录时的用户查询:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<UserInfoBean>>() {
                }.getType();
                UserInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        List<QueryParam> params = buildLoginParams(loginBean);
        connection.requestWithList("selectUserInfo.do", serverType, params, sc);
    }

    /**
     * userId is always sent; displayName and isSuper only when they are non-null.
     */
    public void editUser(UserInfoBean bean, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.3 修改用户:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("userId", bean.getUserId()));
        if (bean.getDisplayName() != null) {
            params.add(new QueryParam("displayName", bean.getDisplayName()));
        }
        if (bean.getIsSuper() != null) {
            params.add(new QueryParam("isSuper", bean.getIsSuper()));
        }
        sendRequest("editUser.do", serverType, params, sc);
    }

    /**
     * Deletes several users at once through a bracketed id list.
     */
    public void deleteUsers(List<UserInfoBean> users, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.4 删除用户:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));

        sendRequest("delUser.do", serverType, params, sc);
    }

    /**
     * Moves all the given users into the department sent as dpId.
     */
    public void changeUserDept(List<UserInfoBean> users, String deptId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.5 更换用户部门:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));
        params.add(new QueryParam("dpId", deptId));

        sendRequest("exchangeUserDpId.do", serverType, params, sc);
    }

    /**
     * On success, applies the same cache invalidation as joinOrgan, but sends no notification.
     */
    public void signOut(final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.6 退出企业（解绑手机号）:" + content);
                WebCodeBean codeBean = parseResponse(content);
                if (codeBean.isSuccess()) {
                    dataCache.setContactsDirty(true);
                    dataCache.setConfsLoaded(true);
                }
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("signOut.do", serverType, sc);
    }

    /**
     * Uses the cached list unless none is cached or refresh is set. A failed refresh passes null
     * to the callback but keeps the older cache.
     */
    public void queryNewUsers(boolean refresh, final Callback<List<UserInfoBean>> callback) {
        if (dataCache.getNewUsers() == null || refresh) {
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(String content) {
                    LogUtils.debug("4.7 查询新用户:" + content);
                    Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                    }.getType();
                    List<UserInfoBean> list = parseList(content, type);
                    if (list != null) {
                        dataCache.setNewUsers(list);
                    }
                    callback.onResult(list);
                }
            };
            sendRequest("selectNewsUser.do", serverType, sc);
        } else {
            callback.onResult(dataCache.getNewUsers());
        }
    }

    /**
     * Approves the listed users into the department given as dpId.
     */
    public void examineNewUsers(List<UserInfoBean> users, String deptId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.8 审核新用户:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));
        params.add(new QueryParam("dpId", deptId));

        sendRequest("examineUser.do", serverType, params, sc);
    }

    /**
     * A single userIds parameter wrapped by the one-parameter sendRequest overload.
     */
    public void refuseUserAdd(List<UserInfoBean> users, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.9 拒绝用户加入:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        String userIds = joinUserIds(users);
        QueryParam param = new QueryParam("userIds", userIds);
        sendRequest("refuseUserAdd.do", serverType, param, sc);
    }

    public void cancelUserApply(final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.10 用户放弃申请:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("userApplyCancel.do", serverType, sc);
    }

    /**
     * Phones and names are two JSON arrays built from the same list in the same order, so the i-th
     * phone and the i-th name belong to the same contact.
     */
    public void addPhoneContacts(List<ContactsBean> contacts, String deptId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.12 注册通讯录用户:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        String tels = joinContactPhones(contacts);
        String names = joinContactNames(contacts);
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("userPhones", tels));
        params.add(new QueryParam("dpId", deptId));
        params.add(new QueryParam("displayName", names));

        sendRequest("addPhoneToCustom.do", serverType, params, sc);
    }

    /**
     * index and size are sent as decimal strings. Results are not cached.
     */
    public void queryMessages(int index, int size, final Callback<List<MessageBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.13 查看消息列表（推送的会议信息+系统消息）:" + content);

                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<MessageBean>>() {
                }.getType();
                List<MessageBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("index", index + ""));
        params.add(new QueryParam("size", size + ""));

        sendRequest("selectNewsList.do", serverType, params, sc);
    }

    /**
     * The old password is encoded before sending; a success code means it matched.
     */
    public void validateOldPassword(String oldPwd, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.14 校验用户旧密码:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        QueryParam param = new QueryParam("userPassword", KeyEncoder.encode(oldPwd));
        sendRequest("validateUserPassword.do", serverType, param, sc);
    }

    /**
     * Session variant: the token and uid come from sendRequest.
     */
    public void updatePassword(String newPwd, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.15 修改密码:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("userPassword", KeyEncoder.encode(newPwd)));
        sendRequest("updateUserPassword.do", serverType, params, sc);
    }

    /**
     * Takes the token and uid from the given LoginBean and bypasses sendRequest, so it does not
     * depend on credentials stored in the session.
     */
    public void updatePassword(LoginBean loginBean, String newPwd, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.15 修改密码:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = buildLoginParams(loginBean);
        params.add(new QueryParam("userPassword", KeyEncoder.encode(newPwd)));
        connection.requestWithList("updateUserPassword.do", serverType, params, sc);
    }

    /**
     * Session variant that binds the phone with the token and uid from sendRequest.
     */
    public void bindPhone(String tel, String code, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.16 绑定手机号:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("code", code));
        sendRequest("bindUserPhone.do", serverType, params, sc);
    }

    /**
     * LoginBean variant sent directly through connection, with the same parameters plus the
     * explicit credentials.
     */
    public void bindPhone(LoginBean loginBean, String tel, String code, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.16 绑定手机号:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = buildLoginParams(loginBean);
        params.add(new QueryParam("telePhone", tel));
        params.add(new QueryParam("code", code));
        connection.requestWithList("bindUserPhone.do", serverType, params, sc);
    }

    /**
     * Looks up another user by id; null on failure, and nothing is cached.
     */
    public void queryUserById(String userId, final Callback<UserInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.17 查询其他用户信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<UserInfoBean>>() {
                }.getType();
                UserInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        QueryParam param = new QueryParam("userId", userId);
        sendRequest("selectUserInfoByID.do", serverType, param, sc);
    }

    /**
     * Sent with showLoading true, which makes sendRequest queue it on syncConnection instead of
     * connection.
     */
    public void updateMessageStatus(String msgId, String userId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.18 更新消息列表状态:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("snId", msgId));
        params.add(new QueryParam("userId", userId));
        sendRequest("updateMsgStatus.do", serverType, params, true, sc);
    }

    /**
     * Also queued on syncConnection, through the showLoading overload that takes no parameters.
     */
    public void queryNewMessageCount(final Callback<CountBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.19 查看新消息提示:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CountBean>>() {
                }.getType();
                CountBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        sendRequest("selectNewMessage.do", serverType, true, sc);
    }

    public void unbindPhone(final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.20 解绑手机号:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("unBindUserPhone.do", serverType, sc);
    }

    /**
     * Hands the manager role to the given user id.
     */
    public void handOverManager(String userId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("4.21 移交管理员:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        QueryParam param = new QueryParam("userId", userId);
        sendRequest("handOverManager.do", serverType, param, sc);
    }

    /**
     * One builder for create and edit: a null confId sends addMeeting.do, any other value sends
     * editMeeting.do with the id. isPublic is "2" when open, otherwise "1" without a password and
     * "0" with one. isReservedConf "1" sends full start and end timestamps, "2" a cycle plan with
     * time-of-day bounds, and any other value no time fields. On success the conference list is
     * flagged for reload.
     */
    public void saveMeeting(String confId, String confName, String confPwd, String moderatorPwd,
                            boolean open, String description, TimeItem time, TimeItem duration,
                            List<TypeItem> plan, String isReservedConf, String isOnOff, int billTime,
                            String signType, final Callback<ConfInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                if (confId == null) {
                    LogUtils.debug("5.1 新增会议室:" + content);
                } else {
                    LogUtils.debug("5.2 修改会议室:" + content);
                }
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<ConfInfoBean>>() {
                }.getType();
                ConfInfoBean bean = parseResult(content, type);
                if (bean != null) {
                    dataCache.setConfsLoaded(true);
                }
                callback.onResult(bean);
            }
        };

        List<QueryParam> params = new ArrayList<>();
        if (confId != null) {
            params.add(new QueryParam("confId", confId));
        }
        params.add(new QueryParam("confName", confName));
        params.add(new QueryParam("chairPwd", moderatorPwd));
        // A null password is sent as an empty string, so the confPwd parameter is always present.
        params.add(new QueryParam("confPwd", confPwd == null ? "" : confPwd));
        if (open) {
            params.add(new QueryParam("isPublic", "2"));
        } else if (TextUtils.isEmpty(confPwd)) {
            params.add(new QueryParam("isPublic", "1"));
        } else {
            params.add(new QueryParam("isPublic", "0"));
        }
        params.add(new QueryParam("confDesc", description == null ? "" : description));
        params.add(new QueryParam("isReservedConf", isReservedConf));
        params.add(new QueryParam("isOnOff", isOnOff));
        switch (isReservedConf) {
            case "1": {
                // The end is start plus duration through sumTimeItems. For example, a start at
                // 14:00 with a duration of 1:30 is formatted as 15:30 on the start date.
                TimeItem dur = sumTimeItems(time, duration);
                String startTime = time.format("yyyy-MM-dd HH:mm:ss");
                String endTime = dur.format("yyyy-MM-dd HH:mm:ss");
                params.add(new QueryParam("startTime", startTime));
                params.add(new QueryParam("endTime", endTime));
            }
            break;

            case "2": {
                TimeItem dur = sumTimeItems(time, duration);
                // The session turns the chosen cycle items into the plan string. Only hour and
                // minute are sent, since the cycle sets the days.
                String planTime = dataCache.joinCycleItems(plan);
                params.add(new QueryParam("plan", planTime));
                String beginTime = time.format("HH:mm");
                String overTime = dur.format("HH:mm");
                params.add(new QueryParam("beginTime", beginTime));
                params.add(new QueryParam("overTime", overTime));
            }
            break;
        }
        // billTime is sent as inviteNumber, as a decimal string.
        params.add(new QueryParam("inviteNumber", billTime + ""));
        params.add(new QueryParam("signType", signType));

        if (confId == null) {
            sendRequest("addMeeting.do", serverType, params, sc);
        } else {
            sendRequest("editMeeting.do", serverType, params, sc);
        }
    }

    /**
     * Unlike saveMeeting, isPublic here is only "0" or "1", chosen by whether the bean has a
     * password. Time fields are copied from the bean as strings that are already formatted.
     */
    public void editMeeting(ConfInfoBean bean, final Callback<ConfInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.2 修改会议室:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<ConfInfoBean>>() {
                }.getType();
                ConfInfoBean bean = parseResult(content, type);
                if (bean != null) {
                    dataCache.setConfsLoaded(true);
                }
                callback.onResult(bean);
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("confId", bean.getConfId()));
        params.add(new QueryParam("confName", bean.getConfName()));
        params.add(new QueryParam("chairPwd", bean.getChairPwd()));
        params.add(new QueryParam("confPwd", bean.getConfPwd() == null ? "" : bean.getConfPwd()));
        if (TextUtils.isEmpty(bean.getConfPwd())) {
            params.add(new QueryParam("isPublic", "1"));
        } else {
            params.add(new QueryParam("isPublic", "0"));
        }
        params.add(new QueryParam("confDesc", bean.getConfDesc() == null ? "" : bean.getConfDesc()));
        params.add(new QueryParam("isReservedConf", bean.getIsReservedConf()));
        params.add(new QueryParam("isOnOff", bean.getIsOnOff()));

        switch (bean.getIsReservedConf()) {
            case "1": {
                params.add(new QueryParam("startTime", bean.getStartTime()));
                params.add(new QueryParam("endTime", bean.getEndTime()));
            }
            break;

            case "2": {
                params.add(new QueryParam("plan", bean.getPlan()));
                params.add(new QueryParam("beginTime", bean.getBeginTime()));
                params.add(new QueryParam("overTime", bean.getOverTime()));
            }
            break;
        }

        sendRequest("editMeeting.do", serverType, params, sc);
    }

    /**
     * Closes the room by id; the callback gets only the success flag.
     */
    public void deleteMeeting(String confId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.3 删除会议室（关闭会议室）:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };

        QueryParam param = new QueryParam("confId", confId);
        sendRequest("delMeeting.do", serverType, param, sc);
    }

    /**
     * Turns the users into the bracketed id list and delegates.
     */
    public void distributeAttendees(String confId, List<UserInfoBean> users, String type, final Callback<Boolean> callback) {
        String userIds = joinUserIds(users);
        distributeAttendeesByIds(confId, userIds, type, callback);
    }

    /**
     * Takes an id list that is already joined, for callers that do not hold UserInfoBean objects.
     */
    public void distributeAttendeesByIds(String confId, String userIds, String type, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.4 分配参会人员:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("confId", confId));
        params.add(new QueryParam("userIds", userIds));
        params.add(new QueryParam("type", type));

        sendRequest("distributAttendUser.do", serverType, params, sc);
    }

    /**
     * leader is sent as the userRight parameter next to the joined user ids.
     */
    public void editAttendees(String confId, List<UserInfoBean> users, String leader, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.6 修改参会人员（用户更改会议管理员）:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("confId", confId));
        String userIds = joinUserIds(users);
        params.add(new QueryParam("userIds", userIds));
        params.add(new QueryParam("userRight", leader));

        sendRequest("editAttendMeetingUser.do", serverType, params, sc);
    }

    /**
     * Tried in this order: with confListLoaded set, the session list is returned at once.
     * Otherwise a request runs when no list is cached or the session flags a reload; if neither
     * holds, the cached list is returned. Each fetched conference is marked as the user's own,
     * which enterConference uses to pick login mode 0.
     */
    public void queryMeetingList(final Callback<List<ConfInfoBean>> callback) {
        if (confListLoaded) { //已加载过
            callback.onResult(dataCache.getConfList());
        } else { //未加载过
            if (dataCache.getConfList() == null || dataCache.isConfsLoaded()) {
                StringCallback sc = new StringCallback() {
                    @Override
                    public void onResult(String content) {
                        LogUtils.debug("5.9 会议列表查询:" + content);
                        Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<ConfInfoBean>>() {
                        }.getType();
                        List<ConfInfoBean> list = parseList(content, type);
                        if (list != null) {
                            for (ConfInfoBean bean : list) {
                                bean.setAndroidIsMyConf(true);
                            }
                            // The reload flag is cleared only after a successful parse, so a
                            // failed request leaves it set for the next call.
                            dataCache.setConfsLoaded(false);
                            dataCache.setConfList(list);
                        }
                        callback.onResult(list);
                    }
                };
                sendRequest("selectAttendMeetingUser.do", serverType, sc);
            } else {
                callback.onResult(dataCache.getConfList());
            }
        }
    }

    /**
     * Attendee list for one room; it is not cached.
     */
    public void queryAttendees(String confId, final Callback<List<UserInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.10 参会列表:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                }.getType();
                List<UserInfoBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };

        QueryParam param = new QueryParam("confId", confId);
        sendRequest("selectAttendList.do", serverType, param, sc);
    }

    /**
     * Reads the base web URL from the session and delegates.
     */
    public void queryMeetingById(String confId, final Callback<ConfInfoBean> callback) {
        String webUrl = dataCache.getWebUrl();
        queryMeetingByConfId(confId, webUrl, callback);
    }

    /**
     * Sends to an absolute URL made by putting webUrl directly in front of the endpoint name. It
     * uses sendWithHeaders rather than sendRequest, so no token or uid parameters are appended
     * here. webUrl must already end where the endpoint name can follow.
     */
    public void queryMeetingByConfId(String confId, String webUrl, final Callback<ConfInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.11 根据会议id查询会议信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<ConfInfoBean>>() {
                }.getType();
                ConfInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        List params = new ArrayList<>();
        params.add(new QueryParam("confId", confId));
        connection.sendWithHeaders(webUrl + "selectMeetingByConfId.do", serverType, params, sc);
    }

    /**
     * Asks the server to push the attendee notice of the given type for the room.
     */
    public void pushMeetingMessage(String confId, String type, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.11 分配参会推送:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("confId", confId));
        params.add(new QueryParam("type", type));
        sendRequest("imPushMsg.do", serverType, params, sc);
    }

    /**
     * Same result type as queryMeetingById, but sent through sendRequest with session credentials.
     */
    public void queryMeetingInfo(String confId, final Callback<ConfInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("5.12 单一根据会议id查询会议信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<ConfInfoBean>>() {
                }.getType();
                ConfInfoBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        QueryParam param = new QueryParam("confId", confId);
        sendRequest("selectMeetingById.do", serverType, param, sc);
    }

    /**
     * Uploads a sign-in photo, with the identity taken from buildAuthParams instead of the session
     * token. When no conference can be resolved, the callback receives null rather than false. The
     * upload goes to the session web URL through a fresh ActivityWebConnection.
     */
    public void signInMeeting(Activity activity, String logConfId, String confId, String type, String imagePath,
                              final Callback<Boolean> callback) {
        final ActivityWebConnection awc = new ActivityWebConnection(activity);

        final ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
            @Override
            public void onUploadResult(int result, String content) {
                switch (result) {
                    case 1:
                        LogUtils.debug("5.14 会议签到:" + content);
                        WebCodeBean codeBean = parseResponse(content);
                        callback.onResult(codeBean.isSuccess());
                        break;

                    case -1:
                        showMessage(content);
                        callback.onResult(false);
                        break;

                    case -2:
                        showMessage(content);
                        callback.onResult(false);
                        break;
                }
            }
        };
        List<QueryParam> params = buildAuthParams(confId);
        if (params == null) {
            callback.onResult(null);
        } else {
            params.add(new QueryParam("logConfId", logConfId));
            params.add(new QueryParam("type", type));
            List<QueryParam> files = new ArrayList<>();
            files.add(new QueryParam("file", imagePath));
            awc.uploadWithCompression(dataCache.getWebUrl() + "signTrueMutlUploadFile.do", params, files, ul);
        }
    }

    /**
     * Uses the same identity rules as signInMeeting and gives null when buildAuthParams finds no
     * conference. The request goes directly through connection.
     */
    public void querySignInRecord(String confId, final Callback<SignInBean> callback) {
        List<QueryParam> params = buildAuthParams(confId);
        if (params == null) {
            callback.onResult(null);
        } else {
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(String content) {
                    LogUtils.debug("5.15 查看用户签到:" + content);
                    Type type = new com.google.gson.reflect.TypeToken<WebResultBean<SignInBean>>() {
                    }.getType();
                    SignInBean bean = parseResult(content, type);
                    callback.onResult(bean);
                }
            };
            connection.requestWithList("selectSignTrueImgToUserId.do", serverType, params, sc);
        }
    }

    /**
     * Builds uid, confId and loginType for sign-in requests. With an explicit confId, the session
     * uid is sent with loginType "1". With an empty confId the current conference is used: Mode 0
     * sends loginType "1" with the own DB user id as uid, and any other mode sends "0" with
     * the own user id. Returns null when confId is empty and no conference is current.
     */
    public List<QueryParam> buildAuthParams(String confId) {
        String id;
        String type;
        String userId;
        if (TextUtils.isEmpty(confId)) {
            ConferenceInfo conference = MeetingState.getInstance().getCurrentConference();
            if (conference == null) {
                return null;
            } else {
                id = conference.ConfID + "";
                if (conference.Mode == 0) {
                    type = "1";
                    userId = MeetingState.getInstance().getDbUserId() + "";
                } else {
                    type = "0";
                    userId = MeetingState.getInstance().getSelfUserId() + "";
                }
            }
        } else {
            id = confId;
            userId = dataCache.getUid();
            type = "1";
        }

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("uid", userId));
        params.add(new QueryParam("confId", id));
        params.add(new QueryParam("loginType", type));
        return params;
    }

    /**
     * Marks each room as a demo room. enterConference then treats it as not owned, even when it is
     * also flagged as the user's own.
     */
    public void queryDemoRooms(final Callback<List<ConfInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("? 演示会议室接口:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<ConfInfoBean>>() {
                }.getType();
                List<ConfInfoBean> list = parseList(content, type);
                if (list != null) {
                    for (ConfInfoBean bean : list) {
                        bean.setAndroidIsDemoConf(true);
                    }
                }
                callback.onResult(list);
            }
        };
        sendRequest("selectDemoRoomList.do", serverType, sc);
    }

    /**
     * Each image becomes its own upload part under the same name, "file". Inside the listener, the
     * parameter content hides the report description and holds the server reply.
     */
    public void reportMeeting(Activity activity, String report, String conferenceId, String content,
                              List<ImageItem> files, final Callback<Boolean> callback) {
        final ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
            @Override
            public void onUploadResult(int result, String content) {
                switch (result) {
                    case 1:
                        LogUtils.debug("8.1 新增举报记录:" + content);
                        WebCodeBean codeBean = parseResponse(content);
                        callback.onResult(codeBean.isSuccess());
                        break;

                    case -1:
                        showMessage(content);
                        callback.onResult(false);
                        break;

                    case -2:
                        showMessage(content);
                        callback.onResult(false);
                        break;
                }
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("report", report));
        params.add(new QueryParam("confId", conferenceId));
        params.add(new QueryParam("describe", content));
        List<QueryParam> list = new ArrayList<>();
        // An empty files list sends the report with no file parts.
        for (ImageItem file : files) {
            list.add(new QueryParam("file", file.path));
        }
        uploadRequest(activity, "reportMutilUpload.do", params, list, ul);
    }

    /**
     * The caller supplies both lists; uploadRequest appends the token and uid to params before
     * sending.
     */
    public void submitOpinion(Activity activity, List<QueryParam> params, List<QueryParam> list, final Callback<Boolean> callback) {
        final ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
            @Override
            public void onUploadResult(int result, String content) {
                switch (result) {
                    case 1:
                        LogUtils.debug("9.1 新增意见反馈记录:" + content);
                        WebCodeBean codeBean = parseResponse(content);
                        callback.onResult(codeBean.isSuccess());
                        break;

                    case -1:
                        showMessage(content);
                        callback.onResult(false);
                        break;

                    case -2:
                        showMessage(content);
                        callback.onResult(false);
                        break;
                }
            }
        };
        uploadRequest(activity, "opinionMutilUpload.do", params, list, ul);
    }

    /**
     * Shorthand that searches by account rather than by user id.
     */
    public void searchFriend(String account, boolean showErrorMessage, final Callback<UserInfoBean> callback) {
        searchFriend(account, showErrorMessage, false, callback);
    }

    /**
     * showErrorMessage controls only the toasts; session-expiry handling stays on. isUid sets
     * idSearch to "1", otherwise it is "0".
     */
    public void searchFriend(String account, final boolean showErrorMessage, boolean isUid, final Callback<UserInfoBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.1 搜索通讯录好友:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<UserInfoBean>>() {
                }.getType();
                UserInfoBean bean = parseResult(content, type, showErrorMessage, true);
                callback.onResult(bean);
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("keyword", account));
        params.add(new QueryParam("idSearch", isUid ? "1" : "0"));

        sendRequest("selectGoodeFriend.do", serverType, params, sc);
    }

    /**
     * A successful reply whose list is missing or unparsable yields an empty list. A null result
     * therefore means only that the request failed.
     */
    public void addFriend(String userId, final Callback<List<UserInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.2 添加个人通讯录:" + content);
                WebCodeBean codeBean = parseResponse(content);
                if (codeBean.isSuccess()) {
                    Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                    }.getType();
                    List<UserInfoBean> list = parseList(content, type);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    callback.onResult(list);
                } else {
                    callback.onResult(null);
                }
            }
        };

        sendRequest("addGoodFriend.do", serverType, new QueryParam("userId", userId), sc);
    }

    /**
     * result is sent as type and joinAllow as joinChannel, both passed through unchanged.
     */
    public void checkFriendRequest(String userId, String result, String joinAllow, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.3 审核通讯录好友:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };

        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("userId", userId));
        params.add(new QueryParam("type", result));
        params.add(new QueryParam("joinChannel", joinAllow));

        sendRequest("checkNewFriend.do", serverType, params, sc);
    }

    /**
     * Removes the friend on the server only; the local caches are updated separately through
     * removeFriendCache.
     */
    public void deleteFriend(String userId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.4 删除通讯录好友:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };

        sendRequest("delGoodFriend.do", serverType, new QueryParam("userId", userId), sc);
    }

    /**
     * Paging here uses the page key, while queryMessages uses index.
     */
    public void queryFriendRequests(int index, int size, final Callback<List<UserInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.6 查看新好友申请列表:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                }.getType();
                List<UserInfoBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("page", index + ""));
        params.add(new QueryParam("size", size + ""));
        sendRequest("selectNewFriends.do", serverType, params, sc);
    }

    /**
     * type is passed through as the friend-approval setting.
     */
    public void setFriendExamine(String type, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.7 控制用户添加我为好友是否需要审核:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("userExamineUser.do", serverType, new QueryParam("type", type), sc);
    }

    /**
     * type is passed through as the meeting-creation setting.
     */
    public void setCanCreateMeeting(String type, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.9 控制普通用户是否允许创建会议室:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        sendRequest("meetingExamineToUser.do", serverType, new QueryParam("type", type), sc);
    }

    /**
     * Reads the organisation's rights settings; null on failure.
     */
    public void queryOrganRights(final Callback<PrivacyBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.10 查看组织用户添加权限控制:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<PrivacyBean>>() {
                }.getType();
                PrivacyBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        sendRequest("selectOraganUserRight.do", serverType, sc);
    }

    /**
     * Queued on syncConnection through the showLoading overload.
     */
    public void queryNewUserCount(final Callback<CountBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.11 查看新用户申请总数:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CountBean>>() {
                }.getType();
                CountBean bean = parseResult(content, type);
                callback.onResult(bean);
            }
        };
        sendRequest("getNewUserCount.do", serverType, true, sc);
    }

    /**
     * Parses on an AsyncTask with writeSession false, so no session mode write, dialog or logout
     * starts from the worker thread. onPostExecute hands the list back on the main thread.
     */
    public void queryCommunications(int index, int size, final Callback<List<UserInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("n.1 查看通讯录列表（组织+个人）:" + content);

                new AsyncTask<String, Void, List<UserInfoBean>>() {

                    @Override
                    protected List<UserInfoBean> doInBackground(String... params) {
                        Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                        }.getType();
                        List<UserInfoBean> list = parseList(params[0], type, false);
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<UserInfoBean> list) {
                        super.onPostExecute(list);
                        callback.onResult(list);
                    }
                }.execute(content);

            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("page", index + ""));
        params.add(new QueryParam("size", size + ""));
        sendRequest("selectCommunicaAll.do", serverType, params, sc);
    }

    /**
     * Fills the in-memory contacts from the database before handing over to loadFriends. If
     * contacts are already in memory, loadFriends runs without forcing. Otherwise one database
     * read runs, and loadFriends is forced to report each page when the database was empty too.
     */
    public void loadCommunications(final Callback<List<UserInfoBean>> callback) {
        List<UserInfoBean> contactCache = dataCache.getContacts();
        if (contactCache != null) { // 内存存在缓存的通讯录
            LogUtils.info("内存存在缓存的通讯录");
            loadFriends(false, callback);
        } else { // 内存没有缓存的通讯录
            if (contactsLoading) {
                callback.onResult(null);
            } else {
                contactsLoading = true;
                UserCacheManager.getInstance().loadAllCachedUsers(new Callback<List<UserInfoBean>>() {
                    @Override
                    public void onResult(List<UserInfoBean> data) {
                        contactsLoading = false;
                        List<UserInfoBean> contactCache = dataCache.getContacts();
                        // Another path may have filled memory during the database read; that list
                        // wins, and the database rows are not added.
                        if (contactCache != null) { // 内存存在缓存的通讯录
                            LogUtils.info("读完数据库，内存已经有值了");
                            loadFriends(false, callback);
                        } else { // 内存没有缓存的通讯录
                            // A non-empty database copy is put in memory first. forceUpdate is
                            // then false, so loadFriends reports only the finished download, or
                            // the cached list when it is clean.
                            boolean cacheAvailable = data != null && data.size() > 0;
                            if (cacheAvailable) {
                                LogUtils.info("使用数据库缓存的通讯录");
                                dataCache.addContacts(data);
                            } else {
                                LogUtils.info("没有数据库缓存的通讯录");
                            }
                            loadFriends(!cacheAvailable, callback);
                        }
                    }
                });
            }
        }
    }

    public boolean isFriendsLoading() {
        return friendsLoading;
    }

    /**
     * Downloads the contacts in pages of 50 into the session, clearing the list and starting from
     * page 1. A clean cache is returned with no download. A dirty cache is reported first and then
     * fetched again, so the callback can run more than once. A short page ends the download,
     * clears the dirty flag and saves the list to the database; a null page clears the contacts
     * and reports null.
     */
    public void loadFriends(final boolean forceUpdate, final Callback<List<UserInfoBean>> callback) {
        if (friendsLoading) {
            List<UserInfoBean> list = dataCache.getContacts();
            if (list != null) {
                callback.onResult(list);
            } else {
                callback.onResult(list);
            }
        } else {
            friendsLoading = true;
            List<UserInfoBean> friends = dataCache.getContacts();
            if (friends != null) {
                if (dataCache.isContactsDirty()) {
                    callback.onResult(dataCache.getContacts());
                } else {
                    friendsLoading = false;
                    callback.onResult(dataCache.getContacts());
                    return;
                }
            }
            // For 120 contacts the pages hold 50, 50 and 20; the page of 20 ends the loop, and
            // with forceUpdate the callback sees 50, 100 and then 120 entries. A total of exactly
            // 100 needs a third request that returns an empty page.
            final int size = 50;
            // 清空通讯录并从第一页开始加载
            dataCache.setContacts(null);
            dataCache.setContactsPage(1);
            final Callback<List<UserInfoBean>> pageCallback = new Callback<List<UserInfoBean>>() {
                @Override
                public void onResult(List<UserInfoBean> list) {
                    if (list == null) {
                        friendsLoading = false;
                        dataCache.setContacts(null);
                        callback.onResult(null);
                    } else {
                        dataCache.addContacts(list);
                        if (list.size() < size) {
                            friendsLoading = false;
                            dataCache.setContactsDirty(false);
                            UserCacheManager.getInstance().saveUsers(dataCache.getContacts());
                            callback.onResult(dataCache.getContacts());
                        } else {
                            dataCache.setContactsPage(dataCache.getContactsPage() + 1);
                            if (forceUpdate) {
                                callback.onResult(dataCache.getContacts());
                            }
                            // this is the same pageCallback, so each full page requests the next
                            // one, until a page comes back with fewer than 50 entries.
                            queryCommunications(dataCache.getContactsPage(), size, this);
                        }
                    }
                }
            };
            queryCommunications(dataCache.getContactsPage(), size, pageCallback);
        }
    }

    /**
     * Single-request counterpart of loadFriends, with the same cache rules. The reply is parsed on
     * a new thread and posted back through a Handler created in onResult. The thread that delivers
     * the reply must therefore have a Looper.
     */
    public void fetchCommunications(final Callback<List<UserInfoBean>> callback) {
        if (friendsLoading) {
            List<UserInfoBean> list = dataCache.getContacts();
            if (list != null) {
                callback.onResult(list);
            } else {
                callback.onResult(list);
            }
        } else {
            List<UserInfoBean> friends = dataCache.getContacts();
            if (friends != null) {
                if (dataCache.isContactsDirty()) {
                    callback.onResult(dataCache.getContacts());
                } else {
                    friendsLoading = false;
                    callback.onResult(dataCache.getContacts());
                    return;
                }
            }
            friendsLoading = true;
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(final String data) {
                    LogUtils.debug("n.1 查看通讯录列表（组织+个人）:" + data);
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug("多线程解析通讯录列表");
                            long startTime = System.currentTimeMillis();
                            Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<UserInfoBean>>() {
                            }.getType();
                            // writeSession is false here, so parseResponse writes no session mode
                            // and shows no dialog or logout from this worker thread.
                            final List<UserInfoBean> list = parseList(data, type, false);
                            LogUtils.verbose("解析通讯录结束，耗时:" + (System.currentTimeMillis() - startTime));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.debug("通讯录解析完成");
                                    long startTime = System.currentTimeMillis();
                                    // Cleared in the posted runnable, so no new fetch can start
                                    // until this result has been applied to the session.
                                    friendsLoading = false;
                                    if (list != null) {
                                        dataCache.setContacts(list);
                                        UserCacheManager.getInstance().saveUsers(list);
                                        dataCache.setContactsDirty(false);
                                    }
                                    callback.onResult(list);
                                    LogUtils.verbose("通讯录UI更新完成，耗时:" + (System.currentTimeMillis() - startTime));
                                }
                            });
                        }
                    });
                    thread.start();
                }
            };
            sendRequest("testUserList", serverType, sc);
        }
    }

    /**
     * Matches an entry by user id and by the personal flag, so one id can appear once as a
     * personal contact and once as an organisation member. A matching entry is replaced; a new
     * entry is added only when isUpdate is true. The database copy is updated whether or not
     * contacts are held in memory.
     */
    public void updateFriendCache(UserInfoBean user, boolean isPerson, boolean isUpdate) {
        LogUtils.debug("updateAddOneUser:" + user);
        List<UserInfoBean> all = dataCache.getContacts();
        UserInfoBean old = null;
        if (all != null) {
            for (UserInfoBean u : all) {
                if (TextUtils.equals(user.getUserId(), u.getUserId())) {
                    if ((isPerson && u.isPersonal()) || (!isPerson && !u.isPersonal())) {
                        old = u;
                        break;
                    }
                }
            }

            if (old != null) {
                all.remove(old);
            }
            if (isUpdate || old != null) {
                all.add(user);
            }
        }
        UserCacheManager.getInstance().updateUser(user, isUpdate, isPerson);
    }

    /**
     * Same matching rule as updateFriendCache; only the first matching entry is removed from
     * memory, and the database copy is removed as well.
     */
    public void removeFriendCache(UserInfoBean user, boolean isPerson) {
        LogUtils.debug("deleteOneFriend:" + user);
        List<UserInfoBean> all = dataCache.getContacts();
        UserInfoBean old = null;
        if (all != null) {
            for (UserInfoBean u : all) {
                if (TextUtils.equals(user.getUserId(), u.getUserId())) {
                    if ((isPerson && u.isPersonal()) || (!isPerson && !u.isPersonal())) {
                        old = u;
                        break;
                    }
                }
            }
            if (old != null) {
                all.remove(old);
            }
        }
        UserCacheManager.getInstance().removeUser(user, isPerson);
    }

    /**
     * An empty msgId leaves out snId, so the request carries only the delete type.
     */
    public void deleteNotices(String msgId, String delType, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("22 一键删除消息列表:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        if (!TextUtils.isEmpty(msgId)) {
            params.add(new QueryParam("snId", msgId));
        }
        params.add(new QueryParam("type", delType));
        sendRequest("delNoticeList.do", serverType, params, sc);
    }

    /**
     * Fetched through syncConnection with no parameters, so no session token is needed. When
     * persistence is true, the result is stored even if it is null, which replaces any earlier
     * value.
     */
    public void loadSystemValue(String webUrl, final boolean persistence, final Callback<SystemValueBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("n.2 获取系统配置参数:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<SystemValueBean>>() {
                }.getType();
                SystemValueBean bean = parseResult(content, type);
                if (persistence) {
                    dataCache.setSystemValue(bean);
                }
                callback.onResult(bean);
            }
        };

        syncConnection.sendWithHeaders(webUrl + "selectSystemValue.do", serverType, (List) null, sc);
    }

    /**
     * An empty URL clears the stored settings. Otherwise they are fetched and stored, and nothing
     * waits for the result.
     */
    public void loadSystemValue(String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            dataCache.setSystemValue(null);
        } else {
            loadSystemValue(webUrl, true, new Callback<SystemValueBean>() {
                @Override
                public void onResult(SystemValueBean data) {

                }
            });
        }
    }

    /**
     * Agreement page path appended to the user's app domain.
     */
    public static String getUserAgreementUrl(UserInfoBean user) {
        return user.getAppDomain() + "/privacyProtocol/yfwtk";
    }

    /**
     * Returns null while system settings are not loaded yet. getSystemUrl then starts loading
     * them, so a later call can succeed.
     */
    public static String getUserAgreementUrl(final KenBaseActivity activity) {
        String systemUrl = getSystemUrl(activity);
        if (TextUtils.isEmpty(systemUrl)) {
            return null;
        } else {
            return systemUrl + "/privacyProtocol/yfwtk";
        }
    }

    /**
     * Same rule as getUserAgreementUrl, but for the privacy policy path.
     */
    public static String getPrivacyPolicyUrl(final KenBaseActivity activity) {
        String systemUrl = getSystemUrl(activity);
        if (TextUtils.isEmpty(systemUrl)) {
            return null;
        } else {
            return systemUrl + "/privacyProtocol/yszc";
        }
    }

    /**
     * Returns the cached system URL, or null. When nothing is cached and a web URL is known, it
     * starts an asynchronous load with a loading indicator but still returns null at once. Later
     * calls see the value once loadSystemValue has stored it.
     */
    public static String getSystemUrl(final KenBaseActivity activity) {
        String result = null;
        SystemValueBean valueBean = SessionManager.getInstance().getSystemValue();
        if (valueBean == null) {
            String webUrl = SessionManager.getInstance().getWebUrl();
            if (!TextUtils.isEmpty(webUrl)) {
                activity.showLoading();
                getInstance().loadSystemValue(SessionManager.getInstance().getWebUrl(), true, new Callback<SystemValueBean>() {
                    @Override
                    public void onResult(SystemValueBean data) {
                        activity.hideLoading();
                    }
                });
            }
        } else {
            result = valueBean.getSystemUrl();
        }
        return result;
    }

    /**
     * Each of these web pages is a path under the user's app domain, with the user id as a query
     * value.
     */
    public static String getMinutesUrl(UserInfoBean user) {
        return user.getAppDomain() + "/febs/views/toMinutesDetails?userId=" + user.getUserId();
    }

    public static String getLiveUrl(UserInfoBean user) {
        return user.getAppDomain() + "/febs/views/liveApp?uid=" + user.getUserId();
    }

    /**
     * The URL ends with an empty directoryId, so the caller appends the directory.
     */
    public static String getContentUrl(UserInfoBean user) {
        return user.getAppDomain() + "/febs/views/contentApp?uid=" + user.getUserId() + "&directoryId=";
    }

    public static String getQrCodeUrl(UserInfoBean user) {
        return getQrCodeUrl(user, null);
    }

    /**
     * The host comes from the system URL in value first, then from the user's app domain; null
     * when neither is set. The result ends with "?", so callers append query pairs directly.
     */
    public static String getQrCodeUrl(UserInfoBean user, SystemValueBean value) {
        String host = null;
        if (value != null) {
            host = value.getSystemUrl();
        }
        if (TextUtils.isEmpty(host) && user != null) {
            host = user.getAppDomain();
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        } else {
            return host + "/febs/qrcodeTransfer.do?";
        }
    }

    /**
     * Organisation share link with type 1, carrying uid and oid; handleQrCodeScan reads the same
     * keys back.
     */
    public static String getOrganShareLink(UserInfoBean user) {
        StringBuilder sb = new StringBuilder();
        sb.append(getQrCodeUrl(user));
        sb.append("uid").append("=").append(user.getUserId());
        sb.append("&").append("oid").append("=").append(user.getCompId());
        sb.append("&").append("type").append("=").append("1");
        sb.append("&").append("appid").append("=").append(AppManager.getInstance().getAppContext().getResources().getString(R.string.application_id));
        LogUtils.verbose("getOrganShareLink:" + sb);
        return sb.toString();
    }

    /**
     * Personal share link with type 3; oid is added only for users who belong to an organisation.
     */
    public static String getPersonalShareLink(UserInfoBean user) {
        StringBuilder sb = new StringBuilder();
        sb.append(getQrCodeUrl(user));
        sb.append("uid").append("=").append(user.getUserId());
        if (user.isInComp()) {
            sb.append("&").append("oid").append("=").append(user.getCompId());
        }
        sb.append("&").append("type").append("=").append("3");
        sb.append("&").append("appid").append("=").append(AppManager.getInstance().getAppContext().getResources().getString(R.string.application_id));
        LogUtils.verbose("getPersonalShareLink:" + sb);
        return sb.toString();
    }

    /**
     * Meeting share link with type 2. With no user, or a user outside an organisation, the missing
     * ids are sent as -1, so the type-2 branch of handleQrCodeScan still finds non-empty oid and
     * uid.
     */
    public static String getMeetingShareLink(UserInfoBean user, SystemValueBean value, ConfInfoBean conference) {
        StringBuilder sb = new StringBuilder();
        sb.append(getQrCodeUrl(user, value));
        if (user == null) {
            sb.append("uid").append("=").append("-1");
            sb.append("&").append("oid").append("=").append("-1");
        } else {
            sb.append("uid").append("=").append(user.getUserId());
            if (user.isInComp()) {
                sb.append("&").append("oid").append("=").append(user.getCompId());
            } else {
                sb.append("&").append("oid").append("=").append("-1");
            }
        }
        sb.append("&").append("cid").append("=").append(conference.getConfId());
        sb.append("&").append("type").append("=").append("2");
        sb.append("&").append("appid").append("=").append(AppManager.getInstance().getAppContext().getResources().getString(R.string.application_id));
        LogUtils.verbose("getShareLink:" + sb);
        return sb.toString();
    }

    /**
     * Null unless both user info and login data are in the session. The timestamp is in whole
     * seconds, so 1700000000123 ms becomes 1700000000. bool is passed through as isClosePurchase.
     */
    public static String getWalletUrl(String bool) {
        String result = null;
        UserInfoBean user = SessionManager.getInstance().getUserInfo();
        LoginBean login = SessionManager.getInstance().getLoginBean();
        if (user != null && login != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(user.getAppDomain());
            sb.append("/febs/views/toWallet?");
            sb.append("token").append("=").append(login.getToken());
            sb.append("&").append("uid").append("=").append(login.getUid());
            sb.append("&").append("timestamp").append("=").append((System.currentTimeMillis() / 1000));
            sb.append("&").append("isClosePurchase").append("=").append(bool);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Accepts only text containing the qrcodeTransfer path and splits what follows into key=value
     * pairs, without URL-decoding the values. errorDeal starts as true, and the finally block
     * shows the unsupported toast unless a branch cleared it. This covers an empty query, a
     * missing type, missing fields and exceptions. A type outside supportType gets the same toast.
     */
    public static void handleQrCodeScan(int requestCode, final ActivityNavigator navigator, String content, final SupportType supportType) {
        if (navigator == null || content == null) {
            navigator.showToast(R.string.not_support_qrcode);
            return;
        }
        boolean errorDeal = true;
        try {
            LogUtils.verbose("analysisQrcodeUrl:" + content);
            int qrIndex = content.indexOf("/febs/qrcodeTransfer.do?");
            if (qrIndex < 0) {
                errorDeal = false;
                navigator.showToast(R.string.not_support_qrcode);
                return;
            }
            String queryString = content.substring(qrIndex + "/febs/qrcodeTransfer.do?".length());
            if (!TextUtils.isEmpty(queryString)) {
                Map<String, String> map = new HashMap<>();
                String[] kvs = queryString.split("&");
                for (String s : kvs) {
                    String[] sp = s.split("=");
                    // Pairs without exactly one '=' are dropped; "k=a=b" splits into three parts
                    // and is ignored.
                    if (sp.length == 2) {
                        map.put(sp[0], sp[1]);
                    }
                }
                String type = map.get("type");
                if (type != null) {
                    if (supportType.supports(type)) {
                        switch (type) {
                            // Needs oid. The current user is refreshed first: userStatus 2 with
                            // joinMode "2" is refused with a toast, any other userStatus 2 opens
                            // EnterpriseShareInCompActivity, and every other status opens
                            // EnterpriseShareJoinActivity with the oid.
                            case "1":
                                String oid = map.get("oid");
                                if (!TextUtils.isEmpty(oid)) {
                                    if (navigator instanceof BaseActivity) {
                                        ((BaseActivity) navigator).showLoading();
                                    }
                                    getInstance().getCurrentUser(true, new Callback<UserInfoBean>() {
                                        @Override
                                        public void onResult(UserInfoBean data) {
                                            if (navigator instanceof BaseActivity) {
                                                ((BaseActivity) navigator).hideLoading();
                                            }
                                            if (data != null) {
                                                switch (data.getUserStatus()) {
                                                    case 2:
                                                        if ("2".equals(data.getJoinMode())) {
                                                            navigator.showToast(R.string.this_user_can_not_join_other_organ);
                                                        } else {
                                                            navigator.startForResult(requestCode, EnterpriseShareInCompActivity.class);
                                                        }
                                                        break;

                                                    default:
                                                        navigator.startForResult(requestCode, EnterpriseShareJoinActivity.class, oid);
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                    errorDeal = false;
                                }
                                // 不中断：继续按会议分享参数检查

                            case "2":
                                // Also reached from type 1 by falling through. With oid, uid and
                                // cid all present, the conference share screen opens, so a type-1
                                // code carrying those keys starts both flows.
                                String oid2 = map.get("oid");
                                String uid2 = map.get("uid");
                                String cid = map.get("cid");
                                if (!TextUtils.isEmpty(oid2) && !TextUtils.isEmpty(uid2) && !TextUtils.isEmpty(cid)) {
                                    errorDeal = false;
                                    Bundle b = new Bundle();
                                    b.putString("oid", oid2);
                                    b.putString("uid", uid2);
                                    b.putString("cid", cid);
                                    navigator.startForResult(requestCode, ConfShareJoinActivity.class, b);
                                }
                                break;

                            // Needs only uid; opens the user info screen with Mode 2.
                            case "3":
                                String uid3 = map.get("uid");
                                if (!TextUtils.isEmpty(uid3)) {
                                    errorDeal = false;
                                    Bundle b = new Bundle();
                                    b.putString("uid", uid3);
                                    b.putInt("Mode", 2);
                                    navigator.startForResult(requestCode, PersonalUserInfoActivity.class, b);
                                }
                                break;
                            // Needs signType, cid and uid; logConfId may be missing. Only
                            // SUPPORT_TYPE_ALL accepts this type.
                            case "4":
                                String signType2 = map.get("signType");
                                String confId = map.get("cid");
                                String userId = map.get("uid");
                                String logConfId = map.get("logConfId");
                                if (TextUtils.isEmpty(signType2)
                                        || TextUtils.isEmpty(confId)
                                        || TextUtils.isEmpty(userId)) {
                                    break;
                                }
                                getInstance().querySignInRecord(confId, new Callback<SignInBean>() {
                                    @Override
                                    public void onResult(SignInBean data) {
                                        // A record with a non-empty signTrue or face value counts
                                        // as already signed in. A null record, including a failed
                                        // lookup, leads to the sign-in dialog, which is shown only
                                        // when the navigator is a BaseActivity.
                                        if (data != null && (!TextUtils.isEmpty(data.getSignTrue()) || !TextUtils.isEmpty(data.getFace()))) {
                                            navigator.showToast(R.string.conf_sign_in_ed);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("signType", signType2);
                                            bundle.putString("cid", confId);
                                            bundle.putString("userId", userId);
                                            bundle.putString("logConfId", logConfId);
                                            if (navigator instanceof BaseActivity) {
                                                showSignInDialog((BaseActivity) navigator, signType2, bundle);
                                            }
                                        }
                                    }
                                });
                                // Cleared before the asynchronous lookup answers, so the
                                // unsupported toast is not shown for a well-formed type-4 code.
                                errorDeal = false;
                                break;
                        }
                    } else {
                        errorDeal = false;
                        navigator.showToast(R.string.not_support_qrcode);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            if (errorDeal) {
                navigator.showToast(R.string.not_support_qrcode);
            }
        }
    }

    /**
     * On the sign-in button, signType "1" opens ShareDialogFragment and "2" opens
     * SignInTackPictureFragment, both with the scanned bundle. Any other value only closes the
     * dialog.
     */
    public static void showSignInDialog(final BaseActivity activity, final String signType2, final Bundle bundle) {
        final Dialog dialog = new ScreenSizedDialog(activity, R.layout.dialog_sign_in);
        dialog.findViewById(R.id.tvSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if ("1".equals(signType2)) {
                    activity.showDialogFragment(ShareDialogFragment.class, bundle);
                } else if ("2".equals(signType2)) {
                    activity.showDialogFragment(SignInTackPictureFragment.class, bundle);
                }
            }
        });
        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the badge, the database contacts, the session and currentUser first, so the account
     * is gone locally before any IM logout finishes. Without an IM login, it also clears the saved
     * login info and opens the login page at once. Otherwise it waits for the asynchronous IM
     * logout, resetting ContactState if that fails, before navigating.
     */
    public static void logout(final Activity activity) {
        BadgeUpdater.updateBadgeCount(activity, 0);
        UserCacheManager.getInstance().clearAll();//清空数据库通讯录
        SessionManager.getInstance().reset(true);//退出当前登录账号
        // With this reset, the next successful user fetch is not compared with the old account and
        // does not fire onAccountChanged.
        getInstance().currentUser = null;

        if (!ContactState.getInstance().getLoggedIn()) {
            PrefsStore.getInstance().setLoginInfo("", 0);
            ContactState.getInstance().reset();
            navigateToLogin(activity);
        } else {
            // 先登出 IM，完成后再跳转登录页
            final CancelKeyListener cancelKey = new CancelKeyListener();
            if (activity != null && activity instanceof KenBaseActivity) {
                ((KenBaseActivity) activity).showLoadingData(R.string.is_logout_ing, cancelKey);
            }
            ResultCallback<Object> listener = new ResultCallback<Object>() {

                @Override
                public void onResult(boolean success, int resultCode, Object data) {
                    if (activity != null && activity instanceof KenBaseActivity) {
                        ((KenBaseActivity) activity).hideLoading();
                    }
                    if (!success) {
                        LogUtils.error("登出IM发生异常");
                        ContactState.getInstance().reset();
                    }
                    navigateToLogin(activity);
                }
            };
            // The handle from logoutAsync is stored in cancelKey, the same object passed to
            // showLoadingData above.
            cancelKey.setRequest(ImManager.getInstance().logoutAsync(listener));
        }
    }

    /**
     * Does nothing when activity is null. Free traffic is turned off before any activity is
     * finished or started.
     */
    private static void navigateToLogin(Activity activity) {
        if (activity != null) {
            FreeTrafficManager.getInstance().disableFreeTraffic();

            // 已有登录页在前台时，只保留该页面，不再重复启动
            Activity topActivity = AppManager.getInstance().getTopActivity();
            if (topActivity != null && topActivity instanceof LoginWebActivity) {
                AppManager.getInstance().finishAllExcept(LoginWebActivity.class);
            } else {
                AppManager.getInstance().finishAllActivities();
                // 跳转登录web
                activity.startActivity(new Intent(activity, LoginWebActivity.class));
            }

        }
    }

    /**
     * Returns a new mutable list, so callers can append further parameters to it.
     */
    private List<QueryParam> buildLoginParams(LoginBean loginBean) {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", loginBean.getToken()));
        params.add(new QueryParam("uid", loginBean.getUid()));
        return params;
    }

    /**
     * The shorter overloads differ only in how params and showLoading are given. Each ends in the
     * eight-argument form with no URL or body params and a timeout of 0.
     */
    private void sendRequest(String apiName, HttpTypes.HttpMethod method, StringCallback callback) {
        sendRequest(apiName, method, null, null, null, 0, false, callback);
    }

    private void sendRequest(String apiName, HttpTypes.HttpMethod method, boolean showLoading, StringCallback callback) {
        sendRequest(apiName, method, null, null, null, 0, showLoading, callback);
    }

    /**
     * Wraps the single parameter in a fresh list, which the final overload then appends the
     * credentials to.
     */
    private void sendRequest(String apiName, HttpTypes.HttpMethod method, QueryParam param, StringCallback callback) {
        List<QueryParam> params = new ArrayList<>();
        params.add(param);
        sendRequest(apiName, method, null, null, params, 0, false, callback);
    }

    private void sendRequest(String apiName, HttpTypes.HttpMethod method, List<QueryParam> params, StringCallback callback) {
        sendRequest(apiName, method, null, null, params, 0, false, callback);
    }

    private void sendRequest(String apiName, HttpTypes.HttpMethod method, List<QueryParam> params, boolean showLoading, StringCallback callback) {
        sendRequest(apiName, method, null, null, params, 0, showLoading, callback);
    }

    /**
     * Appends the session token and uid to params, then queues the call on syncConnection when
     * showLoading is true, otherwise on connection. When either credential is empty, nothing is
     * sent and the callback gets JSON for error code -2 synchronously, which the parse methods
     * treat as an expired session. The caller's params list is modified in place.
     */
    private void sendRequest(String apiName, HttpTypes.HttpMethod method, List<QueryParam> urlParams, List<QueryParam> bodyParams, List<QueryParam> params, int timeout, boolean showLoading, StringCallback callback) {
        String token = dataCache.getToken();
        String uid = dataCache.getUid();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            WebCodeBean bean = new WebCodeBean();
            bean.setError_code(-2);
            callback.onResult(GsonFactory.gson.toJson(bean));
        } else {
            if (params == null) {
                params = new ArrayList<>();
            }
            params.add(new QueryParam("token", token));
            params.add(new QueryParam("uid", uid));
            if (showLoading) {
                syncConnection.enqueue(apiName, method, urlParams, bodyParams, params, timeout, callback);
            } else {
                connection.enqueue(apiName, method, urlParams, bodyParams, params, timeout, callback);
            }
        }
    }

    /**
     * Same credential rule as sendRequest, but the synthetic -2 arrives as upload result 1, so
     * listeners parse it like a server reply. Uploads go to the session web URL plus apiName
     * through a new ActivityWebConnection bound to the activity.
     */
    private void uploadRequest(Activity activity, String apiName, List<QueryParam> params, List<QueryParam> files, ImageUploader.UploadListener listener) {
        ActivityWebConnection awc = new ActivityWebConnection(activity);
        awc.setCompressQuality(20000000);//20M
        String token = dataCache.getToken();
        String uid = dataCache.getUid();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            WebCodeBean bean = new WebCodeBean();
            bean.setError_code(-2);
            listener.onUploadResult(1, GsonFactory.gson.toJson(bean));
        } else {
            if (params == null) {
                params = new ArrayList<>();
            }
            params.add(new QueryParam("token", token));
            params.add(new QueryParam("uid", uid));
            awc.uploadWithCompression(dataCache.getWebUrl() + apiName, null, params, files, 2000, 2000, listener);
        }
    }

    /**
     * Numeric arguments are sent as decimal strings; the other filters pass through unchanged,
     * including null values.
     */
    public void queryVotes(int type, String logId, String deptId, String userId, String startTime, String endTime, int index, int size, final Callback<List<VoteBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.1  投票表决信息列表:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<VoteBean>>() {
                }.getType();
                List<VoteBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("type", type + ""));
        params.add(new QueryParam("logConfId", logId + ""));
        params.add(new QueryParam("deptId", deptId));
        params.add(new QueryParam("userId", userId));
        params.add(new QueryParam("startTime", startTime));
        params.add(new QueryParam("endTime", endTime));
        params.add(new QueryParam("index", index + ""));
        params.add(new QueryParam("size", size + ""));

        sendRequest("selectVoteInfo.do", serverType, params, sc);
    }

    /**
     * The whole bean is serialised by the vote-specific Gson into a single vote parameter.
     */
    public void saveVote(VoteInsertBean bean, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.2  投票表决信息保存:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String value = GsonFactory.newVoteGson().toJson(bean);
        params.add(new QueryParam("vote", value));
        sendRequest("insertVote.do", serverType, params, sc);
    }

    /**
     * Same as saveVote, but against the V2 endpoint.
     */
    public void saveVoteV2(VoteInsertBean bean, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.2  投票表决信息保存:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String value = GsonFactory.newVoteGson().toJson(bean);
        params.add(new QueryParam("vote", value));
        sendRequest("insertVoteV2.do", serverType, params, sc);
    }

    /**
     * Detail of one vote by id; null on failure.
     */
    public void queryVoteDetail(String id, final Callback<VoteDetailBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.3 投票表决信息查询:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<VoteDetailBean>>() {
                }.getType();
                VoteDetailBean detailBean = parseResult(content, type);
                callback.onResult(detailBean);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("id", id));
        sendRequest("selectVoteOne.do", serverType, params, sc);
    }

    /**
     * V2 counterpart of queryVoteDetail, with the same parsing.
     */
    public void queryVoteDetailV2(String id, final Callback<VoteDetailBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.3 投票表决信息查询:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<VoteDetailBean>>() {
                }.getType();
                VoteDetailBean detailBean = parseResult(content, type);
                callback.onResult(detailBean);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("id", id));
        sendRequest("selectVoteOneV2.do", serverType, params, sc);
    }

    /**
     * Without an image, the choices go as a normal request on syncConnection; with one, they go as
     * a multipart upload to the same endpoint. The choices are serialised by the order Gson into
     * the item parameter. In the upload path, every result code is parsed as a response.
     */
    public void submitVoteMembers(final Activity activity, List<VoteMattersBean> items, String voteId, String imagePath, final Callback<Boolean> callback) {
        List<QueryParam> params = new ArrayList<>();
        String item = GsonFactory.newOrderGson().toJson(items);
        params.add(new QueryParam("item", item));
        params.add(new QueryParam("voteId", voteId));
        if (TextUtils.isEmpty(imagePath)) {
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(String content) {
                    LogUtils.debug("10.4 投票表决进行投票保存:" + content);
                    WebCodeBean codeBean = parseResponse(content);
                    callback.onResult(codeBean.isSuccess());
                }
            };
            sendRequest("insertMembers.do", serverType, params, true, sc);
        } else {
            ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
                @Override
                public void onUploadResult(int code, String content) {
                    LogUtils.debug("10.4 投票表决进行投票保存:" + content);
                    WebCodeBean codeBean = parseResponse(content);
                    callback.onResult(codeBean.isSuccess());
                }
            };
            List<QueryParam> files = new ArrayList<>();
            files.add(new QueryParam("file", imagePath));
            uploadRequest(activity, "insertMembers.do", params, files, ul);
        }
    }

    /**
     * Same flow as submitVoteMembers, against the V2 endpoint.
     */
    public void submitVoteMembersV2(final Activity activity, List<VoteMattersBean> items, String voteId, String imagePath, final Callback<Boolean> callback) {
        List<QueryParam> params = new ArrayList<>();
        String item = GsonFactory.newOrderGson().toJson(items);
        params.add(new QueryParam("item", item));
        params.add(new QueryParam("voteId", voteId));
        if (TextUtils.isEmpty(imagePath)) {
            StringCallback sc = new StringCallback() {
                @Override
                public void onResult(String content) {
                    LogUtils.debug("10.4 投票表决进行投票保存:" + content);
                    WebCodeBean codeBean = parseResponse(content);
                    callback.onResult(codeBean.isSuccess());
                }
            };
            sendRequest("insertMembersV2.do", serverType, params, true, sc);
        } else {
            ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
                @Override
                public void onUploadResult(int code, String content) {
                    LogUtils.debug("10.4 投票表决进行投票保存:" + content);
                    WebCodeBean codeBean = parseResponse(content);
                    callback.onResult(codeBean.isSuccess());
                }
            };
            List<QueryParam> files = new ArrayList<>();
            files.add(new QueryParam("file", imagePath));
            uploadRequest(activity, "insertMembersV2.do", params, files, ul);
        }
    }

    /**
     * id is sent as confId, and the request is queued on syncConnection.
     */
    public void queryVoteCount(String id, final Callback<CountBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.5 投票表决数量:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<CountBean>>() {
                }.getType();
                CountBean countBean = parseResult(content, type);
                callback.onResult(countBean);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("confId", id));
        sendRequest("selectVoteNumber.do", serverType, params, true, sc);
    }

    /**
     * An empty parameter list still gets the token and uid from sendRequest.
     */
    public void queryPersonalDepts(final Callback<List<DeptInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.6 获取个人部门:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<DeptInfoBean>>() {
                }.getType();
                List<DeptInfoBean> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        ArrayList<QueryParam> params = new ArrayList<>();
        sendRequest("selectDeptList.do", serverType, params, sc);
    }

    /**
     * Deletes one vote by id; the callback gets the success flag.
     */
    public void deleteVote(String id, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.7  投票表决信息删除:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("id", id));
        sendRequest("deleteVote.do", serverType, params, sc);
    }

    /**
     * Ends one vote by id; the callback gets the success flag.
     */
    public void endVote(String id, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("10.8  投票表决信息结束:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("id", id));
        sendRequest("endVote.do", serverType, params, sc);
    }

    /**
     * Minutes types list; it is not cached.
     */
    public void queryMinutesTypes(final Callback<List<ConfType>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.1 获取会议纪要类型:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<ConfType>>() {
                }.getType();
                List<ConfType> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        ArrayList<QueryParam> params = new ArrayList<>();
        sendRequest("selectDictMinutesType.do", serverType, params, sc);
    }

    /**
     * Marks each result as the user's own conference, as queryMeetingList does, but does not cache
     * the list.
     */
    public void queryLogConferences(String type, String confId, int index, int size, final Callback<List<ConfInfoBean>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.2 查询历史会议:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<ConfInfoBean>>() {
                }.getType();
                List<ConfInfoBean> list = parseList(content, type);
                if (list != null) {
                    for (ConfInfoBean bean : list) {
                        bean.setAndroidIsMyConf(true);
                    }
                }
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("index", index + ""));
        params.add(new QueryParam("size", size + ""));
        params.add(new QueryParam("type", type));
        params.add(new QueryParam("confId", confId));
        sendRequest("selectLogConferenceList.do", serverType, params, sc);
    }

    /**
     * Filters and paging pass straight through; index and size are sent as decimal strings.
     */
    public void queryMinutesList(String deptId, String userId, String type, String startTime, String endTime, int index, int size, final Callback<List<MeetLog>> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.3 查看会议纪要列表:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultListBean<MeetLog>>() {
                }.getType();
                List<MeetLog> list = parseList(content, type);
                callback.onResult(list);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("deptId", deptId));
        params.add(new QueryParam("userId", userId));
        params.add(new QueryParam("type", type));
        params.add(new QueryParam("startTime", startTime));
        params.add(new QueryParam("endTime", endTime));
        params.add(new QueryParam("index", index + ""));
        params.add(new QueryParam("size", size + ""));
        sendRequest("selectMinutesList.do", serverType, params, sc);
    }

    /**
     * The listener parses every upload result code as a response, and uploadRequest adds the
     * credentials.
     */
    public void saveMinutes(final Activity activity, List<QueryParam> params, List<QueryParam> files, final Callback<Boolean> callback) {
        final ImageUploader.UploadListener ul = new ImageUploader.UploadListener() {
            @Override
            public void onUploadResult(int code, String content) {
                LogUtils.debug("11.4 保存会议纪要:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        uploadRequest(activity, "insertMinutes.do", params, files, ul);
    }

    /**
     * Detail of one set of minutes by id; null on failure.
     */
    public void queryMinutesDetail(String id, final Callback<MeetLogDetailBean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.5 获取会议纪要详情:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<MeetLogDetailBean>>() {
                }.getType();
                MeetLogDetailBean detailBean = parseResult(content, type);
                callback.onResult(detailBean);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("id", id));
        sendRequest("selectMinutes.do", serverType, params, sc);
    }

    /**
     * Records a log entry for the given minutes id.
     */
    public void saveBackLog(String minutesId, final Callback<Boolean> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("11.6 保存会议纪要日志:" + content);
                WebCodeBean codeBean = parseResponse(content);
                callback.onResult(codeBean.isSuccess());
            }
        };
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("minutesId", minutesId));
        sendRequest("insertBackLog.do", serverType, params, sc);
    }

    /**
     * Endpoints under index/ use the same sendRequest credentials; the cast only narrows the
     * generic result.
     */
    public void queryBillboard(final Callback<AdInfo> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("查询广告信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<AdInfo>>() {
                }.getType();
                AdInfo ad = (AdInfo) parseResult(content, type);
                callback.onResult(ad);
            }
        };
        ArrayList<QueryParam> params = new ArrayList<>();
        sendRequest("index/getBillboard.do", serverType, params, sc);
    }

    /**
     * The ad is serialised with the template Gson into item, and the updated ad is parsed from the
     * reply.
     */
    public void updateBillboard(AdInfo ad, final Callback<AdInfo> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("查询广告更新:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<AdInfo>>() {
                }.getType();
                AdInfo ad = (AdInfo) parseResult(content, type);
                callback.onResult(ad);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String info = GsonFactory.newTemplateGson().toJson(ad);
        params.add(new QueryParam("item", info));
        sendRequest("index/bannerUpdate.do", serverType, params, sc);
    }

    /**
     * Same pattern as queryBillboard, for the template data.
     */
    public void queryTemplate(final Callback<TemplateInfo> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("查询按钮信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<TemplateInfo>>() {
                }.getType();
                TemplateInfo template = (TemplateInfo) parseResult(content, type);
                callback.onResult(template);
            }
        };
        ArrayList<QueryParam> params = new ArrayList<>();
        sendRequest("index/getTemplate.do", serverType, params, sc);
    }

    /**
     * Serialised with the template Gson into item; the reply is parsed as the updated
     * TemplateInfo.
     */
    public void updateTemplate(TemplateInfo template, final Callback<TemplateInfo> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("查询按钮更新:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<TemplateInfo>>() {
                }.getType();
                TemplateInfo info = (TemplateInfo) parseResult(content, type);
                callback.onResult(info);
            }
        };
        List<QueryParam> params = new ArrayList<>();
        String info = GsonFactory.newTemplateGson().toJson(template);
        params.add(new QueryParam("item", info));
        sendRequest("index/templateUpdate.do", serverType, params, sc);
    }

    /**
     * Live list, read as a single LiveInfo result.
     */
    public void queryLiveList(final Callback<LiveInfo> callback) {
        StringCallback sc = new StringCallback() {
            @Override
            public void onResult(String content) {
                LogUtils.debug("查询直播信息:" + content);
                Type type = new com.google.gson.reflect.TypeToken<WebResultBean<LiveInfo>>() {
                }.getType();
                LiveInfo info = (LiveInfo) parseResult(content, type);
                callback.onResult(info);
            }
        };
        ArrayList<QueryParam> params = new ArrayList<>();
        sendRequest("index/liveList.do", serverType, params, sc);
    }

    /**
     * Sets of QR type codes that a scan screen accepts: ALL takes "1" to "4", PERSONAL only "3",
     * ORGAN only "1".
     */
    public enum SupportType {
        SUPPORT_TYPE_ALL(new String[]{"1", "2", "3", "4"}),
        SUPPORT_TYPE_PERSONAL(new String[]{"3"}),
        SUPPORT_TYPE_ORGAN(new String[]{"1"});

        private String types[];

        SupportType(String types[]) {
            this.types = types;
        }

        /**
         * Linear search using TextUtils.equals; since no array holds null, a null code is never
         * supported.
         */
        public boolean supports(String r) {
            boolean result = false;
            for (String s : types) {
                if (TextUtils.equals(s, r)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
