/*
 * Keeps one process-wide conference controller that turns server events into shared meeting state
 * and turns user actions into server requests. Events arrive on messageHandler as an int "event"
 * code plus four int parameters in the message Bundle; the switch updates MeetingState, the media,
 * share and participant managers and the chat list, and then passes the message on to dispatch.
 * Outgoing actions build a ConferenceRequester request and submit it; most first pass
 * rejectIfNotLoggedIn, and a few also pass rejectIfDuplicate. A successful login fills the state
 * through applyLoginInfo, and logout clears it and drops the singleton, so the next getInstance
 * call builds a fresh controller.
 */
package com.welrobex.meeting.api;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.control.conferenceMng.IMServerInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error.ConferenceRequester;
import com.welrobex.meeting.connect.error.ConferenceRequester.AbandonChairRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.AbandonLeadingRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.AwardLeadingRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.AwardSpeakRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.BitRateRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.BroadcastVideoRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ClappingRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ConfActiveRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ConfListRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.DismissConfRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.EpisodeRightRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.FreeModeRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.IMServerInfoRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.InterposeRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.KickUserRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.LayoutRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.LockRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.LoginConfRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.LogoutRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.MediaShareRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ObtainChairRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ObtainLeadingRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.P2PModeRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.PrivateChatRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.PublicChatRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.PushMsgRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.RecordRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.RecordRightRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.SameServerRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ScreenIFrameRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.ScreenShareRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.SendChatRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.SignedNoticeRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.SpeakRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.UpdateDeviceRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.UseTcpRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.WebUrlRequest;
import com.welrobex.meeting.connect.error.ConferenceRequester.WoSocketTestRequest;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.common.dialog.CountDownDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.util.DebugLog;
import com.welrobex.meeting.util.TextUtil;
import com.welrobex.meeting.util.UiUtils;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.crypto.KeyEncoder;
import com.jalvavik.display.LogUtils;
import com.rensabex.ConfManager;
import com.rensabex.ConferenceInfo;
import com.rensabex.ConferenceLicense;
import com.rensabex.InvUserItem;
import com.rensabex.UserInfo;
import com.rensabex.WebUrlInfo;
import com.rensabex.WinLayoutData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Relies on BaseController for dispatch, dispatchCallback, showMessage, showMessageRes, getString
 * and getContext. Numeric dispatchCallback codes such as 1009 (chat changed) and 28 (layout
 * changed) are how screens learn that state in MeetingState has moved.
 */
public class ConferenceController extends BaseController {

    /**
     * Read without a lock in getInstance and written under the class lock in createInstance.
     * releaseConnection sets it back to null after logout, so the next getInstance call builds a
     * new controller.
     */
    private static volatile ConferenceController instance;
    /**
     * The shared MeetingState singleton, taken once in the constructor. Every handler and request
     * method reads or writes the meeting through it.
     */
    private MeetingState confData;

    /**
     * Limits resubmissions after the first attempt. With the counter starting at 0, a request that
     * keeps failing is sent 4 times in total: after failures at counts 0, 1 and 2 it is
     * resubmitted, and at count 3 the failure goes to the caller.
     */
    private static final int MAX_RETRY_COUNT = 3;

    //-------------------------------网络请求---------------------------------------------------------
    private ConferenceRequester connectManager;
    /**
     * Retry count and request for requestConfList. The done callback reads these fields, not
     * copies, so a newer call to requestConfList replaces what an older callback would resubmit.
     */
    private int retryCount = 0;
    private RequestTask connectRequest = null;//会议列表网络请求

    /**
     * The same retry pair for requestWebUrl, reset on each call to it and read by its done
     * callback.
     */
    private int retryCount2 = 0;
    private RequestTask connectRequest2 = null;//服务器地址网络请求

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that first builds
     * the controller. The requester is handed this handler in the constructor and posts every
     * server event to it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            int value, param1, param2, param3, param4;

            // Bundle.getInt returns 0 for a missing key, so a message without "event" is handled
            // as event 0 (disconnect) and missing parameters read as 0.
            Bundle dataBundle = msg.getData();
            value = dataBundle.getInt("event");
            param1 = dataBundle.getInt("param1");
            param2 = dataBundle.getInt("param2");
            param3 = dataBundle.getInt("param3");
            param4 = dataBundle.getInt("param4");

            LogUtils.logPrefixC(String.format("收到服务器回调：value:%d, param1:%d, param2:%d, param3:%d, param4:%d", value, param1, param2, param3, param4));

            switch (value) {
                // Any event 0 marks the session as disconnected, whatever its parameters. From
                // then on rejectIfNotLoggedIn refuses new requests until the next successful
                // login.
                case 0://连接成功/失败
                    confData.setConnected(false);
                    break;
                // Both event codes show the localized text that ErrorMessages gives for the code
                // in param1.
                case 1://会议室错误
                case 0x0020://错误码提示
                    handleSessionError(param1);
                    break;
                case 3://VideoBroadcast状态收看、停止视频广播
                    updateVideoBroadcast(param1, param2, param3, param4);
                    break;
                // The value is inverted: param1 of 0 turns free mode on, and any other value turns
                // it off.
                case 4:// 通告自由模式状态
                    confData.setFreeMode(param1 == 0);
                    break;
                case 5:
                    updateLockStatus(param1);
                    break;
                case 8://UserSpeck发言状态
                    updateUserSpeak(param1, param2, param3, param4);
                    break;
                case 9://会议本地权限
                    updateConfRights(param1);
                    break;
                case 10://分组聊天 更新分组用户UserID和GroupID
                    updatePrivateChatGroup(param1, param2, param3, param4);
                    break;
                case 13://用户离开
                    handleUserLeft(param1);
                    break;
                case 14://更新一个新用户或者没有关注过的用户信息.
                    // Event 14 needs the native manager to fetch the full record for user param1.
                    // When there is no requester or no manager the method returns early, so
                    // listeners are not told about the event.
                    if (connectManager != null) {
                        ConfManager mgr = connectManager.getConfManager();
                        if (mgr != null) {
                            UserInfo userInfo = mgr.GetOneUser(param1);
                            LogUtils.logPrefixC("ManagerState.STATE_USER_UPDATE:" + userInfo);
                            confData.updateUser(userInfo);
                            MediaManager2.getInstance().requestUserStream(userInfo);
                            // The break sits inside the nested checks, so only the path that
                            // stored the user reaches dispatch.
                            break;
                        }
                    }
                    //没有会议管理对象时不再分发
                    return;
                case 15://请求演讲者 更新用户主持发言状态以及发言状态
                    updateLeadingStatus(param1, param2, param3);
                    break;
                case 16://更新用户类型，主持人状态
                    updateUserType(param1, param2);
                    break;
                case 19:
                    handleChatMessage(msg);
                    break;
                case 20:
                    // Event 20 hands user, state and password directly to the screen-share
                    // manager, with no change to MeetingState.
                    ScreenShareManager.getInstance().setSharing(param1, param2, param3);
                    break;
                case 24:
                    // The effect id comes in param3 and the action in param4. Action 0 stops the
                    // sound and any other action plays the clip.
                    playSound(param3, param4);
                    break;
                case 25://插话状态
                    updateInsertIm(param3, param4);
                    break;
                case 27://发言Channel状态通知
                    handleSpeakerChange(param1, param2, param3, param4);
                    break;
                case 28://同步窗口
                    syncWindowLayout(param1, param2, param3, param4);
                    break;
                case 35://录播错误提示
                    showRecordTips(param1);
                    break;
                case 36:
                    refreshInvUsers();
                    break;
                case 37:
                    showConfLogDialog(param1, param2, param3);
                    break;
                case 38:
                    showKickDialog(param1);
                    break;
                case 39:
                    updateSignByGroup(param1, param2);
                    break;
            }

            // Runs after the local handling, so listeners read state that has already been
            // updated. Events without a case here are still passed on unchanged.
            dispatch(msg, value, param1, param2, param3, param4);
        }
    };

    /**
     * Synchronized second check, so threads that raced past the unlocked check in getInstance
     * still create only one controller.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ConferenceController();
        }
    }

    public static ConferenceController getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Registers messageHandler with the requester, so all server events for this controller reach
     * the switch above.
     */
    private ConferenceController() {
        connectManager = ConferenceRequester.getInstance(messageHandler);
        confData = MeetingState.getInstance();
        String dwSzVer = SessionManager.getInstance().getDsSzVer();
        // confData must be assigned before this call, because setUseUtf8 compares against
        // confData.getCharset(). The charset is chosen from the stored server version string.
        setUseUtf8(SessionManager.isLanAddress(dwSzVer));
        // The native manager's logging flag is 1 while DebugLog is enabled and 0 otherwise.
        ConfManager.setOpenLog(DebugLog.isEnabled() ? (byte) 0x01 : (byte) 0x00);
    }

    /**
     * Changes the native charset only when it differs from the stored one. For example, with
     * "gb2312" stored, setUseUtf8(true) stores "utf-8" and calls ConfManager.SetUseUtf8(true); a
     * second call with true does nothing.
     */
    public void setUseUtf8(boolean use) {
        String charset = (use ? "utf-8" : "gb2312");
        if (!TextUtils.equals(charset, confData.getCharset())) {
            LogUtils.logPrefixC("设置编码:" + charset);
            confData.setCharset(charset);
            ConfManager.SetUseUtf8(use);
        }
    }

    /**
     * 发起网络请求前检测是否已登录，未登录则回调请求错误
     */
    private boolean rejectIfNotLoggedIn(ResultCallback callback) {
        if (!confData.isConnected()) {
            LogUtils.logPrefixC("未登录会议室，无法执行请求");
            // The callback may be null for requests that report nothing back, so it gets error
            // 163845 only when one is given. A true return means the caller must stop and send
            // nothing.
            if (callback != null) callback.deliver(false, 163845, null);
            return true;
        }
        return false;
    }

    /**
     * 检测是否有未完成的匹配请求
     */
    private boolean rejectIfDuplicate(RequestTask task, ResultCallback callback) {
        // The callback is used without a null check here, so every caller passes a non-null one.
        // Error 163843 is reported when a matching request is still pending, and the new request
        // is not submitted.
        if (connectManager.hasMatching(task)) {
            callback.deliver(false, 163843, null);
            return true;
        }
        return false;
    }


    private void handleSessionError(int param1) {
        String msg = ErrorMessages.getErrorMessage(AppManager.getInstance().getAppContext(), param1);
        showMessage(msg);
    }

    /**
     * Stores the new user type. For the local user, types 0 and 5 grant leader rights and any
     * other type removes them; for example, type 5 sets the grant to true and type 3 sets it to
     * false.
     */
    private void updateUserType(int paramI, int paramII) {
        UserInfo user = confData.getUserById(paramI);
        if (user != null) {
            user.UserType = (short) paramII;
            if (user.UserID == confData.getSelfUserId()) {
                boolean owner = (paramII == 0 || paramII == 5);
                confData.setLeaderGranted(owner);
            }
        }
    }

    /**
     * Acts only when the leading status really changes. For the local user, status 2 means leading
     * was granted, and leaving status 2 means it was withdrawn. For others, a change to status 1
     * is a request, which is shown as a system message only when the local user leads or holds
     * leader rights.
     */
    private void updateLeadingStatus(int paramI, int paramII, int paramIII) {
        UserInfo user = confData.getUserById(paramI);
        if (user != null && user.LeadingStatus != paramII) {
            // The old status is kept so that a move away from status 2 can be told apart from an
            // ordinary change.
            short oldLeadingStatus = user.LeadingStatus;
            user.LeadingStatus = (short) paramII;

            if (paramI == confData.getSelfUserId()) {//自己属于请求演讲者&拒绝演讲者状态
                if (paramII == 2) {
                    if (confData.getMeetingMode() == 8) {
                        // Meeting mode 8 is switched into call mode before the video is arranged
                        // for the new leader.
                        confData.enterCallMode();
                    }
                    // A user with a camera who is not yet broadcasting asks the server to
                    // broadcast. Otherwise the local video order is changed and the layout is
                    // resent at once.
                    if (user.VideoBroadcast == 0 && user.HasVideo > 0) {
                        setVideoBroadcast(paramI, 1);
                    } else {
                        confData.moveVideoUserToFront(paramI);
                        refreshLayoutAndNotify();
                    }

                    // The grant tip is delayed by 500 ms on the event handler, so it is shown
                    // after the layout work above.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessageRes(R.string.host_yes);
                        }
                    }, 500);

                } else if (oldLeadingStatus == 2) {
                    showMessageRes(R.string.host_no);//拒绝
                    //关闭指示笔
                    DocumentState.getInstance().setPenMode(false);
                }
            } else {
                if (paramII == 1 && (confData.isSelfLeading() || confData.isLeaderGranted())) {
                    addSystemMessage(paramI, getString(R.string.request_host));
                }
            }
        }
    }

    /**
     * Same pattern as updateLeadingStatus, for speaking status: status 2 is granted and status 1
     * is a request. Every real change asks the media manager to re-evaluate that user's stream.
     */
    private void updateUserSpeak(int paramI, int paramII, int paramIII, int paramIV) {
        UserInfo user = confData.getUserById(paramI);
        if (user != null && user.UserSpeek != paramII) {
            short oldUserSpeek = user.UserSpeek;
            user.UserSpeek = (short) paramII;
            MediaManager2.getInstance().requestUserStream(user);
            //自己属于发言请求&发言拒绝权限
            if (paramI == confData.getSelfUserId()) {
                // Speak tips appear only outside meeting control and with audio mode 0.
                if (!confData.isInMeetControl() && confData.getAudioMode() == 0) {
                    if (paramII == 2) {
                        showMessageRes(R.string.speak_yes);
                    } else if (oldUserSpeek == 2) {
                        showMessageRes(R.string.speak_no);
                    }
                }
            } else {
                if (paramII == 1 && (confData.isSelfLeading() || confData.isLeaderGranted())) {
                    addSystemMessage(paramI, getString(R.string.request_speak));
                }
            }
        }
    }

    /**
     * param1 names which conference right changed, and the current value is read back from the
     * native manager. Codes without a case, or a missing manager, leave the state unchanged.
     */
    private void updateConfRights(int param1) {
        ConfManager mgr = connectManager.getConfManager();
        if (mgr == null) return;
        boolean enabled;

        switch (param1) {
            // Code 272 refreshes the episode right, code 13 refreshes the title, and code 275
            // refreshes the P2P video mode.
            case 272:
                int episodeRight = mgr.GetEpisodeRight();
                confData.setEpisodeRight(episodeRight);
                break;
            case 13:
                String title = mgr.GetLampData();
                confData.setCurrentTitle(title);
                break;
            case 270://是否录播
                enabled = mgr.isRecordConfRight();
                confData.setRecordAllowed(enabled);
                break;
            // One event updates both the public and the private chat permissions, which
            // sendChatMessage checks before sending.
            case 271://私聊关闭打开
                boolean allowPublicChat = mgr.isPublicChat();
                confData.setPublicChatAllowed(allowPublicChat);
                boolean allowPrivateChat = mgr.isPrivateChat();
                confData.setPrivateChatAllowed(allowPrivateChat);
                break;
            case 275://P2PMode
                byte mode = mgr.GetP2PMode();
                confData.setVideoMode(mode);
                break;
            case 274://会议录播状态
                enabled = mgr.GetConfOnlineRecordStatus();
                confData.setOnlineRecording(enabled);
                byte right = mgr.GetConfOnlineRecordRight();

                LogUtils.logPrefixC("ManagerState.CONF_PRIVATEDATA_RECORD_STATUS, isConfOnlineRecordStatus:" + enabled + ", GetConfOnlineRecordRight:" + right);

                // The start or stop tip appears only when the local user holds leader rights, the
                // stored mode is 0 and the online-record right is 0.
                if (confData.isLeaderGranted()) {
                    if (PrefsStore.getInstance().getMode() == 0 && right == 0) {
                        if (enabled) {
                            showMessageRes(R.string.record_start);
                        } else {
                            showMessageRes(R.string.record_stop);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Acts only when the group really changes. When the local user changes group, the stream of
     * every other user is re-evaluated; when another user changes group, only that user's stream
     * is.
     */
    private void updatePrivateChatGroup(int userID, int dwPrivateChatGroupID, int dwOldPrivateChatGroupID, int param4) {
        UserInfo user = confData.getUserById(userID);
        if (user != null && user.dwPrivateChatGroupID != dwPrivateChatGroupID) {
            user.dwPrivateChatGroupID = dwPrivateChatGroupID;
            user.dwOldPrivateChatGroupID = dwOldPrivateChatGroupID;
            if (confData.getSelfUserId() == userID) {
                List<UserInfo> users = confData.getUsers();
                for (UserInfo userInfo : users) {
                    if (userInfo.UserID != userID) {
                        MediaManager2.getInstance().requestUserStream(userInfo);
                    }
                }
            } else {
                MediaManager2.getInstance().requestUserStream(user);
            }
        }
    }

    /**
     * Sign flags are set for a whole block of eight IDs. The block base is UserID rounded down to
     * a multiple of 8: for UserID 19 the base is 19 - 3 = 16, so paramI 16 sets bSign on users 16
     * to 23.
     */
    private void updateSignByGroup(int paramI, int paramII) {
        //bSignByGroup
        List<UserInfo> users = confData.getUsers();
        for (UserInfo userInfo : users) {
            int base = userInfo.UserID - userInfo.UserID % 8;
            if (base == paramI) {
                userInfo.bSign = (byte) paramII;
            }
        }
    }

    /**
     * paramI is handled as a block base: users and video users of that block are removed, along
     * with their audio and participant entries. The block's share slot is base + 7; for example,
     * base 16 gives 23, which matches the param1 % 8 == 7 test in updateVideoBroadcast.
     */
    private void handleUserLeft(int paramI) {
        confData.removeUsersByGroup(paramI);
        confData.removeVideoUsersByGroup(paramI);

        MediaManager2.getInstance().stopRecvAudio(paramI);
        ParticipantManager.getInstance().removeUser(paramI);
        int key = paramI + 7;
        TextureState textureState = TextureState.getInstance();
        if (textureState.getShareUserId() == key) {
            MediaManager2.getInstance().handleSharing(key, 0, 0);
        }
        RenderState renderState = RenderState.getInstance();
        if (renderState.getShareUserId() == paramI) {
            ScreenShareManager.getInstance().setSharing(paramI, 0, 0);
            // Listeners get event 20, the same code the server uses for screen-share changes, so
            // screens react as if sharing had stopped.
            dispatchCallback(20);
        }

        // The layout is sent again when this user leads, or in meeting control with nobody leading.
        if (confData.isSelfLeading()) {
            sendLayoutRequest();
        } else if (confData.isInMeetControl() && confData.getLeadingUserId() == 0) {
            sendLayoutRequest();
        }
    }

    /**
     * IDs whose remainder mod 8 is 7 are share slots, not people; for example, 23 is passed to
     * handleSharing with param3 and param4. For a known user, a positive param4 adds them to the
     * video list and zero or a negative value removes them. Unknown users are ignored.
     */
    public void updateVideoBroadcast(int param1, int param2, int param3, int param4) {
        if (param1 % 8 == 7) {//为共享
            MediaManager2.getInstance().handleSharing(param1, param3, param4);
        } else {
            UserInfo user = confData.getUserById(param1);
            if (user != null) {
                user.VideoBroadcast = (short) param4;
                if (param4 > 0) {
                    if (confData.getVideoUserById(param1) == null) {
                        confData.addVideoUser(user);
                    }
                    // The local leader's own video is moved to the front once it is broadcasting.
                    if (confData.isSelfLeading() && (param1 == confData.getSelfUserId())) {
                        confData.moveVideoUserToFront(param1);
                    }
                } else {
                    confData.removeVideoUser(user.UserID);
                }

                // Uses the same resend rule as handleUserLeft: when the local user leads, or in
                // meeting control while nobody leads.
                if (confData.isSelfLeading()) {
                    sendLayoutRequest();
                } else if (confData.isInMeetControl() && confData.getLeadingUserId() == 0) {
                    sendLayoutRequest();
                }

            }
        }
    }

    private void updateLockStatus(int param1) {
        confData.setRoomLocked(param1 == 1);
    }

    /**
     * The sender, the recipient code and the text come from extra Bundle keys that the requester
     * fills for event 19. Messages from unknown senders are dropped.
     */
    private void handleChatMessage(android.os.Message msg) {
        int from = msg.getData().getInt("from");
        int to = msg.getData().getInt("to");
        String text = msg.getData().getString("message");

        UserInfo fromUser = confData.getUserById(from);
        if (fromUser == null) return;

        String fromNickname = TextUtil.abbreviate(fromUser.getName());
        String toNickname = null;

        LogUtils.logPrefixC("handleChatMsg:to:" + to + ", confData.isLeading():" + confData.isSelfLeading() + ", confData.isChair():" + confData.isLeaderGranted());

        // Messages with recipient code 1 are dropped when the local user leads without holding
        // leader rights.
        if (to == 1 && confData.isSelfLeading() && !confData.isLeaderGranted()) {
            return;
        }

        // Recipient 0 is public and has no recipient label, 1 and 2 show the chairman label, 3
        // shows the speaker label, and any other value is treated as addressed to the local user.
        switch (to) {
            case 0:
                break;
            case 1:
            case 2:
                toNickname = getString(R.string.chairman_person);
                break;
            case 3:
                toNickname = getString(R.string.speaker_person);
                break;
            default:
                toNickname = getString(R.string.chat_dialog_me);
                break;
        }

        ChatMsgItem chatMsgItem = new ChatMsgItem();
        // Item type 1 marks incoming chat. sendChatMessage uses 0 for outgoing chat,
        // addSystemMessage uses 2 and showChairmanAction uses 3.
        chatMsgItem.setItemType(1);
        chatMsgItem.setFrom(from);
        chatMsgItem.setFromStr(fromNickname);
        chatMsgItem.setFromUser(fromUser);
        chatMsgItem.setTo(to);
        chatMsgItem.setToStr(toNickname);
        chatMsgItem.setText(text);
        chatMsgItem.setDate(formatChatTime());
        confData.addChatMessage(chatMsgItem);

        // Each incoming message that reaches this point raises the unread count by one;
        // clearChatCount sets it back to zero.
        int unreadChatCount = confData.getUnreadChatCount();
        confData.setUnreadChatCount(++unreadChatCount);
    }

    /**
     * Time of the last chat item that got a timestamp, with 0 meaning none yet. It is shared by
     * incoming, outgoing and system messages.
     */
    private long lastChatTimeMillis = 0;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Gives the "HH:mm" time only to the first message and to messages at least five minutes after
     * the last stamped one; all others get an empty string. With integer division, a gap of 299999
     * ms gives 299 s and no stamp, while 300000 ms stamps and restarts the interval. Math.abs also
     * lets a clock moved backwards by five minutes produce a stamp.
     */
    private String formatChatTime() {
        String time = "";
        Date now = new Date();
        long nowTime = now.getTime();
        if (lastChatTimeMillis == 0 || (Math.abs(nowTime - lastChatTimeMillis) / 1000 >= 5 * 60)) {
            lastChatTimeMillis = nowTime;
            time = timeFormat.format(now);
        }
        return time;
    }

    /**
     * The one clip player; at most one clip plays, because playSound first releases the previous
     * one.
     */
    private MediaPlayer player = null;

    /**
     * Called for server event 24 and from the clapping callback once the server accepts. The sound
     * effect stored in confData is what clapping compares against to decide whether to stop or
     * start.
     */
    public void playSound(int effectId, int action) {
        stopSound();
        // Action 0 only clears the sound effect and plays nothing.
        if (action == 0) {
            confData.setSoundEffect(-1);
        } else {
            confData.setSoundEffect(effectId);

            int resourceId = 0;
            // Only ids 0 to 3 map to a clip. Any other id returns after the effect has been set,
            // with no player and no chat notice.
            switch (effectId) {
                case 0x0000:
                    resourceId = R.raw.startconf;
                    break;
                case 0x0001:
                    resourceId = R.raw.musicmid;
                    break;
                case 0x0002:
                    resourceId = R.raw.clapping;
                    break;
                case 0x0003:
                    resourceId = R.raw.cheers;
                    break;
                default:
                    return;
            }

            // The clip is created from a raw resource with the controller's context and played
            // once, without looping.
            player = MediaPlayer.create(getContext(), resourceId);
            player.setLooping(false);
            player.start();

            // Volume is applied right after start, following the speaker flag.
            updateSoundVolume();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // 需要播放的声音播放完毕后，系统会自动调用这个方法
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released, the effect is cleared, and listeners
                    // get event 24.
                    player.release();
                    player = null;
                    confData.setSoundEffect(-1);
                    dispatchCallback(24);
                }
            });

            // Adds a chairman-action chat item for the same effect id, so a played clip also shows
            // in the chat list.
            showChairmanAction(effectId);
        }
    }

    /**
     * Does nothing when no clip is loaded. It stops and releases a playing clip, both before a new
     * one starts and on logout.
     */
    private void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Volume is full with the speaker flag on and zero with it off. It can be called again after
     * the flag changes to update a clip that is playing.
     */
    public void updateSoundVolume() {
        if (player != null) {
            boolean speakerEnabled = StateFlags.getInstance().isSpeakerEnabled();
            float volume = (speakerEnabled ? 1.0f : 0.0f);
            player.setVolume(volume, volume);
        }
    }

    /**
     * Stores the user's interpose state only when it changes, and then re-evaluates that user's
     * stream.
     */
    private void updateInsertIm(int paramI, int paramII) {
        UserInfo user = confData.getUserById(paramI);
        if (user != null && user.bInsertIm != paramII) {
            //是否允许插话
            user.bInsertIm = (short) paramII;
            MediaManager2.getInstance().requestUserStream(user);
        }
    }

    private void handleSpeakerChange(int paramI, int paramII, int paramIII, int paramIV) {
        // The channel level is capped at 6; for example, 9 becomes 6. Only the local user's level
        // is sent on as its own bit rate, which setBitRate sends only while connected.
        if (paramII > 6) paramII = 6;
        if (paramI == confData.getSelfUserId()) {
            setBitRate(paramII);
        }

        TextureState texState = TextureState.getInstance();
        boolean udpEnabled = texState.getUdpEnabled();
        boolean udpWanted = (paramIV == 0);
        // The UDP setting is changed only when the texture UDP flag differs from udpWanted
        // (paramIV == 0). The data channel is updated only while the camera is capturing.
        if (udpEnabled != udpWanted) {
            // The media manager's UDP setting always follows; the data channel follows only while
            // the camera is capturing.
            MediaManager2.getInstance().setUdpDisabled(paramIV != 0);

            CameraState cameraState = CameraState.getInstance();
            if (cameraState.getCapturing()) {
                DataChannelManager.getInstance().setUdpDisabled(paramIV != 0);
            }
        }
    }

    /**
     * The layout is read from the native manager with GetWinLayout, not from the event parameters.
     * A missing layout, or one whose buffer size is 0, leaves the state unchanged.
     */
    private void syncWindowLayout(int paramI, int paramII, int paramIII, int paramIV) {
        ConfManager mgr = connectManager.getConfManager();
        if (mgr == null) return;

        WinLayoutData wld = mgr.GetWinLayout();
        LogUtils.logPrefixC("subcommandSyncwndlayout:" + wld);
        if (wld == null || wld.layoutBufSize == 0) return;
        confData.setCallState(wld.bWinMode);
        confData.setMeetingMode(wld.bOnlyPageInMainDisplay);
        confData.setFullMode(wld.bIsFullMode);
        confData.setFullVideoId(wld.wFullVideoID);
        // The video ID sequence from the server replaces the local order, which sendLayoutRequest
        // later sends back.
        confData.updateVideoSequence(wld.wVideoUserID);
    }

    /**
     * Record error code 0 shows nothing, codes 1 to 4 each have their own tip, and any other code
     * gets the general record-server tip.
     */
    private void showRecordTips(int paramI) {
        switch (paramI) {
            case 0:
                break;
            case 1:
                showMessageRes(R.string.conf_manager_record_server_use_tips);
                break;
            case 2:
                showMessageRes(R.string.conf_manager_record_space_tips);
                break;
            case 3:
                showMessageRes(R.string.conf_manager_record_server_error_tips);
                break;
            case 4:
                showMessageRes(R.string.conf_manager_record_server_exist_tips);
                break;
            default:
                showMessageRes(R.string.conf_manager_record_server_ex_tips);
                break;
        }
    }

    /**
     * Replaces the stored invited-user items with the manager's current list. Without a manager,
     * nothing changes.
     */
    private void refreshInvUsers() {
        ConfManager mgr = connectManager.getConfManager();
        if (mgr != null) {
            InvUserItem[] items = mgr.GetInvUserItems();
            LogUtils.logPrefixC(Arrays.toString(items));
            confData.setInvUserItems(items);
        }
    }

    /**
     * Log types 1 and 2 divide their figure by the count of main users when that count is
     * positive; for example, paramII 12 with 3 main users shows 4, and a count of 0 leaves 12.
     * Type 3 has no figure. Other types show nothing.
     */
    private void showConfLogDialog(int paramI, int paramII, int paramIII) {
        String value = null;

        int count = MeetingState.getInstance().countMainUsers();

        switch (paramI) {
            //  第一类会议日志
            case 1:
                if (count > 0) paramII /= count;
                value = getContext().getResources().getString(R.string.conf_log_tips_1, paramII);
                break;
            //  第二类会议日志
            case 2:
                if (count > 0) paramIII /= count;
                value = getContext().getResources().getString(R.string.conf_log_tips_2, paramIII);
                break;
            //  第三类会议日志
            case 3:
                value = getContext().getResources().getString(R.string.conf_log_tips_3);
                break;
            default:
                return;
        }
        // No dialog appears when no activity is registered with AppManager.
        Activity activity = getTopActivity();
        if (activity != null) {//入会提示（第一类,第二类,第三类 ）
            final TipsDialog dialog = new TipsDialog(activity, value, true, getString(R.string.i_already_know), null, false, null, null);
            dialog.show();

            if (paramI == 3) {
                // Only the type 3 tip closes itself, 3000 ms later, and the isShowing check skips
                // a dialog the user has already closed.
                Handler handler = HandlerManager.getInstance().getHandler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * Shows a countdown dialog built from param1 on the topmost activity, if there is one.
     */
    private void showKickDialog(int paramI) {
        Activity activity = getTopActivity();
        if (activity != null) {
            CountDownDialog dialog = new CountDownDialog(activity, paramI);
            dialog.show();
        }
    }

    /**
     * Takes the last activity in AppManager's list as the top one, and returns null when the list
     * is empty.
     */
    private Activity getTopActivity() {
        Activity activity = null;
        List<Activity> activities = AppManager.getInstance().getAllActivities();
        int size = activities.size();
        if (size > 0) {
            activity = activities.get(size - 1);
        }
        return activity;
    }

    /**
     * Asks listeners, through code 1001, to reload the user list, and only while connected. The
     * request methods below likewise only send codes 1006, 1008, 1012 and 1017.
     */
    public void requestUserList() {
        if (confData.isConnected()) {
            dispatchCallback(1001);
        }
    }

    public void requestToggleOperation() {
        dispatchCallback(1006);
    }

    public void requestLayout() {
        dispatchCallback(1008);
    }

    public void setUserList(List<UserInfoBean> userList) {
        confData.setUserBeans(userList);
        requestUserRefresh();
    }

    public void requestUserRefresh() {
        dispatchCallback(1012);
    }

    public void requestPollingRefresh() {
        dispatchCallback(1017);
    }

    /**
     * Returns 0 when there is no native manager.
     */
    public int getConfHandle() {
        ConfManager option = connectManager.getConfManager();
        return option != null ? option.GetHandle() : 0;
    }

    //------------------------------网络请求-----------------------------------------------------------

    //获取会议室列表 updateConferences
    public RequestTask requestConfList(String userId, String pwd, int dbuserID, String server, int netType, boolean isCrypt, final boolean updateConferences, final ResultCallback<ConfListBean> callback) {

        // With no server given, both saved addresses are used. With a server given, it becomes the
        // first address and the second stays null.
        String address1 = null, address2 = null;
        if (TextUtils.isEmpty(server)) {
            address1 = PrefsStore.getInstance().getString("Address1");
            address2 = PrefsStore.getInstance().getString("Address2");
        } else {
            address1 = server;
        }

        ResultCallback<ConfListBean> doneCallback = new ResultCallback<ConfListBean>() {
            @Override
            public void onResult(boolean success, int code, ConfListBean result) {
                // When asked to update, a non-null list is stored and the loaded flag is cleared,
                // so refreshConferences then serves this cached list until the flag is set again.
                if (updateConferences && success && result != null && result.getConferenceInfos() != null) {
                    confData.setConferences(result.getConferenceInfos());
                    confData.setConferencesLoaded(false);
                }

                // && binds tighter than ||. The result goes to the caller on a success that
                // carries a result, when no request is stored, after MAX_RETRY_COUNT retries, or
                // for codes 32775 and 4120. Any other failure resets the same request and submits
                // it again.
                if (success && result != null || connectRequest == null || retryCount >= MAX_RETRY_COUNT
                        || code == 32775 || code == 4120) {
                    connectRequest = null;
                    callback.deliver(success, code, result);
                } else {
                    ++retryCount;
                    connectRequest.reset();
                    connectManager.submit(connectRequest);
                }
            }
        };

        // The password is encoded with KeyEncoder only when encryption is asked for and the
        // password is not empty; otherwise it is sent as given.
        String keyWord = isCrypt && !TextUtils.isEmpty(pwd) ? KeyEncoder.encode(pwd) : pwd;

        // The counter is reset before the new request is stored, so its retries start from zero.
        retryCount = 0;
        connectRequest = new ConfListRequest(userId, keyWord, dbuserID, address1, address2, (short) netType, doneCallback);
        connectManager.submit(connectRequest);
        return connectRequest;
    }

    /**
     * force sets the loaded flag first. While the flag is set, the list is fetched again with the
     * stored credentials, and the caller receives whatever confData holds afterwards, which on
     * failure is the old cached list. Without the flag, the cached list is delivered at once with
     * code 0 and null is returned.
     */
    public RequestTask refreshConferences(boolean force, final ResultCallback<List<ConferenceInfo>> callback) {
        if (force) {
            confData.setConferencesLoaded(true);
        }

        if (confData.isConferencesLoaded()) {
            PrefsStore store = PrefsStore.getInstance();
            return requestConfList(store.getUserName(), store.getUserPwd(), store.getConfId(),
                    store.getServer(), store.getMode(), true, true, new ResultCallback<ConfListBean>() {
                        @Override
                        public void onResult(boolean success, int code, ConfListBean result) {
                            callback.deliver(success, code, confData.getConferences());
                        }
                    });
        } else {
            LogUtils.logPrefixC("会议列表不需刷新");
            callback.deliver(true, 0, confData.getConferences());
            return null;
        }
    }

    //获取服务器IP和地址信息
    public RequestTask requestWebUrl(ResultCallback<WebUrlInfo> callback) {
        // Uses the saved addresses and lets a successful result update the session.
        return requestWebUrl(null, null, true, callback);
    }

    //获取服务器IP和地址信息
    public RequestTask requestWebUrl(String address1, String address2, final boolean refresh, final ResultCallback<WebUrlInfo> callback) {
        // The saved addresses are used only when both arguments are empty; one empty argument is
        // sent as it is.
        if (TextUtils.isEmpty(address1) && TextUtils.isEmpty(address2)) {
            address1 = PrefsStore.getInstance().getString("Address1");
            address2 = PrefsStore.getInstance().getString("Address2");
        }

        retryCount2 = 0;

        ResultCallback<WebUrlInfo> doneCallback = new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int code, WebUrlInfo result) {
                LogUtils.logPrefixC("WebUrlInfo:" + result);

                // The session is updated on each attempt that succeeds with a result; failed
                // attempts change nothing here.
                if (refresh) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    if (success && result != null) {
                        String webUrl = result.getSzWebURL();
                        String webUrlAddress = result.getAddress();
                        String version = result.getSzVer();

                        // A new web URL that differs from a non-empty stored one resets the
                        // session before the new values are stored.
                        if (!TextUtils.isEmpty(sessionManager.getWebUrl()) && !TextUtils.equals(sessionManager.getWebUrl(), webUrl)) {
                            sessionManager.reset(true);
                        }
                        if (!TextUtils.isEmpty(webUrl)) {
                            // The returned address is saved as the server only when it differs
                            // from the saved one. The stored version then picks the charset again
                            // through setUseUtf8.
                            if (!TextUtils.equals(webUrlAddress, PrefsStore.getInstance().getServer())) {
                                PrefsStore.getInstance().putString("server", webUrlAddress);
                            }

                            sessionManager.setWebUrl(webUrl);
                            sessionManager.setWebUrlAddress(webUrlAddress);
                            sessionManager.setDsSzVer(version);
                            setUseUtf8(SessionManager.isLanAddress(version));
                        }
                    }
                }

                // Uses the same retry rule as requestConfList, except that code -2 stops retrying
                // at once.
                if (success && result != null || connectRequest2 == null || retryCount2 >= MAX_RETRY_COUNT || code == -2) {
                    connectRequest2 = null;
                    callback.deliver(success, code, result);
                } else {
                    ++retryCount2;
                    connectRequest2.reset();
                    connectManager.submit(connectRequest2);
                }
            }
        };

        connectRequest2 = new WebUrlRequest(address1, address2, doneCallback);
        connectManager.submit(connectRequest2);
        return connectRequest2;
    }

    //判断另一个服务器是否相同
    public RequestTask requestSameServer(String address3, String address4, ResultCallback callback) {
        // Sent without the login check, since it compares two servers rather than acting inside a
        // meeting.
        SameServerRequest task = new SameServerRequest(address3, address4, callback);
        connectManager.submit(task);
        return task;
    }

    public RequestTask requestImServerInfo(String serverId, String dwPassword, String dwDomain, ResultCallback<IMServerInfo> callback) {
        // The push type is read from preferences and cast to short for the request.
        short type = (short) PrefsStore.getInstance().getPushType();
        IMServerInfoRequest task = new IMServerInfoRequest(serverId, dwPassword, type, dwDomain, callback);
        connectManager.submit(task);
        return task;
    }

    //登录会议室
    public RequestTask loginConf(int mode, String userName, String dwPassword,
                                 String webUrl, short netType, short recv, final ResultCallback callback) {
        // The session is marked connected before the other steps, because setBitRate goes through
        // rejectIfNotLoggedIn and would send nothing without it. The saved camera quality is then
        // sent as the bit rate, and the video users are rebuilt.
        ResultCallback doneCallback = new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                LogUtils.logPrefixC("loginConf:" + success);
                String message = null;
                if (success) {
                    confData.setConnected(true);
                    applyLoginInfo();
                    setBitRate(CameraSettings.getInstance().getQualityLevel());
                    confData.refreshVideoUsers();
                } else if (code == 0x1000) {
                    ConfManager mgr = connectManager.getConfManager();
                    if (mgr != null) {
                        int time = mgr.GetKickLeftTime();
                        message = getContext().getResources().getString(R.string.kick_tips, time);
                    }
                }
                callback.onResult(success, code, message);
            }
        };

        LoginConfRequest task = new LoginConfRequest(userName, dwPassword, mode, webUrl, netType, recv, doneCallback);
        connectManager.submit(task);
        return task;
    }

    //读取会议信息
    private void applyLoginInfo() {
        ConfManager mgr = connectManager.getConfManager();

        if (mgr == null) return;

        ConferenceLicense license = mgr.GetConferenceLicense();

        int userId = mgr.GetUserId();
        long dbUserId = mgr.GetDBUserId();

        UserInfo[] users = mgr.GetUsers();

        boolean isChair = mgr.isChair();
        int episodeRight = mgr.GetEpisodeRight();

        int screenShareUserId = mgr.GetScreenShareUser();
        int screenShareMediaPassword = mgr.GetScreenSharePassword();

        boolean isOnlineRecord = mgr.GetConfOnlineRecordStatus();
        boolean isRecord = mgr.isRecordConfRight();
        boolean isPrivateChat = mgr.isPrivateChat();
        boolean isPublicChat = mgr.isPublicChat();
        boolean isLock = mgr.isLock();
        boolean isFreeMode = mgr.isFreeMode();
        String title = mgr.GetLampData();

        byte p2pMode = mgr.GetP2PMode();

        LogUtils.logPrefixC(String.format("读取入会信息：userId:%d, dbUserId:%d, isChair:%b, interimSpeekRight:%d, screenShareUser:%d, p2pMode:%d",
                userId, dbUserId, isChair, episodeRight, screenShareUserId, p2pMode));
        LogUtils.logPrefixC("license:" + license);
        for (UserInfo user : users) {
            LogUtils.logPrefixC(user + "");
        }
        confData.setLicense(license);
        confData.setSelfUserId(userId);
        confData.setDbUserId(dbUserId);
        confData.setUsers(users);
        confData.setLeaderGranted(isChair);
        confData.setOnlineRecording(isOnlineRecord);
        confData.setEpisodeRight(episodeRight);
        confData.setPrivateChatAllowed(isPrivateChat);
        confData.setPublicChatAllowed(isPublicChat);
        confData.setRecordAllowed(isRecord);
        confData.setRoomLocked(isLock);
        confData.setFreeMode(isFreeMode);
        confData.setCurrentTitle(title);
        confData.setVideoMode(p2pMode);
        confData.setPollingEnabled(true);
        confData.setMicVolume(license.bMaxPollingVideos);
        // Polling times are multiplied by 5 * 1000; for example, bPollingTimes 3 stores 15000.
        confData.setCameraCount(license.bPollingTimes * 5 * 1000);
        confData.setMediaType(license.signType);
        // Both flags are set only when the license byte is exactly 1.
        confData.setMuted(license.bDemoConf == 1);
        confData.setChatEnabled(license.bDisableMobileScreenShare == 1);

        // Registers the share slot of the first user found broadcasting, and then restores any
        // screen share that is already running.
        startBroadcastForVideoUsers(users);

        ScreenShareManager.getInstance().showSharedScreenDoc(screenShareUserId, screenShareMediaPassword);
    }

    /**
     * Finds the first user whose VideoBroadcast, shifted right by 7, is positive, which for
     * non-negative values means 128 or more. Its slot UserID + 7 is registered with that user's
     * media password; for example, user 8 gives slot 15. The loop stops at the first match.
     */
    private void startBroadcastForVideoUsers(UserInfo[] users) {
        if (users == null) return;
        for (UserInfo user : users) {
            if (user != null && user.VideoBroadcast >> 7 > 0) {
                MediaManager2.getInstance().setShareItem(user.UserID + 7, user.MediaPassword);
                return;
            }
        }
    }

    //注销会议室
    public RequestTask logout(final ResultCallback callback) {
        connectManager.cancelAll();
        stopSound();

        if (!confData.isConnected()) {
            releaseConnection();
            callback.onResult(true, 0, null);
            return null;
        }

        // Marked disconnected before the logout request, so requests made while it is pending are
        // refused. Cleanup follows the server's answer, whether it succeeds or fails.
        confData.setConnected(false);

        ResultCallback doneCallback = new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                releaseConnection();
                callback.onResult(success, code, result);
            }
        };

        LogoutRequest task = new LogoutRequest(doneCallback);
        connectManager.submit(task);
        return task;
    }

    /**
     * Clears the meeting state, unregisters messageHandler from the requester, and drops the
     * singleton. The next getInstance call creates a controller that registers a new handler.
     */
    private void releaseConnection() {
        confData.resetState();
        connectManager.release(messageHandler);
        instance = null;
    }

    //获取主持发言权
    public RequestTask obtainChair(String password, final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return null;

        ObtainChairRequest task = new ObtainChairRequest(password, callback);

        if (rejectIfDuplicate(task, callback)) return null;

        connectManager.submit(task);
        return task;
    }

    //放弃主持发言权
    public RequestTask abandonChair(final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return null;

        AbandonChairRequest task = new AbandonChairRequest(callback);

        if (rejectIfDuplicate(task, callback)) return null;

        connectManager.submit(task);
        return task;
    }

    //发送布局请求
    public void sendLayout(int fromUserId, int callState, int type,
                           short[] dwVideoIDs, int fullMode, int fullVideoId) {
        if (rejectIfNotLoggedIn(null)) return;

        LayoutRequest task = new LayoutRequest(fromUserId, callState, type, dwVideoIDs, fullMode, fullVideoId);
        connectManager.cancelMatching(task);
        connectManager.submit(task);
    }

    //修改设备状态
    public void updateDevice(boolean enableCam, boolean enableLight, int camIdx,
                             int camCount, int micIdx, int micCount) {
        // Requests without a callback, like this one, are dropped silently while disconnected.
        if (rejectIfNotLoggedIn(null)) return;

        UpdateDeviceRequest task = new UpdateDeviceRequest(enableCam, enableLight, camIdx, camCount, micIdx, micCount);
        connectManager.submit(task);
    }

    //发送聊天消息
    public void sendChat(int dwToUserID, String message) {
        if (rejectIfNotLoggedIn(null)) return;

        SendChatRequest task = new SendChatRequest(dwToUserID, message);
        connectManager.submit(task);
    }

    //修改码率
    public void setBitRate(int bitRate) {
        if (rejectIfNotLoggedIn(null)) return;

        CameraSettings.getInstance().setQualityLevel(bitRate);

        BitRateRequest task = new BitRateRequest((byte) bitRate);
        connectManager.submit(task);
    }

    //修改通道
    public void setUseTcp(int useTcp) {
        if (rejectIfNotLoggedIn(null)) return;

        UseTcpRequest task = new UseTcpRequest((byte) useTcp);
        connectManager.submit(task);
    }

    //获取演讲权
    public RequestTask obtainLeading(final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return null;

        ObtainLeadingRequest task = new ObtainLeadingRequest(callback);
        if (rejectIfDuplicate(task, callback)) return null;

        connectManager.submit(task);
        return task;
    }

    //放弃演讲权
    public RequestTask abandonLeading(final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return null;

        AbandonLeadingRequest task = new AbandonLeadingRequest(callback);
        if (rejectIfDuplicate(task, callback)) return null;

        connectManager.submit(task);
        return task;

    }

    //授予演讲权
    public void awardLeading(int dwLeadUserID, boolean enable) {
        if (rejectIfNotLoggedIn(null)) return;

        AwardLeadingRequest task = new AwardLeadingRequest((short) dwLeadUserID, enable);
        connectManager.submit(task);
    }

    //获取发言权
    public RequestTask speak(boolean makeApplication, final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return null;

        SpeakRequest task = new SpeakRequest(makeApplication, callback);
        if (rejectIfDuplicate(task, callback)) return null;

        connectManager.submit(task);
        return task;
    }

    //授予发言权
    public void awardSpeak(int userId, int speak) {
        if (rejectIfNotLoggedIn(null)) return;

        AwardSpeakRequest task = new AwardSpeakRequest(userId, (short) speak);
        connectManager.submit(task);
    }

    //授予视频广播
    public void setVideoBroadcast(int userId, int broadcast) {
        // Checks the broadcast limit by default.
        setVideoBroadcast(userId, broadcast, true);
    }

    //授予视频广播
    public void setVideoBroadcast(int dwVideoUserID, int broadcast, boolean check) {
        if (rejectIfNotLoggedIn(null)) return;

        // Only enabling a broadcast (value 1) is checked. When the video list is already at the
        // maximum, a tip is shown and nothing is sent. broadcastAllVideos skips this check because
        // it keeps its own count.
        if (check && broadcast == 1 && confData.getVideoUsers().size() >= confData.getMaxBroadcastVideos()) {
            showMessageRes(R.string.broadcast_max_tips2);
        } else {
            BroadcastVideoRequest task = new BroadcastVideoRequest(dwVideoUserID, (short) broadcast);
            connectManager.submit(task);
        }
    }

    //视频插话
    public void setInterpose(boolean enable) {
        // The local flag and the audio refresh apply even when disconnected; only the request
        // needs a login.
        confData.setInterposing(enable);
        AudioController.getInstance().refreshUserAudio();

        if (rejectIfNotLoggedIn(null)) return;

        InterposeRequest task = new InterposeRequest(enable);
        connectManager.submit(task);
    }

    //鼓掌
    public void clapping(final int effectId, final ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        // Effect 0 (stop) is sent when effectId is -1 or is already playing, and effect 1
        // otherwise. The same effect is played locally only after the server accepts it.
        boolean me = (effectId == -1 || confData.getSoundEffect() == effectId);
        int effect = me ? 0 : 1;

        // Example: effectId 2 while effect 2 plays sends 0 and, on success, playSound(2, 0) clears
        // it; effectId 2 while nothing plays sends 1 and then starts the clapping clip. The
        // callback must not be null.
        ResultCallback doneCallback = new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                if (success) {
                    playSound(effectId, effect);
                }

                callback.deliver(success, code, result);
            }
        };

        ClappingRequest task = new ClappingRequest(0, effectId, effect, doneCallback);
        connectManager.submit(task);
    }

    //设置媒体共享
    public void setMediaShare(int paramI, boolean paramII, int paramIII, int paramIV, int paramV, int paramVI, ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        // Parameters are passed to the request unchanged. The callback receives the server's
        // answer, or the login error.
        MediaShareRequest task = new MediaShareRequest(paramI, paramII, paramIII, paramIV, paramV, paramVI, callback);
        connectManager.submit(task);
    }

    //设置屏幕共享
    public void setScreenShare(int dwResourceServerID, boolean dwSharing, int mediaShareType, int dwMediaPassword, ResultCallback callback) {
        // Parameters are passed to the request unchanged, with the same login rule as
        // setMediaShare.
        if (rejectIfNotLoggedIn(callback)) return;

        ScreenShareRequest task = new ScreenShareRequest(dwResourceServerID, dwSharing, mediaShareType, dwMediaPassword, callback);
        connectManager.submit(task);
    }

    //设置定时服务器权限
    public void setEpisodeRight(int dwEpisodeUserID) {
        // The settings from here to activateConf are sent without a callback, so a disconnected
        // call is dropped silently.
        if (rejectIfNotLoggedIn(null)) return;

        EpisodeRightRequest task = new EpisodeRightRequest(dwEpisodeUserID);
        connectManager.submit(task);
    }

    //设置自由模式
    public void setFreeMode(boolean enableFreeMode) {
        if (rejectIfNotLoggedIn(null)) return;

        FreeModeRequest task = new FreeModeRequest(enableFreeMode);
        connectManager.submit(task);
    }

    //会议请求锁定
    public void lockMeeting(boolean lock) {
        if (rejectIfNotLoggedIn(null)) return;

        LockRequest task = new LockRequest(lock);
        connectManager.submit(task);

    }

    //录播请求
    public void setRecordRight(boolean enable) {
        if (rejectIfNotLoggedIn(null)) return;

        RecordRightRequest task = new RecordRightRequest(enable);
        connectManager.submit(task);
    }

    //私聊请求
    public void setPrivateChat(boolean enable) {
        if (rejectIfNotLoggedIn(null)) return;

        PrivateChatRequest task = new PrivateChatRequest(enable);
        connectManager.submit(task);
    }

    //公聊请求
    public void setPublicChat(boolean enable) {
        if (rejectIfNotLoggedIn(null)) return;

        PublicChatRequest task = new PublicChatRequest(enable);
        connectManager.submit(task);
    }

    //设置P2P模式
    public void setP2PMode(int mode) {
        if (rejectIfNotLoggedIn(null)) return;

        P2PModeRequest task = new P2PModeRequest(mode);
        connectManager.submit(task);
    }

    //设置会议激活
    public void activateConf(int imCheckInUserId, int imBaseUserCount) {
        if (rejectIfNotLoggedIn(null)) return;

        ConfActiveRequest task = new ConfActiveRequest(imCheckInUserId, imBaseUserCount);
        connectManager.submit(task);
    }

    //会议录播
    public void record(boolean startRecord, ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        RecordRequest task = new RecordRequest(startRecord, callback);
        connectManager.submit(task);
    }

    //踢人
    public void kickUser(int userId, ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        // The user ID is cast to short and sent with the fixed values 5 and an empty string.
        KickUserRequest task = new KickUserRequest((short) userId, (short) 5, "", callback);
        connectManager.submit(task);
    }

    //结束会议
    public void dismissConf(ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        DismissConfRequest task = new DismissConfRequest(callback);
        connectManager.submit(task);
    }

    //发送确认请求 sign
    public void sendSignedNotice(boolean error, ResultCallback callback) {
        // Listeners get code 1019 whenever error is false, even if the request is then refused for
        // lack of a login.
        if (!error) {
            dispatchCallback(1019);
        }

        if (rejectIfNotLoggedIn(callback)) return;

        SignedNoticeRequest task = new SignedNoticeRequest(callback);
        connectManager.submit(task);

        UserInfo self = confData.getSelfUser();
        if (self != null) {
            // The local user is marked signed as soon as the request is submitted, without waiting
            // for the server.
            self.bSign = 0x01;
        }
    }

    //推送消息
    public void pushMessage(int to, String id, ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        PushMsgRequest task = new PushMsgRequest(to, id, callback);
        connectManager.submit(task);
    }

    //请求屏幕共享的帧ID索引
    public void requestScreenIFrame(int mediaCasterId, int mType, ResultCallback callback) {
        if (rejectIfNotLoggedIn(callback)) return;

        ScreenIFrameRequest task = new ScreenIFrameRequest(mediaCasterId, mType, callback);
        connectManager.submit(task);
    }

    //沃音视联网接口
    public void testWoSocket(String dwDomain, int dwPort, String szAppKey, String szAesKey,
                             int bMobileType, int dwSrvID, ResultCallback callback) {
        // Sent without the login check and passed to the requester as given.
        WoSocketTestRequest task = new WoSocketTestRequest(dwDomain, dwPort, szAppKey, szAesKey, bMobileType, dwSrvID, callback);
        connectManager.submit(task);
    }

    /**
     * The address must split on ':' into exactly two parts with a numeric port; for example,
     * "host:8080" works. "host", "host:" (the trailing empty part is dropped) and addresses with
     * more colons return false, as does a bad port. The agent is turned on only after the phone
     * and the address are set.
     */
    public boolean enableWoAgent(String szWoAgentPhone, String szWoAgentTcpAddress) {
        String[] array = szWoAgentTcpAddress.split(":");
        if (array.length == 2) {
            String addrs = array[0];
            int port = 0;
            try {
                port = Integer.parseInt(array[1]);
            } catch (Exception e) {
                return false;
            }

            ConfManager.SetWoPhone(szWoAgentPhone);
            ConfManager.SetWoAgentTcpAddress(addrs, port);
            ConfManager.SetUseWoAgent(true);
            return true;
        }

        return false;
    }

    public boolean disableWoAgent() {
        // Always returns true.
        ConfManager.SetUseWoAgent(false);
        return true;
    }

    //发送布局设置请求
    public void sendLayoutRequest() {
        if (rejectIfNotLoggedIn(null)) return;

        //最多携带37路视频用户
        int size = 37;
        short[] dwVideoIDs = new short[size];

        // IDs are taken in the iteration order of the video-user key set, and each is cast to
        // short.
        Set<Integer> keys = confData.getVideoUsers().keySet();
        int k = 0;
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext(); ) {
            int key = iterator.next();
            if (k >= size) break;
            dwVideoIDs[k++] = (short) key;
        }

        // Sent with from-user 0 and the call state, meeting mode and full-screen settings
        // currently held in confData.
        sendLayout(0, confData.getCallState(), confData.getMeetingMode(), dwVideoIDs,
                confData.getFullMode(), confData.getFullVideoId());
    }

    /**
     * Sends the layout and then raises event 28 locally, the same code the server uses for window
     * sync, so screens redraw at once.
     */
    public void refreshLayoutAndNotify() {
        sendLayoutRequest();
        dispatchCallback(28);
    }

    /**
     * Sends one speak-off request for each user who has a non-zero speak state and is neither
     * leading nor chairman.
     */
    public void muteAllUsers() {
        List<UserInfo> users = confData.getUsers();
        for (UserInfo user : users) {
            if (!user.isLeading() && !user.isChairman() && user.UserSpeek != 0) {
                awardSpeak(user.UserID, 0);
            }
        }
    }

    /**
     * Starts from the number of current broadcasters and, while below the maximum, requests a
     * broadcast for each user with a camera who is not at value 1, stopping once the count reaches
     * the maximum. For example, with a maximum of 4, 2 current broadcasters and 3 candidates, two
     * requests are sent. With no room at the start, only the limit tip appears.
     */
    public void broadcastAllVideos() {
        boolean reach = false;
        boolean effect = false;
        List<UserInfo> users = confData.getUsers();
        int count = confData.getVideoUsers().size();
        if (count < confData.getMaxBroadcastVideos()) {
            for (UserInfo user : users) {
                if (user.HasVideo < 1) continue;
                if (user.VideoBroadcast != 1) {
                    setVideoBroadcast(user.UserID, 1, false);
                    ++count;
                    effect = true;
                }
                if (count >= confData.getMaxBroadcastVideos()) {
                    reach = true;
                    break;
                }
            }

            if (reach && !effect) {
                showMessageRes(R.string.broadcast_max_tips2);
            } else {
                showMessageRes(R.string.all_video_has_been_broadcast);
            }
        } else {
            showMessageRes(R.string.broadcast_max_tips2);
        }
    }

    /**
     * Walks the video list from last to first and sends broadcast 0 for each user still
     * broadcasting. The cancel tip is shown even when nothing was sent.
     */
    public void cancelAllVideoBroadcast() {
        List<UserInfo> users = confData.getVideoUserList();
        int size = users.size();
        for (int i = 0; i < size; ++i) {
            UserInfo user = users.get(size - 1 - i);
            if (user.VideoBroadcast > 0) {
                getInstance().setVideoBroadcast(user.UserID, 0);
            }
        }
        showMessage(getString(R.string.broadcast_video_cancel));
    }

    /**
     * Checks run in order: empty text, emoji when the charset is not utf-8, and more than 1024
     * bytes; each shows a tip and returns false. A missing local user returns false with no tip. A
     * null recipient means public chat, with ID 0.
     */
    public boolean sendChatMessage(UserInfo toUser, String what) {
        if (TextUtils.isEmpty(what)) {
            showMessageRes(R.string.msg_empty);
            return false;
        }

        if (!"utf-8".equals(confData.getCharset()) && TextUtil.containsEmoji(what)) {
            showMessageRes(R.string.name_is_invalid);
            return false;
        }

        if (TextUtil.getByteLength(what) > 1024) {
            showMessageRes(R.string.length_to_long);
            return false;
        }

        int userId = (toUser != null ? toUser.UserID : 0);
        UserInfo self = confData.getSelfUser();
        if (self == null) return false;

        // The flag read by isPublicChatAllowed is set from mgr.isPublicChat(). A leader may always
        // chat.
        if (userId == 0 && !confData.isPublicChatAllowed() && !confData.isLeaderGranted()) {
            showMessageRes(R.string.not_allow_public_chat);
            return false;
        }

        // Only IDs above 3 count as private chat; IDs 1 to 3 pass both permission checks.
        if (userId > 3 && !confData.isPrivateChatAllowed() && !confData.isLeaderGranted()) {
            showMessageRes(R.string.not_allow_private_chat);
            return false;
        }
        String toName = null;
        int dbId = 0;

        if (userId != 0) {
            toName = toUser.getName();
            dbId = toUser.DbUserID;
        }

        // The outgoing copy is added to the local chat list right after the send, without waiting
        // for the server. Listeners get 1009.
        sendChat(userId, what);

        ChatMsgItem chatMsgItem = new ChatMsgItem();
        chatMsgItem.setItemType(0);
        chatMsgItem.setFrom(self.UserID);
        chatMsgItem.setFromStr(self.getName());
        chatMsgItem.setFromUser(self);
        chatMsgItem.setTo(userId);
        chatMsgItem.setToStr(toName);
        chatMsgItem.setToDbId(dbId);
        chatMsgItem.setText(what);
        chatMsgItem.setDate(formatChatTime());
        confData.addChatMessage(chatMsgItem);

        dispatchCallback(1009);
        return true;
    }

    /**
     * Stores a type 2 item with the user's name and the given text. Unknown users are skipped.
     */
    private void addSystemMessage(int userId, String message) {
        UserInfo user = confData.getUserById(userId);
        if (user == null) return;
        ChatMsgItem chatMsgItem = new ChatMsgItem();
        chatMsgItem.setItemType(2);
        chatMsgItem.setFrom(user.UserID);
        chatMsgItem.setFromStr(user.getName());
        chatMsgItem.setFromUser(user);
        chatMsgItem.setText(message);
        chatMsgItem.setDate(formatChatTime());
        confData.addChatMessage(chatMsgItem);
        // System messages raise the unread counter only outside meeting control, but listeners are
        // still notified.
        if (!confData.isInMeetControl()) {
            int unreadChatCount = confData.getUnreadChatCount();
            confData.setUnreadChatCount(++unreadChatCount);
        }

        dispatchCallback(1009);
    }

    /**
     * Effect ids 0 to 3 each have a chairman-action string, stored through setDate with no sender.
     * Other ids add nothing.
     */
    private void showChairmanAction(int effectId) {
        ChatMsgItem chatMsgItem = new ChatMsgItem();
        chatMsgItem.setItemType(3);
        int resId = 0;
        switch (effectId) {
            case 0x0000:
                resId = R.string.chairman_play_sound;
                break;
            case 0x0001:
                resId = R.string.chairman_play_music;
                break;
            case 0x0002:
                resId = R.string.chairman_applause;
                break;
            case 0x0003:
                resId = R.string.chairman_cheer;
                break;
            default:
                return;
        }
        chatMsgItem.setDate(getString(resId));
        confData.addChatMessage(chatMsgItem);

        dispatchCallback(1009);
    }

    /**
     * Sets the unread count to zero and tells listeners with code 1014.
     */
    public void clearChatCount() {
        confData.setUnreadChatCount(0);
        dispatchCallback(1014);
    }

    /**
     * The layout is resent and event 28 raised only when confData reports that the swap happened.
     */
    public void swapVideoUsers(int fromIndex, int toIndex) {
        if (confData.swapVideoUsers(fromIndex, toIndex)) {
            refreshLayoutAndNotify();
        }
    }

    public void confirmKick(ActivityNavigator navigator, final UserInfo user) {
        UiUtils.showDialogWithResButtons(navigator.getAttachedContext(), getContext().getResources().getString(R.string.kick_tip, user.UserName),
                0, R.string.kick_remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asking to remove oneself does nothing.
                        if (user.UserID == confData.getSelfUserId()) return;

                        int dwToUserID = user.UserID;
                        // The kick goes to the block base, the ID rounded down to a multiple of 8;
                        // for example, 19 becomes 16. Failures show the error text for the code,
                        // and success shows nothing.
                        if (user.UserID % 8 != 0) {
                            dwToUserID -= user.UserID % 8;
                        }
                        ConferenceController.getInstance().kickUser(dwToUserID, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, int code, Object result) {
                                if (!success) {
                                    showMessage(ErrorMessages.getErrorMessage(getContext(), code));
                                }
                            }
                        });
                    }
                });
    }
}
