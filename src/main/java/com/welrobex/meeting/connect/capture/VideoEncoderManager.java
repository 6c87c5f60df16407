/*
 * Singleton that turns camera frames into encoded H.264 video handed to a native capture device,
 * and that also draws preview frames onto surfaces. A frame enters through submitFrame. If it is
 * larger than its grade's scale size, EncodeRunnable scales it on the single-thread prepare
 * executor and posts it back. It is then queued, like smaller frames, as an EncodeTask on the
 * single-thread encode executor. RequestRunner wraps every queued task, arms a timeout that can
 * replace the encode executor, and routes failures to onError. EncodeTask configures either a
 * MediaCodec hardware encoder or the native software encoder through static state shared with a
 * codec blacklist and CameraSettings buffers. Rendering uses its own executor and maps each
 * SurfaceTexture to a native render handle.
 */
package com.welrobex.meeting.connect.capture;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.AvcEncoderFinder;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.tile.CameraOrientation;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.SelectionState;
import com.rensabex.RenderManager;
import com.rensabex.VideoCaptureDevice;
import com.belmezo.videocore.CameraPreviewParams;
import com.jalvavik.display.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEncoderManager extends AvcEncoderFinder {

    /**
     * Set by createInstance and cleared by release; EncodeRunnable reads it to decide whether a
     * scaled frame is still resubmitted.
     */
    private static volatile VideoEncoderManager instance;

    /**
     * Single worker that runs every RequestRunner in submission order; scheduleTimeout may swap it
     * for a new one, so submitTask, release and the timeout all touch it under the inherited lock.
     */
    private ExecutorService encodeExecutor;

    /**
     * Single worker that scales oversized frames before they are queued for encoding.
     */
    private ExecutorService prepareExecutor;

    /**
     * Single worker for all render calls, so create, viewport, draw and destroy for one texture
     * run in the order they were submitted.
     */
    private ExecutorService renderExecutor;

    /**
     * Static and shared by all instances; DestroyTask destroys and nulls both, and the constructor
     * recreates each only when it is null, so a manager built after DestroyTask gets fresh
     * devices.
     */
    private static VideoCaptureDevice captureDevice, scaleDevice;

    private RenderManager renderManager;

    /**
     * Guards scaleDevice so EncodeRunnable cannot scale while DestroyTask tears the scaler down.
     */
    private static Object lock2 = new Object();

    /**
     * Current hardware codec, or null when none is running; created in configureEncoder and
     * released only in releaseHardwareEncoder.
     */
    private static MediaCodec mediaEncoder;

    /**
     * Reused for every dequeueOutputBuffer call on the current codec; replaced each time a
     * hardware codec starts.
     */
    private static MediaCodec.BufferInfo bufferInfo;

    /**
     * Frames fed to the current hardware codec since it started; drives the synthetic presentation
     * timestamps.
     */
    private static long frameCount;

    /**
     * Floor for output timestamps, kept so bufferInfo.presentationTimeUs never goes backwards
     * between calls.
     */
    private static long lastPresentationTime;

    /**
     * True right after a hardware codec starts, so the first frame seeds lastPresentationTime in
     * applyTimeBase.
     */
    private static boolean needsTimeBase;

    /**
     * Bytes of the first output buffer of the current codec; while null, the next output buffer is
     * stored here instead of being sent, and releasing the codec resets it.
     */
    private static byte[] codecConfigData = null;

    // 用于保存黑名单编码器
    private static Set<String> badEncoders = new HashSet<>();

    /**
     * Name of a codec that has produced real frames; once set, pickEncoderName returns it without
     * scanning, and it is cleared when that codec gets blacklisted.
     */
    private static String selectedCodecName;

    /**
     * Hard-encode setting seen on the previous frame; a flip forces configureEncoder to rebuild.
     */
    private static boolean lastHardwareFlag;

    /**
     * Codec name from the previous output miss; a second miss with the same name blacklists the
     * codec, and any real output or orientation change resets it.
     */
    private static String lastCodecName;

    /**
     * Creates the shared capture and scale devices if absent and starts three single-thread
     * executors for encoding, scaling and rendering.
     */
    private VideoEncoderManager() {
        if (captureDevice == null) {
            captureDevice = new VideoCaptureDevice();
        }

        if (scaleDevice == null) {
            scaleDevice = new VideoCaptureDevice();
        }
        if (renderManager == null) {
            renderManager = new RenderManager();
        }

        resetEncodeExecutor();

        prepareExecutor = Executors.newFixedThreadPool(1);

        renderExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * Only outside the constructor does the caller need to hold lock, since a replaced executor
     * must not receive new work.
     */
    private void resetEncodeExecutor() {
        encodeExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * Synchronized second check pairs with the unsynchronized null test in getInstance and the
     * volatile field, so only one manager is built even when threads race.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new VideoEncoderManager();
        }
    }

    /**
     * Cheap unsynchronized read first; only a null instance pays for the synchronized
     * createInstance.
     */
    public static VideoEncoderManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Looks up encode settings for a grade at the current capture rate; callers that need only the
     * scale size pass null for the hardware hint, while configureEncoder passes whether a codec
     * name was found.
     */
    private static CameraPreviewParams paramsForGrade(int grade,
            Boolean rightEncoderName) {
        return CameraPreviewParams.getParamByGrade(grade,
                CameraSettings.getInstance().getCaptureRate(), rightEncoderName);
    }

    /**
     * After getTimeout() on the inherited timer, a task whose tryFinish() returns false is treated
     * as stuck: the worker is interrupted with shutdownNow, the runnables it had not started are
     * replayed in their original order on a fresh executor so queued frames are not lost, and the
     * task receives onError(163840).
     */
    private void scheduleTimeout(final RequestTask task) {
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!task.tryFinish()) {
                    LogUtils.logPrefixIcd("请求超时:" + task.getDescription());
                    synchronized (lock) {
                        // Held so submitTask cannot hand work to the executor being thrown away
                        // between shutdownNow and the replay.
                        List<Runnable> runnables = encodeExecutor
                                .shutdownNow();
                        resetEncodeExecutor();
                        for (Runnable runnable : runnables) {
                            encodeExecutor.execute(runnable);
                        }
                    }
                    task.onError(163840);
                }
            }
        }, task.getTimeout());
    }

    /**
     * The task is listed in pendingRequests before it is queued, and RequestRunner removes it the
     * moment it starts, so the list holds exactly the tasks still waiting.
     */
    public void submitTask(RequestTask task) {
        synchronized (pendingRequests) {
            pendingRequests.add(task);
        }
        synchronized (lock) {
            encodeExecutor.execute(new RequestRunner(task));
        }
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
    }

    /**
     * Example: a 1280x720 frame whose grade scales to 640x360 goes to the prepare executor; a
     * 640x360 frame for the same grade keeps its size, passes its own data unchanged and is queued
     * directly.
     */
    public void submitFrame(EncodeTask encodeTask) {
        CaptureDataBean frame = encodeTask.getFrame();
        CameraPreviewParams cameraPreviewParams = paramsForGrade(
                frame.getMode(), null);
        CameraSettings cameraSettings = CameraSettings.getInstance();
        // Either dimension being larger is enough to require scaling.
        boolean needsScale = frame.getWidth() > cameraPreviewParams.mScaleWidth
                || frame.getHeight() > cameraPreviewParams.mScaleHeight;
        if (needsScale) {
            prepareExecutor.execute(new EncodeRunnable(encodeTask));
        } else {
            frame.setScaledWidth(frame.getWidth());
            frame.setScaledHeight(frame.getHeight());
            encodeTask.setFrameData(frame.getData());
            submitTask(encodeTask);
        }
    }

    /**
     * Returns 0 once DestroyTask has cleared the capture device.
     */
    public int getHandle() {
        return captureDevice != null ? captureDevice.GetHandle() : 0;
    }

    /**
     * The encode executor is shut down at once; the prepare and render executors finish their
     * queued work and then stop. Clearing instance makes getInstance build a new manager and makes
     * pending EncodeRunnable posts drop their task.
     */
    public void release() {
        synchronized (lock) {
            encodeExecutor.shutdownNow();
        }
        prepareExecutor.shutdown();
        renderExecutor.shutdown();
        instance = null;
    }

    /**
     * stop() can throw for a codec in the wrong state, so it is caught and release() still runs;
     * clearing codecConfigData makes the next codec's first output be captured as its config, and
     * BufferB is dropped with it.
     */
    private static void releaseHardwareEncoder() {
        if (mediaEncoder != null) {
            LogUtils.logPrefixIcd("关闭旧的硬件编码器");
            try {
                mediaEncoder.stop();
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            mediaEncoder.release();
            mediaEncoder = null;
        }
        if (codecConfigData != null) {
            codecConfigData = null;
        }

        CameraSettings.getInstance().setBufferB(null);
    }

    /**
     * Tears down in a fixed order: the scaler under lock2 so no scale is in flight, then any
     * encoders and their buffers, then the capture device; after captureDevice is null,
     * RequestRunner fails every later task with 163848.
     */
    public static class DestroyTask extends RequestTask {
        private ResultCallback callback;

        public DestroyTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public String getDescription() {
            return "注销视频捕获设备";
        }

        @Override
        public void run() {
            CameraSettings cameraSettings = CameraSettings.getInstance();
            synchronized (lock2) {
                if (scaleDevice != null) {
                    if (cameraSettings.isPictureScaleOpen()) {
                        scaleDevice.DestoryPictureScale();
                        cameraSettings.setPictureScaleOpen(false);
                    }
                    scaleDevice.destroy();
                    scaleDevice = null;
                }
            }

            // Both encoders are released together because isEncoderOpen covers whichever path
            // configureEncoder last opened.
            if (cameraSettings.isEncoderOpen()) {
                releaseHardwareEncoder();

                if (cameraSettings.isSoftwareEncoderOpen()) {
                    captureDevice.DestorySoftwareEncoder(captureDevice
                            .GetHandle());
                    cameraSettings.setSoftwareEncoderOpen(false);
                }
                cameraSettings.setEncoderOpen(false);
                cameraSettings.setLegacyBuffer(null);
                cameraSettings.setFrameBuffer(null);
                cameraSettings.setBufferA(null);
            }
            captureDevice.destroy();
            captureDevice = null;
            // Success is posted only when claimIfActive() returns true; otherwise this task posts
            // nothing here.
            if (claimIfActive()) {
                RequestQueue.postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int status) {
            RequestQueue.postCallback(callback, false, status, null);
        }
    }

    /**
     * Runs one queued task on the encode executor: drops it from pendingRequests, rejects it if
     * the capture device is gone or it was cancelled, otherwise marks it current, arms its timeout
     * and runs it.
     */
    private class RequestRunner implements Runnable {
        private RequestTask task;

        public RequestRunner(RequestTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {

                synchronized (pendingRequests) {
                    pendingRequests.remove(task);
                }

                // The device check comes first, so a cancelled task arriving after DestroyTask
                // still reports 163848, not 163847.
                if (captureDevice == null) {
                    task.onError(163848);
                } else if (task.isCancelled()) {
                    task.onError(163847);
                } else {
                    if (task.isCancelable()) {
                        LogUtils.logPrefixIcd("请求开始:" + task.getDescription());
                    }
                    currentRequest = task;
                    scheduleTimeout(task);
                    task.run();
                    if (task.isCancelable()) {
                        LogUtils.logPrefixIcd("请求结束:" + task.getDescription());
                    }
                    // Cleared only if still this task, in case the field was reassigned while the
                    // task ran.
                    if (currentRequest == task) {
                        currentRequest = null;
                    }
                }
            } catch (Exception ex) {
                LogUtils.logPrefixIcd("**程序发生异常**:" + task.getDescription()
                        + ":" + Arrays.toString(ex.getStackTrace()));
                // Uses the same tryFinish() test as the timeout, so a task that already finished
                // or timed out does not get a second error.
                if (!task.tryFinish()) {
                    task.onError(163841);
                }
            }
        }
    }


    /**
     * Scales a frame to its grade's scale size and returns the scaled I420 bytes, stored as the
     * frame's payload; returns null when the scaler has been destroyed, which makes EncodeTask
     * fail with 163848.
     */
    public static byte[] scaleFrame(CaptureDataBean buffer) {
        byte[] outBuffer = null;
        if (scaleDevice != null) {
            CameraSettings cameraSettings = CameraSettings.getInstance();
            CameraPreviewParams outPutParams = paramsForGrade(
                    buffer.getMode(), null);

            int outputWidth = outPutParams.mScaleWidth;
            int outputHeight = outPutParams.mScaleHeight;
            // The native scaler is built for one input and output geometry, recorded in
            // CameraSettings; any change in either size closes it so the next step rebuilds it.
            if (cameraSettings.isPictureScaleOpen()
                    && (cameraSettings.getScaleInputWidth() != buffer.getWidth()
                    || cameraSettings.getScaleInputHeight() != buffer
                    .getHeight()
                    || cameraSettings.getScaleOutputWidth()
                    != outputWidth
                    || cameraSettings.getScaleOutputHeight() != outputHeight)) {
                LogUtils.logPrefixIcd("关闭旧的尺寸缩放器");
                scaleDevice.DestoryPictureScale();
                cameraSettings.setPictureScaleOpen(false);
            }
            if (!cameraSettings.isPictureScaleOpen()) {
                LogUtils.logPrefixIcd("开启新的尺寸缩放器");
                scaleDevice.CreatePictureScale(buffer.getWidth(),
                        buffer.getHeight(), 0,
                        outputWidth, outputHeight, 0);
                cameraSettings.setPictureScaleOpen(true);
                cameraSettings.setScaleInputWidth(buffer.getWidth());
                cameraSettings.setScaleInputHeight(buffer.getHeight());
                cameraSettings.setScaleOutputWidth(outputWidth);
                cameraSettings.setScaleOutputHeight(outputHeight);
            }
            buffer.setScaledWidth(outputWidth);
            buffer.setScaledHeight(outputHeight);

            byte[] inBuffer = buffer.getData();
            // NV21 is converted to I420 through FrameBuffer and then copied back into the frame's
            // own array, so after this call the frame's data holds I420, not NV21.
            if (buffer.getPreviewFormat() == ImageFormat.NV21) {
                // NV21 转为 I420 后再缩放
                byte[] convertBuffer = cameraSettings
                        .getFrameBuffer();
                int frameSize = inBuffer.length;
                if (convertBuffer == null
                        || convertBuffer.length != frameSize) {
                    convertBuffer = new byte[frameSize];
                    cameraSettings.setFrameBuffer(convertBuffer);
                }

                int ySize = buffer.getWidth()
                        * buffer.getHeight();
                // Each chroma plane is a quarter of the luma size; for 1280x720, ySize is 921600
                // and uvStride is 230400.
                int uvStride = ySize / 4;

                System.arraycopy(inBuffer, 0, convertBuffer, 0, ySize);
                // NV21 stores interleaved V,U pairs after Y; odd bytes (U) fill the first chroma
                // plane and even bytes (V) the second, giving Y,U,V plane order.
                for (int idx = 0; idx < uvStride; ++idx) {
                    convertBuffer[ySize + idx] = inBuffer[ySize + idx * 2 + 1];
                    convertBuffer[ySize + uvStride + idx] = inBuffer[ySize
                            + idx * 2];
                }
                System.arraycopy(convertBuffer, 0, inBuffer, 0, frameSize);
            }
            outBuffer = buffer.getPayload();
            // I420 needs 1.5 bytes per pixel; for 640x360 that is 345600 bytes, and the payload
            // array is reused while its length matches.
            int outputBufferSize = outputWidth * outputHeight * 3 / 2;
            if (outBuffer == null || outBuffer.length != outputBufferSize) {
                outBuffer = new byte[outputBufferSize];
                buffer.setPayload(outBuffer);
            }
            scaleDevice.PictureScale(inBuffer, outBuffer);
        }
        return outBuffer;
    }

    /**
     * Takes the first name from getAvcEncoderNames that is not blacklisted, logging skipped ones,
     * and returns null if all are blacklisted; a remembered selectedCodecName bypasses both the
     * scan and the blacklist.
     */
    private static String pickEncoderName() {
        String codecName = null;
        if (selectedCodecName == null) {
            for (String name : VideoEncoderManager.getAvcEncoderNames()) {
                if (!VideoEncoderManager.badEncoders.contains(name)) {
                    codecName = name;
                    break;
                } else {
                    LogUtils.info("badEncoder " + name);
                }
            }
        } else {
            codecName = selectedCodecName;
        }
        return codecName;
    }

    /**
     * Rebuilds the encoder only when something changed: the hardware flag, the grade, the encode
     * size, or getOrientation(). It also rebuilds when the frame is marked ready or when no encoder is
     * open yet. Otherwise it returns early and keeps the running encoder.
     */
    private static void configureEncoder(CaptureDataBean buffer) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        CameraPreviewParams currentParams = cameraSettings.getPreviewParams();
        boolean initHardware = false;
        int width = buffer.getScaledWidth();
        int height = buffer.getScaledHeight();

        SelectionState settings = SelectionState.getInstance();
        boolean useHardware = settings.getHardEncode();
        if (lastHardwareFlag != useHardware) {
            lastHardwareFlag = useHardware;
            initHardware = true;
        }
        // Null preview params also force a rebuild; the blacklisting paths clear them to make the
        // next frame try another codec.
        if (currentParams == null || currentParams.mGrade != buffer.getMode()) {
            initHardware = true;
        }
        if (width != cameraSettings.getEncodeWidth()
                || height != cameraSettings.getEncodeHeight()) {
            cameraSettings.setEncodeWidth(width);
            cameraSettings.setEncodeHeight(height);
            initHardware = true;
        }
        // A getOrientation() change also clears the blacklist, so every codec gets another try.
        if (buffer.getOrientation() != cameraSettings.getEncodeRotation()) {
            badEncoders.clear();
            lastCodecName = null;
            cameraSettings.setEncodeRotation(buffer.getOrientation());
            initHardware = true;
        }
        // When no encoder is open, every frame falls through to build one.
        if (cameraSettings.isEncoderOpen()) {
            if (!initHardware && !buffer.isReady()) {
                return;
            } else {
                if (cameraSettings.isSoftwareEncoderOpen()) {
                    LogUtils.logPrefixIcd("关闭旧的软件编码器");
                    captureDevice.DestorySoftwareEncoder(captureDevice
                            .GetHandle());
                    cameraSettings.setSoftwareEncoderOpen(false);
                }
                releaseHardwareEncoder();
            }
        }
        String rightEncoderName = null;
        // A codec name is looked up only when hard encoding is on; with it off the name stays
        // null.
        if (useHardware) {
            rightEncoderName = pickEncoderName();
            LogUtils.info("rightEncoderName:" + rightEncoderName);
        }

        CameraPreviewParams outPutParams = paramsForGrade(buffer.getMode(),
                rightEncoderName != null);
        cameraSettings.setPreviewParams(outPutParams);
        int maxBitRate = outPutParams.mMaxBitRate;
        // The params chosen for the grade and whether a codec name was found decide the path, not
        // useHardware alone.
        if (!outPutParams.mUseHardware) {
            LogUtils.logPrefixIcd("开启新的软件编码器");
            captureDevice.CreateSoftwareEncoder(width, height,
                    outPutParams.mFrameRate,
                    outPutParams.mFrameInterval, maxBitRate, 0,
                    captureDevice.GetHandle(), 0);
            cameraSettings.setSoftwareEncoderOpen(true);
        } else {
            LogUtils.logPrefixIcd("开启新的硬件编码器");
            try {
                mediaEncoder = MediaCodec
                        .createByCodecName(rightEncoderName);
                if (Build.VERSION.SDK_INT >= 18) {
                    LogUtils.info("mEncoder.getCodecInfo().getName():"
                            + mediaEncoder.getCodecInfo().getName());
                }
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                // In landscape the format's width and height are swapped; for example a 640x360
                // encode becomes KEY_WIDTH 360 and KEY_HEIGHT 640.
                if (CameraOrientation
                        .isLandscape(buffer.getOrientation())) {
                    mediaFormat.setInteger(MediaFormat.KEY_WIDTH, height);
                    mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, width);
                } else {
                    mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
                    mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
                }
                // The frame's requested color format must match one that rearrangeFrame can
                // produce, or that method returns null.
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, buffer.getColorFormat());
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                        outPutParams.mFrameRate);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                        outPutParams.mFrameInterval);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, maxBitRate);
                // Sized for one I420 frame, for example 640*360*3/2 = 345600 bytes.
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                        width * height * 3 / 2);
                mediaEncoder.configure(mediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaEncoder.start();
                // Each start resets the output info, the timestamp base and the frame counter, so
                // timestamps restart near zero for the new codec.
                bufferInfo = new MediaCodec.BufferInfo();
                needsTimeBase = true;
                frameCount = 0;
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                cameraSettings.setEncoderOpen(false);
                throw new IllegalStateException(e);
            }
        }

        // Forward error correction follows the chosen maximum bit rate on both the software and
        // hardware paths.
        captureDevice.UpdateFECByBitRate(maxBitRate, captureDevice.GetHandle());
        cameraSettings.setEncoderOpen(true);
        // Clearing ready means the next frame with unchanged settings keeps this encoder.
        buffer.setReady(false);
    }

    /**
     * Puts the frame into I420 order in the reused BufferA and hands it to the native software
     * encoder, which also sends it; frames in any format other than NV21 or YV12 are dropped
     * without a callback error.
     */
    private static void encodeSoftwareFrame(CaptureDataBean buffer,
            byte[] frameData) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        byte[] tempBuffer = (cameraSettings.getBufferA());
        if (tempBuffer == null || tempBuffer.length != frameData.length) {
            tempBuffer = new byte[frameData.length];
            cameraSettings.setBufferA(tempBuffer);
        }

        int width = buffer.getScaledWidth();
        int height = buffer.getScaledHeight();
        int ySize = width * height;
        int uvStride = ySize / 4;
        boolean isLandscape = CameraOrientation.isLandscape(buffer
                .getOrientation());
        int rotation = buffer.getOrientation();
        // In landscape with isFrontCameraReverse(), the rotation is turned by 180. Example: 90 becomes 270 and
        // 270 becomes 90.
        if (isLandscape && buffer.isFrontCameraReverse()) {
            rotation = rotation < 180 ? rotation + 180 : rotation - 180;
        }
        switch (buffer.getPreviewFormat()) {
            case ImageFormat.NV21:
                // A frame larger than the encode size has already passed through scaleFrame, so
                // its data is I420 and is copied as is.
                boolean needsScale = buffer.getWidth() > width
                        || buffer.getHeight() > height;
                // 缩放后的数据已是 I420，否则需由 NV21 转换
                if (needsScale) {
                    System.arraycopy(frameData, 0, tempBuffer, 0,
                            frameData.length);
                } else {

                    System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                    for (int idx = 0; idx < uvStride; ++idx) {
                        tempBuffer[ySize + idx] = frameData[ySize + idx * 2 + 1];
                        tempBuffer[ySize + uvStride + idx] = frameData[ySize
                                + idx * 2];
                    }
                }
                captureDevice.HandleFrameDataAndSend(tempBuffer, true, rotation, width,
                        height, buffer.isFrontCameraReverse(), isLandscape,
                        captureDevice.GetHandle());
                break;

            // YV12 holds Y, V, U planes; copying the second plane to the third slot and the third
            // to the second yields Y, U, V.
            case ImageFormat.YV12:
                // YV12 转 I420：交换 U、V 平面
                System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                System.arraycopy(frameData, ySize, tempBuffer, ySize
                        + uvStride, uvStride);
                System.arraycopy(frameData, ySize + uvStride, tempBuffer,
                        ySize, uvStride);
                captureDevice.HandleFrameDataAndSend(tempBuffer, true, rotation, width,
                        height, buffer.isFrontCameraReverse(), isLandscape,
                        captureDevice.GetHandle());
                break;
            default:
                break;
        }
    }

    /**
     * Rearranges the frame into the layout the encoder's color format (getColorFormat()) expects. Planar
     * formats get I420, and the native call receives true. Semi-planar formats get Y followed by
     * interleaved U,V, and the native call receives false. Any other combination returns null,
     * which makes input.put throw in encodeHardwareFrame; EncodeTask then blacklists the codec.
     */
    private static byte[] rearrangeFrame(CaptureDataBean buffer,
            byte[] frameData) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        byte[] tempBuffer = (cameraSettings.getBufferA());
        if (tempBuffer == null || tempBuffer.length != frameData.length) {
            tempBuffer = new byte[frameData.length];
            cameraSettings.setBufferA(tempBuffer);
        }

        int width = buffer.getScaledWidth();
        int height = buffer.getScaledHeight();
        int ySize = width * height;
        int uvStride = ySize / 4;
        int rotation = buffer.getOrientation();
        if (CameraOrientation.isLandscape(buffer.getOrientation()) && buffer.isFrontCameraReverse()) {
            rotation = rotation < 180 ? rotation + 180 : rotation - 180;
        }
        // 按编码器的颜色格式重排数据（平面或半平面）
        switch (buffer.getPreviewFormat()) {
            case ImageFormat.NV21:
                boolean needsScale = buffer.getWidth() > width
                        || buffer.getHeight() > height;
                // Scaled data is already I420, so planar codecs take it as is and semi-planar
                // codecs get U and V interleaved.
                if (needsScale) {
                    switch (buffer.getColorFormat()) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                            System.arraycopy(frameData, 0, tempBuffer, 0,
                                    frameData.length);
                            return captureDevice.HandleFrameData(tempBuffer, true, rotation, width,
                                    height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                            System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                            for (int idx = 0; idx < uvStride; ++idx) {
                                // Builds U,V pairs: the U plane byte goes first and the matching V
                                // plane byte second, giving NV12 order.
                                tempBuffer[ySize + idx * 2] = frameData[ySize
                                        + idx];
                                tempBuffer[ySize + idx * 2 + 1] = frameData[ySize
                                        + uvStride + idx];
                            }
                            return captureDevice.HandleFrameData(tempBuffer, false, rotation, width,
                                    height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                    }
                } else {

                    // Raw NV21 still holds interleaved V,U pairs after Y.
                    switch (buffer.getColorFormat()) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                            System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                            // Same split as in scaleFrame: odd bytes to the U plane, even bytes to
                            // the V plane.
                            for (int idx = 0; idx < uvStride; ++idx) {
                                tempBuffer[ySize + idx] = frameData[ySize
                                        + idx * 2 + 1];
                                tempBuffer[ySize + uvStride + idx] = frameData[ySize
                                        + idx * 2];
                            }
                            return captureDevice.HandleFrameData(tempBuffer, true, rotation, width,
                                    height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                            System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                            // Swaps each V,U pair into U,V, turning NV21 into NV12.
                            for (int idx = 0; idx < uvStride; ++idx) {
                                tempBuffer[ySize + idx * 2] = frameData[ySize
                                        + idx * 2 + 1];
                                tempBuffer[ySize + idx * 2 + 1] = frameData[ySize
                                        + idx * 2];
                            }
                            return captureDevice.HandleFrameData(tempBuffer, false, rotation, width,
                                    height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                    }
                }
                return null;

            case ImageFormat.YV12:

                switch (buffer.getColorFormat()) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        // Swaps the V and U planes of YV12 to get I420.
                        System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                        System.arraycopy(frameData, ySize, tempBuffer, ySize
                                + uvStride, uvStride);
                        System.arraycopy(frameData, ySize + uvStride,
                                tempBuffer, ySize, uvStride);
                        return captureDevice.HandleFrameData(tempBuffer, true, rotation, width,
                                height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                        System.arraycopy(frameData, 0, tempBuffer, 0, ySize);
                        // Interleaves from YV12: U comes from the third plane at ySize + uvStride
                        // and V from the second at ySize.
                        for (int idx = 0; idx < uvStride; ++idx) {
                            tempBuffer[ySize + idx * 2] = frameData[ySize
                                    + uvStride + idx];
                            tempBuffer[ySize + idx * 2 + 1] = frameData[ySize
                                    + idx];
                        }

                        return captureDevice.HandleFrameData(tempBuffer, false, rotation, width,
                                height, buffer.isFrontCameraReverse(), captureDevice.GetHandle());
                }

                return null;
            default:
                break;
        }
        return null;
    }

    /**
     * Feeds one frame to the hardware codec and drains all ready output; dequeueInputBuffer(-1)
     * waits without limit, so a stalled codec holds the encode thread until the request timeout
     * replaces the executor.
     */
    private static void encodeHardwareFrame(CaptureDataBean buffer,
            byte[] frameData) {
        if (mediaEncoder == null) {
            LogUtils.logPrefixIcd("硬件编码器未启动");
            return;
        }
        CameraSettings cameraSettings = CameraSettings.getInstance();
        int width = buffer.getScaledWidth();
        int height = buffer.getScaledHeight();

        ByteBuffer[] inputBuffers = mediaEncoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaEncoder.getOutputBuffers();

        int inputBufferIndex = mediaEncoder.dequeueInputBuffer(-1);

        if (inputBufferIndex >= 0) {
            ByteBuffer input = inputBuffers[inputBufferIndex];
            ((Buffer) input).clear();

            // A null result makes put throw, which EncodeTask catches to blacklist the codec.
            byte[] convertBuffer = rearrangeFrame(buffer, frameData);
            input.put(convertBuffer);

            ++frameCount;
            // Timestamps are synthetic from the frame count; at 15 fps the first frame gets 66666
            // us and the second 133333 us.
            long presentationTimeUs = frameCount * 1000000L
                    / cameraSettings.getPreviewParams().mFrameRate;
            // Only effective on the first frame after a start; at 15 fps it seeds
            // lastPresentationTime with max(66666 - 100000, 0) = 0.
            applyTimeBase(presentationTimeUs);
            mediaEncoder.queueInputBuffer(inputBufferIndex, 0,
                    convertBuffer.length, presentationTimeUs, 0);

            // 保证输出时间戳单调递增
            if (bufferInfo.presentationTimeUs < lastPresentationTime) {
                bufferInfo.presentationTimeUs = lastPresentationTime;
            }
            lastPresentationTime = bufferInfo.presentationTimeUs;

            // Output is polled with a zero timeout until the codec has nothing ready, so every
            // ready output buffer and status code is drained for each input frame.
            boolean polledBefore = false;
            int outputBufferIndex = mediaEncoder.dequeueOutputBuffer(bufferInfo, 0);
            while (true) {
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    ((Buffer) outputBuffer).position(bufferInfo.offset);
                    ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                    // A stored config means this buffer is a real encoded frame: the codec is
                    // proven, so the blacklist and miss tracker are cleared and, on API 18 and up,
                    // its name is remembered for reuse.
                    if (codecConfigData != null) {
                        if (badEncoders.size() > 0) {
                            badEncoders.clear();
                        }
                        lastCodecName = null;
                        if (selectedCodecName == null
                                && Build.VERSION.SDK_INT >= 18) {
                            selectedCodecName = mediaEncoder.getCodecInfo()
                                    .getName();
                        }

                        // Landscape output reports swapped dimensions, matching the swapped format
                        // set in configureEncoder.
                        if (CameraOrientation.isLandscape(buffer.getOrientation())) {
                            writeH264Output(convertBuffer.length, outputBuffer,
                                    bufferInfo, height, width);
                        } else {
                            writeH264Output(convertBuffer.length, outputBuffer,
                                    bufferInfo, width, height);
                        }
                    } else {
                        // 第一次输出为编码器配置数据（SPS/PPS）
                        byte[] codecConfig = new byte[bufferInfo.size];
                        outputBuffer.get(codecConfig);
                        codecConfigData = codecConfig;
                    }
                    // Returned without rendering so the codec can reuse the buffer.
                    mediaEncoder.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogUtils.logPrefixIcd("outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                    // The cached array goes stale after this status, so it is refetched before the
                    // next index is used.
                    outputBuffers = mediaEncoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    LogUtils.logPrefixIcd("outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Two output misses in a row from the same codec name, with no real output
                    // between them, blacklist that codec. A miss is a frame whose first poll finds
                    // nothing. Clearing selectedCodecName and the preview params makes
                    // configureEncoder rebuild on the next frame with the next candidate. This
                    // only happens on API 18 and up, where the codec name can be read.
                    if (!polledBefore && Build.VERSION.SDK_INT >= 18) {
                        LogUtils.logError("outputBufferIndex == -1 "
                                + mediaEncoder.getName());
                        String codecName = mediaEncoder.getCodecInfo().getName();
                        if (TextUtils.equals(lastCodecName, codecName)) {
                            badEncoders.add(codecName);
                            selectedCodecName = null;
                            cameraSettings.setPreviewParams(null);
                        } else {
                            lastCodecName = codecName;
                        }
                    }
                    // Nothing is ready, so draining stops; leftover output is picked up after the
                    // next input frame.
                    break;
                } else {
                    LogUtils.logPrefixIcd("outputBufferIndex:"
                            + outputBufferIndex);
                    break;
                }
                // After the first result, later empty polls only end the drain and never count as
                // a miss.
                polledBefore = true;
                outputBufferIndex = mediaEncoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        }
    }

    /**
     * Sets the monotonic floor 100 ms before the first frame's timestamp, clamped at zero, and
     * does nothing until the next codec start sets needsTimeBase again.
     */
    private static void applyTimeBase(long presentationTimeUs) {
        if (needsTimeBase) {
            lastPresentationTime = Math.max(presentationTimeUs - 100000, 0);
            needsTimeBase = false;
        }
    }

    /**
     * Assembles one access unit in the reused BufferB, sized to the input frame length codedSize:
     * on key frames the codec config first, then a 4-byte start code if the codec output lacks
     * one, then the output bytes.
     */
    private static void writeH264Output(int codedSize, ByteBuffer outputBuffer,
            MediaCodec.BufferInfo info, int width, int height) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        byte[] frameBuffer = (cameraSettings.getBufferB());
        if (frameBuffer == null || frameBuffer.length != codedSize) {
            frameBuffer = new byte[codedSize];
            cameraSettings.setBufferB(frameBuffer);
        }

        // The first 8 bytes are read only to test for a start code; the position is reset below
        // before the full copy.
        outputBuffer.get(frameBuffer, 0, 8);
        boolean isStartCode = VideoEncoderManager.isStartCode(frameBuffer, 0);
        // Without a start code, 4 bytes are reserved for NAL_START_CODE.
        int offset = !isStartCode ? 4 : 0;
        // 关键帧前附加编码器配置数据
        boolean hasCodecConfig = false;
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
            hasCodecConfig = true;
            // Example: a key frame without a start code and 20 config bytes gives offset 24,
            // config at 0..19, start code at 20..23 and the payload from 24, with frameSize =
            // info.size + 24.
            offset += codecConfigData.length;
            System.arraycopy(codecConfigData, 0, frameBuffer, 0, codecConfigData.length);
        }
        int frameSize = info.size + offset;
        ((Buffer) outputBuffer).position(bufferInfo.offset);
        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
        outputBuffer.get(frameBuffer, offset, info.size);
        // The start code goes right after any config, at the slot the offset reserved.
        int start = hasCodecConfig ? codecConfigData.length : 0;
        if (!isStartCode) {
            System.arraycopy(NAL_START_CODE, 0, frameBuffer, start, 4);
        }
        // Nothing is written once the capture device has no native handle.
        int handle = captureDevice.GetHandle();
        if (handle != 0) {
            captureDevice.WriteH264Data(width, height, frameBuffer, frameSize,
                    hasCodecConfig, handle);
        }
    }

    /**
     * Accepts a 4-byte 00 00 00 01 or 3-byte 00 00 01 prefix at offset; buffers of 4 bytes or
     * fewer always return false, and a 3-byte code leaves the data copied as is.
     */
    public static boolean isStartCode(byte[] buffer, int offset) {
        boolean result = false;
        if (buffer.length > 4) {
            if (buffer[offset] == 0 && buffer[offset + 1] == 0
                    && buffer[offset + 2] == 0 && buffer[offset + 3] == 1) {
                result = true;
            } else if (buffer[offset] == 0 && buffer[offset + 1] == 0
                    && buffer[offset + 2] == 1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * On the render thread, creates a native render target on a Surface for the texture and
     * records its handle in the shared CameraSettings map, which later render calls look up.
     */
    public void createRenderHandle(final SurfaceTexture texture) {
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.logPrefixIcd("createRenderHandle");
                int handle = renderManager.Create(new Surface(texture), false);
                CameraSettings cameraSettings = CameraSettings.getInstance();
                Map<SurfaceTexture, Integer> textures = cameraSettings
                        .getSurfaceTextures();
                synchronized (textures) {
                    textures.put(texture, handle);
                }
            }
        });
    }

    /**
     * A texture with no handle, or handle 0, is ignored; the map entry is removed only after the
     * native target is destroyed.
     */
    public void destroyRenderHandle(final SurfaceTexture texture) {
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CameraSettings cameraSettings = CameraSettings.getInstance();
                Map<SurfaceTexture, Integer> textures = cameraSettings
                        .getSurfaceTextures();
                Integer handle = textures.get(texture);
                if (handle != null && handle != 0) {
                    LogUtils.logPrefixIcd("destoryRenderHandle");
                    renderManager.Destory(handle);
                    synchronized (textures) {
                        textures.remove(texture);
                    }
                }
            }
        });
    }

    /**
     * Applies the view size only to textures that already have a render handle.
     */
    public void setViewPort(final SurfaceTexture texture, final int viewWidth,
            final int viewHeight) {
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CameraSettings cameraSettings = CameraSettings.getInstance();
                Map<SurfaceTexture, Integer> textures = cameraSettings
                        .getSurfaceTextures();
                Integer handle = textures.get(texture);
                if (handle != null && handle != 0) {
                    LogUtils.logPrefixIcd("setViewPort");
                    renderManager.setViewPort(handle, viewWidth, viewHeight);
                }
            }
        });
    }

    /**
     * On the render thread, converts an NV21 or YV12 frame to I420 in the reused BufferC and draws
     * it on the texture's target; the callback always reports success, even when no handle exists
     * or the format is unsupported.
     */
    public void renderFrame(final SurfaceTexture texture,
            final CaptureDataBean buffer,
            final ResultCallback<CaptureDataBean> callback) {
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CameraSettings cameraSettings = CameraSettings.getInstance();
                Map<SurfaceTexture, Integer> textures = cameraSettings
                        .getSurfaceTextures();
                Integer surfaceHandle = textures.get(texture);
                if (surfaceHandle != null && surfaceHandle != 0) {
                    CameraSettings settings = CameraSettings.getInstance();
                    byte[] inBuffer = buffer.getData();
                    byte[] convertBuffer = settings.getBufferC();
                    if (convertBuffer == null
                            || inBuffer.length != convertBuffer.length) {
                        convertBuffer = new byte[inBuffer.length];
                        settings.setBufferC(convertBuffer);
                    }

                    int frameItemWidth = buffer.getWidth();
                    int frameItemHeight = buffer.getHeight();
                    int ySize = frameItemWidth * frameItemHeight;
                    int uvStride = ySize / 4;

                    switch (buffer.getPreviewFormat()) {
                        // Same NV21 split as elsewhere: odd interleaved bytes form the U plane,
                        // even bytes the V plane.
                        case ImageFormat.NV21:
                                System.arraycopy(inBuffer, 0, convertBuffer, 0, ySize);
                            for (int idx = 0; idx < uvStride; ++idx) {
                                convertBuffer[ySize + idx] =
                                        inBuffer[ySize + idx * 2 + 1];
                                convertBuffer[ySize + uvStride + idx] =
                                        inBuffer[ySize + idx * 2];
                            }
                            renderManager.putFrameShow(surfaceHandle,
                                    convertBuffer, frameItemWidth, frameItemHeight);
                            break;
                        case ImageFormat.YV12:
                                System.arraycopy(inBuffer, 0, convertBuffer, 0, ySize);
                                // YV12 planes are swapped so the renderer receives Y, U, V.
                                System.arraycopy(inBuffer, ySize + uvStride, convertBuffer, ySize, uvStride);
                                System.arraycopy(inBuffer, ySize, convertBuffer, ySize + uvStride, uvStride);
                            renderManager.putFrameShow(surfaceHandle,
                                    convertBuffer, frameItemWidth, frameItemHeight);
                            break;
                        default:
                            break;
                    }

                }
                callback.onResult(true, 0, buffer);
            }
        });
    }

    /**
     * Scales one frame on the prepare executor outside RequestRunner, so it has no timeout and its
     * onError does nothing; the result, or null when cancelled or the scaler is gone, is stored on
     * the EncodeTask, which then reports 163848.
     */
    public static class EncodeRunnable extends RequestTask {
        private EncodeTask encodeTask;

        public EncodeRunnable(EncodeTask encodeTask) {
            this.encodeTask = encodeTask;
        }

        @Override
        public void onError(int status) {
        }

        @Override
        public void run() {
            byte[] scaledFrame = null;
            synchronized (lock2) {
                if (!encodeTask.isCancelled()) {
                    scaledFrame = scaleFrame(encodeTask.getFrame());
                }
            }
            encodeTask.setFrameData(scaledFrame);
            // Resubmission goes through the inherited handler and is dropped if release has
            // cleared the instance in the meantime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VideoEncoderManager manager = instance;
                    if (manager != null) {
                        manager.submitTask(encodeTask);
                    }
                }
            });
        }
    }

    /**
     * Encodes one frame on the encode executor: configures or reuses an encoder, then takes the
     * hardware or software path; isCancelable false keeps RequestRunner from logging each frame's
     * start and end.
     */
    public static class EncodeTask extends RequestTask {
        private ResultCallback<CaptureDataBean> callback;

        private CaptureDataBean frame;

        private byte[] frameData;

        @Override
        public String getDescription() {
            return "编码并发送视频数据";
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        public EncodeTask(CaptureDataBean buffer,
                ResultCallback<CaptureDataBean> callback) {
            this.frame = buffer;
            this.callback = callback;
        }

        public void setFrameData(byte[] frameData) {
            this.frameData = frameData;
        }

        @Override
        public void run() {
            // With video sending disabled, the frame is rejected with status 0 before any encoder
            // work.
            if (!CameraSettings.getInstance().isVideoSendEnabled()) {
                onError(0);
            } else if (frameData == null) {
                onError(163848);
            } else {
                configureEncoder(frame);
                CameraPreviewParams currentParams = CameraSettings
                        .getInstance().getPreviewParams();
                // Reads the params configureEncoder just stored; its choice of path, not the user
                // setting, decides how this frame is encoded.
                if (currentParams.mUseHardware) {
                    try {
                        encodeHardwareFrame(frame, frameData);
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                        if (Build.VERSION.SDK_INT >= 18) {
                            String codecName = mediaEncoder.getCodecInfo()
                                    .getName();
                            badEncoders.add(codecName);
                            selectedCodecName = null;
                            CameraSettings.getInstance().setPreviewParams(null);
                        }
                    }
                } else {
                    encodeSoftwareFrame(frame, frameData);
                }
                if (claimIfActive()) {
                    RequestQueue.postCallback(callback, true, 0, frame);
                }
            }
        }

        @Override
        public void onError(int status) {
            RequestQueue.postCallback(callback, false, status, null);
        }

        public CaptureDataBean getFrame() {
            return frame;
        }
    }

}
