package com.welrobex.meeting.api;

import android.graphics.SurfaceTexture;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.ErrorCodes;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.share.ShareRequestQueue;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.UserInfo;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.display.LogUtils;

/**
 * 显示本端屏幕共享和显示远端屏幕共享
 */
public class ScreenShareManager extends BaseController {
    /**
     * Lazily created singleton; the only construction path is initInstance.
     */
    private static volatile ScreenShareManager instance;
    private ShareRequestQueue connectionClient;
    private RenderState shareState;

    /**
     * Synchronized with a second null check, so two threads that both saw no instance in
     * getInstance still create only one manager.
     */
    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new ScreenShareManager();
        }
    }

    /**
     * 获取一个ScreenShareManager实例
     *
     * @return 返回一个ScreenShareManager实例
     */
    public static ScreenShareManager getInstance() {
        // Unlocked fast path; only calls made before the instance exists reach the synchronized
        // initializer.
        if (instance == null) {
            initInstance();
        }

        return instance;
    }

    private ScreenShareManager() {
        connectionClient = ShareRequestQueue.getInstance();
        shareState = RenderState.getInstance();
    }

    private void sendShareRequest(int errorCode) {
        showMessage(ErrorMessages.getErrorMessage(AppManager.getInstance().getAppContext(), errorCode));
    }

    /**
     * 调用该函数可以开始本地端屏幕共享
     *
     * @param textures 传给SDK的SurfaceTexture
     * @param shareUserId   共享屏幕的用户id
     * @param sharePassword 共享屏幕的密码
     */
    private void startShare(SurfaceTexture textures, final int shareUserId, final int sharePassword) {
        // add to queue,, do not startShare if has started
        if (!shareState.getReady()) {
            // The ready flag is set before the request is queued, so a repeated call arriving
            // before the queue runs it adds no second start request.
            shareState.setReady(true);
            // The user id goes into the request as a short, so it must fit in -32768..32767; the
            // password is passed as an int unchanged.
            ShareRequestQueue.StartShareRequest request = new ShareRequestQueue.StartShareRequest(
                    textures,
                    ConferenceController.getInstance().getConfHandle(),
                    (short) shareUserId,
                    sharePassword);
            connectionClient.submit(request);
        }
    }

    /**
     * 调用该函数可以停止本地端屏幕共享
     */
    public void stopShare() {
        // add to queue, do not stopshare if has stopped
        if (shareState.getReady()) {
            // Clearing the flag first makes repeated stops no-ops and lets a later startShare
            // queue a new start.
            shareState.setReady(false);
            ShareRequestQueue.StopShareRequest request = new ShareRequestQueue.StopShareRequest();
            connectionClient.submit(request);
        }
    }

    /**
     * 调用该函数可以调整本地端显示view的尺寸
     *
     * @param w 修改后view的宽度
     * @param h 修改后view的高度
     */
    public void updateShareSize(int w, int h) {
        // add to queue only while sharing
        if (shareState.getReady()) {
            // A failed resize is only logged; the shared view keeps running.
            ShareRequestQueue.ViewportChangeRequest request = new ShareRequestQueue.ViewportChangeRequest(w, h, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object userData) {
                    if (!success) {
                        LogUtils.logPrefixImd("\u505c\u89c6\u56fe\u5c3a\u5bf8\u6539\u53d8\u8bf7\u6c42\u5931\u8d25\uff1a" + ErrorCodes.getErrorDesc(getContext(), errorCode));
                    }
                }
            });
            connectionClient.submit(request);
        }

    }

    /**
     * 调用该函数更新屏幕共享文档
     */
    public void showSharedScreenDoc(int shareUserId, int sharePassword) {
        // Both are stored even when zero: a user id of 0 is what resumeShare, stopRemoteVideo and
        // canShowRemoteVideo treat as no shared screen.
        shareState.setShareUserId(shareUserId);
        shareState.setSharePassword(sharePassword);

        if (shareUserId == 0) {
            DocumentState.getInstance().setBottomDoc(null);
        } else {
            DocItem item = new DocItem();
            item.setDirType(14);
            // The user id also serves as the document's user and view ID, the password goes into
            // the file-password field, and the user lookup below uses the user id minus 7.
            item.setUserID(shareUserId);
            item.setViewId(shareUserId);
            item.setFilePwd(sharePassword);

            UserInfo userInfo = MeetingState.getInstance().getUserById(shareUserId - 7);
            String shareTitle = getString(R.string.shared_screen);
            // An unknown user falls back to the bare shared-screen title.
            if (userInfo == null) {
                item.setName(shareTitle);
            } else {
                item.setName(userInfo.UserName + "-" + shareTitle);
            }

            DocumentState.getInstance().setBottomDoc(item);
        }
    }

    /**
     * 调用该函数更新屏幕共享文档
     *
     * @param shareUserId   共享屏幕的用户id
     * @param sharePassword 共享屏幕的密码
     * @param state         共享状态
     */
    public void setSharing(int shareUserId, int sharePassword, int state) {
        // Any positive state counts as sharing; zero or negative clears the shared document.
        if (state > 0) {
            showSharedScreenDoc(shareUserId, sharePassword);
            // Resuming only queues a start when a texture and a user id are present and no share
            // is already running.
            getInstance().resumeShare();
        } else {
            showSharedScreenDoc(0, 0);
        }
    }

    /**
     * 共享屏幕的用户id和SurfaceTexture都已就绪时，重新开始本地端屏幕共享
     */
    public void resumeShare() {
        if (shareState.getShareUserId() != 0 && shareState.getSurfaceTexture() != null) {
            startShare(shareState.getSurfaceTexture(), shareState.getShareUserId(), shareState.getSharePassword());
        }
    }

    public void stopShareAll() {
        // Stopping first, then clearing the document, which also resets the stored user id to 0.
        stopShare();
        showSharedScreenDoc(0, 0);
    }

    /**
     * stop show remote shared screen
     */
    public void stopRemoteVideo() {
        // Only acts while a shared screen is shown; the document is cleared and the callback sent
        // without waiting for the broadcast result.
        if (shareState.getShareUserId() != 0) {
            ConferenceController.getInstance().setScreenShare(0, false, 0, 0, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object userData) {
                    if (!success) {
                        showMessage(ErrorMessages.getErrorMessage(getContext(), errorCode));
                    }
                }
            });

            showSharedScreenDoc(0, 0);
            ConferenceController.getInstance().dispatchCallback(20);
        }
    }

    /**
     * 将远端共享内容信息交给共享队列处理
     *
     * @param info 共享内容信息
     * @return 共享视图就绪时返回队列的处理结果，否则返回false
     */
    public boolean canShowRemoteVideo(RemoteVideoInfo info) {
        // Without a user id and texture the queue is not consulted and false is returned.
        if (shareState.getShareUserId() != 0 && shareState.getSurfaceTexture() != null) {
            return connectionClient.queryVideoSize(info);
        }

        return false;
    }
}
