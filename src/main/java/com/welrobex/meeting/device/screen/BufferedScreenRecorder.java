/*
 * Captures the screen through MediaProjection into a hardware H.264 encoder and sends each encoded
 * frame over the data channel, with a simple throttle for congestion. onAction runs precondition
 * checks and launches the system capture consent screen. onPermissionResult turns the granted
 * result into a projection, sizes and starts the encoder, and mirrors the screen onto a virtual
 * display that feeds the encoder's input surface. CodecCallback restarts the encoder when the
 * screen size changes and passes output to handleEncodedData, which caches codec config data,
 * prefixes key frames with it, and drops non-key frames while the link is congested. onStop
 * releases the encoder and the projection.
 */
package com.welrobex.meeting.device.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.api.DataChannelManager;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class BufferedScreenRecorder implements ScreenShareHelper {
    // parameters for the encoder
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
    /**
     * Upper bound for the shorter encoded side; the longer side is scaled from it to keep the
     * aspect ratio.
     */
    public static final int MAX_SIZE = 720;
    public static final int BIT_RATE = 256000;
    public static final int FRAME_RATE = 15;  // 15 fps
    public static final int I_FRAME_INTERVAL = 2; // 2 seconds between I-frames

    private BaseActivity activity;
    private Context appContext;
    /**
     * Set true in onPermissionResult before the encoder starts, and cleared by onStop or a failed
     * start; the codec callback ignores output while it is false.
     */
    private boolean recording = false;

    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private MediaCodec encoder;
    private VirtualDisplay virtualDisplay;
    private Surface inputSurface;
    private CodecCallback encoderCallback;

    /**
     * Static, so one copy is shared by every instance; holds the latest codec-config buffer and is
     * not cleared on stop.
     */
    private static byte[] configData = null;

    private Handler handler = new Handler();

    private long lastFrameTime;
    private long lastSentTime;
    /**
     * Set when a send fails or more than 128000 bytes were sent in the last second; only a key
     * frame clears it, and non-key frames are dropped until then.
     */
    private boolean congested;

    private long createdAt;

    public BufferedScreenRecorder(BaseActivity activity) {
        this.activity = activity;

        this.appContext = this.activity.getApplicationContext();
    }

    @Override
    public boolean isSharing() {
        return recording;
    }

    /**
     * 开始录屏
     * @return 录屏请求结果：0-已开始，-1-已经开始了，-2-授权不足，-3-不支持该系统版本，-4-未连接，-10-不能打开录屏服务
     */
    @Override
    public int onAction(int requestCode) {
        // A result of 0 only means the consent screen was launched; capture actually begins when
        // its result reaches onPermissionResult.
        if (recording) {
            return -1;
        }

        if (!MeetingState.getInstance().isConnected()) {
            return -4;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -3;
        }

        if(!SystemUtils.requestRecordAudioPermission(activity, requestCode)) {
            return -2;
        }

        LogUtils.info("startRecording");

        // The manager is fetched once and kept, and onPermissionResult relies on it, so onAction
        // must succeed before that call.
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        if (mediaProjectionManager == null) {
            return -10;
        }

        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();

        // If no activity can handle the capture intent, the platform is treated as unsupported.
        if (activity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            LogUtils.info("activity.startActivityForResult");
            // The outcome comes back to the activity under requestCode; the activity must forward
            // it to onPermissionResult.
            activity.startActivityForResult(captureIntent, requestCode);
            return 0;
        }

        return -3;
    }

    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Stopping when not recording does nothing; the encoder is released before the projection
        // is stopped.
        if (recording) {
            LogUtils.info("stopRecording");
            recording = false;
            releaseEncoder();
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    @android.support.annotation.RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void releaseEncoder() {
        // The virtual display is released first so that it is detached before the encoder that
        // owns its target surface is stopped; each field is nulled, so a repeated call does
        // nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        // Deactivating the callback makes any output still queued from the released encoder be
        // ignored.
        if (encoderCallback != null) {
            encoderCallback.deactivate();
            encoderCallback = null;
        }
    }

    @Override
    public boolean onPermissionResult(int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        LogUtils.info("getMediaProjection");
        // An existing projection is reused; otherwise a new one is obtained from the manager that
        // onAction stored.
        if (mediaProjection == null) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        }

        if (mediaProjection != null) {
            DensityUtil density = DensityUtil.getInstance(appContext);
            int width = density.getScreenWidth();
            int height = density.getScreenHeight();
            // Any earlier encoder is released first, and recording is set before the encoder can
            // emit output, because the callback drops buffers while it is false.
            releaseEncoder();
            recording = true;
            openEncoder(width, height);

            // A null display means openEncoder returned early after an IOException, so the start
            // is undone and false is returned.
            if (virtualDisplay == null) {
                recording = false;
                mediaProjection.stop();
                mediaProjection = null;
                return false;
            }

            return true;
        }

        return false;
    }

    private void openEncoder(int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Surface surface = null;
        int eWidth, eHeight;

        // Example: a 1080x1920 portrait screen gives 720x1280, and a 2340x1080 landscape screen
        // gives eHeight 720 and eWidth 720*2340/1080 = 1560.
        if (width > height) {
            eHeight = height < MAX_SIZE ? height : MAX_SIZE;
            eWidth = eHeight * width / height;
        }
        else {
            eWidth = width < MAX_SIZE ? width : MAX_SIZE;
            eHeight = eWidth * height / width;
        }

        // Rounds each side up to a multiple of 16, the H.264 macroblock size; 1560 leaves
        // remainder 8 and becomes 1568, so the encoded frame can be slightly larger than the
        // scaled screen.
        if (eWidth % 16 != 0) {
            eWidth = eWidth + 16 - eWidth % 16;   // 取到16的倍数
        }
        if (eHeight % 16 != 0) {
            eHeight = eHeight + 16 - eHeight % 16;   // 取到16的倍数
        }

        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, eWidth, eHeight);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);

            // every X seconds
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The encoder is fed from this surface rather than from input buffers, which is why
            // the color format is set to COLOR_FormatSurface.
            surface = inputSurface = encoder.createInputSurface();

            // The callback keeps the screen size used here so that it can detect a later size
            // change.
            encoderCallback = new CodecCallback(width, height, eWidth, eHeight);
            encoder.setCallback(encoderCallback);

            encoder.start();
        }
        catch (IOException err) {
            ThrowableExtension.printStackTrace(err);
            LogUtils.info("编码器启动失败");
            return;
        }

        // The display is created at the encoded size with density 1, and whatever it shows is
        // drawn into the encoder's input surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("HW-ScreenRecorder-0", eWidth, eHeight, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    /**
     * Receives asynchronous encoder events; only output buffers are acted on, and the other events
     * are just logged.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class CodecCallback extends MediaCodec.Callback {
        /**
         * Cleared by releaseEncoder so that buffers from an encoder that has already been released
         * are skipped.
         */
        private boolean active = true;

        private int width, height;
        private int encodeWidth, encodeHeight;

        public CodecCallback(int w, int h, int ew, int eh) {
            width = w;
            height = h;
            encodeWidth = ew;
            encodeHeight = eh;
        }

        public void deactivate() {
            active = false;
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int i) {
            LogUtils.info("onInputBufferAvailable");
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int index, @NonNull MediaCodec.BufferInfo buffer) {
            LogUtils.info("onOutputBufferAvailable, index:"+ index);
            if (!active) {
                return;
            }

            if (!recording) return;

            if(SystemUtils.isAppInBackground(activity)) {
                DensityUtil.reset();
            }

            int curWidth = DensityUtil.getInstance(appContext).getScreenWidth();
            int curHeight = DensityUtil.getInstance(appContext).getScreenHeight();

            // screen size changed, restart the encoder
            if (curWidth != width || curHeight != height) {
                releaseEncoder();
                openEncoder(curWidth, curHeight);
                return;
            }

            // Reads the output through the encoder field, not the mediaCodec argument.
            ByteBuffer bb = encoder.getOutputBuffer(index);

            handleEncodedData(buffer, bb, encodeWidth, encodeHeight);

            // The buffer can be returned now, because handleEncodedData has already copied its
            // bytes into a new array.
            encoder.releaseOutputBuffer(index, false);
        }

        @Override
        public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
            LogUtils.info("onError");
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat mediaFormat) {
            LogUtils.info("onOutputFormatChanged");
        }
    }

    /**
     * Send time and byte size of one frame that was sent, used for the one-second size window.
     */
    private static class FrameRecord {
        long timestamp;
        int size;

        public FrameRecord(long timestamp, int size) {
            this.timestamp = timestamp;
            this.size = size;
        }
    }

    private Object lock = new Object();

    /**
     * Frames that were sent, oldest first, since they are appended in time order.
     */
    private LinkedList<FrameRecord> recentFrames = new LinkedList<>();

    private void handleEncodedData(MediaCodec.BufferInfo buffer, ByteBuffer bb, int width, int height) {
        byte[] bs;
        int start = 0;

        // The config buffer is stored, not sent on its own, and later prefixed to key frames.
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            configData = new byte[buffer.size];
            bb.get(configData);
            return;
        }

        // Output that arrives before any config data is dropped.
        if (configData == null) {
            return;
        }

        boolean eos = (buffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

        // An empty buffer is skipped unless it carries the end-of-stream flag.
        if (buffer.size == 0 && !eos) {
            return;
        }

        long curTime = System.currentTimeMillis();

        // if keyframe, add header
        boolean keyFrame = false;
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
            keyFrame = true;
            // Prefixing config data lets a receiver start decoding at any key frame; a key frame
            // also clears congestion and is never dropped by the throttle.
            start = configData.length;
            congested = false;
        }
        else {
            // drop non-key frames while the last second's output is too large
            if (congested) {
                return;
            }

            // Trimming may set congested again, so the flag is checked a second time afterward.
            trimRecentFrames(curTime);

            if (congested) {
                return;
            }
        }

        // Example: 30 bytes of config data and a 5000-byte key frame give a 5030-byte array, with
        // the config data at 0..29 and the frame from 30.
        bs = new byte[buffer.size + start];

        if (start > 0) {
            System.arraycopy(configData, 0, bs, 0, start);
        }
        bb.get(bs, start, buffer.size);
        // The start-code result is only logged.
        boolean hasst = hasStartCode(bs, start);

        LogUtils.info("getEncodeData, "+
                "bs.length:"+ bs.length +
                ", width:"+ width +
                ", height:"+ height +
                ", hasNal:"+ hasst +
                ", buffer.flags:"+ buffer.flags +
                ", keyFrame:"+ keyFrame);

        // Frames are sent and counted only while CameraState reports both capturing and flash on;
        // a failed send sets congested and is not recorded.
        if (CameraState.getInstance().getCapturing() && CameraState.getInstance().getFlashOn()) {
            if (!DataChannelManager.getInstance().sendDataIfConnected(bs, width, height, bs.length, keyFrame)) {
                congested = true;
            }
            else {
                recentFrames.add(new FrameRecord(curTime, bs.length));
            }
        }
    }

    /**
     * Tests for a 00 00 00 01 or 00 00 01 start code at pos; the array must be longer than pos+4,
     * so a 4-byte array with pos 0 returns false even if it holds 00 00 00 01.
     */
    public static boolean hasStartCode(byte[] data, int pos) {
        if (data.length > pos+4) {
            if (data[pos] == 0 && data[pos+1] == 0 && data[pos+2] == 0 && data[pos+3] == 1) {
                return true;
            }
            else if (data[pos] == 0 && data[pos+1] == 0 && data[pos+2] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops records older than 1000 ms and sums the rest; for example, 15 frames of 9000 bytes
     * total 135000, which is over 128000 and sets congested. The frame being handled is not
     * counted, and this method never clears the flag.
     */
    private void trimRecentFrames(long curTime) {
        while (recentFrames.size() > 0 && curTime - recentFrames.getFirst().timestamp > 1000) {
            recentFrames.removeFirst();
        }

        int total = 0;
        for (FrameRecord info : recentFrames) {
            total += info.size;
        }

        if (total > 128000) {
            congested = true;
        }
    }

}
