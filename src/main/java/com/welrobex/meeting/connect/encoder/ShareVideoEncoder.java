/*
 * Runs screen-share media requests on one worker thread and turns captured camera frames into
 * H.264 for the share controller. Callers get the singleton with getInstance and enqueue
 * RequestTask subclasses. TaskRunner skips cancelled tasks, arms a timeout that can replace a
 * stuck worker, and runs the task, which reports back through RequestQueue.postCallback. The
 * nested tasks log in and out, switch UDP, forward data that is already H.264, or encode a raw
 * frame. Encoding goes through prepareEncoder, which rebuilds a MediaCodec hardware encoder or the
 * capture device's software encoder when size, mode or params change, and then through
 * encodeHardwareFrame or sendRawFrame. Encoder state lives in static fields and CameraState, is
 * shared by every task, and is guarded by encoderLock.
 */
package com.welrobex.meeting.connect.encoder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.AvcEncoderFinder;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.SelectionState;
import com.rensabex.MediaShareControlManager;
import com.rensabex.VideoCaptureDevice;
import com.belmezo.videocore.CameraPreviewParams;
import com.jalvavik.display.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields and helpers used here but not declared here (timer, lock, pendingRequests,
 * currentRequest, getAvcEncoderNames, NAL_START_CODE) come from AvcEncoderFinder.
 */
public class ShareVideoEncoder extends AvcEncoderFinder {
    /**
     * Declared volatile so that the unlocked null check in getInstance sees a fully built instance
     * once initInstance has published it.
     */
    private static volatile ShareVideoEncoder instance = null;
    /**
     * Static and assigned by each new instance's constructor. LogoutTask sets it to null, and
     * after that TaskRunner fails every task until a new instance is built.
     */
    private static MediaShareControlManager shareController = null;
    /**
     * Owned the same way as shareController. LogoutTask destroys it and sets it to null while
     * holding encoderLock, so no encode can be using it at that moment.
     */
    private static VideoCaptureDevice captureDevice = null;

    /**
     * Starts true, and the first call to checkCodecInfo clears it, so the codec list is logged at
     * most once per process.
     */
    static boolean codecInfoChecked = true;

    private ExecutorService executor;

    /**
     * Codec name recorded on the last frame whose first output poll found nothing. A second such
     * miss for the same name marks that codec bad. The field is cleared when data is written or
     * the frame size changes.
     */
    private static String lastCodecName;
    /**
     * Pinned to the working codec's name once it has produced frame data, so selectEncoderName
     * reuses it on later rebuilds instead of searching again. Setting it to null reopens the
     * search.
     */
    private static String hardwareEncoderName;
    private static MediaCodec hardwareEncoder;
    /**
     * One BufferInfo reused across every dequeueOutputBuffer call. It is recreated on each
     * hardware rebuild and also carries the last presentation time between frames.
     */
    private static MediaCodec.BufferInfo bufferInfo;
    /**
     * Set on each hardware rebuild so that setStartTimestamp seeds lastPresentationTimeUs from the
     * first frame that follows.
     */
    private static boolean pendingStartTimestamp;
    private static long lastPresentationTimeUs;
    /**
     * Counts the frames queued since the last hardware rebuild. Multiplying it by the frame period
     * gives each input timestamp.
     */
    private static long frameCount;
    /**
     * Codec names that selectEncoderName skips. A name is added after an encode exception or after
     * two output misses in a row. The set is emptied when the scaled size changes or when a codec
     * writes data.
     */
    private static Set<String> badEncoders = new HashSet<String>();
    /**
     * Last hard-encode choice seen by prepareEncoder. It starts false, so the first frame with
     * hard encoding selected forces a rebuild.
     */
    private static boolean lastHardEncode;
    /**
     * First output buffer of the current hardware codec. It is not sent on its own but is copied
     * in front of every key frame, and releaseHardwareEncoder clears it so the next codec supplies
     * its own.
     */
    private static byte[] configData = null;
    /**
     * Held by tasks that drive the static encoder state, so a replacement worker waits for a
     * previous worker that is still inside the codec.
     */
    private static final Object encoderLock = new Object();

    /**
     * Synchronized, so two threads that both saw null in getInstance create only one instance. The
     * second one finds instance set and returns.
     */
    private static synchronized void initInstance(Handler videoHandler) {
        if (instance == null) {
            instance = new ShareVideoEncoder(videoHandler);

        }
    }

    /**
     * The handler is used only when the instance is created. Later calls ignore it and return the
     * existing instance until release clears it.
     */
    public static ShareVideoEncoder getInstance(Handler videoHandler) {
        if (instance == null) {
            initInstance(videoHandler);
        }
        return instance;
    }

    /**
     * Registers the handler with the shared-media controller and creates a fresh capture device,
     * replacing the static ones.
     */
    private ShareVideoEncoder(Handler videoHandler) {
        shareController = MediaShareControlManager.getInstance(1);
        shareController.addHandler(videoHandler);
        captureDevice = new VideoCaptureDevice();
        createExecutor();
    }

    /**
     * A pool of one thread runs tasks strictly one at a time in submission order. scheduleTimeout
     * and release replace or stop it while holding the inherited lock.
     */
    private void createExecutor() {
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * After getTimeout, a task for which tryFinish returns false is treated as timed out.
     * shutdownNow interrupts the running worker and hands back the queued runners, a new
     * single-thread pool is created, and the runners are resubmitted in their original order, so a
     * hung task does not block the queue. The error is reported outside the lock.
     */
    private void scheduleTimeout(final RequestTask task) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!task.tryFinish()) {
                    LogUtils.notice("请求超时:" + task.getDescription());
                    synchronized (lock) {
                        List<Runnable> list = executor.shutdownNow(); // 返回一个队列，该队列包含所有尚未开始执行的任务
                        createExecutor();
                        for (Runnable pending : list) {
                            executor.execute(pending);
                        }
                    }
                    task.onError(163840);
                }
            }

        }, task.getTimeout());
    }

    /**
     * Wraps a task for the executor. A task is removed from pendingRequests as soon as its runner
     * starts, whether it then runs, fails or is skipped.
     */
    private class TaskRunner implements Runnable {
        private RequestTask task;

        public TaskRunner(RequestTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                synchronized (pendingRequests) {
                    pendingRequests.remove(task);
                }
                // True after LogoutTask has set the controller and device to null. The task then
                // gets an error code instead of running against null fields.
                if (shareController == null || captureDevice == null) {
                    task.onError(163848);
                    return;
                }
                // A cancelled task is dropped without a callback or onError. Only non-cancelled
                // tasks get a timeout and become currentRequest.
                if (!task.isCancelled()) { // 如果该任务没有被取消，则执行
                    if (task.isCancelable()) { // 如果可以被终止，则先显示
                        LogUtils.notice("请求开始:" + task.getDescription());
                    }
                    currentRequest = task;
                    // The timeout is armed before run, so a run that blocks past getTimeout is
                    // handled by the timer thread.
                    scheduleTimeout(task);
                    task.run(); // 执行该任务
                    if (task.isCancelable()) { // 如果可以被终止，则执行完了之后显示
                        LogUtils.notice("请求结束:" + task.getDescription());
                    }
                    // Checked because the timeout path can let a new worker start another task and
                    // set currentRequest, which this worker must not clear.
                    if (currentRequest == task) {
                        currentRequest = null;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.notice("**程序发生异常**:" + task.getDescription());
                // As in the timeout path, onError is reported only when tryFinish returns false,
                // so one outcome is not reported twice.
                if (!task.tryFinish()) {
                    task.onError(163841);
                }
            }
        }
    }

    /**
     * The task is added to pendingRequests before it is submitted, so it is already listed while
     * it waits in the queue. Submission holds the lock so it cannot reach an executor that a
     * timeout is shutting down.
     */
    public void enqueue(final RequestTask task) {
        synchronized (pendingRequests) {
            pendingRequests.add(task);
        }
        synchronized (lock) {
            executor.execute(new TaskRunner(task));
        }
    }

    /**
     * Returns 0 once LogoutTask has destroyed the device.
     */
    public int getCaptureHandle() {
        return captureDevice != null ? captureDevice.GetHandle() : 0;
    }

    /**
     * Stops the worker and clears the singleton. The static controller, device and encoder state
     * are left as they are, and the next getInstance builds a new instance that replaces the
     * controller and device.
     */
    public void release() {
        synchronized (lock) {
            executor.shutdownNow();
        }
        instance = null;
    }

    /**
     * Opens the controller on the capture device's handle and then logs in. Login runs only if
     * Open succeeded, and the callback reports Login's result, or false when Open failed.
     */
    public static class LoginTask extends RequestTask {
        private Context context;
        private int userId;
        private int password;
        private boolean udpEnabled;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "登录共享媒体服务器";
        }

        public LoginTask(Context context, int userId, int password, boolean udpEnabled, ResultCallback callback) {
            this.context = context;
            this.userId = userId;
            this.password = password;
            this.udpEnabled = udpEnabled;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean result = shareController.Open(this.context, captureDevice.GetHandle());
            if (result) {
                result = shareController.Login(this.userId, this.password);
                // The UDP switch is sent only after a successful Open. With udpEnabled true
                // nothing is sent, and the controller keeps its current setting.
                if (!this.udpEnabled) { // 停止使用UDP传输
                    shareController.DisableUdp((char) 1);
                }
            }
            // The callback is posted only when claimIfActive returns true, so a task that already
            // got an error from the timeout does not also report success.
            if (claimIfActive()) { // 如果该任务尚未被执行完毕，则返回true
                RequestQueue.postCallback(callback, result, 0, null);
            }
        }

        @Override
        public void onError(int code) {
            RequestQueue.postCallback(callback, false, code, null);
        }
    }

    /**
     * Logs out, then tears down every encoder and the capture device. After this, TaskRunner
     * rejects all tasks because both static fields are null.
     */
    public static class LogoutTask extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "退出共享媒体服务器";
        }

        public LogoutTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            shareController.logout();
            shareController = null;
            // Holding encoderLock makes the teardown wait for any EncodeFrameTask still inside the
            // codec, so the device is not destroyed under a running encode.
            synchronized (encoderLock) {
                CameraState state = CameraState.getInstance();
                if (state.getEncoderOpen()) {
                    if (state.getSoftwareEncoderOpen()) {
                        captureDevice.DestorySoftwareEncoder(captureDevice.GetHandle());
                        state.setSoftwareEncoderOpen(false);
                    }
                    state.setEncoderOpen(false);
                    // Dropping the frame buffer makes the next sendRawFrame or convertFrame
                    // allocate a fresh one.
                    state.setFrameData(null);
                }
                releaseHardwareEncoder();
                captureDevice.destroy();
                captureDevice = null;
            }
            if (claimIfActive()) {
                RequestQueue.postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int code) {
            RequestQueue.postCallback(callback, false, code, null);
        }
    }

    /**
     * Forwards a frame that is already H.264 to the capture device without encoding it. The
     * callback returns the frame whether or not anything was sent.
     */
    public static class SendFrameTask extends RequestTask {
        private CaptureDataBean frame;
        private int frameLength;
        private boolean keyFrame;
        private ResultCallback<CaptureDataBean> callback;

        @Override
        public String getDescription() {
            return "编码并发送多媒体数据";
        }

        /**
         * Non-cancelable tasks skip the start and end log lines in TaskRunner.
         */
        @Override
        public boolean isCancelable() {
            return false;
        }

        public SendFrameTask(CaptureDataBean frame, int frameLength, boolean isKeyFrame,
                             ResultCallback<CaptureDataBean> callback) {
            this.frame = frame;
            this.frameLength = frameLength;
            this.keyFrame = isKeyFrame;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (CameraState.getInstance().getFlashOn()) {
                // A handle of 0 means the device has nothing to write to, so the data is dropped
                // but the frame is still reported as handled.
                int deviceHandle = captureDevice.GetHandle();
                if (deviceHandle != 0) {
                    captureDevice.WriteH264Data(frame.getWidth(), frame.getHeight(), frame.getData(), frameLength,
                            keyFrame, deviceHandle);
                }
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, frame);
                }
            } else {
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, frame); // 执行回调接口
                }
            }
        }

        @Override
        public void onError(int code) {
            RequestQueue.postCallback(callback, false, code, null);
        }

        public CaptureDataBean getFrame() {
            return frame;
        }
    }

    /**
     * Encodes one raw preview frame when getFlashOn is true. The frame is always reported back
     * through the callback, even when the flag is false and nothing is encoded.
     */
    public static class EncodeFrameTask extends RequestTask {
        private CaptureDataBean frame;
        private ResultCallback<CaptureDataBean> callback;

        @Override
        public String getDescription() {
            return "编码并发送多媒体数据";
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        public EncodeFrameTask(CaptureDataBean frame, ResultCallback<CaptureDataBean> callback) {
            this.frame = frame;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (CameraState.getInstance().getFlashOn()) {
                // prepareEncoder and the encode step run under one lock, so a rebuild and the
                // frame that uses it cannot be split by a teardown in LogoutTask.
                synchronized (encoderLock) {
                    prepareEncoder(frame);
                    // mUseHardware comes from the params that prepareEncoder has just stored, so
                    // the path matches the encoder it built.
                    if (CameraState.getInstance().getPreviewParams().mUseHardware) {
                        try {
                            encodeHardwareFrame(frame, frame.getData());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // On an encode exception the codec is marked bad, the pinned name is
                            // cleared, and the params are set to null. On the next frame,
                            // prepareEncoder sees null params, rebuilds, and picks another codec.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                String codecName = hardwareEncoder.getCodecInfo().getName();
                                badEncoders.add(codecName);
                                hardwareEncoderName = null;
                                CameraState.getInstance().setPreviewParams(null);
                            }
                        }
                    } else {
                        sendRawFrame(frame, frame.getData());
                    }
                }
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, frame);
                }
            } else {
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, frame);
                }
            }
        }

        @Override
        public void onError(int code) {
            RequestQueue.postCallback(callback, false, code, null);
        }

        public CaptureDataBean getFrame() {
            return frame;
        }
    }

    /**
     * Passes the flag straight to the controller. onError posts with a null callback because the
     * task has none.
     */
    public static class DisableUdpTask extends RequestTask {
        private char udpFlag;

        @Override
        public String getDescription() {
            return "多媒体传输是否采用UDP";
        }

        public DisableUdpTask(char udpFlag) {
            this.udpFlag = udpFlag;
        }

        @Override
        public void run() {
            shareController.DisableUdp(udpFlag);
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int code) {
            RequestQueue.postCallback(null, false, code, null);
        }
    }

    /**
     * On Lollipop and later it logs every encoder that lists the AVC MIME type. It always returns
     * true, and prepareEncoder ignores the result.
     */
    private static boolean checkCodecInfo() {
        if (codecInfoChecked) {
            codecInfoChecked = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                MediaCodecInfo[] infos = mcl.getCodecInfos();
                // 获取当前的编解码器信息
                LogUtils.info("codecInfos.length:" + infos.length + " " + Arrays.toString(infos));
                if (infos != null) {
                    for (MediaCodecInfo info : infos) {
                        if (info.isEncoder()) {
                            String[] types = info.getSupportedTypes();
                            for (String type : types) {
                                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
                                    LogUtils.info(
                                            "info.getName():" + info.getName() + " " + Arrays.toString(info.getSupportedTypes()));
                                }

                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * A pinned hardwareEncoderName wins. Otherwise the first name from getAvcEncoderNames that is
     * not in badEncoders is used. When all names are bad, or none exist, the result is null.
     */
    private static String selectEncoderName() {
        String selectedEncoderName = null;
        if (hardwareEncoderName == null) {
            for (String deviceCodecName : getAvcEncoderNames()) {
                if (!badEncoders.contains(deviceCodecName)) {
                    selectedEncoderName = deviceCodecName;
                    break;
                } else {
                    LogUtils.info("badEncoder " + deviceCodecName);
                }
            }
        } else {
            selectedEncoderName = hardwareEncoderName;
        }
        return selectedEncoderName;
    }

    // 初始化编码器
    private static void prepareEncoder(CaptureDataBean frame) {
        // The checks below each set dateChange. Any one of them, or a missing encoder, or
        // frame.isReady, leads to the rebuild block.
        checkCodecInfo();
        CameraState state = CameraState.getInstance();
        CameraPreviewParams params = state.getPreviewParams();
        String selectedEncoderName = null;
        boolean dateChange = false;
        int scaleWidth = frame.getScaledWidth();
        int scaleHeight = frame.getScaledHeight();
        if (params == null) {
            dateChange = true;
        }
        boolean hardEncode = SelectionState.getInstance().getHardEncode();
        if (lastHardEncode != hardEncode) {
            lastHardEncode = hardEncode;
            dateChange = true;
        }
        // A new scaled size forgives all bad encoders and the pending miss, because a codec that
        // failed at one size is tried again at another.
        if (scaleWidth != state.getPreviewWidth() || scaleHeight != state.getPreviewHeight()) {
            badEncoders.clear();
            lastCodecName = null;
            state.setPreviewWidth(scaleWidth);
            state.setPreviewHeight(scaleHeight);
            dateChange = true;
        }
        // The frame's getOrientation value is kept through setFrameRate/getFrameRate, so a change
        // of orientation triggers a rebuild.
        if (frame.getOrientation() != state.getFrameRate()) {
            state.setFrameRate(frame.getOrientation());
            dateChange = true;
        }
        // The encoder is rebuilt when none is open yet (getEncoderOpen false), the params were
        // cleared, hardEncode toggled, the size or getOrientation changed, or the frame asks for it
        // through isReady. The old software and hardware encoders are torn down first so only one
        // is ever live.
        if (!state.getEncoderOpen() || dateChange || frame.isReady()) {
            if (state.getEncoderOpen()) {
                if (state.getSoftwareEncoderOpen()) {
                    LogUtils.notice("关闭旧的软件编码器");
                    captureDevice.DestorySoftwareEncoder(captureDevice.GetHandle());
                    state.setSoftwareEncoderOpen(false);
                }
                releaseHardwareEncoder();
            }
            // With hardEncode off, no encoder name is chosen and getScreenParams gets false.
            if (hardEncode) {
                selectedEncoderName = selectEncoderName();
                LogUtils.info("share_rightEncoderName:" + selectedEncoderName + ", scaleWidth:" + scaleWidth
                        + ", scaleHeight:" + scaleHeight);
            }
            // getScreenParams receives true only when a hardware name was found. Its mUseHardware
            // then decides which branch below builds the encoder.
            CameraPreviewParams screenParams = CameraPreviewParams.getScreenParams(selectedEncoderName != null);
            state.setPreviewParams(screenParams);
            if (screenParams.mUseHardware) {
                LogUtils.notice("开启新的硬件编码器");
                try {
                    hardwareEncoder = MediaCodec.createByCodecName(selectedEncoderName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        LogUtils.info("mEncoder.getCodecInfo().getName():" + hardwareEncoder.getCodecInfo().getName());
                    }
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, scaleWidth,
                            scaleHeight);
                    // At orientation 90 the width and height are swapped. For example, a 640x480
                    // scaled frame is configured as 480 wide and 640 tall, matching the rotated
                    // input that convertFrame produces.
                    if (frame.getOrientation() == 90) {
                        format.setInteger(MediaFormat.KEY_WIDTH, scaleHeight); // 一帧图像的宽度
                        format.setInteger(MediaFormat.KEY_HEIGHT, scaleWidth); // 一帧图像的高度
                    } else {
                        format.setInteger(MediaFormat.KEY_WIDTH, scaleWidth); // 一帧图像的宽度
                        format.setInteger(MediaFormat.KEY_HEIGHT, scaleHeight); // 一帧图像的高度
                    }
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, frame.getColorFormat()); // 表示颜色格式，具体数值在MediaCodecInfo.CodecCapabilities
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, screenParams.mFrameRate); // 帧率
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, screenParams.mFrameInterval); // 关键帧间隔
                    format.setInteger(MediaFormat.KEY_BIT_RATE, screenParams.mMaxBitRate); // 编码的码率
                    // One 4:2:0 frame is width*height luma bytes plus half as many chroma bytes.
                    // For 640x480 this is 307200*3/2 = 460800 bytes.
                    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, scaleWidth * scaleHeight * 3 / 2); // 一帧buffer的最大值
                    hardwareEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    hardwareEncoder.start();
                    bufferInfo = new MediaCodec.BufferInfo();
                    // A new codec restarts the timestamp sequence. frameCount goes back to 0 and
                    // the first frame seeds lastPresentationTimeUs again.
                    pendingStartTimestamp = true;
                    frameCount = 0;
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    // Clearing the flag makes the next frame try the rebuild again.
                    state.setEncoderOpen(false);
                    // Returning skips the FEC update and leaves getEncoderOpen false, so the next
                    // frame enters this block again.
                    return;
                }
            } else {
                LogUtils.notice("开启新的软件编码器");
                LogUtils.notice("scaleWidth:" + scaleWidth + ", scaleHeight:" + scaleHeight + ", params.mFrameRate:"
                        + screenParams.mFrameRate + ", params.mFrameInterval:" + screenParams.mFrameInterval
                        + ", params.mMaxBitRate:" + screenParams.mMaxBitRate + ", captureDevice.GetHandle():"
                        + captureDevice.GetHandle());
                // The width, height, frame rate, key-frame interval and bit rate come from the
                // same screen params that the hardware path uses.
                captureDevice.CreateSoftwareEncoder(scaleWidth, scaleHeight, screenParams.mFrameRate,
                        screenParams.mFrameInterval, screenParams.mMaxBitRate, 0, 4, 28, captureDevice.GetHandle(),
                        0);
                state.setSoftwareEncoderOpen(true);
            }
            captureDevice.UpdateFECByBitRate(screenParams.mMaxBitRate, captureDevice.GetHandle());
            state.setEncoderOpen(true);
            // Clears the frame's request so that one isReady frame causes only one rebuild.
            frame.setReady(false);
        }
    }

    /**
     * Software path. It reorders the preview frame into planar Y, U, V order in a reused buffer,
     * then lets the capture device encode and send it. Any other preview format is dropped.
     */
    private static void sendRawFrame(CaptureDataBean frame, byte[] data) {
        CameraState state = CameraState.getInstance();
        byte[] frameData = state.getFrameData();
        // The buffer in CameraState is reused while its length matches the input and is
        // reallocated when it does not, for example after a size change or after a teardown
        // cleared it.
        if (frameData == null || frameData.length != data.length) {
            frameData = new byte[data.length];
            state.setFrameData(frameData);
        }
        int scaleWidth = frame.getScaledWidth();
        int scaleHeight = frame.getScaledHeight();
        int frameSize = scaleWidth * scaleHeight;
        // Each 4:2:0 chroma plane is a quarter of the luma plane. At 640x480, frameSize is 307200
        // and scaleSize is 76800.
        int scaleSize = frameSize / 4;
        switch (frame.getPreviewFormat()) {
            case ImageFormat.YV12:
                // YV12 stores Y, then V, then U. The last two copies swap the chroma planes so U
                // follows Y directly, as in planar I420.
                System.arraycopy(data, 0, frameData, 0, frameSize);
                System.arraycopy(data, frameSize + scaleSize, frameData, frameSize, scaleSize);
                System.arraycopy(data, frameSize, frameData, frameSize + scaleSize, scaleSize);
                captureDevice.HandleFrameDataAndSend(frameData, true, 0, scaleWidth, scaleHeight,
                        frame.isFrontCameraReverse(), false, captureDevice.GetHandle());
                break;
            case ImageFormat.NV21:
                System.arraycopy(data, 0, frameData, 0, frameSize);
                // NV21 stores chroma as interleaved V,U pairs. Odd bytes feed the U plane and even
                // bytes feed the V plane; for example, pair i=0 at offsets 307200 and 307201
                // supplies V[0] and U[0].
                for (int i = 0; i < scaleSize; i++) {
                    frameData[frameSize + i] = data[frameSize + i * 2 + 1];
                    frameData[frameSize + scaleSize + i] = data[frameSize + i * 2];
                }
                captureDevice.HandleFrameDataAndSend(frameData, true, 0, scaleWidth, scaleHeight,
                        frame.isFrontCameraReverse(), false, captureDevice.GetHandle());
                break;
            default:
                break;
        }
    }

    /**
     * Safe to call with no codec open. It still clears configData and the output buffer, so the
     * next codec starts with its own config and a freshly sized buffer.
     */
    private static void releaseHardwareEncoder() {
        if (hardwareEncoder != null) {
            LogUtils.warning("关闭旧的硬件编码器");
            // stop can throw when the codec is already in a failed state. The exception is caught
            // so that release and the null assignment still happen.
            try {
                hardwareEncoder.stop();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            hardwareEncoder.release();
            hardwareEncoder = null;
        }
        if (configData != null) {
            configData = null;
        }
        CameraState.getInstance().setPreviewData(null);
    }

    /**
     * Queues one converted frame, then drains every output that is ready without waiting. The
     * first output is saved as configData and each later one is written out.
     */
    private static void encodeHardwareFrame(CaptureDataBean frame, byte[] data) {
        if (hardwareEncoder == null) {
            LogUtils.warning("硬件编码器未启动");
            return;
        }

        CameraState state = CameraState.getInstance();
        int scaleWidth = frame.getScaledWidth();
        int scaleHeight = frame.getScaledHeight();
        ByteBuffer[] inputBuffers = hardwareEncoder.getInputBuffers();
        ByteBuffer[] outputBuffers = hardwareEncoder.getOutputBuffers();
        // A timeout of -1 blocks until an input buffer is free. Any negative index skips the frame
        // entirely, so frameCount does not advance for it.
        int inputBufferIndex = hardwareEncoder.dequeueInputBuffer(-1); // 获取输入缓冲区
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            byte[] encoderData = convertFrame(frame, data); // 对数据进行转换，以满足编码器的需求
            inputBuffer.put(encoderData); // 填充数据
            frameCount++;
            // The timestamp is frame count times the frame period. At an mFrameRate of 15, frame 1
            // gets 1000000/15 = 66666 and frame 30 gets 2000000 microseconds.
            long timestampUs = (frameCount * 1000000L) / state.getPreviewParams().mFrameRate;
            // Only the first frame after a rebuild has an effect here. At 15 fps it seeds
            // lastPresentationTimeUs with max(66666-100000, 0) = 0.
            setStartTimestamp(timestampUs);
            hardwareEncoder.queueInputBuffer(inputBufferIndex, 0, encoderData.length, timestampUs, 0); // 对输入数据进行编码
            // bufferInfo still holds the previous output's time. Clamping it up to
            // lastPresentationTimeUs keeps the recorded time from ever going backwards.
            if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                bufferInfo.presentationTimeUs = lastPresentationTimeUs; // 设置当前ByteBuffer的显示时间戳，以微秒为单位
            }
            lastPresentationTimeUs = bufferInfo.presentationTimeUs; // 微秒为单位
            // A timeout of 0 means this never blocks. Output is polled until the codec has
            // nothing ready, so every ready output buffer and status code is drained for each
            // input frame.
            boolean polledBefore = false;
            int outputBufferIndex = hardwareEncoder.dequeueOutputBuffer(bufferInfo, 0); // 获取输出缓冲区
            while (true) {
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex]; // ByteBuffer根据这个索引就可以拿到对应索引的ByteBuffer
                    outputBuffer.position(bufferInfo.offset); // 设置ByteBuffer 的开始位置为这次预览数据的第一个字节
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size); // 设置Buffer的结束位置为这次预览数据的最后一个字节

                    // Data output proves the codec works, so the bad list and the pending miss are
                    // cleared and the codec's name is pinned for later rebuilds.
                    if (configData != null) {
                        if (badEncoders.size() > 0) {
                            badEncoders.clear();
                        }
                        lastCodecName = null;
                        if (hardwareEncoderName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            hardwareEncoderName = hardwareEncoder.getCodecInfo().getName();
                        }
                        // The dimensions passed on are swapped at orientation 90, matching the
                        // encoder's configured width and height.
                        if (frame.getOrientation() == 90) {
                            writeH264Output(encoderData.length, outputBuffer, bufferInfo, scaleHeight, scaleWidth);
                        } else {
                            writeH264Output(encoderData.length, outputBuffer, bufferInfo, scaleWidth, scaleHeight);
                        }
                    } else {
                        // With no configData yet, this output is taken to be the codec's
                        // configuration and is kept for key frames instead of being sent.
                        byte[] config = new byte[bufferInfo.size];
                        outputBuffer.get(config);
                        configData = config;
                    }
                    hardwareEncoder.releaseOutputBuffer(outputBufferIndex, false); // 编码后的Buffer释放
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogUtils.warning("outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = hardwareEncoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    LogUtils.warning("outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
                } else if (outputBufferIndex == -1) {
                    // Only a frame whose first poll finds nothing counts as a miss.
                    if (!polledBefore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        LogUtils.logError("outputBufferIndex == -1 " + hardwareEncoder.getName());
                        String codecName = hardwareEncoder.getCodecInfo().getName();
                        // If the previous miss named this same codec, it is marked bad and the
                        // params are cleared, so the next prepareEncoder rebuilds with a different
                        // codec. Otherwise the name is remembered for the next check.
                        if (TextUtils.equals(lastCodecName, codecName)) { // 如果outputBufferIndex连接两次都等于-1，禁用候选编码器
                            badEncoders.add(codecName);
                            hardwareEncoderName = null;
                            CameraState.getInstance().setPreviewParams(null);
                        } else {
                            lastCodecName = codecName;
                        }
                    }
                    break;
                } else {
                    // Any other status code is logged and also ends the loop.
                    LogUtils.warning("outputBufferIndex:" + outputBufferIndex);
                    break;
                }
                // Marks that this frame has been polled once, so a later empty poll in the same
                // drain is not counted as a miss.
                polledBefore = true;
                outputBufferIndex = hardwareEncoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        }
    }

    /**
     * Runs once per rebuild. It places lastPresentationTimeUs 100000 microseconds before the first
     * timestamp, but never below 0. At 5 fps, a first timestamp of 200000 gives 100000.
     */
    private static void setStartTimestamp(long startTimestamp) {
        if (pendingStartTimestamp) {
            lastPresentationTimeUs = Math.max(startTimestamp - 100000, 0);
            pendingStartTimestamp = false;
        }
    }

    /**
     * Reorders the preview frame into the layout that the codec's color format expects, then lets
     * the capture device rotate it and return the bytes to queue. It returns null when neither the
     * preview format nor the color format matches a case.
     */
    private static byte[] convertFrame(CaptureDataBean frame, byte[] data) {
        CameraState state = CameraState.getInstance();
        byte[] frameData = state.getFrameData();
        if (frameData == null || frameData.length != data.length) {
            frameData = new byte[data.length];
            state.setFrameData(frameData);
        }
        int scaleWidth = frame.getScaledWidth();
        int scaleHeight = frame.getScaledHeight();
        int frameSize = scaleWidth * scaleHeight;
        int scaleSize = frameSize / 4;
        int rotation;
        // 90 becomes 270 when the frame isFrontCameraReverse, and any other getOrientation value is passed
        // through as the rotation.
        if (frame.getOrientation() == 90) {
            // A frame from a front camera that reports isFrontCameraReverse is turned 270 degrees
            // instead of 90.
            rotation = frame.isFrontCameraReverse() ? 270 : 90;
        } else {
            rotation = frame.getOrientation();
        }
        switch (frame.getPreviewFormat()) {
            case ImageFormat.NV21:
                // The first branch runs when getWidth exceeds the scaled width or getHeight
                // exceeds the scaled height.
                boolean isFullRange = frame.getWidth() > scaleWidth || frame.getHeight() > scaleHeight;
                if (isFullRange) {
                    switch (frame.getColorFormat()) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                            System.arraycopy(data, 0, frameData, 0, data.length);
                            return captureDevice.HandleFrameData(frameData, true, rotation, scaleWidth, scaleHeight,
                                    frame.isFrontCameraReverse(), captureDevice.GetHandle());

                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                            // Byte i of the first chroma plane goes to even offsets and byte i of
                            // the second plane goes to odd offsets, giving pairs in plane order.
                            System.arraycopy(data, 0, frameData, 0, frameSize);
                            for (int i = 0; i < scaleSize; i++) {
                                frameData[frameSize + i * 2] = data[frameSize + i];
                                frameData[frameSize + i * 2 + 1] = data[frameSize + scaleSize + i];
                            }
                            return captureDevice.HandleFrameData(frameData, false, rotation, scaleWidth, scaleHeight,
                                    frame.isFrontCameraReverse(), captureDevice.GetHandle());
                        default:
                            break;
                    }
                } else {
                    switch (frame.getColorFormat()) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                            // This is the same NV21 split as in sendRawFrame: odd chroma bytes
                            // form the first plane and even bytes form the second.
                            System.arraycopy(data, 0, frameData, 0, frameSize);
                            for (int i = 0; i < scaleSize; i++) {
                                frameData[frameSize + i] = data[frameSize + i * 2 + 1];
                                frameData[frameSize + scaleSize + i] = data[frameSize + i * 2];
                            }
                            return captureDevice.HandleFrameData(frameData, true, rotation, scaleWidth, scaleHeight,
                                    frame.isFrontCameraReverse(), captureDevice.GetHandle());

                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                            System.arraycopy(data, 0, frameData, 0, frameSize);
                            for (int i = 0; i < scaleSize; i++) {
                                // Swapping each byte pair turns NV21's V,U order into U,V order
                                // without moving anything else.
                                frameData[frameSize + i * 2] = data[frameSize + i * 2 + 1];
                                frameData[frameSize + i * 2 + 1] = data[frameSize + i * 2];
                            }
                            return captureDevice.HandleFrameData(frameData, false, rotation, scaleWidth, scaleHeight,
                                    frame.isFrontCameraReverse(), captureDevice.GetHandle());
                        default:
                            break;
                    }
                }
                break;
            case ImageFormat.YV12:
                switch (frame.getColorFormat()) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        System.arraycopy(data, 0, frameData, 0, frameSize);
                        // The two chroma planes are swapped as in sendRawFrame, giving Y, U, V
                        // order.
                        System.arraycopy(data, frameSize + scaleSize, frameData, frameSize, scaleSize);
                        System.arraycopy(data, frameSize, frameData, frameSize + scaleSize, scaleSize);
                        return captureDevice.HandleFrameData(frameData, true, rotation, scaleWidth, scaleHeight,
                                frame.isFrontCameraReverse(), captureDevice.GetHandle());

                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                        System.arraycopy(data, 0, frameData, 0, frameSize);
                        for (int i = 0; i < scaleSize; i++) {
                            // Interleaving takes the plane at frameSize+scaleSize (U in YV12)
                            // first and the plane at frameSize (V) second, so the pairs come out
                            // in U,V order.
                            frameData[frameSize + i * 2] = data[frameSize + scaleSize + i];
                            frameData[frameSize + i * 2 + 1] = data[frameSize + i];
                        }
                        return captureDevice.HandleFrameData(frameData, false, rotation, scaleWidth, scaleHeight,
                                frame.isFrontCameraReverse(), captureDevice.GetHandle());
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Builds one H.264 buffer in a reused array sized to the caller's input length. Key frames get
     * configData first, then a 4-byte start code if the output lacks one, then the codec output,
     * and the result goes to the capture device.
     */
    private static void writeH264Output(int bufferLength, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo,
                                        int width, int height) {
        CameraState state = CameraState.getInstance();
        byte[] previewData = state.getPreviewData();
        if (previewData == null || previewData.length != bufferLength) {
            previewData = new byte[bufferLength];
            state.setPreviewData(previewData);
        }
        // 先读取前8个字节，用于判断是否以起始码开头
        outputBuffer.get(previewData, 0, 8);
        int startIndex = 0;
        boolean startsWithNalStart = startsWithStartCode(previewData, startIndex);
        int offset = 0;
        // Outputs that begin with either a 3-byte or a 4-byte start code are copied as they are.
        // Only outputs with neither get 4 bytes of room for NAL_START_CODE.
        if (!startsWithNalStart) {
            offset += 4;
        }
        boolean isKeyFrame = false;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
            isKeyFrame = true;
            // Example: with a 20-byte configData and a 3000-byte key frame that already starts
            // with a start code, offset is 20 and totalLength is 3020. Without the start code,
            // offset is 24 and totalLength is 3024.
            offset += configData.length;
        }
        int totalLength = offset + bufferInfo.size;
        // Reading the first 8 bytes moved the buffer's position, so the window is reset before the
        // full copy. The caller passes the same static bufferInfo, so both names refer to one
        // object.
        outputBuffer.position(ShareVideoEncoder.bufferInfo.offset);
        outputBuffer.limit(ShareVideoEncoder.bufferInfo.offset + ShareVideoEncoder.bufferInfo.size);
        outputBuffer.get(previewData, offset, bufferInfo.size);
        int start = 0;
        if (isKeyFrame) {
            System.arraycopy(configData, 0, previewData, 0, configData.length);
            start += configData.length;
        }
        if (!startsWithNalStart) {
            // The start code goes after configData, at index 20 in the 20-byte example, and the
            // frame data follows at 24.
            System.arraycopy(NAL_START_CODE, 0, previewData, start, 4);
        }
        int deviceHandle = captureDevice.GetHandle();
        // With a handle of 0 the buffer is built but not sent.
        if (deviceHandle != 0) {
            captureDevice.WriteH264Data(width, height, previewData, totalLength, isKeyFrame, deviceHandle);
        }
    }

    /**
     * Matches either 00 00 00 01 or 00 00 01 at startIndex. Arrays of 4 bytes or fewer never
     * match.
     */
    public static boolean startsWithStartCode(byte[] data, int startIndex) {
        if (data.length > 4) {
            if (data[startIndex] == 0 && data[startIndex + 1] == 0 && data[startIndex + 2] == 0
                    && data[startIndex + 3] == 1) {
                return true;
            }
            if (data[startIndex] == 0 && data[startIndex + 1] == 0 && data[startIndex + 2] == 1) {
                return true;
            }
        }
        return false;
    }
}
