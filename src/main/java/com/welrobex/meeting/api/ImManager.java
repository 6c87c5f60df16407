package com.welrobex.meeting.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.control.conferenceMng.IMCommonMsgInfo;
import com.control.conferenceMng.IMJoinConfInfo;
import com.control.conferenceMng.IMUserList;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.im.ImRequestManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.manager.NotificationHelper;
import com.welrobex.meeting.push.HuaweiPushChannel;
import com.welrobex.meeting.push.MiPushChannel;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.InviteActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.login.LoginWebActivity;
import com.welrobex.meeting.ui.meetbefore.MessageActivity;
import com.welrobex.meeting.util.DeviceUtils;
import com.rensabex.ConferenceInfo;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Facade for Instant Messaging (IM/chat) functionality.
 *
 * <p>Extends {@link BaseController} for listener registration and provides
 * asynchronous IM operations. The class is organized into three
 * conceptual sections:
 *
 * <ul>
 *   <li><b>Push Handling</b> -- processing incoming IM push notifications
 *       (invitations, cancellations, conference status changes)</li>
 *   <li><b>Async Operations</b> -- submitting IM requests with listener-based
 *       response handling (login, logout, user list, messaging, etc.)</li>
 *   <li><b>Connection Management</b> -- maintaining the IM server connection,
 *       reconnection logic, and error recovery</li>
 * </ul>
 *
 * <p>Outgoing events are dispatched via {@code dispatchCallback}.
 */
public class ImManager extends BaseController {
    /** Singleton instance. */
    private static volatile ImManager instance;
    /** Conference join info of the current invite (if any). */
    private IMJoinConfInfo currentConfInfo;
    /** Stores an incoming invite that arrived while the app was in the background. */
    private IMJoinConfInfo pendingInvite;
    /** Low-level request manager for sending IM commands to the IM server. */
    private ImRequestManager imConnection;
    /** Session state holder for the user's login details and cached IM data. */
    private ContactState imSession;
    /** Indicates whether a login or reconnection attempt is in progress. */
    private boolean connecting;
    /** Activities that currently have pending callbacks; used by {@link #runAfterCallbacks}. */
    private Set<CallbackHolder> activeActivities ;

    /**
     * Synchronized factory method for lazy singleton creation.
     * Safe for call from any thread during initialization.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
    }

    /**
     * Returns the singleton instance of ImManager, creating it if necessary.
     *
     * @return the shared ImManager instance
     */
    public static ImManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Private constructor that initializes the IM subsystem.
     * Obtains references to {@link ConferenceController}, {@link ImRequestManager},
     * and {@link ContactState}.
     */
    private ImManager() {
        pendingInvite = null;
        connecting = false;
        activeActivities = new HashSet<>();
        // Make sure the conference controller is created first
        ConferenceController.getInstance();
        imConnection = ImRequestManager.getInstance(handler);
        imSession = ContactState.getInstance();
    }

    /**
     * Internal handler for all push notifications, request results, and connection
     * state changes from the low-level IM layer. Routes incoming messages to the
     * appropriate handler methods and dispatches results to registered listeners.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int value = data.getInt("event");
            int param1 = data.getInt("param1");
            int param2 = data.getInt("param2");
            int param3 = data.getInt("param3");
            int param4 = data.getInt("param4");
            LogUtils.logPrefixIm(String.format("收到服务器回调：value:%d, param1:%d, param2:%d, param3:%d, param4:%d", value, param1, param2, param3, param4));
            switch (value) {
                case 2:
                    LogUtils.logPrefixIm("");
                    break;
                case 1:
                    //重连
                    LogUtils.logPrefixIm("");
                    imConnection.unlock();
                    break;
                case 0:
                    //断开连接
                    LogUtils.logPrefixIm("");
                    imSession.setLoggedIn(false);
                    if (imSession.getImLinkNeeded()) {
                        int delay = 3000;
                        if (SystemUtils.isAppInBackground(getContext())){
                            delay = 6000;
                        } else {
                            showMessage(getContext().getResources().getString(R.string.im_disconn));
                        }
                        scheduleReconnect(delay);
                    } else {
                        return;
                    }
                    break;
                case 5:
                    //用户忙
                    notifyUserBusy(param1 != 0, param2, param3);
                    break;
                case 4:
                    //推送所需要进入的会议ID
                    pushJoinConfInfo();
                    break;
                case 12:
                    LogUtils.logPrefixIm("提交更新token成功");
                    break;
                case 13:
                    // 处理消息通知中心消息
                    IMCommonMsgInfo imCommonMsgInfo = (IMCommonMsgInfo) msg.obj;
                    handleIMCommonMsg(imCommonMsgInfo);
                    break;
                case 14:
                    handleLogout();
                    break;
            }
            dispatch(msg, value, param1, param2, param3, param4);
        }
    };

    /**
     * Ensures that the IM is logged in before performing operations that require a session.
     *
     * @param callback the result callback; notified with an error code if not logged in
     * @return {@code true} if IM is NOT logged in (caller should abort), {@code false} if logged in
     */
    private boolean ensureLoggedIn(ResultCallback callback) {
        boolean loggedIn = checkLoggedIn(callback, true);
        return loggedIn;
    }

    /**
     * Checks whether IM is currently logged in and optionally schedules a reconnection.
     *
     * @param callback       the result callback; notified with an error code if not logged in
     * @param startReconnect {@code true} to schedule a reconnection if not logged in
     * @return {@code true} if IM is NOT logged in (caller should abort), {@code false} if logged in
     */
    private boolean checkLoggedIn(ResultCallback callback, boolean startReconnect) {
        boolean loggedIn = false;
        if (!imSession.getLoggedIn()) {
            LogUtils.logPrefixIm("IM未登录，无法执行请求");
            if (callback != null){
                callback.deliver(false, 163844, null);
            }
            if (startReconnect) {
                scheduleReconnect(0);
            }
            loggedIn = true;
        }
        return loggedIn;
    }

    /**
     * Fetches the join conference info from the IM client and handles it as a push.
     */
    private void pushJoinConfInfo() {
        IMJoinConfInfo joinConfInfo = ImRequestManager.getClient().GetJoinConfInfo();
        handlePush(joinConfInfo, true);
    }

    /**
     * Returns the conference join info of the current invite.
     *
     * @return the current conference info, or {@code null} if there is none
     */
    public IMJoinConfInfo getCurrentConfInfo() {
        return currentConfInfo;
    }

    /**
     * Sets the conference join info of the current invite.
     *
     * @param currentConfInfo the conference join info, or {@code null} to clear it
     */
    public void setCurrentConfInfo(IMJoinConfInfo currentConfInfo) {
        this.currentConfInfo = currentConfInfo;
    }


    // ==================== Push Handling ====================

    /**
     * Processes an incoming IM push notification based on its receive type.
     *
     * <p>Handles the following notification types:
     * <ul>
     *   <li><b>ReceiveType 0, 2049, 2050:</b> Conference invitations -- routes to
     *       {@link InviteActivity} when multi-select is disabled, or joins the
     *       conference directly when multi-select is enabled. Shows a system notification
     *       when the app is in the background.</li>
     *   <li><b>ReceiveType 4, 5, 6, 7 and 2053, 2054, 2055, 2056:</b>
     *       Conference creation, cancellation and change notifications --
     *       displays system notifications with the appropriate message.</li>
     * </ul>
     *
     * @param pushMsg the IM join conference info from the push notification
     * @param inApp   passed to {@link InviteActivity} as the {@code inApp} extra
     */
    public void handlePush(IMJoinConfInfo pushMsg, boolean inApp) {
        if (pushMsg == null) {
            return;
        }
        LogUtils.logPrefixIm("handlePush:" + pushMsg);
        switch (pushMsg.wReceiveType) {
            // 邀请加入会议
            case 0:
            case 2049:
            case 2050: {
                final IMJoinConfInfo joinInfo = pushMsg;
                ConferenceInfo confInfo = MeetingState.getInstance().getCurrentConference();
                if ((confInfo == null) || (joinInfo.wConfID != confInfo.ConfID)) {
                    if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
                        LogUtils.logPrefixIm("TextUtils.isEmpty(AppConfig.getInstance().getIMServerIp())");
                    } else {
                        if (imSession.getOutgoingCallPending()) {
                            startConf(joinInfo.wConfID, joinInfo.wIMID, joinInfo.dwSrcUID, joinInfo.bAppType, joinInfo.szCName, false, 0, null);
                        } else {
                            Intent intent = new Intent(getContext(), InviteActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("IMJoinConfInfo", joinInfo);
                            intent.putExtra("inApp", inApp);
                            this.currentConfInfo = joinInfo;
                            //接收到通知，判断应用程序在前台时做弹出Activity进行显示，若没有则做通知进行显示
                            if (SystemUtils.isAppInBackground(getContext())) {
                                this.pendingInvite = joinInfo;
                                NotificationHelper.getInstance(getContext())
                                        .showNotification(
                                                NotificationHelper.meetingChannelId,
                                                getString(R.string.enter_meeting_invite),
                                                getString(R.string.enter_meeting_invite),
                                                getContext().getString(R.string.enter_meeting_invite_subtitle, joinInfo.szSUDispName, joinInfo.szCName),
                                                NotificationHelper.defaultNotifyId,
                                                intent,
                                                R.raw.call2,
                                                true);
                                //30秒后邀请仍未处理，移除通知
                                HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pendingInvite != null) {
                                            if (joinInfo == pendingInvite) {
                                                clearPendingInvite();
                                            }
                                        }
                                    }
                                }, 30 * 1000);
                            } else {
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
                break;
            }
            case 4://新会议
            case 5://取消会议
            case 6://取消会议
            case 7://会议内容改变
            case 2053:
            case 2054:
            case 2055:
            case 2056: {
                showConfNotification(pushMsg);
                break;
            }

        }
    }

    /**
     * Shows the pending invite to the user by launching the appropriate invite activity,
     * then clears the pending invite state.
     */
    public void showPendingInvite() {
        if (pendingInvite != null) {
            Intent intent = new Intent(getContext(), InviteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IMJoinConfInfo", pendingInvite);
            intent.putExtra("inApp", true);
            getContext().startActivity(intent);
            clearPendingInvite();
        }
    }

    /**
     * Clears the pending invite state and cancels the corresponding system notification.
     */
    public void clearPendingInvite() {
        pendingInvite = null;
        NotificationHelper.getInstance(getContext()).cancelNotification(NotificationHelper.defaultNotifyId);
    }

    /**
     * Displays a notification for a conference lifecycle event (creation, cancellation
     * or change).
     *
     * @param pushMsg the IM join conference info containing the conference details
     */
    private void showConfNotification(IMJoinConfInfo pushMsg) {
        String text = getString(R.string.meet_name2) + ":" + pushMsg.szCName + " " +
                getString(R.string.conf_id) + ":" + pushMsg.wConfID;
        String title;
        switch (pushMsg.wReceiveType) {
            case 4:
            case 2053:
                title = getString(R.string.new_conf);
                break;
            case 5:
            case 2054:
                title = getString(R.string.conf_cancel);
                break;
            case 6:
            case 2055:
                title = getString(R.string.conf_cancel);
                break;
            case 7:
            case 2056:
                title = getString(R.string.conf_change);
                break;
            default:
                return;
        }
        NotificationHelper.getInstance(getContext()).notifySimple(title, text, pushMsg.wConfID, new Intent(getContext(), MessageActivity.class));
    }

    /**
     * Processes an incoming IM common message notification (message center notification).
     *
     * <p>Different message IDs trigger different behaviors:
     * <ul>
     *   <li><b>100, 104, 108:</b> shown with a link to MessageActivity</li>
     *   <li><b>101, 103:</b> reload the sender's user info as a personal contact</li>
     *   <li><b>105, 107:</b> reload the sender's user info as a company contact and set the loaded flag</li>
     *   <li><b>109:</b> closes the matching InviteActivity, no notification</li>
     *   <li><b>110:</b> dismisses the matching InviteActivity, no notification</li>
     *   <li>Others are shown without a target activity</li>
     * </ul>
     *
     * @param imCommonMsgInfo the IM common message information from the notification
     */
    public void handleIMCommonMsg(IMCommonMsgInfo imCommonMsgInfo) {
        Class<?> cls = null;
        LogUtils.logPrefixIm("handleIMCommonMsgNotify:" + imCommonMsgInfo);
        if (imCommonMsgInfo != null) {
            switch (imCommonMsgInfo.getDwMsgID()) {
                case 100:
                case 104:
                case 108:
                    cls = MessageActivity.class;
                    break;
                case 101:
                    SessionManager.getInstance().logRefreshWarning(true);
                    loadUserInfo("" + imCommonMsgInfo.getDwSrcUID(), true);
                    break;
                case 103:
                    SessionManager.getInstance().logRefreshWarning(true);
                    loadUserInfo("" + imCommonMsgInfo.getDwSrcUID(), true);
                    break;
                case 105:
                    SessionManager.getInstance().logRefreshWarning(true);
                    loadUserInfo("" + imCommonMsgInfo.getDwSrcUID(), false);
                    SessionManager.getInstance().setConfsLoaded(true);
                    break;
                case 107:
                    SessionManager.getInstance().logRefreshWarning(true);
                    loadUserInfo("" + imCommonMsgInfo.getDwSrcUID(), false);
                    SessionManager.getInstance().setConfsLoaded(true);
                    break;
                case 109:
                    finishInviteByConfId(imCommonMsgInfo.getSzTitle());
                    //关闭呼叫界面
                    return;//不产生自定义通知
                case 110:
                    dismissInviteByConfId(imCommonMsgInfo.getSzTitle());
                    return;
                case 102:
                case 106:
                    break;
            }
            if (cls != null) {
                Intent intent = new Intent(getContext(), cls);
                NotificationHelper.getInstance(getContext()).notifySimple(imCommonMsgInfo.getSzTitle(), imCommonMsgInfo.getSzContent(), 0, intent);
            } else {
                NotificationHelper.getInstance(getContext()).notifySimple(imCommonMsgInfo.getSzTitle(), imCommonMsgInfo.getSzContent(), 0, null);
            }
        }
    }

    /**
     * Loads user information from the MeetingApi and updates the local cache.
     * Dispatches callback event 1015 on success to notify listeners that the
     * user list may need refreshing.
     *
     * @param id             the user ID to load
     * @param personalAccount {@code true} to treat the user as a personal contact,
     *                       {@code false} for a company contact
     */
    private void loadUserInfo(String id, final boolean personalAccount) {
        MeetingApi.getInstance().queryUserById(id, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean value) {
                if (value != null) {
                    if (personalAccount) {
                        value.setJoinChannel("personal");
                    } else {
                        value.setJoinChannel("company");
                    }
                    MeetingApi.getInstance().updateFriendCache(value, personalAccount, true);
                    dispatchCallback(1015);
                }
            }
        });
    }

    /**
     * Dismisses an invite activity matching the given conference ID.
     * Iterates through all running activities looking for {@link InviteActivity}
     * instances and calls {@code respondInvite(true)} on matches.
     *
     * @param confId the conference ID to dismiss
     */
    public void dismissInviteByConfId(String confId) {
        List<Activity> list = AppManager.getInstance().getAllActivities();
        for (Activity activity : list) {
            if (activity instanceof InviteActivity) {
                InviteActivity inviteActivity = (InviteActivity) activity;
                IMJoinConfInfo infoBean = inviteActivity.getJoinInfo();
                if (infoBean == null) {
                    infoBean = currentConfInfo;
                }
                LogUtils.info("imCommonMsgInfo.getSzTitle():" + confId + " , pushMsg:" + infoBean);
                if (infoBean != null) {
                    if (TextUtils.equals("" + infoBean.wConfID, confId)) {
                        inviteActivity.respondInvite(true);
                        currentConfInfo = null;
                    }
                }
            }
        }
    }

    /**
     * Finishes (closes) an invite activity matching the given conference ID
     * without responding to the invite.
     *
     * @param confId the conference ID to finish
     */
    public void finishInviteByConfId(String confId) {
        List<Activity> list = AppManager.getInstance().getAllActivities();
        for (Activity activity : list) {
            if (activity instanceof InviteActivity) {
                InviteActivity inviteActivity = (InviteActivity) activity;
                IMJoinConfInfo infoBean = inviteActivity.getJoinInfo();
                if (infoBean == null) {
                    infoBean = currentConfInfo;
                }
                LogUtils.info("imCommonMsgInfo.getSzTitle():" + confId + " , pushMsg:" + infoBean);
                if (infoBean != null) {
                    if (TextUtils.equals("" + infoBean.wConfID, confId)) {
                        inviteActivity.finish();
                        currentConfInfo = null;
                    }
                }
            }
        }
    }

    /**
     * When the request was not successful, shows a busy toast on every
     * P2PMeetActivity that is calling the given user and clears its callback.
     *
     * @param success {@code true} if the request was successful, {@code false} if busy
     */
    private void notifyUserBusy(boolean success, int result, int LiffID) {
        if (!success) {
            final List<Activity> activities = AppManager.getInstance().getAllActivities();
            for (Activity activity : activities) {
                if (activity instanceof P2PMeetActivity) {
                    final P2PMeetActivity p2PMeetActivity = (P2PMeetActivity) activity;
                    final UserInfoBean bean = p2PMeetActivity.getHisInfo();
                    if (bean != null) {
                        if (bean.getUserIdInt() == LiffID) {
                            p2PMeetActivity.showToast(R.string.he_busy);
                            p2PMeetActivity.setCallback((CallbackHolder.Callback) null);
                        }
                    }
                }
            }
        }
    }

    /** Handles the logout event from the IM server. */
    private void handleLogout() {
        imSession.setImLinkNeeded(false);
        imSession.setLoggedInElsewhere(true);
        navigateToLogin();

    }

    // ==================== Async Operations ====================

    /**
     * Asynchronously logs into the IM server. If IM is already logged in with the
     * same user name, reports success immediately. If logged in as a different user,
     * logs out first then logs in with the new credentials.
     *
     * @param name          the IM user name
     * @param pwd           the IM password
     * @param serverIP      the IM server IP address
     * @param port          the IM server port
     * @param resultCallback result callback invoked with success/failure and error code
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask login(final String name, final String pwd, final String serverIP, final int port, final ResultCallback resultCallback) {
        ImRequestManager.LoginTask result = null;
        if (imSession.getLoggedIn()) {//已经登录
            LogUtils.logPrefixIm("userName:" + name + ", imData.getLoginUserName():" + imSession.getLoginUserName() + ""+serverIP+", imData.getLoginServer():" + imSession.getLoginServer());
            if (TextUtils.equals(name, imSession.getLoginUserName())) {//相同用户名
                //返回，不用重复登录
                LogUtils.logPrefixIm("IM已登录，不用重复登录");
                resultCallback.deliver(true, 0, null);
            } else {//不相同
                logoutAsync(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        PrefsStore.getInstance().saveImServer(serverIP, port);
                        ImManager.this.login(name, pwd, serverIP, port, resultCallback);
                    }
                });
            }
        } else {
            if (!DeviceUtils.isNetworkConnected(getContext())) {
                resultCallback.deliver(false, 163851, null);
            } else {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        connecting = false;
                        imSession.setLoggedIn(success);
                        imSession.setLoginUserName(name);
                        imSession.setLoginServer(serverIP);
                        if (success) {
                            connecting = false;
                            openOfflinePush();

                        }
                        resultCallback.deliver(success, errorCode, data);
                    }
                };
                String token;
                if (imSession.hasAccount()) {
                    token = AppManager.getInstance().getPushToken() + imSession.getAccount();
                } else {
                    token = imSession.getAccount();
                }
                connecting = true;
                ImRequestManager.LoginTask loginTask = new ImRequestManager.LoginTask(name, pwd, token, imSession.getLoginType(), PrefsStore.getInstance().getDeviceId(), serverIP, (short) port, callback);
                imConnection.submit(loginTask);
                result = loginTask;
            }
        }
        return result;
    }

    /**
     * Asynchronously submits an update-token request for the given account.
     *
     * @param userName the IM user name
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask loginByToken(String userName, final ResultCallback callback) {
        ImRequestManager.UpdateTokenTask result = null;
        if (!ensureLoggedIn(callback)) {
            if (!TextUtils.isEmpty(userName)) {
                imSession.setAccount(userName);
                String token;
                if (imSession.hasAccount()) {
                    token = AppManager.getInstance().getPushToken() + userName;
                } else {
                    token = userName;
                }
                ImRequestManager.UpdateTokenTask task = new ImRequestManager.UpdateTokenTask(token, imSession.getLoginType(), callback);
                imConnection.submit(task);
                result = task;
            }
        }
        return result;
    }

    /**
     * Asynchronously logs out from the IM server. On successful logout, resets
     * the local IM state. Registers a temporary listener for event 2 that
     * removes itself once the event arrives.
     *
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation, or {@code null} if not logged in
     */
    public RequestTask logoutAsync(final ResultCallback callback) {
        RequestTask ret;
        if (checkLoggedIn(callback, false)) {
            ret = null;
        } else {
            MessageListener[] listener = new MessageListener[1];
            listener[0] = new MessageListener() {
                @Override
                public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                    removeListener(2, listener[0]);
                }
            };
            addListener(2, listener[0]);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (success) {
                        logout();
                        imConnection.unlock();
                        callback.deliver(true, 0, null);
                    } else {
                        removeListener(2, listener[0]);
                        imConnection.unlock();
                        callback.deliver(success, errorCode, null);
                    }
                }
            };
            ImRequestManager.LogoutTask logoutTask = new ImRequestManager.LogoutTask(resultCallback);
            imConnection.submit(logoutTask);
            ret = logoutTask;
            ret.setListener(listener[0]);
        }
        return ret;
    }

    /** Clears the saved IM server, closes offline push and resets the IM session state. */
    public void logout() {
        PrefsStore.getInstance().saveImServer("", 0);
        connecting = false;
        closeOfflinePush();
        imSession.reset();
    }

    /**
     * Asynchronously fetches the user's display name from the IM server. Returns the
     * cached value if it is not empty and {@code isDisplayNameStale()} is {@code false}.
     *
     * @param callback result callback invoked with the display name
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask fetchDisplayName(final ResultCallback<String> callback) {
        RequestTask ret = null;
        if (!ensureLoggedIn(callback)) {
            if (imSession.isDisplayNameStale() || TextUtils.isEmpty(imSession.getDisplayName())) {
                MessageListener[] listener = new MessageListener[1];
                listener[0] = new MessageListener() {
                    @Override
                    public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                        removeListener(9, listener[0]);
                        if (success) {
                            String displayName = imConnection.getSelfDisplayName(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType());
                            imConnection.unlock();
                            if (!TextUtils.isEmpty(displayName)) {
                                imSession.setDisplayName(displayName);
                                imSession.setDisplayNameStale(false);
                                callback.deliver(true, 0, displayName);
                            } else {
                                callback.deliver(false, 163846, null);
                            }

                        }
                    }
                };
                addListener(9, listener[0]);
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        if (!success) {
                            removeListener(9, listener[0]);
                            imConnection.unlock();
                            callback.deliver(success, errorCode, null);
                        }
                    }
                };
                ImRequestManager.GetSelfDisplayNameTask getSelfDisplayNameTask = new ImRequestManager.GetSelfDisplayNameTask(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType(), resultCallback);
                ret = getSelfDisplayNameTask;
                imConnection.submit(getSelfDisplayNameTask);
                ret.setListener(listener[0]);
            } else {
                callback.deliver(true, 0, imSession.getDisplayName());
            }
        }
        return ret;
    }

    /**
     * Asynchronously submits a modify-display-name request. On success, marks the
     * cached display name for refreshing.
     *
     * @param displayName the new display name
     * @param callback    result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask changeDisplayName(String displayName, final ResultCallback<String> callback) {
        RequestTask ret = null;
        if (ensureLoggedIn(callback)){
        } else {
            MessageListener[] listener = new MessageListener[1];
            listener[0] = new MessageListener() {
                @Override
                public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                    removeListener(10, listener[0]);
                    if (success) {
                        imSession.setDisplayNameStale(true);
                        imConnection.unlock();
                        callback.deliver(true, 0, null);
                    }
                }
            };
            addListener(10, listener[0]);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (!success) {
                        removeListener(10, listener[0]);
                        imConnection.unlock();
                        callback.deliver(success, errorCode, null);
                    }
                }
            };
            ImRequestManager.ModifyDisplayNameTask modifyDisplayNameTask = new ImRequestManager.ModifyDisplayNameTask(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType(), displayName, resultCallback);
            ret = modifyDisplayNameTask;
            imConnection.submit(modifyDisplayNameTask);
            ret.setListener(listener[0]);
        }
        return ret;
    }

    /**
     * Asynchronously submits a modify-password request. On success, marks the
     * cached display name for refreshing.
     *
     * @param newPwd   the new password
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask changePassword(String newPwd, final ResultCallback<String> callback) {
        RequestTask ret = null;
        if (ensureLoggedIn(callback)){
        } else {
            MessageListener[] listener = new MessageListener[1];
            listener[0] = new MessageListener() {
                @Override
                public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                    removeListener(11, listener[0]);
                    if (success) {
                        imSession.setDisplayNameStale(true);
                        imConnection.unlock();
                        callback.deliver(true, 0, null);
                    }
                }
            };
            addListener(11, listener[0]);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (!success) {
                        removeListener(11, listener[0]);
                        imConnection.unlock();
                        callback.deliver(success, errorCode, null);
                    }
                }
            };
            ImRequestManager.ModifyPasswordTask modifyPasswordTask = new ImRequestManager.ModifyPasswordTask(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType(), newPwd, resultCallback);
            ret = modifyPasswordTask;
            imConnection.submit(modifyPasswordTask);
            ret.setListener(listener[0]);
        }
        return ret;
    }

    /**
     * Asynchronously retrieves the list of all registered IM users. Returns a
     * cached result if {@code isUsersStale()} is {@code false}.
     *
     * @param callback result callback invoked with the user list
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask getUserList(final ResultCallback<List<UserInfo>> callback) {
        RequestTask ret = null;
        if (!ensureLoggedIn(callback)) {
            if (imSession.isUsersStale()) {
                MessageListener[] listener = new MessageListener[1];
                listener[0] = new MessageListener() {
                    @Override
                    public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                        removeListener(8, listener[0]);
                        if (success) {
                            UserInfo[] info = imConnection.getAllRegisterUsers(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType());
                            imConnection.unlock();
                            if (info != null) {
                                imSession.setUsers(info);
                                imSession.setUsersStale(false);
                                callback.deliver(true, 0, imSession.getUsers());
                            } else {
                                callback.deliver(false, 163846, null);
                            }
                        }
                    }
                };
                addListener(8, listener[0]);
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        if (!success) {
                            removeListener(8, listener[0]);
                            imConnection.unlock();
                            callback.deliver(success, errorCode, null);
                        }
                    }
                };
                ImRequestManager.GetAllRegisteredUsersTask getAllRegisteredUsersTask = new ImRequestManager.GetAllRegisteredUsersTask(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType(), resultCallback);
                ret = getAllRegisteredUsersTask;
                imConnection.submit(getAllRegisteredUsersTask);
                ret.setListener(listener[0]);
            } else {
                callback.deliver(true, 0, imSession.getUsers());
            }
        }
        return ret;
    }

    /**
     * Asynchronously retrieves the organizational department structure from the
     * IM server. Returns a cached result if {@code isDepartmentsStale()}
     * is {@code false}.
     *
     * @param callback result callback invoked with the department list
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask getDepartmentList(final ResultCallback<List<DepartmentInfo>> callback) {
        RequestTask ret = null;
        if (!ensureLoggedIn(callback)) {
            if (imSession.isDepartmentsStale()) {
                MessageListener[] listener = new MessageListener[1];
                listener[0] = new MessageListener() {
                    @Override
                    public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                        removeListener(7, listener[0]);
                        if (success) {
                            DepartmentInfo[] info = imConnection.getAllDepInfo();
                            imConnection.unlock();
                            if (info != null) {
                                imSession.setDepartments(info);
                                imSession.setDepartmentsStale(false);
                                callback.deliver(true, 0, imSession.getDepartments());
                            } else {
                                callback.deliver(false, 163846, null);
                            }
                        }
                    }
                };
                addListener(7, listener[0]);
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        if (!success) {
                            removeListener(7, listener[0]);
                            imConnection.unlock();
                            callback.deliver(success, errorCode, null);
                        }
                    }
                };
                ImRequestManager.GetOrgStructureTask getOrgStructureTask = new ImRequestManager.GetOrgStructureTask(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(), (byte) PrefsStore.getInstance().getPushType(), resultCallback);
                ret = getOrgStructureTask;
                imConnection.submit(getOrgStructureTask);
                ret.setListener(listener[0]);
            } else {
                callback.deliver(true, 0, imSession.getDepartments());
            }
        }
        return ret;
    }

    /**
     * Asynchronously queries IM user information. The listener/callback is invoked
     * when results are available.
     *
     * @param value    passed to the request as a short
     * @param callback result callback invoked with the user list
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask queryUserInfo(long value, final ResultCallback<List<UserInfo>> callback) {
        RequestTask ret;
        if (ensureLoggedIn(callback)){
            ret = null;
        } else {
            MessageListener[] listener = new MessageListener[1];
            listener[0] = new MessageListener() {
                @Override
                public void onMessage(boolean success, Message message, int msgValue, int param1, int param2, int param3, int param4) {
                    removeListener(3, listener[0]);
                    if (success) {
                        UserInfo[] info = imConnection.getUserList();
                        imConnection.unlock();
                        if (info != null) {
                            imSession.setSelectedUsers(info);
                            callback.deliver(true, 0, imSession.getSelectedUsers());
                        } else {
                            callback.deliver(false, 163846, null);
                        }
                    }
                }
            };
            addListener(3, listener[0]);
            short sequenceNum = (short) (int) value;
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (!success) {
                        removeListener(3, listener[0]);
                        imConnection.unlock();
                        callback.deliver(success, errorCode, null);
                    }
                }
            };
            ImRequestManager.GetInvitableUsersTask getInvitableUsersTask = new ImRequestManager.GetInvitableUsersTask(sequenceNum, resultCallback);
            ret = getInvitableUsersTask;
            imConnection.submit(getInvitableUsersTask);
            ret.setListener(listener[0]);
        }
        return ret;
    }

    /**
     * Asynchronously sends a user list to the IM server with a flag of 0.
     *
     * @param value    the conference ID for the user list
     * @param userList the array of users to include
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask sendUserList(int value, IMUserList[] userList, ResultCallback callback) {
        return sendUserListWithFlag(value, userList, 0, callback);
    }

    /**
     * Asynchronously sends a user list with an additional flag to the IM server.
     *
     * @param value    the conference ID for the user list
     * @param userList the array of users to include
     * @param sendFlag additional flag controlling the send behavior
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask sendUserListWithFlag(int value, IMUserList[] userList, int sendFlag, ResultCallback callback) {
        ImRequestManager.InviteUsersJoinTask result;
        if (ensureLoggedIn(callback)){
            result = null;
        } else {
            ImRequestManager.InviteUsersJoinTask task = new ImRequestManager.InviteUsersJoinTask(value, userList, sendFlag, callback);
            imConnection.submit(task);
            result = task;
        }
        return result;
    }

    /**
     * Asynchronously joins a conference through the IM layer.
     *
     * @param value       the conference ID to join
     * @param linkIP      the link/proxy IP address
     * @param linkPort    the link/proxy port
     * @param devCapacity the device capacity identifier
     * @param callID      the call ID
     * @param userRole    the user role flag
     * @param timeout     the timeout value
     * @param resultCallback result callback invoked with success/failure and error code
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask startConf(int value, short linkIP, int linkPort, short devCapacity, String callID, boolean userRole, int timeout, ResultCallback resultCallback) {
        ImRequestManager.JoinConfTask result;
        if (ensureLoggedIn(resultCallback)){
            result = null;
        } else {
            ImRequestManager.JoinConfTask task = new ImRequestManager.JoinConfTask(value, linkIP, linkPort, devCapacity, callID, userRole, timeout, resultCallback);
            imConnection.submit(task);
            result = task;
        }
        return result;
    }

    /**
     * Invites a single user to a conference by parsing the user ID
     * and delegating to {@link #inviteUsers}.
     *
     * @param value    the conference ID
     * @param targetIP the target IP address
     * @param type     the user type
     * @param callName the caller display name
     * @param userId   the target user's ID as a string
     * @param resultCallback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation, or {@code null} if the ID is not a number
     */
    public RequestTask inviteUser(int value, int targetIP, String type, String callName, String userId, ResultCallback resultCallback) {
        RequestTask ret = null;
        final IMUserList data[] = {new IMUserList()};
        try {
            data[0].dwDstUserID = Integer.parseInt(userId);
        } catch (Exception e) {
            return ret;
        }
        ret = inviteUsers(value, targetIP, type, callName, data, resultCallback);
        return ret;
    }

    /**
     * Invites multiple users to a conference through the IM messaging layer.
     *
     * @param value    the conference ID
     * @param targetIP the target server IP
     * @param type     the user type
     * @param callName the caller's display name
     * @param userList the array of users to invite
     * @param callback result callback invoked with success/failure
     * @return the {@link RequestTask} for this operation
     */
    public RequestTask inviteUsers(int value, int targetIP, String type, String callName, IMUserList[] userList, ResultCallback callback) {
        ImRequestManager.PushMessageTask task;
        if (ensureLoggedIn(callback)){
            task = null;
        } else {
            task = new ImRequestManager.PushMessageTask(value, targetIP, type, callName, userList, callback);
            imConnection.submit(task);
        }
        return task;
    }


    // ==================== Connection Management ====================

    /**
     * Schedules a reconnection attempt after the specified delay. Only schedules if
     * not already connecting, not currently logged in, and the IM server IP is configured.
     * On failure with error 4102, shows its message and navigates to login;
     * other failures schedule another attempt.
     *
     * @param delayMillis the delay in milliseconds before the reconnection attempt
     */
    private void scheduleReconnect(int delayMillis) {
        if (!connecting && !imSession.getLoggedIn() && !TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
            connecting = true;
            HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    if (imSession.getLoggedIn()) {
                        return;
                    } else {
                        List<Activity> list = AppManager.getInstance().getAllActivities();
                        if (list.size() != 0) {
                            if (SessionManager.getInstance().isLoggedIn()) {
                                final PrefsStore storage = PrefsStore.getInstance();
                                if (TextUtils.isEmpty(storage.getImServerIp())) {

                                } else if (imSession.getImLinkNeeded()) {
                                    if (SystemUtils.isAppInBackground(getContext())) {
                                        scheduleReconnect(6000);
                                    } else {
                                        connecting = true;
                                        login(storage.getUserName(), storage.getUserPwd(), storage.getImServerIp(), storage.getImPort(), new ResultCallback() {

                                            @Override
                                            public void onResult(boolean resultOk, int value, Object data) {
                                                connecting = false;
                                                boolean inApp = !SystemUtils.isAppInBackground(getContext());
                                                if (resultOk) {
                                                    LogUtils.logPrefixIm("");
                                                } else {
                                                    LogUtils.logPrefixIm("" + value);
                                                    if (value == 4102) {
                                                        showMessage(ErrorMessages.getErrorMessage(getContext(), value));
                                                        navigateToLogin();
                                                    } else {
                                                        int delay = 3000;
                                                        if (!inApp){
                                                            delay = 6000;
                                                        }
                                                        scheduleReconnect(delay);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Navigates the user back to the login screen after a fatal error.
     * Waits for all active activities to complete, then logs out, resets all state,
     * and starts the login activity.
     */
    private void navigateToLogin() {
        runAfterCallbacks(new CallbackHolder.Callback() {
            @Override
            public void onResult() {
                PrefsStore.getInstance().setAutoLogin(false);
                logout();
                MeetingState.getInstance().reset();
                SessionManager.getInstance().reset(true);
                Activity topActivity = AppManager.getInstance().getTopActivity();
                Class loginClass;
                if (TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
                    loginClass = LoginActivity.class;
                } else {
                    loginClass = LoginWebActivity.class;
                }
                if (topActivity != null) {
                    if (topActivity instanceof ActivityNavigator) {
                        ActivityNavigator activityNavigator = (ActivityNavigator) topActivity;
                        activityNavigator.startActivity(loginClass);
                    }
                }
                //  启动activity后，关闭其他activity
                AppManager.getInstance().finishAllExcept(loginClass);
            }
        });
    }

    /**
     * Waits for all {@link CallbackHolder} activities to finish their pending callbacks
     * before executing the given callback.
     *
     * @param callback the callback to execute after all activity callbacks complete
     */
    private void runAfterCallbacks(final CallbackHolder.Callback callback) {
        List<Activity> list = AppManager.getInstance().getAllActivities();
        List<CallbackHolder> activities = new ArrayList<>();
        activeActivities.clear();
        for (Activity activity : list) {
            if (activity instanceof CallbackHolder) {
                activities.add((CallbackHolder) activity);
                activeActivities.add((CallbackHolder) activity);
            }
        }
        if (activeActivities.size() == 0) {
            callback.onResult();
        } else {
            for (final CallbackHolder holder : activities) {
                holder.setCallback(new CallbackHolder.Callback() {

                    @Override
                    public void onResult() {
                        activeActivities.remove(holder);
                        if (activeActivities.size() == 0) {
                            callback.onResult();
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers the device for offline push notifications if the feature is enabled,
     * IM is logged in and the session type flag is not set.
     * Opens the push channel for the configured login type and creates a notification
     * channel for messages.
     */
    public void openOfflinePush() {
        if (getContext().getResources().getBoolean(R.bool.have_offline_im)) {
            if (!checkLoggedIn(null, false)) {
                if (!imSession.hasAccount()) {
                    LogUtils.logPrefixIm("openPush");
                    short type = imSession.getLoginType();
                    if (type == 0) {
                        MiPushChannel.getInstance().openPush();
                    } else if (type == 1) {
                        HuaweiPushChannel.getInstance().openPush();
                    }
                    NotificationHelper.getInstance(getContext()).createChannel(getContext().getPackageName(),
                            getString(R.string.message_notice), 0);
                }
            }
        }
    }

    /**
     * Unregisters the device from offline push notifications by closing the push
     * channel for the configured login type. Called during logout.
     */
    public void closeOfflinePush() {
        if (getContext().getResources().getBoolean(R.bool.have_offline_im)) {
            LogUtils.logPrefixIm("closePush");
            short type = imSession.getLoginType();
            if (type == 0) {
                MiPushChannel.getInstance().closePush();
            } else if (type == 1) {
                HuaweiPushChannel.getInstance().closePush();
            }
        }
    }
}
