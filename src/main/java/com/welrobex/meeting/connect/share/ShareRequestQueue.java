/*
 * Runs screen-share rendering tasks one at a time on a single-thread executor, with a timeout for
 * each task. submit records the task and queues a RequestRunner. The runner schedules the timeout
 * and then runs the task. The task finishing (claimIfActive), the timeout firing (tryFinish) and a
 * caught exception (tryFinish) all set the task's finished flag, and whichever is first decides
 * whether onError fires. The nested request classes share the static render manager, the static
 * share manager and the texture id in RenderState. shareLock guards swapping out the share
 * manager.
 */
package com.welrobex.meeting.connect.share;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.RenderState;
import com.rensabex.MediaShareManager;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.RenderManager;
import com.jalvavik.display.LogUtils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享屏幕请求队列（单线程顺序处理）
 */
public class ShareRequestQueue extends RequestQueue {
    private ExecutorService executor;

    private ShareRequestQueue() {
        renderManager = new RenderManager();
        createExecutor();
    }

    private void createExecutor() {
        // A single worker thread means queued runners execute strictly in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * A double-checked singleton: getInstance skips the lock once the volatile instance is set.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new ShareRequestQueue();
        }
    }

    public static ShareRequestQueue getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Fires after request.getTimeout() ms: 6000 by default, 12000 for StartShareRequest. If the
     * task has not finished by then, the worker may be stuck in it. shutdownNow interrupts that
     * worker and returns the runners that never started. Those runners are resubmitted in order to
     * a fresh executor, so later requests still run. The timer task is never cancelled. Once the
     * request finishes normally, tryFinish sees finished=true and nothing happens.
     */
    private void scheduleTimeout(final RequestTask request) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!request.tryFinish()) {
                    LogUtils.info("请求超时:" + request.getDescription());
                    // The executor is swapped under the same lock that submit holds while calling
                    // execute. This keeps a new runner from being handed to the shut-down
                    // executor, which would reject it.
                    synchronized (ShareRequestQueue.this.lock) {
                        //中止线程
                        List<Runnable> pending = executor.shutdownNow();

                        //重新创建线程池
                        createExecutor();

                        //复制之前的任务
                        for (Runnable r : pending) {
                            executor.execute(r);
                        }
                    }
                    request.onError(163840);
                }
            }
        }, request.getTimeout());
    }

    /**
     * pendingRequests holds tasks that have been submitted but not yet started. The runner removes
     * each one as it begins.
     */
    public void submit(RequestTask request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        synchronized (lock) {
            executor.execute(new RequestRunner(request));
        }
    }

    private class RequestRunner implements Runnable {
        private RequestTask request;

        public RequestRunner(RequestTask request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                synchronized (pendingRequests) {
                    pendingRequests.remove(request);
                }
                // With no render manager, the task never runs and no timeout is scheduled. Failure
                // is reported straight away.
                if (renderManager == null) {
                    request.onError(163848);
                } else {
                    // A task cancelled before it starts is dropped silently: no run, no timeout
                    // and no error report.
                    if (!request.isCancelled()) {
                        LogUtils.info("请求开始:" + request.getDescription());
                        currentRequest = request;
                        scheduleTimeout(request);
                        request.run();
                        LogUtils.info("请求结束:" + request.getDescription());
                        // After a timeout, a later runner on the new executor may already have set
                        // currentRequest. The comparison keeps this late-returning task from
                        // clearing it.
                        if (currentRequest == request) {
                            currentRequest = null;
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.info("**程序发生异常**:" + request.getDescription());
                // tryFinish makes an exception thrown after the timeout, or after the task claimed
                // completion, produce no second error report.
                if (!request.tryFinish()) {
                    request.onError(163841);
                }
            }
        }
    }

    private static volatile ShareRequestQueue instance;
    private static RenderManager renderManager;
    private static MediaShareManager mediaShareManager;
    /**
     * Held while mediaShareManager is read or cleared in StopShareRequest and queryVideoSize.
     */
    private static final Object shareLock = new Object();

    public static class StartShareRequest extends RequestTask {
        private SurfaceTexture surfaceTexture;
        private int userId;
        private short port;
        private int streamId;

        public StartShareRequest(SurfaceTexture surfaceTexture, int userId, short port, int streamId) {
            this.surfaceTexture = surfaceTexture;
            this.userId = userId;
            this.port = port;
            this.streamId = streamId;
            // Replaces the 6000 ms default of RequestTask. This must happen before submit, because
            // scheduleTimeout reads it when the task starts.
            setTimeout(12000);
        }

        @Override
        public void run() {
            // The texture id stored in RenderState is what StopShareRequest and
            // ViewportChangeRequest later read. A value of 0 means there is no render target.
            int textureId = renderManager.Create(new Surface(surfaceTexture));
            RenderState.getInstance().setTextureId(textureId);

            mediaShareManager = new MediaShareManager();
            mediaShareManager.Login(userId, textureId);
            mediaShareManager.StartRecv(port, streamId);

            // When the task has not been cancelled, this sets finished, so the pending timeout
            // task does nothing.
            if (claimIfActive()) {

            }
        }

        @Override
        public String getDescription() {
            return "登录并开始接收共享屏幕";
        }

        @Override
        public void onError(int errorCode) {
            RequestQueue.postCallback(null, false, errorCode, null);
        }
    }

    public static class StopShareRequest extends RequestTask {
        @Override
        public void run() {
            int textureId;
            // The manager and texture id are taken and cleared under shareLock. That way
            // queryVideoSize never reaches a manager that is being torn down, and a second stop
            // finds nothing to release.
            synchronized (shareLock) {
                MediaShareManager manager = mediaShareManager;
                mediaShareManager = null;
                textureId = RenderState.getInstance().getTextureId();
                RenderState.getInstance().setTextureId(0);
                if (manager != null) {
                    manager.StopRecv();
                    manager.Close();
                    manager.Destory();
                }
            }
            // 0 means no render target exists or it was already released, so Destory is skipped.
            if (textureId != 0) {
                renderManager.Destory(textureId);
            }
            if (claimIfActive()) {

            }
        }

        @Override
        public String getDescription() {
            return "停止共享屏幕";
        }

        @Override
        public void onError(int errorCode) {
            RequestQueue.postCallback(null, false, errorCode, null);
        }
    }

    public static class ViewportChangeRequest extends RequestTask {
        private int width;
        private int height;
        private ResultCallback callback;

        public ViewportChangeRequest(int width, int height, ResultCallback callback) {
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void run() {
            int textureId = RenderState.getInstance().getTextureId();
            // 0 means no share surface is active, either because none was started or because a
            // stop has reset it. The error code sent is the same one used when the render manager
            // is missing.
            if (textureId == 0) {
                // Both branches report only through claimIfActive. A request that has timed out,
                // where onError already fired, or that was cancelled makes no second callback.
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, false, 163848, null);
                }
            } else {
                renderManager.setViewPort(textureId, width, height);
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, null);
                }
            }
        }

        @Override
        public String getDescription() {
            return "视图尺寸改变";
        }

        @Override
        public void onError(int errorCode) {
            RequestQueue.postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * Returns false when no share is active. Otherwise it passes videoInfo to the manager and
     * returns its result. Holding shareLock keeps StopShareRequest from closing the manager during
     * the call.
     */
    public boolean queryVideoSize(RemoteVideoInfo videoInfo) {
        synchronized (shareLock) {
            MediaShareManager manager = mediaShareManager;
            if (manager == null) {
                return false;
            }
            return manager.GetVideoSize(videoInfo);
        }
    }
}
