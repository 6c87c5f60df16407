/*
 * Runs liveness-detection requests one at a time on a single-thread pool and drives a native
 * session that receives camera frames. A lazily created singleton loads the native library once,
 * queues each RequestTask through submitTask, and arms a timer per request. If the task does not
 * finish, that timer reports an error and replaces the pool. The session, its frame counter and
 * the model-extraction flag are static and shared by the task classes. FrameCheckTask creates the
 * session on demand, appends frames to it and releases it when the parsed result says so, while
 * DestroySessionTask releases it directly.
 */
package com.welrobex.meeting.connect.liveness;

import android.content.Context;
import android.graphics.ImageFormat;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.LiveBean;
import com.welrobex.meeting.manager.AppManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.helper.GsonFactory;
import com.jalvavik.helper.ZipUtil;
import com.jalvavik.image.ImageConverter;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.oliveapp.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;
import com.oliveapp.face.livenessdetectorsdk.nativecode.session_manager.LivenessSessionManagerAndroidWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 活体认证
 */
public class FacialLivenessDetector extends RequestQueue {

    /**
     * Volatile, so a thread reading the field after ensureInstance returns sees a fully
     * constructed object.
     */
    private static volatile FacialLivenessDetector instance;
    private ExecutorService executor;

    /**
     * Second null check under the class lock, so two threads that both pass the unsynchronized
     * check in getInstance still create only one instance.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new FacialLivenessDetector();
        }
    }

    public static FacialLivenessDetector getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    private FacialLivenessDetector() {
        super();
        createExecutor();
        // Loading the native library in the private constructor makes it happen once per process,
        // before any task touches the native wrapper.
        System.loadLibrary("facial_action");
    }

    private void createExecutor() {
        // One worker thread, so requests run strictly in submission order, one after another. The
        // pool is replaced wholesale when a request times out.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Arms a one-shot timer for request.getTimeout() milliseconds. When it fires and tryFinish()
     * returns false, the request receives error 163840 and the pool is rebuilt.
     */
    private void scheduleTimeout(final RequestTask request) {
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                if (!request.tryFinish()) {
                    // 超时：通知请求方，并重建线程池，把尚未执行的任务转入新线程池
                    LogUtils.logPrefixIcd("请求超时:" + request.getDescription());
                    request.onError(163840);

                    synchronized (lock) {
                        // shutdownNow interrupts the worker still inside the timed-out task and
                        // returns the runners that never started. Re-executing them on the fresh
                        // pool keeps those later requests from being lost. Holding lock stops
                        // submitTask from handing a runner to the pool while it is shut down,
                        // which would throw RejectedExecutionException.
                        List<Runnable> pending = executor.shutdownNow();
                        createExecutor();
                        for (Runnable task : pending) {
                            executor.execute(task);
                        }
                    }
                }
            }
        };

        timer.schedule(timeout, request.getTimeout());
    }

    /**
     * The request is registered in pendingRequests before it is queued; the runner removes it
     * again as soon as it starts.
     */
    public void submitTask(RequestTask request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        synchronized (lock) {
            executor.execute(new DetectRequestRunner(request));
        }
    }

    // 在线程池中执行单个请求，并为其登记超时
    private class DetectRequestRunner implements Runnable {

        private RequestTask request;

        public DetectRequestRunner(RequestTask request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                synchronized (pendingRequests) {
                    // Removal happens first, so a cancelled request also leaves the pending list.
                    pendingRequests.remove(request);
                }

                // 已取消的请求不执行
                if (request.isCancelled()) {
                    return;
                }
                // In the shown code, isCancelable only decides whether start and end are logged.
                // Both frame tasks return false, which keeps per-frame logs out.
                if (request.isCancelable()) {
                    LogUtils.logPrefixIcd("请求开始:" + request.getDescription());
                }
                // currentRequest is set before the timer is armed. Afterwards it is cleared only
                // if no other request has replaced it in the meantime.
                currentRequest = request;
                scheduleTimeout(request);
                request.run();
                if (request.isCancelable()) {
                    LogUtils.logPrefixIcd("请求结束:" + request.getDescription());
                }
                if (currentRequest == request) {
                    currentRequest = null;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.logPrefixIcd("**程序发生异常**:" + request.getDescription());
                // Any exception from the request becomes error 163841, but only when tryFinish()
                // returns false, the same guard the timeout uses.
                if (!request.tryFinish()) {
                    request.onError(163841);
                }
            }
        }
    }

    // 抽取所有Detector调用需要的字段
    private static LivenessSessionManagerAndroidWrapper sessionManager;
    /**
     * Frame counter passed to AppendFrame. It is post-incremented per frame and reset by
     * initSession, so the first frame of each session gets index 0.
     */
    private static int frameIndex = 0;
    /**
     * Stays true until the model has been copied and unzipped once in this process. After an
     * IOException it remains true, so the next initSession retries.
     */
    private static boolean modelExtractPending = true;

    /**
     * Extracts the model, builds a PRESET_SIX config pointing at the cache paths, passes it to the
     * native Init as JSON and sets the face-location box. A non-zero Init result releases the
     * wrapper and leaves sessionManager null, which FrameCheckTask treats as a failed start.
     */
    private static void initSession() {
        extractModel();
        LivenessDetectorConfig configObject = new LivenessDetectorConfig();
        configObject.sdcardPath = getLiveDir(AppManager.getInstance().getAppContext());
        configObject.modelPath = getModelDir(AppManager.getInstance().getAppContext());
        configObject.applyPreset(LivenessDetectorConfig.PRESET_SIX);
        sessionManager = new LivenessSessionManagerAndroidWrapper();
        int initRet = sessionManager.Init(configObject.toString());
        sessionManager.SetFaceLocation(0.05f, 0.2f, 0.9f, 0.6f);
        frameIndex = 0;
        LogUtils.logPrefixIcd("init, ret:" + initRet);

        // 如果 init 不成功，需要清理 session manager
        if (initRet != 0) {
            releaseSession();
        }
    }

    private static void releaseSession() {
        if (sessionManager != null) {
            sessionManager.delete();
            sessionManager = null;
        }
    }

    /**
     * For a cache directory C, the live directory is C/live, the zip is
     * C/live/oliveapp_face_model.zip and the unzipped model goes to C/live/model/ with its
     * trailing slash.
     */
    public static String getLiveDir(Context context) {
        return CacheManager.getInstance(context).getCacheDirectory()
                + "/live";
    }

    public static String getModelZipPath(Context context) {
        return getLiveDir(context) + "/oliveapp_face_model" + ".zip";
    }

    public static String getModelDir(Context context) {
        return getLiveDir(context) + "/model/";
    }

    private static void extractModel() {
        try {
            Context context = AppManager.getInstance().getAppContext();
            FileUtil2.getOrCreateDir(getLiveDir(AppManager.getInstance().getAppContext()));
            String zipPath = getModelZipPath(context);
            File file = new File(zipPath);
            // Copies the raw resource over the zip and unzips it, on first use in the process or
            // whenever the zip has gone missing; append false truncates any older file.
            if (modelExtractPending || !file.exists()) {
                String modelDir = getModelDir(context);
                int id = R.raw.oliveapp_face_model;
                FileUtil.copyStream(context.getResources().openRawResource(
                        id), new FileOutputStream(file, false));
                ZipUtil.unzip(zipPath, modelDir);
                modelExtractPending = false;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError("无法加载资源文件，请检查sdcard是否有读写权限 " + e);
        }
    }

    /**
     * 销毁活体识别底层类
     */
    public static class DestroySessionTask extends RequestTask {

        @Override
        public String getDescription() {
            return "销毁活体识别底层类";
        }

        /**
         * Releasing is a no-op when no session exists. The result of claimIfActive() triggers
         * nothing and onError is empty, so this task never reports back.
         */
        @Override
        public void run() {
            releaseSession();
            if (claimIfActive()) {
                // 这里不会触发回调
            }
        }

        @Override
        public void onError(int code) {
            /* 无事发生 */
        }
    }

    /**
     * sdk识别睁眼
     */
    public static class FrameCheckTask extends RequestTask {
        @Override
        public String getDescription() {
            return "上上签的sdk识别睁眼";
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        private CaptureDataBean request;
        private ResultCallback<CaptureDataBean> callback;

        public FrameCheckTask(CaptureDataBean request, ResultCallback<CaptureDataBean> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Clears earlier results first, so every early exit leaves label and live info null
            // rather than stale values in a reused bean.
            request.setLabel(null);
            request.setLiveInfo(null);
            byte[] tempBuffer = null;
            String liveJson = null;
            if (sessionManager == null) {
                // 检查一下全局配置对不对
                if (FrameData.sImageConfigForVerify == null
                        || FrameData.sImageConfigForVerify.getImgWidth() != request.getWidth()
                        || FrameData.sImageConfigForVerify.getImgHeight() != request.getHeight()) {
                    // The shared frame config is rebuilt only when the frame size changes.
                    // getWidth() and getHeight() are used as image width and height.
                    ImageProcessParameter imageParam = new ImageProcessParameter(false, 1.0f, 0, 90);
                    // captureRate is 360 when the default_capture_rate resource is 0, and 480 for
                    // any other value.
                    int captureRate = AppManager.getInstance().getAppContext().getResources().getInteger(R.integer.default_capture_rate) == 0 ? 360 : 480;
                    FrameData.sImageConfigForVerify = new ImageForVerifyConf(request.getWidth(), request.getHeight(), captureRate, 640,
                            imageParam.getCropWidthPercent(), imageParam.getVerticalOffsetPercent(),
                            imageParam.getPreRotationDegree(), 100, imageParam.isShouldFlip());
                }
                // A session is only created here, when none exists. If creation fails, the
                // callback gets flag false and code 0 and no frame is appended.
                initSession();
                if (sessionManager == null) {
                    if (claimIfActive()) {
                        postCallback(callback, false, 0, request);
                    }
                    return;
                }
            }
            // NV21 data is passed through as is and YV12 is converted into the payload buffer. Any
            // other format posts flag true with code -1 and appends nothing.
            switch (request.getPreviewFormat()) {
                // getPreviewFormat() is treated as the image format constant.
                case ImageFormat.NV21:
                    tempBuffer = request.getData();
                    break;
                // YV12 need to convert to NV21
                case ImageFormat.YV12:
                    tempBuffer = request.getPayload();
                    // The payload buffer is reused across frames and reallocated only when missing
                    // or of another length. For example, frames whose data is 460800 bytes keep
                    // using one 460800-byte payload.
                    if (tempBuffer == null || tempBuffer.length != request.getData().length) {
                        tempBuffer = new byte[request.getData().length];
                        request.setPayload(tempBuffer);
                    }
                    ImageConverter.yv12ToNv21(request.getData(), tempBuffer,
                            request.getWidth(), request.getHeight());
                    break;
                default:
                    if (claimIfActive()) {
                        postCallback(callback, true, -1, request);
                    }
                    return;
            }

            // frameIndex++ passes the current value and then advances it, so indexes run 0, 1, 2
            // within one session.
            liveJson = sessionManager.AppendFrame(tempBuffer,
                    FrameData.sImageConfigForVerify,
                    frameIndex++, request.getTimestampMillis(), 70,
                    false);
            request.setLabel(liveJson);
            try {
                LiveBean bean = GsonFactory.gson.fromJson(
                        liveJson, LiveBean.class);
                request.setLiveInfo(bean);
                // Session state 2 ends the session; releasing it makes the next frame run
                // initSession again, which also resets frameIndex. A parse failure, including the
                // null bean that Gson returns for null JSON, takes the same release path through
                // the catch.
                if (bean.getSessionState() == 2) {
                    releaseSession();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                releaseSession();
            }

            // Success is posted with code 0 even when the session was just released, carrying the
            // label and any parsed live info.
            if (claimIfActive()) {
                postCallback(callback, true, 0, request);
            }
        }

        @Override
        public void onError(int code) {
            // Failures from the queue, such as timeout 163840 or exception 163841, are posted with
            // flag false and the frame bean.
            postCallback(callback, false, code, request);
        }
    }

    /**
     * 人脸识别
     */
    public static class FaceDetectTask extends RequestTask {
        @Override
        public String getDescription() {
            return "识别视频帧中的人脸";
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        private CaptureDataBean request;
        private ResultCallback<CaptureDataBean> callback;

        public FaceDetectTask(CaptureDataBean request, ResultCallback<CaptureDataBean> callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            // No detection is done here. When claimIfActive() succeeds, the frame is posted back
            // unchanged with flag true and code 0, while onError posts null instead of the frame.
            if (claimIfActive()) {
                postCallback(callback, true, 0, request);
            }
        }

        @Override
        public void onError(int code) {
            postCallback(callback, false, code, null);
        }
    }

}
