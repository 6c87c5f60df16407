/*
 * Manages the incoming link to the media server. connect submits a login on a MediaController
 * whose events reach serverHandler. disconnect stops sending, pauses the video and audio
 * controllers and submits a logout, which resets TextureState and drops the controller. When event
 * 0 reports a connection, the handler marks state connected and then, in order, rerequests every
 * registered video texture, recomputes audio for every user and restores a stored share. Video
 * receivers are kept per SurfaceTexture in TextureState and audio receivers as user IDs in
 * StateFlags, and most request methods do nothing unless state is connected.
 */
package com.welrobex.meeting.api;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.ErrorCodes;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.media.MediaController;
import com.welrobex.meeting.connect.media.MediaController.DisableUdpRequest;
import com.welrobex.meeting.connect.media.MediaController.LoginRequest;
import com.welrobex.meeting.connect.media.MediaController.LogoutRequest;
import com.welrobex.meeting.connect.media.MediaController.SetRecvVideoGradeRequest;
import com.welrobex.meeting.connect.media.MediaController.SetViewPortRequest;
import com.welrobex.meeting.connect.media.MediaController.StartRecvAudioRequest;
import com.welrobex.meeting.connect.media.MediaController.StartRecvVideoRequest;
import com.welrobex.meeting.connect.media.MediaController.StopRecvAudioRequest;
import com.welrobex.meeting.connect.media.MediaController.StopRecvVideoRequest;
import com.welrobex.meeting.connect.media.RemoteVideoState;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.session.TextureState;
import com.jalvavik.display.LogUtils;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.UserInfo;
import com.rensabex.doc.entity.DocItem;

public class MediaManager2 extends BaseController {
    /**************
     * Singleton * 
     **************/
    private static volatile MediaManager2 instance;

    /**
     * Synchronized recheck, so callers racing through getInstance still create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new MediaManager2();
        }
    }

    public static MediaManager2 getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /******************************************************************************************************************/
    // 请求任务处理器
    private MediaController connection;

    /**
     * Lazily creates the controller and hands it serverHandler. connection is null before the
     * first connect and after releaseConnection, and disconnect uses that null to choose its
     * immediate path.
     */
    private MediaController getConnection() {
        if (connection == null) {
            connection = MediaController.getInstance(serverHandler);
        }
        return connection;
    }

    private boolean submitRequest(RequestTask request, ResultCallback callback) {
        if (connection.hasMatching(request)) {
            callback.onResult(false, 163843, null);
            return true;
        } else {
            return false;
        }
    }

    private void releaseConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
    }

    /******************************************************************************************************************/
    // 远程音视频管理器状态
    private TextureState state;

    private MediaManager2() {
        state = TextureState.getInstance();
    }

    /**
     * 连接到远程音视频服务器。<br>
     * <b>注意：</b>实现中设置一个callbakc，请忽略它
     * 
     * @param callback
     *            结果回调
     * @return 请求任务
     */
    public RequestTask connect(final ResultCallback callback) {
        ResultCallback callbackNew = new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object object) {
                callback.onResult(success, errorCode, object);
            }
        };
        // Running is set before the login so that event 0 can see whether disconnect ran while the
        // login was pending. There is no previewing-style guard here, so repeated calls each
        // submit a login.
        state.setRunning(true);
        VideoController.getInstance().getConnection();
        // VideoController's getConnection is called before its status is read into the login
        // request.
        LoginRequest request = new LoginRequest(AppManager.getInstance().getAppContext(),
                ConferenceController.getInstance().getConfHandle(), VideoController
                        .getInstance().getStatus(), callbackNew);
        getConnection().submitRequest(request);
        return request;
    }

    /**
     * 断开远程音视频服务器。<br>
     * <b>注意：</b>实现中设置一个callbakc，请忽略它
     * 
     * @param callback 结果回调
     * @return 请求任务
     */
    public RequestTask disconnect(final ResultCallback callback) {
        RequestTask request = null;
        // Without a controller there is nothing to log out: state is reset, success is reported at
        // once and the returned task is null. callback is invoked without a check, so it must not
        // be null.
        if (connection == null) {
            state.reset();
            callback.onResult(true, 0, null);
        } else {
            // All queued requests are cancelled. Video sending, the StateFlags enabled flag, and
            // the video and audio controllers are all switched off before the logout is submitted.
            connection.cancelAll();
            ResultCallback callbackNew = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object object) {
                    // state is reset and connection is nulled before the caller's callback runs.
                    state.reset();
                    releaseConnection();
                    callback.onResult(success, errorCode, object);
                }
            };
            CameraSettings.getInstance().setVideoSendEnabled(false);
            StateFlags.getInstance().setEnabled(false);
            VideoController.getInstance().pause();
            AudioController.getInstance().pause();
            request = new LogoutRequest(callbackNew);
            connection.submitRequest(request);
        }
        return request;
    }

    /**
     * 服务器操作的回调:
     */
    private Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Missing Bundle keys read as 0, so a message without an event is treated as a
            // connection change that only logs a disconnect.
            int value = msg.getData().getInt("event");
            int param1 = msg.getData().getInt("param1");
            int param2 = msg.getData().getInt("param2");
            int param3 = msg.getData().getInt("param3");
            int param4 = msg.getData().getInt("param4");
            LogUtils.logPrefixImd(String.format(
                    "收到服务器回调：value:%d, param1:%d, param2:%d, param3:%d, param4:%d", value,
                    param1, param2, param3, param4));
            switch (value) {
            // 连接状态变化
                case 0: {
                    boolean result = (param1 == 1);
                    if (result) {
                        LogUtils.logPrefixImd("媒体服务器已连接上");
                        // This return and the one in the branch below skip dispatch, so listeners
                        // get no connect event for a session ended in the meantime.
                        if (connection == null) {
                            LogUtils.logPrefixImd("这个命令回调前用户就退出了，connect == null");
                            return;
                        }
                        state.setConnected(true);
                        // Running is false when disconnect ran while the login was pending. The
                        // controller is then logged out and connected is cleared again.
                        if (!state.getRunning()) {
                            LogUtils.logPrefixImd("媒体连接成功时已退出");
                            disconnect(new ResultCallback() {
                                @Override
                                public void onResult(boolean success, int errorCode, Object object) {
                                    LogUtils.logPrefixImd("媒体连接成功时已退出:callback");
                                }
                            });
                            state.setConnected(false);
                            return;
                        }
                        // 视频。根据状态去获取相应的已在UI层存在的SurfaceTexture并重启
                        resumeAllVideo();
                        requestAllUsers();
                        resumeVideo();
                    } else {
                        LogUtils.logPrefixImd("媒体服务器已断开连接");
                    }
                }
                    break;
                case 1:
                    // Event 1 enables video sending and marks a refresh as pending; event 2 only
                    // disables sending.
                    CameraSettings.getInstance().setRefreshPending(true);
                    CameraSettings.getInstance().setVideoSendEnabled(true);
                    break;
                case 2:
                    CameraSettings.getInstance().setVideoSendEnabled(false);
                    break;
                case 3:
                    // Events 3 and 4 turn audio sending on or off, refresh the user audio, and
                    // start or stop recording.
                    StateFlags.getInstance().setAudioSendEnabled(true);
                    AudioController.getInstance().refreshUserAudio();
                    AudioController.getInstance().startRecord();
                    break;
                case 4:
                    StateFlags.getInstance().setAudioSendEnabled(false);
                    AudioController.getInstance().refreshUserAudio();
                    AudioController.getInstance().stopRecord();
                    break;
                // 推流服务器是否可以正常工作
                case 5: {
                    // param1 1 means UDP works. Otherwise a tip is shown and TCP is selected:
                    // param1 0 gives udpEnabled false and setUseTcp(1).
                    boolean result = (param1 == 1);
                    if (!result) {
                        showMessageRes(R.string.stream_server_tips);
                    }
                    state.setUdpEnabled(result);
                    ConferenceController.getInstance().setUseTcp(result ? 0 : 1);
                }
                    break;
                case 7:
                    // Event 7 stores param1 as the frame rate level and marks a refresh as
                    // pending. Events such as 6 fall to default and are only dispatched.
                    CameraSettings.getInstance().setRefreshPending(true);
                    CameraSettings.getInstance().setFrameRateLevel(param1);
                    break;
                default:
                    break;
            }

            dispatch(msg, value, param1, param2, param3, param4);
        };
    };

    /**
     * 开始接收视频数据
     * 
     * @param userId
     * @param mediaPassword
     * @param textureView
     */
    public void startRecvVideo(int userId, int mediaPassword, SurfaceTexture textureView) {
        // Each SurfaceTexture maps to at most one RemoteVideoState, so a second call with the same
        // texture changes nothing, even for another user.
        if (state.getRenderer(textureView) != null) {
            LogUtils.logPrefixImd("startRecvVideo:任务列表已存在");
            return;
        }
        final RemoteVideoState videoState = new RemoteVideoState(userId, mediaPassword,
                textureView);
        // The wanted-paused flag copies voice mode at the moment of registration.
        videoState.setWantPaused(SelectionState.getInstance().getVoiceMode());
        // The renderer is registered even while disconnected. requestVideo then sends nothing, and
        // resumeAllVideo picks the renderer up after the next connect.
        state.addRenderer(videoState);
        requestVideo(videoState);
    }

    /**
     * 重新开始接收所有的视频数据
     */
    private void resumeAllVideo() {
        // requestVideo skips entries that are already rendering, so only stopped or failed ones
        // are sent again.
        for (SurfaceTexture textureView : state.getRenderers().keySet()) {
            requestVideo(state.getRenderer(textureView));
        }
    }

    /**
     * 获取对方视频
     * 
     * @param videoState
     */
    public void requestVideo(final RemoteVideoState videoState) {
        // rendering is set before the request so repeated calls do not submit a second one, and it
        // is cleared on failure so the next resume retries.
        if (state.isConnected()) {
            if (!videoState.isRendering()) {
                videoState.setRendering(true);
                StartRecvVideoRequest request = new StartRecvVideoRequest(videoState,
                        new ResultCallback() {
                            @Override
                            public void onResult(boolean success, int errorCode, Object data) {
                                if (success) {
                                    int chatUserId = MeetingState.getInstance().getSelfUserId();
                                    // On success, an ID that leaves 7 modulo 8 and is not the own
                                    // ID plus 7 triggers requestScreenIFrame. With own ID 8, user
                                    // 23 calls requestScreenIFrame(16, 23), while user 15 calls
                                    // nothing.
                                    if (videoState.getUserId() % 8 == 7
                                            && videoState.getUserId() != chatUserId + 7) {
                                        ConferenceController.getInstance().requestScreenIFrame(
                                                videoState.getUserId() - 7, videoState.getUserId(),
                                                null);
                                    }
                                } else {
                                    LogUtils.logPrefixImd("接收视频请求失败："
                                            + ErrorCodes.getErrorDesc(getContext(), errorCode));
                                    videoState.setRendering(false);
                                }
                            }
                        });
                connection.submitRequest(request);
            }
        }
    }

    /**
     * 停止接收视频数据
     */
    public void stopRecvVideo(SurfaceTexture textureView) {
        final RemoteVideoState videoState = state.getRenderer(textureView);
        if (videoState == null) {
            LogUtils.logPrefixImd("stopRecvVideoVideo:任务列表不存在");
            return;
        }
        if (state.isConnected()) {
            // active marks a stop in progress, and getRemoteVideoSize will not query such a
            // texture. The callback clears both flags and removes the renderer whether or not the
            // stop succeeded. While disconnected nothing happens and the renderer stays
            // registered.
            videoState.setActive(true);
            StopRecvVideoRequest request = new StopRecvVideoRequest(videoState, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (!success) {
                        LogUtils.logPrefixImd("停止接收视频请求失败："
                                + ErrorCodes.getErrorDesc(getContext(), errorCode));
                    }
                    videoState.setRendering(false);
                    videoState.setActive(false);
                    state.removeRenderer(videoState.getSurfaceTexture());
                }
            });
            connection.submitRequest(request);
        }
    }

    public void setViewPort(SurfaceTexture texture, int width, int height) {
        final RemoteVideoState videoState = state.getRenderer(texture);
        if (videoState == null) {
            LogUtils.logPrefixImd("setViewPort:任务列表不存在");
            return;
        }
        if (state.isConnected()) {
            SetViewPortRequest request = new SetViewPortRequest(videoState, width, height,
                    new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int errorCode, Object data) {
                            if (!success) {
                                LogUtils.logPrefixImd("停视图尺寸改变请求失败："
                                        + ErrorCodes.getErrorDesc(getContext(), errorCode));
                            }
                        }
                    });
            // The request's run() is called directly rather than being submitted to connection.
            request.run();
        }

    }

    public boolean getRemoteVideoSize(SurfaceTexture texture, RemoteVideoInfo outVideoInfo) {
        RemoteVideoState videoState = state.getRenderer(texture);
        boolean resul = false;
        if (videoState == null) {
            LogUtils.logPrefixImd("getRemoteVideoSize:任务列表不存在");
            return resul;
        }
        // Returns true only with a registered texture, a connection, no stop in progress and
        // reception started. In that case the result and outVideoInfo come from the controller.
        if (state.isConnected()) {
            if (!videoState.isActive() && videoState.isRecvStarted()) {
                int recvUserId = videoState.getUserId();
                resul = connection.getRemoteVideoSize(recvUserId, outVideoInfo);
            }
        }
        return resul;
    }

    /**
     * 请求所有用户的音频
     */
    private void requestAllUsers() {
        for (final UserInfo user : MeetingState.getInstance().getUsers()) {
            requestUserStream(user);
        }
    }

    /**
     * 根据用户状态开始或停止接收该用户的音频。
     * 
     * @param user
     *            用户
     */
    public void requestUserStream(final @NonNull UserInfo user) {
        // The null check stays despite @NonNull, so null input is ignored. For the own user, only
        // the local audio is refreshed.
        if (user == null) {
            return;
        }
        MeetingState meetingState = MeetingState.getInstance();
        int chatUserId = meetingState.getSelfUserId();
        if (user.UserID == chatUserId) {
            AudioController.getInstance().refreshUserAudio();
            return;
        }
        // && binds tighter than ||. Audio is received when the user is (UserSpeek 2 or bInsertIm
        // 1) and in the own private chat group, or whenever user.UserID equals
        // state.getShareOwnerId().
        boolean shouldRecvVideo = (user.UserSpeek == 2 || user.bInsertIm == 1)
                && (meetingState.getSelfUser() != null && user.dwPrivateChatGroupID == meetingState
                        .getSelfUser().dwPrivateChatGroupID)
                || (state.getShareOwnerId() == user.UserID);
        // When getSelfUser is null the group clause is false, so only the share-owner match can
        // start audio. For example, UserSpeek 2 in the same group starts audio, while UserSpeek 2
        // in another group stops it unless that user is the share owner.
        if (shouldRecvVideo) {
            startRecvAudio(user.UserID, user.MediaPassword);
        } else {
            // 取消请求对方音频
            stopRecvAudio(user.UserID);
        }
    }

    /**
     * 开启/禁用UDP
     * 
     * @param flag
     */
    public void setUdpDisabled(boolean disabled) {
        // Submits only when connected. true is sent as char 1 and false as char 0.
        if (state.isConnected()) {
            DisableUdpRequest request = new DisableUdpRequest(disabled ? (char) 1 : (char) 0);
            connection.submitRequest(request);
        }
    }

    /**
     * 停止接收音频数据
     * 
     * @param userId
     *            id
     */
    public void stopRecvAudio(final int userId) {
        // IDs never recorded are ignored. The ID is removed before the request, so even after a
        // failed stop it is no longer recorded, and a later startRecvAudio can add it again.
        if (state.isConnected() && StateFlags.getInstance().containsId(userId)) {
            StateFlags.getInstance().removeId(userId);
            StopRecvAudioRequest request = new StopRecvAudioRequest(userId, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (!success) {
                        LogUtils.logPrefixImd("请求停止接收音频失败："
                                + ErrorCodes.getErrorDesc(getContext(), errorCode));
                    }
                }
            });
            connection.submitRequest(request);
        }
    }

    /**
     * 开始接收音频数据
     * 
     * @param userId
     *            id
     * @param mediaPassword
     *            mediaPassword
     */
    public void startRecvAudio(final int userId, final int mediaPassword) {
        // Needs a connection and the audioStarted flag. The own ID and IDs already recorded are
        // skipped, so duplicates queue nothing.
        if (state.isConnected() && StateFlags.getInstance().isAudioStarted()) {
            if (userId != MeetingState.getInstance().getSelfUserId()
                    && !StateFlags.getInstance().containsId(userId)) {
                // Recording the ID first blocks duplicates while the request is pending. A failure
                // removes the ID so that a later call can retry.
                StateFlags.getInstance().addId(userId);
                StartRecvAudioRequest request = new StartRecvAudioRequest(userId, mediaPassword,
                        new ResultCallback() {
                            @Override
                            public void onResult(boolean success, int errorCode, Object data) {
                                if (!success) {
                                    StateFlags.getInstance().removeId(userId);
                                    LogUtils.logPrefixImd("请求开始接收音频失败："
                                            + ErrorCodes.getErrorDesc(getContext(), errorCode));
                                }
                            }
                        });
                connection.submitRequest(request);
            }
        }
    }

    /**
     * 处理共享状态变化：state 大于 0 时开始共享，否则停止共享。
     * 
     * @param userID
     *            userID
     * @param filePwd
     *            filePwd
     * @param state
     *            state
     */
    public void handleSharing(int userID, int filePwd, int state) {
        // Inside this method the int parameter state hides the TextureState field. Any positive
        // value starts sharing; zero or a negative value stops it.
        if (state > 0) {
            setShareItem(userID, filePwd);
            startSharedAudio(userID, filePwd);
        } else {
            stopShare(userID);
        }
    }

    /**
     * @param filePwd 文档id
     */
    public void setShareItem(int userID, int filePwd) {
        // The share is kept in state shareUserId and sharePassword, and resumeVideo reads them
        // back after a reconnect. userID 0 means no share and clears the top document.
        state.setShareUserId(userID);
        state.setSharePassword(filePwd);
        if (userID == 0) {
            DocumentState.getInstance().setTopDoc(null);
        } else {
            // The top document is a DocItem with dirType 13 whose user and view IDs are userID.
            // Its name comes from the user at userID minus 7: share ID 15 looks up user 8 and
            // gives that user's name, a dash and the shared title, or the title alone if no such
            // user exists.
            DocItem topDoc = new DocItem();
            topDoc.setDirType(13);
            topDoc.setUserID(userID);
            topDoc.setViewId(userID);
            topDoc.setFilePwd(filePwd);
            UserInfo user = MeetingState.getInstance().getUserById(userID - 7);
            String shareTitle = getString(R.string.shared_multimedia);
            if (user == null) {
                topDoc.setName(shareTitle);
            } else {
                topDoc.setName(user.UserName + "-" + shareTitle);
            }
            DocumentState.getInstance().setTopDoc(topDoc);
        }
    }

    /**
     * 开始接收共享音频
     * 
     * @param userID
     *            分享终端ID
     * @param filePwd
     *            filePwd
     */
    private void startSharedAudio(final int userID, final int filePwd) {
        // Audio is requested from the ID 7 below the share ID, with filePwd used as the media
        // password.
        startRecvAudio(userID - 7, filePwd);
    }

    /**
     * @param userID
     *            userID
     * @param width
     *            width
     * @param height
     *            height
     * @param callback
     *            callback
     */
    public void sendCommand(int userID, int width, int height, ResultCallback callback) {
        // While disconnected no request is made and callback is never called.
        if (state.isConnected()) {
            SetRecvVideoGradeRequest request = new SetRecvVideoGradeRequest(userID, width, height,
                    callback);
            connection.submitRequest(request);
        }
    }

    /**
     * 开始共享。<br>
     */
    public void startScreenShare() {
        // Switches only once: if the mode is already 8, call state and layout are left as they
        // are.
        if (MeetingState.getInstance().getMeetingMode() != 8) {
            MeetingState.getInstance().setMeetingMode((byte) 8);
            MeetingState.getInstance().setCallState((byte) 0);
            ConferenceController.getInstance().refreshLayoutAndNotify();
        }
    }

    /**
     * 停止共享。<br>
     * 
     * @param userID
     *            要停止的终端 ID
     */
    private void stopShare(int userID) {
        // The stored share and the top document are cleared first. The user at userID minus 7 then
        // has audio recomputed by requestUserStream, or simply stopped when that user is not in
        // the user list.
        setShareItem(0, 0);
        UserInfo user = MeetingState.getInstance().getUserById(userID - 7);
        if (user != null) {
            requestUserStream(user);
        } else {// 仅仅终止共享音频。
            stopRecvAudio(userID - 7);
        }

        int meetingMode = MeetingState.getInstance().getMeetingMode();
        // Leaving mode 8 always switches to 4. Then, depending on the leading and control flags,
        // status 28 is shown or the layout is refreshed.
        if (meetingMode == 8) {
            MeetingState meetingState = MeetingState.getInstance();
            meetingState.setMeetingMode((byte) 4);
            // Worked case: not leading, inside meet control and leading ID 0 makes the inner
            // clause false, so the layout is refreshed. Not leading and outside meet control
            // dispatches callback 28.
            if (!meetingState.isSelfLeading()
                    && (!meetingState.isInMeetControl() || meetingState.getLeadingUserId() != 0)) {
                ConferenceController.getInstance().dispatchCallback(28);
            } else {
                ConferenceController.getInstance().refreshLayoutAndNotify();
            }
        }
    }

    /**
     * 媒体服务器连接后恢复共享的接收
     */
    public void resumeVideo() {
        // Needs a connection, a stored share (shareUserId != 0) and a texture.
        if (state.isConnected() && state.getShareUserId() != 0 && state.getSurfaceTexture() != null) {
            // startRecvVideo returns early for a texture that is already registered, and
            // startSharedAudio adds the audio ID only when it is not yet recorded.
            startRecvVideo(state.getShareUserId(), state.getSharePassword(), state.getSurfaceTexture());
            startSharedAudio(state.getShareUserId(), state.getSharePassword());
        }
    }

    /**
     * 外部结束共享。<br>
     * 
     * @param userID
     *            要停止的终端 ID
     */
    public void endShare(int userID) {
        // The server-side clear runs through a callback that reports only failures. The broadcast
        // change, the local stopShare and callback 3 all run without waiting for its result.
        ConferenceController.getInstance().setMediaShare(0, false, 0, 0, 0, 0,
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object data) {
                        if (!success) {
                            showMessage(ErrorMessages.getErrorMessage(getContext(), errorCode));
                        }
                    }
                });

        ConferenceController.getInstance().setVideoBroadcast(userID, 0);

        stopShare(userID);

        ConferenceController.getInstance().dispatchCallback(3);
    }
}
