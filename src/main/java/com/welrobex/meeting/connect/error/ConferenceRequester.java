/*
 * Runs conference-control and server-lookup commands one at a time on a single worker thread and
 * reports each outcome through a ResultCallback. A caller builds one of the nested RequestTask
 * subclasses and passes it to submit(), which records it in the inherited pendingRequests set and
 * queues a RequestRunner. The runner removes the task from that set, skips it if it was cancelled,
 * arms a timeout on the inherited timer and then calls the task's run(). Most tasks drive the
 * shared static confManager, which holds the Handler given when the instance is first built; the
 * list, web-URL, IM-server and socket-test tasks use the separate serviceManager instead. A task
 * posts its own result only when claimIfActive() returns true, and the timeout or exception path
 * posts an error code only when tryFinish() returns false. release() tears down confManager and
 * the worker pool and clears the singleton, so the next getInstance() builds a new instance.
 */
package com.welrobex.meeting.connect.error;

import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.control.conferenceMng.IMServerInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.rensabex.ConfManager;
import com.rensabex.ConferenceInfo;
import com.rensabex.WebUrlInfo;
import com.jalvavik.display.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton. The Handler that counts is the one passed by whichever getInstance()
 * call actually builds the instance, and release() must run before a different handler can be
 * attached through a new instance.
 */
public class ConferenceRequester extends RequestQueue {

    /**
     * Static, so it belongs to the class rather than to one instance. release() finalizes it and
     * sets it to null under lock3, and the next constructor creates a new one. The nested request
     * classes read this field directly rather than through getConfManager().
     */
    private static ConfManager confManager;
    /**
     * release() never finalizes or clears it, so it carries over to the next instance. The
     * constructor creates it only when it is null and never attaches a Handler to it.
     */
    private static ConfManager serviceManager; //用于处理用户登录前获取服务器地址的相关操作，和confManager彻底分开

    /**
     * A single-thread pool, so queued requests run strictly one after another in submission order.
     * scheduleTimeout() replaces it on a timeout and release() shuts it down. Both of those
     * changes, and every execute() call, happen while the inherited lock is held.
     */
    private ExecutorService executor;

    /**
     * volatile so that the unsynchronized null check in getInstance() sees a fully built object
     * once createInstance() has published it.
     */
    private static volatile ConferenceRequester instance;
    /**
     * Orders the teardown of confManager in release() against reads in getConfManager(). The
     * executor is guarded by the separate inherited lock.
     */
    private static Object lock3 = new Object();

    /**
     * Checks again under the class monitor, so two threads that both pass the first null check in
     * getInstance() still create only one instance.
     */
    private static synchronized void createInstance(Handler handler) {
        if (instance == null) {
            instance = new ConferenceRequester(handler);
        }
    }

    /**
     * Once an instance exists, this returns without locking, and the handler argument is ignored.
     * After release() has cleared instance, the next call builds a new object with the handler
     * given then.
     */
    public static ConferenceRequester getInstance(Handler handler) {
        if (instance == null) {
            createInstance(handler);
        }
        return instance;
    }


    /**
     * Each manager is built only when its static field is null. A constructor that runs after
     * release() therefore creates a new confManager but reuses the serviceManager that already
     * exists.
     */
    private ConferenceRequester(Handler handler) {
        if (confManager == null) {
            confManager = new ConfManager();
            // The handler is attached before the free-traffic settings are applied. release()
            // removes a handler only when the caller passes it back.
            confManager.addHandler(handler);
            Resources res = AppManager.getInstance().getAppContext().getResources();
            // When the have_free_traffic resource flag is false, no Wo app key or white list is
            // set on the manager at all.
            boolean isFree = res.getBoolean(R.bool.have_free_traffic);
            if (isFree) {
                confManager.SetWoAppKey(res.getString(R.string.wo_app_key), res.getString(R.string.wo_secret_key));

                confManager.SetWoWhiteList(res.getStringArray(R.array.wo_white_list));
            }
        }

        if (serviceManager == null) {
            serviceManager = new ConfManager();
        }

        // The worker thread starts last, after both managers exist, because RequestRunner skips
        // any task while either manager is null.
        initExecutor();
    }


    /**
     * Wraps one task for the executor. On a timeout, these wrapper objects are moved as they are
     * to a new pool, so a runner may start on a different pool from the one it was submitted to.
     */
    private class RequestRunner implements Runnable {
        private com.welrobex.meeting.connect.listener.RequestTask request;

        public RequestRunner(com.welrobex.meeting.connect.listener.RequestTask request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Once release() has set confManager to null, the task is skipped entirely. It is
                // not removed from pendingRequests, and neither a result nor an error is posted
                // for it.
                if (confManager != null && serviceManager != null) {
                    // The task is removed as soon as its runner starts, whether or not it turns
                    // out to be cancelled. pendingRequests therefore holds only tasks that have
                    // not yet been taken off the queue.
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request);
                    }

                    // A cancelled task is dropped without any report. No timeout is armed for it
                    // and its onError() is not called.
                    if (!request.isCancelled()) {
                        LogUtils.logPrefixC("请求开始:" + request.getDescription());
                        // The inherited currentRequest is set before the timeout is armed, so
                        // anything that reads it during the call sees this task.
                        currentRequest = request;
                        // The timeout is armed just before run(), so the window counts from when
                        // the task starts, not from submit(). For a LoginConfRequest, the timer
                        // fires 15000 ms after the LoginConf call begins.
                        scheduleTimeout(request);

                        request.run();

                        LogUtils.logPrefixC("请求结束:" + request.getDescription());
                        // After a timeout has moved the queue to a new pool, the next task may
                        // already have replaced currentRequest. This identity check keeps the old
                        // task from clearing the newer value when it finally returns.
                        if (currentRequest == request) {
                            currentRequest = null;
                        }
                    }
                }
            } catch (Exception e) {
                // Catches exceptions thrown by the task's own run(). One example is a
                // LayoutRequest built with a null userIds array. The stack trace and the task
                // description are logged before the error decision below.
                ThrowableExtension.printStackTrace(e);
                LogUtils.logPrefixC("**程序发生异常**:" + request.getDescription());
                // Uses the same tryFinish() check as the timer in scheduleTimeout(). The two paths
                // differ only in the code they post: 163841 here and 163840 from the timer.
                if (!request.tryFinish()) {
                    request.onError(163841);
                }
            }
        }
    }


    /**
     * Removes the given handler from confManager, finalizes it and drops it, then shuts the worker
     * pool down and clears the singleton. serviceManager is left alive for the next instance.
     */
    public void release(Handler handler) {
        synchronized (lock3) {
            if (confManager != null) {
                confManager.removeHandler(handler);
                try {
                    // finalize() is called directly as the teardown step. Any Throwable it throws
                    // is only logged, so the executor shutdown and the instance reset below still
                    // run.
                    confManager.finalize();
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
                confManager = null;
            }
        }

        synchronized (lock) {
            // shutdownNow() interrupts the thread running the current task and returns the runners
            // still queued, which are ignored here. Those tasks never had a timeout armed, so this
            // class posts neither a result nor an error for them.
            executor.shutdownNow();
        }

        // Cleared last. Any reference to the old instance held elsewhere now points at a shut-down
        // executor, so callers must go back through getInstance().
        instance = null;
    }

    /**
     * Returns null after release(). Reading under lock3 orders this call against the teardown in
     * release().
     */
    public ConfManager getConfManager() {
        synchronized (lock3) {
            return confManager;
        }
    }

    /**
     * newFixedThreadPool(1) gives one thread and an unbounded queue, and that single thread is
     * what runs the requests in sequence.
     */
    private void initExecutor() {
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Arms a one-shot TimerTask that fires request.getTimeout() milliseconds later whether or not
     * run() has returned, because nothing here ever cancels it. tryFinish() decides whether the
     * firing counts as a timeout.
     */
    private void scheduleTimeout(final com.welrobex.meeting.connect.listener.RequestTask request) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task is treated as timed out only when tryFinish() returns false. Otherwise
                // the timer does nothing.
                if (!request.tryFinish()) {

                    LogUtils.logPrefixC("请求超时:" + request.getDescription());

                    // Takes the same lock as submit() and release(), so no runner can be handed to
                    // the old pool between the shutdown and the swap.
                    synchronized (lock) {
                        // shutdownNow() interrupts the worker that is stuck on this task and
                        // returns the runners that never started. The old thread is not waited
                        // for.
                        List<Runnable> list = executor.shutdownNow();
                        LogUtils.logPrefixC("list.size():" + list.size());
                        // A fresh single-thread pool takes over, and the saved runners are queued
                        // again in their original order, so the tasks behind the timed-out one
                        // keep moving. For example, if A is stuck while B and C wait, list holds B
                        // and C and the new pool runs B and then C.
                        initExecutor();
                        for (Runnable runnable : list) {
                            executor.execute(runnable);
                        }
                    }

                    // The error is posted after the remaining runners have been moved to the new
                    // pool, and outside lock, so the callback is never invoked while lock is held.
                    request.onError(163840);
                }

            }
        }, request.getTimeout());
    }


    /**
     * The task goes into pendingRequests before it is queued, so it is visible there from the
     * moment submit() returns until its runner starts. Time spent waiting in the queue does not
     * count toward the timeout, because the timer is armed only when the task starts.
     */
    public void submit(com.welrobex.meeting.connect.listener.RequestTask request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }

        // Holding lock stops a timeout from swapping the executor, or release() from shutting it
        // down, during this call. After release(), this pool rejects new work.
        synchronized (lock) {
            executor.execute(new RequestRunner(request));
        }
    }





    /**
     * 登录会议室
     */
    public static class LoginConfRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        /**
         * These fields hold the arguments for one login attempt. toString() masks the password, so
         * the log line written at the start of run() does not contain it.
         */
        private String userName, password;
        private int confId;
        private String address;
        private short mode;
        private short clientType;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "登录会议室";
        }

        public String toString() {
            return "LoginConfRun{" +
                    "userName='" + userName + '\'' +
                    ", pwd='***'" +
                    ", confid=" + confId +
                    ", address='" + address + '\'' +
                    ", mode=" + mode +
                    ", clientType=" + clientType +
                    '}';
        }

        public LoginConfRequest(String userName, String pwd, int confid, String address, short mode, short clientType, ResultCallback callback) {
            this.userName = userName;
            this.password = pwd;
            this.confId = confid;
            this.address = address;
            this.mode = mode;
            this.clientType = clientType;
            this.callback = callback;

            // A 15-second budget counted from when run() starts. If LoginConf has not returned by
            // then, the timer posts 163840 to callback, provided tryFinish() returns false.
            setTimeout(15000);
        }

        @Override
        public void run() {
            LogUtils.logPrefixC(toString());

            // The name passes through MeetingState.trimToLength with a limit of 63 before it is
            // sent. The untrimmed name still appears in the toString() log line above.
            String trimmedName = MeetingState.trimToLength(userName, 63);
            // The port is fixed at 8875, the same as in the list, IM-server and web-URL requests.
            // ret == 0 is reported as success, and ret itself is sent as the code either way.
            int ret = confManager.LoginConf(trimmedName, password, confId, address, (short) 8875, mode, clientType);

            // The result is posted only when claimIfActive() returns true. Otherwise the outcome
            // of LoginConf is dropped without a callback.
            if (claimIfActive()) {
                postCallback(callback, ret == 0, ret, null);
            }
        }

        /**
         * Called from the outer class's timeout and exception paths. It does not call
         * claimIfActive() and always posts a failure with the given code.
         */
        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 退出会议室
     */
    public static class LogoutRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "退出会议室";
        }

        public LogoutRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Anything LogoutConf returns is ignored, so once claimed this request always reports
            // success with code 0.
            confManager.LogoutConf();

            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 抢占主席权限
     */
    public static class ObtainChairRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private String password;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求获取主席权限";
        }

        public ObtainChairRequest(String password, ResultCallback callback) {
            this.password = password;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The result is a boolean, so the code sent with it is always 0, and a refusal shows
            // only as success == false. Timeouts and exceptions still arrive with a nonzero code
            // through onError().
            boolean ret = confManager.RequestObtainChair(password);

            if (claimIfActive()) {
                postCallback(callback, ret, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 放弃主席权限
     */
    public static class AbandonChairRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求放弃主席权限";
        }

        public AbandonChairRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Same reporting rule as ObtainChairRequest: the boolean is the whole result and the
            // code is 0.
            boolean ret = confManager.RequestAbandonChair();

            if (claimIfActive()) {
                postCallback(callback, ret, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }

    }


    /**
     * 布局切换和广播线路
     */
    public static class LayoutRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        /**
         * No callback is stored. The outcome of the call is only logged, and any error from the
         * timer or exception path is posted with a null callback.
         */
        private int userId;
        private int winMode;
        private int displayMode;
        private short[] userIds;
        private int fullMode;
        private int fullVideoId;

        @Override
        public String getDescription() {
            return "布局切换和广播线路";
        }

        public LayoutRequest(int userId, int winMode, int displayMode, short[] userIds, int fullMode, int fullVideoId) {
            this.userId = userId;
            this.winMode = winMode;
            this.displayMode = displayMode;
            this.userIds = userIds;
            this.fullMode = fullMode;
            this.fullVideoId = fullVideoId;
        }

        public void run() {
            // The count argument is taken from userIds.length, so the count always matches the
            // array. A null array throws here, and RequestRunner's catch then handles it, posting
            // 163841 when tryFinish() returns false.
            boolean ret = confManager.RequestTransmitData(userId, winMode, displayMode, userIds, userIds.length, fullMode, fullVideoId);
            LogUtils.logPrefixC("RequestTransmitDataRun:userID:" + userId + ", winmode:" + winMode
                    + ", displayMode:" + displayMode + ", bIsFullMode:" + fullMode + ", wFullVideoID:"
                    + fullVideoId + ", userIDS:" + Arrays.toString(userIds) + ", result:" + ret);
            // The block is empty, so nothing is posted on success. claimIfActive() is still
            // called, so this task goes through the same claim step as the requests that do
            // report.
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            // A null callback is passed, so a failure from the timer or exception path has no
            // caller-specific receiver.
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 更新本地设备信息
     */
    public static class UpdateDeviceRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean hasAudio;
        private boolean hasVideo;
        private int videoCount;
        private int videoIndex;
        private int audioCount;
        private int audioIndex;

        @Override
        public String getDescription() {
            return "更新本地设备信息";
        }

        public UpdateDeviceRequest(boolean hasAudio, boolean hasVideo, int videoCount, int videoIndex, int audioCount, int audioIndex) {
            this.hasAudio = hasAudio;
            this.hasVideo = hasVideo;
            this.videoCount = videoCount;
            this.videoIndex = videoIndex;
            this.audioCount = audioCount;
            this.audioIndex = audioIndex;
        }

        public void run() {
            // The parameters are logged before the call, so they appear in the log even if
            // UpdateDeviceInfo throws.
            LogUtils.info("bHasAudio:" + hasAudio + ", bHasVideo:" + hasVideo +
                    ", bVideoDevicesCount:" + videoCount + ", bVideoDeviceIndex:" + videoIndex +
                    ", bAudioDevicesCount:" + audioCount + ", bAudioDeviceIndex:" + audioIndex);
            // Counts and indices are passed through as they are. This class does not check that an
            // index is below its count.
            confManager.UpdateDeviceInfo(hasAudio, hasVideo, videoCount, videoIndex, audioCount, audioIndex);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 发送聊天消息
     */
    public static class SendChatRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private int targetId;
        private String content;

        @Override
        public String getDescription() {
            return "发送聊天消息";
        }

        public SendChatRequest(int targetId, String content) {
            this.targetId = targetId;
            this.content = content;
        }

        @Override
        public void run() {
            // Anything SendChat returns is ignored. This task reports nothing about delivery, and
            // only a timeout or exception produces an error, with a null callback.
            confManager.SendChat(targetId, content);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 请求/放弃发言权
     */
    public static class SpeakRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean speak;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求获取/放弃发言权";
        }

        public SpeakRequest(boolean speak, ResultCallback callback) {
            this.speak = speak;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The same native call handles both directions, chosen by the speak flag. Its boolean
            // return becomes the success flag, sent with code 0.
            boolean requested = confManager.RequestSpeek(speak);

            if (claimIfActive()) {
                postCallback(callback, requested, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 授予用户主讲权限
     */
    public static class AwardLeadingRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private short userId;
        private boolean leading;

        @Override
        public String getDescription() {
            return "授予用户主讲权限";
        }

        public AwardLeadingRequest(short userId, boolean leading) {
            this.userId = userId;
            this.leading = leading;
        }

        @Override
        public void run() {
            // userId is a short here, while BroadcastVideoRequest and AwardSpeakRequest take int
            // ids. No result is reported.
            confManager.RequestAwardLeading(userId, leading);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 获取主讲权限
     */
    public static class ObtainLeadingRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "获取主讲权限";
        }

        public ObtainLeadingRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The boolean from RequestObtainLeading becomes the success flag, with code 0 in both
            // outcomes.
            boolean obtained = confManager.RequestObtainLeading();

            if (claimIfActive()) {
                postCallback(callback, obtained, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {

            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 放弃主讲
     */
    public static class AbandonLeadingRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求放弃主讲人身份";
        }

        public AbandonLeadingRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Same pattern: the returned boolean becomes the success flag and the code stays 0.
            boolean abandoned = confManager.RequestAbandonLeading();

            if (claimIfActive()) {
                postCallback(callback, abandoned, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 设置是否使用tcp
     */
    public static class UseTcpRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private byte useTcp;

        @Override
        public String getDescription() {
            return "设置是否使用tcp";
        }

        public UseTcpRequest(byte useTcp) {
            this.useTcp = useTcp;
        }

        @Override
        public void run() {
            // The byte is passed unchanged to setUseTcp. There is no callback, and only a timeout
            // or exception produces a report.
            confManager.setUseTcp(useTcp);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置码率级别
     */
    public static class BitRateRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private byte grade;

        @Override
        public String getDescription() {
            return "设置码率级别";
        }

        public BitRateRequest(byte grade) {
            this.grade = grade;
        }

        @Override
        public void run() {
            // The grade byte is forwarded unchanged. This class does no range check.
            confManager.setBitRateGrade(grade);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }

    }


    /**
     * 广播视频
     */
    public static class BroadcastVideoRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int userId;
        private short state;

        @Override
        public String getDescription() {
            return "请求设置指定用户视频广播状态";
        }

        public BroadcastVideoRequest(int userId, short state) {
            this.userId = userId;
            this.state = state;
        }

        @Override
        public void run() {
            // The user id and the short state are forwarded unchanged, and no result is reported.
            confManager.RequestBroadcastVideo(userId, state);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }

    }


    /**
     * 指定用户发言
     */
    public static class AwardSpeakRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private int userId;
        private short state;

        @Override
        public String getDescription() {
            return "请求设置指定用户的发言状态";
        }

        public AwardSpeakRequest(int userId, short state) {
            this.userId = userId;
            this.state = state;
        }

        @Override
        public void run() {
            // Forwards the id and state as they are. A successful call is not reported.
            confManager.RequestAwardSpeek(userId, state);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * 请求插话/放弃插话
     */
    public static class InterposeRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean interpose;

        @Override
        public String getDescription() {
            return "请求插话/请求放弃插话";
        }

        public InterposeRequest(boolean interpose) {
            this.interpose = interpose;
        }

        @Override
        public void run() {
            // One call covers both directions, chosen by the interpose flag. Nothing is posted on
            // success.
            confManager.RequestInterpose(interpose);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 鼓掌请求
     */
    public static class ClappingRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private int confId;
        private int userId;
        private int effectId;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求播放音效";
        }

        public ClappingRequest(int confId, int userId, int effectId, ResultCallback callback) {
            this.confId = confId;
            this.userId = userId;
            this.effectId = effectId;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The boolean from RequestConfClapping becomes the success flag, and the code is 0
            // whichever way it goes.
            boolean res = confManager.RequestConfClapping(confId, userId, effectId);
            if (claimIfActive()) {
                postCallback(callback, res, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 请求会议录制
     */
    public static class RecordRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean record;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求会议录制";
        }

        public RecordRequest(boolean record, ResultCallback callback) {
            this.record = record;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The same flag-driven call covers both directions. Its boolean is reported as success
            // with code 0.
            boolean recorded = confManager.RequestRecord(record);

            if (claimIfActive()) {
                postCallback(callback, recorded, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 会议存活测试
     */
    public static class ConfActiveRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private int confId;
        private int userId;

        @Override
        public String getDescription() {
            return "客户端收到NOTIFY_CONF_ACTIVETEST消息后，如果点了确定,给cs返回的确认消息";
        }

        public ConfActiveRequest(int confId, int userId) {
            this.confId = confId;
            this.userId = userId;
        }

        @Override
        public void run() {

            // Sends the confirmation for the given conference and user ids. No outcome is reported
            // back to the caller.
            confManager.RequestConfActive(confId, userId);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置点对点会议的会议模式
     */
    public static class P2PModeRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private int mode;

        @Override
        public String getDescription() {
            return "设置点对点会议的会议模式";
        }

        public P2PModeRequest(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            // The mode int is forwarded unchanged. There is no callback.
            confManager.SetP2PMode(mode);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }



    /**
     * 设置公聊权限
     */
    public static class PublicChatRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean allowed;

        @Override
        public String getDescription() {
            return "设置会议公聊权限";
        }

        public PublicChatRequest(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public void run() {
            // A settings push with no reply to the caller. Only a timeout or exception is posted,
            // with a null callback.
            confManager.SetPublicChat(allowed);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置私聊权限
     */
    public static class PrivateChatRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean allowed;

        @Override
        public String getDescription() {
            return "设置会议私聊权限";
        }

        public PrivateChatRequest(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public void run() {
            // Same fire-and-forget pattern as PublicChatRequest, using SetPrivateChat.
            confManager.SetPrivateChat(allowed);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置会议录制权限
     */
    public static class RecordRightRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        private boolean allowed;

        @Override
        public String getDescription() {
            return "设置会议录制权限";
        }

        public RecordRightRequest(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public void run() {
            // Forwards the flag to SetRecordConfRight and reports nothing on success.
            confManager.SetRecordConfRight(allowed);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置锁定状态
     */
    public static class LockRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private boolean locked;

        @Override
        public String getDescription() {
            return "设置会议室锁定状态";
        }

        public LockRequest(boolean locked) {
            this.locked = locked;
        }

        @Override
        public void run() {
            // The lock flag is sent as it is. There is no callback.
            confManager.SetLock(locked);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置会议模式
     */
    public static class FreeModeRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private boolean enabled;

        @Override
        public String getDescription() {
            return "设置会议模式";
        }

        public FreeModeRequest(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            // The enabled flag is forwarded to SetFreeMode, and no result is reported.
            confManager.SetFreeMode(enabled);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 设置插话权限
     */
    public static class EpisodeRightRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int right;

        @Override
        public String getDescription() {
            return "设置插话权限";
        }

        public EpisodeRightRequest(int right) {
            this.right = right;
        }

        @Override
        public void run() {
            // The right value is forwarded unchanged to SetEpisodeRight, with no callback.
            confManager.SetEpisodeRight(right);
            if (claimIfActive()) {

            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }


    /**
     * 媒体共享命令
     */
    public static class MediaShareRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int userId;
        private boolean enabled;
        private int mode;
        private int param1;
        private int param2;
        private int param3;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "媒体共享命令";
        }

        public MediaShareRequest(int userId, boolean enabled, int mode, int param1, int param2,
                                 int param3, ResultCallback callback) {
            this.userId = userId;
            this.enabled = enabled;
            this.mode = mode;
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
            this.callback = callback;
        }

        @Override
        public void run() {
            // param1, param2 and param3 are forwarded unchanged together with mode. The returned
            // boolean becomes the success flag, with code 0.
            boolean res = confManager.SetMediaRecvCommand(userId, enabled, mode, param1, param2, param3);
            if (claimIfActive()) {
                postCallback(callback, res, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 屏幕共享命令
     */
    public static class ScreenShareRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int userId;
        private boolean enabled;
        private int mode;
        private int pwd;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "屏幕共享命令";
        }

        public ScreenShareRequest(int userId, boolean enabled, int mode, int pwd, ResultCallback callback) {
            this.userId = userId;
            this.enabled = enabled;
            this.mode = mode;
            this.pwd = pwd;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The user id and pwd are stored on the manager first and then sent again with
            // SetScreenRecvCommand, so the manager already holds both when the command runs. Only
            // the command's boolean is reported.
            confManager.SetScreenUserID(userId);
            confManager.SetScreenPws(pwd);
            boolean res = confManager.SetScreenRecvCommand(userId, enabled, mode, pwd);
            if (claimIfActive()) {
                postCallback(callback, res, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 请求解散会议
     */
    public static class DismissConfRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求解散会议";
        }

        public DismissConfRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // DismissConf returns an int, so a failure carries the manager's own code, and only 0
            // counts as success.
            int res = confManager.DismissConf();
            if (claimIfActive()) {
                postCallback(callback, res == 0, res, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 请求劝退用户
     */
    public static class KickUserRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private short userId;
        private short confId;
        private String reason;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求劝退用户";
        }

        public KickUserRequest(short userId, short confId, String reason, ResultCallback callback) {
            this.userId = userId;
            this.confId = confId;
            this.reason = reason;
            this.callback = callback;
        }

        @Override
        public void run() {
            // userId and confId are shorts. res == 0 is success, and res is sent as the code in
            // both cases.
            int res = confManager.KickUser(userId, confId, reason);
            if (claimIfActive()) {
                postCallback(callback, res == 0, res, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 通知已经签到
     */
    public static class SignedNoticeRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "通知已经签到";
        }

        public SignedNoticeRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Nothing from RequestSetSigned is inspected, so once claimed the request always
            // reports success with code 0.
            confManager.RequestSetSigned();
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 签到成功提示
     */
    public static class PushMsgRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int userId;
        private String message;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "签到成功提示";
        }

        public PushMsgRequest(int userId, String message, ResultCallback callback) {
            this.userId = userId;
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The int result decides success only when it is exactly 0, and it is sent as the code
            // in both cases.
            int res = confManager.RequestPushMsg(userId, message);
            if (claimIfActive()) {
                postCallback(callback, res == 0, res, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 请求屏幕流I帧
     */
    public static class ScreenIFrameRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private int userId;
        private int streamType;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求屏幕流I帧";
        }

        public ScreenIFrameRequest(int userId, int streamType, ResultCallback callback) {
            this.userId = userId;
            this.streamType = streamType;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The boolean becomes the success flag, and the code is 0 whichever way it goes.
            boolean success = confManager.RequestGetScreenIFrame(userId, streamType);
            if (claimIfActive()) {
                postCallback(callback, success, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 检查两个服务器是不是同一个
     */
    public static class SameServerRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private String host1;
        private String host2;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "检查两个服务器是不是同一个";
        }

        public SameServerRequest(String host1, String host2, ResultCallback callback) {
            this.host1 = host1;
            this.host2 = host2;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Starts as false, so a host that cannot be resolved produces a "not same" result
            // rather than an error.
            boolean same = false;
            try {
                // Each name is resolved with InetAddress.getByName, and only the single address
                // returned for each is compared as text. Two names that resolve to the same
                // address give true, and names for different hosts give false. This task uses
                // neither manager, yet RequestRunner still skips it when either manager is null.
                same = TextUtils.equals(InetAddress.getByName(host1).getHostAddress(), InetAddress.getByName(host2).getHostAddress());
            } catch (UnknownHostException e) {
                // Only UnknownHostException is caught here. Any other exception reaches
                // RequestRunner's catch and becomes 163841.
                ThrowableExtension.printStackTrace(e);
            }

            if (claimIfActive()) {
                postCallback(callback, same, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 连接沃音乐免流Socket测试
     */
    public static class WoSocketTestRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private String address;
        private int port;
        private String appKey, secretKey;
        private int networkType;
        private int protocol;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "连接沃音乐免流Socket测试";
        }

        public WoSocketTestRequest(String address, int port, String appKey, String secretKey, int networkType, int protocol,
                                   ResultCallback callback) {
            this.address = address;
            this.port = port;
            this.appKey = appKey;
            this.secretKey = secretKey;
            this.networkType = networkType;
            this.protocol = protocol;
            this.callback = callback;

            // A 20-second budget, longer than the 15 seconds given to the login and list requests.
            setTimeout(20000);
        }

        @Override
        public void run() {
            // Runs on serviceManager, not confManager. result == 0 is success, and result is sent
            // as the code either way.
            int result = serviceManager.CreateWoSocketTest(address, port, appKey, secretKey, networkType, protocol);
            LogUtils.logPrefixIw("CreateWoSocketTestRun, result:" + result);

            if (claimIfActive()) {
                postCallback(callback, result == 0, result, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 获取IM服务器信息（IP地址、端口）
     */
    public static class IMServerInfoRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private String userName;
        private String password;
        private short mode;
        private String address;
        private ResultCallback<IMServerInfo> callback;

        @Override
        public String getDescription() {
            return "获取IM服务器信息（IP地址、端口）";
        }

        public IMServerInfoRequest(String userName, String password, short mode, String address,
                                   ResultCallback<IMServerInfo> callback) {
            this.userName = userName;
            this.password = password;
            this.mode = mode;
            this.address = address;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The port is fixed at 8875, as in the login request. The lookup goes through
            // serviceManager and leaves confManager untouched.
            IMServerInfo info = serviceManager.GetIMServerInfo(userName, password, mode, address, (short) 8875);
            LogUtils.info("" + info);

            if (claimIfActive()) {
                // Success is always true with code 0, whatever info contains. The callback must
                // check info itself.
                postCallback(callback, true, 0, info);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 获取会议室列表信息
     */
    public static class ConfListRequest extends com.welrobex.meeting.connect.listener.RequestTask {
        /**
         * address is tried first and address2 only as a fallback. toString() logs both addresses
         * and masks the password.
         */
        private String userName, password;
        private int confId;
        private String address, address2;
        private short mode;
        private ResultCallback<ConfListBean> callback;

        @Override
        public String getDescription() {
            return "获取会议室列表信息";
        }

        public String toString() {
            return "RefershConfListRun{" +
                    "userName='" + userName + '\'' +
                    ", pwd='***'" +
                    ", confid=" + confId +
                    ", address='" + address + '\'' +
                    ", address2='" + address2 + '\'' +
                    ", mode=" + mode +
                    '}';
        }

        public ConfListRequest(String userName, String password, int confid, String address, String address2, short mode, @NonNull ResultCallback<ConfListBean> callback) {
            this.userName = userName;
            this.password = password;
            this.confId = confid;
            this.address = address;
            this.address2 = address2;
            this.mode = mode;
            this.callback = callback;

            // A single 15-second window covers both attempts, because the timer is armed only once
            // per run.
            setTimeout(15000);
        }


        @Override
        public void run() {
            int ret = -1;

            LogUtils.logPrefixC(toString());

            String trimmedName = MeetingState.trimToLength(userName, 63);

            // validAddress ends up as the last address actually tried. It is null when address is
            // empty and address2 is also empty, and it is passed to ConfListBean in every case.
            String validAddress = null;
            if (!TextUtils.isEmpty(address)) {
                validAddress = address;
                ret = serviceManager.RefershConfList(trimmedName, password, confId, address, (short) 8875, mode);
                LogUtils.logPrefixC("RefershConfList, address:" + address + ", result:" + ret);
            } else {
                // An empty first address is given the same code, 163842, that makes the fallback
                // below eligible, so address2 can be tried without a first network call.
                ret = 163842;
            }

            // The fallback and the callback go ahead only when testAndSetFinished(false) returns false.
            // Otherwise the request ends here with no second attempt.
            if (!testAndSetFinished(false)) {
                // 第一个地址失败时改用第二个地址
                if ((ret == 163842 || ret == 36865)
                        && !TextUtils.isEmpty(address2)) {
                    // Example: address returns 36865 and address2 is set, so the list is fetched
                    // again from address2 and validAddress switches to it. A first result other
                    // than 163842 or 36865 skips this branch and is reported as it is.
                    validAddress = address2;
                    ret = serviceManager.RefershConfList(trimmedName, password, confId, address2, (short) 8875, mode);
                    LogUtils.logPrefixC("RefershConfList, address2:" + address2 + ", result:" + ret);
                }

                ConferenceInfo[] conferenceInfos = null;
                if (ret == 0) {
                    // The list is read from serviceManager.mConfArray on the worker thread right
                    // after a successful call. A failed call leaves conferenceInfos null.
                    conferenceInfos = serviceManager.mConfArray;
                }
                if (claimIfActive()) {
                    // The bean is created even on failure, so the caller gets the address that was
                    // tried together with the failing code.
                    postCallback(callback, ret == 0, ret, new ConfListBean(validAddress, conferenceInfos));
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 获取web url 地址
     */
    public static class WebUrlRequest extends com.welrobex.meeting.connect.listener.RequestTask {

        private String address, address2;
        private ResultCallback<WebUrlInfo> callback;

        @Override
        public String getDescription() {
            return "获取web URL 地址";
        }

        public WebUrlRequest(String address, String address2, ResultCallback<WebUrlInfo> callback) {
            this.address = address;
            this.address2 = address2;
            this.callback = callback;
        }

        @Override
        public void run() {
            String validAddress = null;
            // The same WebUrlInfo object is passed to RequestGetWeburl on each attempt and is the
            // object posted to the callback, including on failure.
            WebUrlInfo webUrlInfo = new WebUrlInfo();

            int result = -1;
            if (!TextUtils.isEmpty(address)) {
                validAddress = address;
                result = serviceManager.RequestGetWeburl(address, (short) 8875, webUrlInfo);
                LogUtils.logPrefixC("RequestGetWeburl, address:" + address + ", result:" + result);
            } else {
                // As in ConfListRequest, an empty first address becomes 163842, which makes
                // address2 eligible for the fallback.
                result = 163842;
            }

            // The fallback and the callback go ahead only when testAndSetFinished(false) returns false.
            // This request never calls setTimeout, so it uses the RequestTask default.
            if (!testAndSetFinished(false)) {
                // 第一个地址失败时改用第二个地址
                if ((result == 163842
                        || result == 36865)
                        && !TextUtils.isEmpty(address2)) {
                    // Runs only for the two codes checked above and only when address2 is
                    // non-empty. After this, validAddress and result describe the second attempt
                    // alone.
                    validAddress = address2;
                    result = serviceManager.RequestGetWeburl(address2, (short) 8875, webUrlInfo);
                    LogUtils.logPrefixC("RequestGetWeburl, address2:" + address2 + ", result:" + result);
                }

                if (claimIfActive()) {
                    // The address is recorded on the info object only when the result is about to
                    // be posted. It is the last address tried, or null when both addresses were
                    // empty.
                    webUrlInfo.setAddress(validAddress);
                    postCallback(callback, result == 0, result, webUrlInfo);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


}
