/*
 * Records the screen through MediaProjection into a hardware H.264 encoder and hands each encoded
 * frame to a FrameListener. startRecording launches the capture consent screen and keeps the
 * listener. The caller forwards the result to onActivityResult, which gets the projection, opens
 * the encoder behind a virtual display, and starts a TickCounter watchdog that reopens the encoder
 * if no key frame has arrived for more than 5 seconds. EncoderCallback restarts the encoder when
 * the screen size changes and passes output to handleEncodedData, which caches config data,
 * prefixes key frames with it, and updates the key-frame time the watchdog reads. stopRecording
 * tears down the encoder, projection, listener and watchdog.
 */
package com.welrobex.meeting.device.screen;

import android.app.Activity;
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
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.TickCounter;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenRecorder {
    // parameters for the encoder
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
    /**
     * Upper bound for the shorter encoded side; the longer side is scaled from it to keep the
     * aspect ratio.
     */
    public static final int MAX_SIZE = 720;
    public static final int BIT_RATE = 768000;
    public static final int FRAME_RATE = 10;  // 10 fps
    public static final int I_FRAME_INTERVAL = 2; // 2 seconds between I-frames

    /**
     * Result codes of startRecording; ERR_UNSUPPORTED is also returned when no activity can handle
     * the capture intent.
     */
    public static final int STARTED = 0;
    public static final int ERR_ALREADY_RUNNING = -1;
    public static final int ERR_NO_PERMISSION = -2;
    public static final int ERR_UNSUPPORTED = -3;
    public static final int ERR_NO_SERVICE = -10;

    private KenBaseActivity activity;
    private Context appContext;
    private boolean recording = false;
    private long lastTimestamp = 0L;

    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private MediaCodec encoder;
    private VirtualDisplay virtualDisplay;
    private Surface inputSurface;
    private EncoderCallback encoderCallback;

    /**
     * Static, so one copy is shared by every instance; holds the latest codec-config buffer and is
     * not cleared on stop.
     */
    private static byte[] configData = null;

    /**
     * Stored only once the consent screen has been launched, and set to null by stopRecording so
     * that no frames are delivered afterward.
     */
    private FrameListener frameListener;

    /**
     * Written on each key frame and on each watchdog restart, and compared against the current
     * time by the watchdog.
     */
    private long lastKeyFrameTime;
    /**
     * Created once per recording in startProjection and stopped and set to null by stopRecording.
     */
    private TickCounter frameWatchdog;

    public ScreenRecorder(KenBaseActivity activity) {
        this.activity = activity;

        this.appContext = this.activity.getApplicationContext();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录屏
     * @return 录屏请求结果：0-已开始，-1-已经开始了，-2-授权不足，-3-不支持该系统版本，-10-不能打开录屏服务
     */
    public int startRecording(int requestCode, FrameListener frameListener) {
        // STARTED only means the consent screen was launched; capture begins when its result
        // reaches onActivityResult.
        if (recording) {
            return ERR_ALREADY_RUNNING;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ERR_UNSUPPORTED;
        }

        if(!SystemUtils.requestRecordAudioPermission(activity, requestCode)) {
            return ERR_NO_PERMISSION;
        }

        LogUtils.info("startRecording");

        // The manager is fetched once and kept, and startProjection relies on it, so
        // startRecording must succeed first.
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        if (mediaProjectionManager == null) {
            return ERR_NO_SERVICE;
        }

        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();

        if (activity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            LogUtils.info("activity.startActivityForResult");
            activity.startActivityForResult(captureIntent, requestCode);
            // Because the listener is stored only on this path, an error result leaves any earlier
            // listener in place.
            this.frameListener = frameListener;
            return STARTED;
        }

        return ERR_UNSUPPORTED;
    }

    public void stopRecording() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Stopping when not recording does nothing; the encoder goes first, then the projection,
        // listener and watchdog.
        if (recording) {
            LogUtils.info("stopRecording");
            recording = false;
            releaseEncoder();
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            frameListener = null;
            if (frameWatchdog != null) {
                frameWatchdog.stop();
                frameWatchdog = null;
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

    public void onActivityResult(int resultCode, Intent data) {
        // A cancelled or empty result does nothing, and recording stays false.
        if (resultCode == Activity.RESULT_OK && data != null) {
            startProjection(resultCode, data);
        }
    }

    private void startProjection(int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        LogUtils.info("getMediaProjection");
        // An existing projection is reused; otherwise a new one is obtained from the manager that
        // startRecording stored.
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

            if (frameWatchdog == null) {
                // Starting the clock here gives the first key frame 5 seconds to arrive.
                lastKeyFrameTime = System.currentTimeMillis();
                // restart the encoder when no key frame arrived for 5 seconds
                frameWatchdog = new TickCounter(true, 500, activity, new TickCounter.TickListener() {
                    @Override
                    public void onTick(int tickCount) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && recording) {
                            long curTime = System.currentTimeMillis();

                            // Example: with the last key frame at time t, a tick at t+5001 reopens
                            // the encoder; with an I-frame interval of 2 seconds, key frames
                            // normally arrive well within that gap.
                            if (curTime - lastKeyFrameTime > 5000L) {
                                LogUtils.info("5秒没关键帧了，重新开始录屏");
                                releaseEncoder();

                                // Resetting the time makes the next restart wait another full 5
                                // seconds.
                                lastKeyFrameTime = curTime;

                                // DensityUtil is reset before the screen size is read for the new
                                // encoder.
                                DensityUtil.reset();
                                openEncoder(DensityUtil.getInstance(appContext).getScreenWidth(),
                                        DensityUtil.getInstance(appContext).getScreenHeight());
                            }
                        }
                    }
                });
                frameWatchdog.start();
            }
        }
    }

    private void openEncoder(int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        lastTimestamp = 0L;

        int eWidth, eHeight;
        Surface surface = null;

        // Example: a 1080x2340 portrait screen gives eWidth 720 and eHeight 720*2340/1080 = 1560.
        if (width > height) {
            eHeight = height < MAX_SIZE ? height : MAX_SIZE;
            eWidth = eHeight * width / height;
        }
        else {
            eWidth = width < MAX_SIZE ? width : MAX_SIZE;
            eHeight = eWidth * height / width;
        }

        // Rounds each side up to a multiple of 16, the H.264 macroblock size; 1560 leaves
        // remainder 8 and becomes 1568.
        if (eWidth % 16 != 0) {
            eWidth = eWidth + 16 - eWidth % 16;   // 取到16的倍数
        }
        if (eHeight % 16 != 0) {
            eHeight = eHeight + 16 - eHeight % 16;   // 取到16的倍数
        }

        LogUtils.info("openEncoderDisplay, "+
                "w:"+ width +
                ", h:"+ height +
                ", eW:"+ eWidth +
                ", eH:"+ eHeight);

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
            encoderCallback = new EncoderCallback(width, height, eWidth, eHeight);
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
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
    }

    /**
     * Receives asynchronous encoder events; only output buffers are acted on, and the other events
     * are just logged.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class EncoderCallback extends MediaCodec.Callback {
        /**
         * Cleared by releaseEncoder so that buffers from an encoder that has already been released
         * are skipped.
         */
        private boolean active = true;

        private int width, height;
        private int encodeWidth, encodeHeight;

        public EncoderCallback(int w, int h, int ew, int eh) {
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

    private void handleEncodedData(MediaCodec.BufferInfo buffer, ByteBuffer bb, int width, int height) {
        byte[] bs;
        int start = 0;

        // The config buffer is stored, not delivered on its own, and later prefixed to key frames.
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
            // Prefixing config data lets a receiver start decoding at any key frame, and the
            // key-frame time here keeps the watchdog from restarting.
            start = configData.length;
            lastKeyFrameTime = curTime;
        }

        // Example: 30 bytes of config data and a 5000-byte key frame give a 5030-byte array, with
        // the frame bytes starting at offset 30.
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

        // Each call gets a newly allocated array, so the listener can keep it.
        if (frameListener != null) {
            frameListener.onFrame(bs, width, height, keyFrame);
        }
    }

    /**
     * Tests for a 00 00 00 01 or 00 00 01 start code at pos; the array must be longer than pos+4,
     * so a 4-byte array with pos 0 returns false.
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
     * Receives each encoded frame with the encoded width and height; when keyFrame is true, the
     * bytes begin with the codec config data.
     */
    public interface FrameListener {
        void onFrame(byte[] bs, int width, int height, boolean keyFrame);
    }

}
