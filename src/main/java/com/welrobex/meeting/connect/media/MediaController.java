/*
 * Runs media-server operations one at a time on a single worker thread, through one process-wide
 * instance: login, logout, starting and stopping remote video and audio, viewport changes, and the
 * UDP and video-grade settings. Callers build a nested request and pass it to submitRequest, which
 * adds it to pendingRequests and queues a RequestRunner. The runner removes the request from
 * pending, checks the managers and cancellation, marks it current, arms its timeout and runs it.
 * Requests reach the static mediaManager and renderManager directly, and every renderManager
 * access holds renderLock because LogoutRequest nulls that field.
 */
package com.welrobex.meeting.connect.media;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.rensabex.MediaManager;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.RenderManager;
import com.jalvavik.display.LogUtils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaController extends RequestQueue {
    /**
     * Volatile, so getInstance can read it without a lock; creation itself is serialized by the
     * synchronized createInstance, which checks for null again.
     */
    private static volatile MediaController instance;
    /**
     * Static so the static nested request classes can use it; set by the constructor and set to
     * null by LogoutRequest.
     */
    private static MediaManager mediaManager;
    private static RenderManager renderManager;
    private static Object renderLock = new Object();
    private ExecutorService executor;

    private static synchronized void createInstance(Handler h) {
        if (instance == null) {
            instance = new MediaController(h);
        }
    }

    /**
     * The handler matters only when this call creates the instance; once an instance exists, h is
     * ignored.
     */
    public static MediaController getInstance(Handler h) {
        if (instance == null) {
            createInstance(h);
        }
        return instance;
    }

    /**
     * Each new controller, such as one made after release, replaces both static managers.
     */
    private MediaController(Handler h) {
        renderManager = new RenderManager();
        mediaManager = MediaManager.getInstance(1);
        mediaManager.addHandler(h);
        createExecutor();
    }

    private void createExecutor() {
        // One thread, so queued requests run strictly one after another in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Uses the inherited timer, with a delay of task.getTimeout() counted from when the task
     * starts running.
     */
    private void scheduleTimeout(final RequestTask task) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!task.tryFinish()) {
                    LogUtils.logPrefixImd("请求超时:" + task.getDescription());
                    // Replace the stuck worker and requeue whatever was still waiting
                    synchronized (lock) {
                        // shutdownNow interrupts the stuck worker and returns the runners that had
                        // not started; they are resubmitted in the same order to a fresh pool.
                        // Holding lock stops submitRequest from handing work to the old pool in
                        // between.
                        List<Runnable> list = executor.shutdownNow();
                        createExecutor();
                        for (Runnable r : list) {
                            executor.execute(r);
                        }
                    }
                    // The timed-out task gets error 163840 only after the queue has been moved, so
                    // the rest of the queue is not held up behind it.
                    task.onError(163840);
                }
            }
        }, task.getTimeout());
    }

    /**
     * The request goes into pendingRequests before its runner is queued, so the runner's later
     * remove always finds it.
     */
    public void submitRequest(RequestTask request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        synchronized (lock) {
            executor.execute(new RequestRunner(request));
        }
    }

    /**
     * Queued runners are dropped without running or getting callbacks, and clearing instance makes
     * the next getInstance build a new controller.
     */
    public void release() {
        synchronized (lock) {
            executor.shutdownNow();
        }
        instance = null;
    }


    /**
     * Wraps one request for the executor and turns an exception thrown by the request into error
     * 163841.
     */
    private class RequestRunner implements Runnable {
        private RequestTask request;

        public RequestRunner(RequestTask request) {
            this.request = request;
        }

        public void run() {
            try {
                synchronized (pendingRequests) {
                    pendingRequests.remove(request);
                }
                // After a logout has nulled the managers, every later request fails with 163848
                // instead of throwing.
                if (mediaManager == null || renderManager == null) {
                    request.onError(163848);
                    return;
                }
                // A cancelled request has already left pendingRequests and is skipped without any
                // callback.
                if (request.isCancelled()) {
                    return;
                }
                LogUtils.logPrefixImd("请求开始:" + request.getDescription());
                currentRequest = request;
                scheduleTimeout(request);
                request.run();
                LogUtils.logPrefixImd("请求结束:" + request.getDescription());
                // After a timeout has replaced the pool, a requeued request may already be current
                // on the new worker; this check keeps that value from being cleared.
                if (currentRequest == request) {
                    currentRequest = null;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.logPrefixImd("**程序发生异常**:" + request.getDescription());
                // onError is called only if tryFinish returns false, the same test the timeout
                // path uses.
                if (!request.tryFinish()) {
                    request.onError(163841);
                }
            }
        }

    }

    public static class LoginRequest extends RequestTask {
        private int userId;
        private Context context;
        private ResultCallback callback;
        private int serverPort;

        public String getDescription() {
            return "登录媒体服务器";
        }

        public LoginRequest(Context context, int userId, int serverPort,
                            ResultCallback callback) {
            this.context = context;
            this.userId = userId;
            this.serverPort = serverPort;
            this.callback = callback;
        }

        /**
         * Login is tried only when Open succeeds, so a failed Open reports false without calling
         * Login.
         */
        public void run() {
            boolean success = mediaManager.Open(context, serverPort);
            if (success) {
                success = mediaManager.Login(userId);
            }
            if (claimIfActive()) {
                postCallback(callback, success, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class LogoutRequest extends RequestTask {
        private ResultCallback callback;

        public String getDescription() {
            return "退出媒体服务器";
        }

        public LogoutRequest(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Once this runs, RequestRunner rejects each later request with 163848 until a new
         * controller sets the managers again.
         */
        public void run() {
            mediaManager.logout();
            mediaManager = null;
            synchronized (renderLock) {
                renderManager = null;
            }
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class StartRecvVideoRequest extends RequestTask {
        private RemoteVideoState videoState;
        private ResultCallback callback;

        public String getDescription() {
            return "请求开始接收视频";
        }

        /**
         * SetMediaRecv runs at once on the caller's thread, not on the worker. It reads a local
         * copy so that a logout between the null check and the call cannot cause a
         * NullPointerException.
         */
        public StartRecvVideoRequest(RemoteVideoState videoState, ResultCallback callback) {
            this.videoState = videoState;
            this.callback = callback;
            MediaManager manager = mediaManager;
            if (manager != null)
                manager.SetMediaRecv(videoState.getUserId(), true);
        }

        public void run() {
            boolean success = true;
            int renderId = videoState.getRenderId();
            // A render is created from the SurfaceTexture only the first time, and its id is
            // stored so later starts reuse it; 0 means no render exists.
            if (renderId == 0) {
                synchronized (renderLock) {
                    renderId = renderManager.Create(new Surface(videoState.getSurfaceTexture()));
                }
                videoState.setRenderId(renderId);
            }
            // Create returned 0, so there is nothing to draw into; the request fails with 163848
            // and receiving is not started.
            if (renderId == 0) {
                if (claimIfActive()) {
                    postCallback(callback, false, 163848, null);
                }
                return;
            }
            // If receiving has already started, nothing is called and success stays true.
            if (!videoState.isRecvStarted()) {
                success = mediaManager.StartRecvVideoMediaManage(renderId, videoState.getUserId(), videoState.getGrade());
                if (success) {
                    videoState.setRecvStarted(true);
                    if (testAndSetFinished(false)) {
                        LogUtils.logPrefixImd("mediaManager.StartRecvVideoMediaManage超时");
                    }
                    // A pause asked for before receiving began is sent now, once only, and
                    // recorded in paused.
                    if (videoState.isWantPaused() && !videoState.isPaused()) {
                        mediaManager.SendPauseRecvVideo(videoState.getUserId(), true);
                        videoState.setPaused(true);
                    }
                }
            }
            if (claimIfActive()) {
                postCallback(callback, success, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class StopRecvVideoRequest extends RequestTask {
        private RemoteVideoState videoState;
        private ResultCallback callback;

        public String getDescription() {
            return "停止接收视频";
        }

        public StopRecvVideoRequest(RemoteVideoState videoState, ResultCallback callback) {
            this.videoState = videoState;
            this.callback = callback;
            MediaManager manager = mediaManager;
            if (manager != null)
                manager.SetMediaRecv(videoState.getUserId(), false);
        }

        /**
         * Undoes a start in reverse order: stop receiving if it started, destroy the render, then
         * reset renderId to 0 so the next start creates a new render. With no render it reports
         * 163848.
         */
        public void run() {
            int renderId = videoState.getRenderId();
            if (renderId == 0) {
                if (claimIfActive()) {
                    postCallback(callback, false, 163848, null);
                }
            } else {
                if (videoState.isRecvStarted()) {
                    mediaManager.StopRecvVideo(videoState.getUserId());
                    videoState.setRecvStarted(false);
                }
                synchronized (renderLock) {
                    renderManager.Destory(renderId);
                }
                videoState.setRenderId(0);
                if (claimIfActive()) {
                    postCallback(callback, true, 0, null);
                }
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class SetViewPortRequest extends RequestTask {
        private RemoteVideoState videoState;
        private int width;
        private int height;
        private ResultCallback callback;

        public String getDescription() {
            return "视图尺寸改变";
        }

        public SetViewPortRequest(RemoteVideoState videoState, int width, int height, ResultCallback callback) {
            this.videoState = videoState;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        public void run() {
            int renderId = videoState.getRenderId();
            // The null check is made inside renderLock so that it and setViewPort see the same
            // renderManager.
            synchronized (renderLock) {
                if (renderId == 0 || renderManager == null) {
                    if (claimIfActive()) {
                        postCallback(callback, false, 163848, null);
                    }
                    return;
                }
                renderManager.setViewPort(renderId, width, height);
            }
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class StartRecvAudioRequest extends RequestTask {
        private int userId;
        private int streamId;
        private ResultCallback callback;

        public String getDescription() {
            return "请求开始接收音频";
        }

        public StartRecvAudioRequest(int userId, int streamId, ResultCallback callback) {
            this.userId = userId;
            this.streamId = streamId;
            this.callback = callback;
        }

        public void run() {
            boolean success = mediaManager.StartRecvAudio(userId, streamId);
            if (claimIfActive()) {
                postCallback(callback, success, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class StopRecvAudioRequest extends RequestTask {
        private int streamId;
        private ResultCallback callback;

        public String getDescription() {
            return "停止接收音频";
        }

        public StopRecvAudioRequest(int streamId, ResultCallback callback) {
            this.streamId = streamId;
            this.callback = callback;
        }

        public void run() {
            mediaManager.StopRecvAudio(streamId);
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    public static class DisableUdpRequest extends RequestTask {
        private char mediaType;

        public String getDescription() {
            return "音视频传输是否采用UDP";
        }

        public DisableUdpRequest(char mediaType) {
            this.mediaType = mediaType;
        }

        public void run() {
            mediaManager.DisableUdp(mediaType);
            if (claimIfActive()) {

            }
        }

        public void onError(int error) {
            postCallback(null, false, error, null);
        }
    }

    public static class SetRecvVideoGradeRequest extends RequestTask {
        private int userId;
        private int streamId;
        private int grade;
        private ResultCallback callback;

        public String getDescription() {
            return "设置要接收的视频的级别:" + grade;
        }

        public SetRecvVideoGradeRequest(int userId, int streamId, int grade,
                                        ResultCallback callback) {
            this.userId = userId;
            this.streamId = streamId;
            this.grade = grade;
            this.callback = callback;
        }

        public void run() {
            boolean success = mediaManager.SendRecvVideoGrade(userId, streamId, grade);
            if (claimIfActive()) {
                postCallback(callback, success, 0, null);
            }
        }

        public void onError(int error) {
            postCallback(callback, false, error, null);
        }
    }

    /**
     * Runs directly on the caller's thread, not through the queue; it reads a local copy of
     * mediaManager and returns false once a logout has nulled it.
     */
    public boolean getRemoteVideoSize(int userId, RemoteVideoInfo info) {
        MediaManager manager = mediaManager;
        if (manager == null)
            return false;
        return manager.GetRemoteVideoSize(userId, info);
    }
}
