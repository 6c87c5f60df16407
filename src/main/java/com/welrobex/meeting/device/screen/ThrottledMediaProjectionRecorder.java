/*
 * Captures the screen through MediaProjection, converts kept frames from RGBA to YV12 and sends
 * each newly published frame at once, with a timer that re-sends the latest frame when nothing has
 * been sent for a while. onAction requests audio permission and launches the capture dialog;
 * onPermissionResult obtains the projection, starts a HandlerThread and a TickCounter, and builds
 * a scaled VirtualDisplay feeding an RGBA ImageReader. ThrottledFrameListener copies and converts
 * images on the HandlerThread and posts to the recorder's handler, which publishes the buffer as
 * latestFrame, recycles the old one through frameQueue and calls sendFrame; onStop tears
 * everything down.
 */
package com.welrobex.meeting.device.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.api.DataChannelManager;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.rensabex.VideoCaptureDevice;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.TickCounter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class ThrottledMediaProjectionRecorder implements ScreenShareHelper {

    /**
     * Cap on the shorter side of the capture surface, applied before rounding both sides up to a
     * multiple of 16.
     */
    public static final int MAX_DIMENSION = 720;

    private BaseActivity activity;
    private Context appContext;
    /**
     * Bound to the constructing thread's looper; postFrameTask, and so the immediate sendFrame,
     * run there.
     */
    private Handler handler = new Handler();
    private boolean recording = false;
    /**
     * Keeps acquireNextImage and the reader's close in releaseResources from overlapping.
     */
    private Object imageLock = new Object();
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private ThrottledFrameListener frameListener;
    private HandlerThread handlerThread;
    private TickCounter encoder;
    /**
     * Time of the last copied image; any image closer to it than the threshold in onImageAvailable
     * is skipped.
     */
    private long lastEncodeTime;
    /**
     * Updated only when sendFrame actually hands data over, so the timer re-sends only after that
     * many milliseconds without a send.
     */
    private long lastSendTime;
    /**
     * Retired YV12 buffers kept for reuse; its monitor also guards latestFrame.
     */
    private LinkedList<byte[]> frameQueue = new LinkedList<>();
    private byte[] latestFrame;
    private int frameWidth;
    private int frameHeight;

    @Override
    public boolean isSharing() {
        return recording;
    }

    public ThrottledMediaProjectionRecorder(BaseActivity activity) {
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
    }

    private MediaProjectionManager projectionManager;

    /**
     * Returns 0 after launching the capture dialog; -1 if already recording, -4 if the meeting is
     * not connected, -3 below Lollipop or when no activity resolves the capture intent, -2 if the
     * audio permission call returns false, -10 if the projection service is missing.
     */
    @Override
    public int onAction(int requestCode) {
        if (recording) return -1;
        if (!MeetingState.getInstance().isConnected()) return -4;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -3;
        }

        // The same requestCode serves the permission request and the capture dialog.
        boolean audioRequested = SystemUtils.requestRecordAudioPermission(activity, requestCode);
        if (!audioRequested) {
            return -2;
        }
        LogUtils.info("startRecording");


        if (this.projectionManager == null) {
            this.projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        if (this.projectionManager == null) {
            return -10;
        }

        Intent intent = projectionManager.createScreenCaptureIntent();

        // Unresolvable intents are reported as -3 instead of being launched.
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            LogUtils.info("activity.startActivityForResult");
            activity.startActivityForResult(intent, requestCode);
        } else {
            return -3;
        }

        return 0;
    }

    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing recording first makes a postFrameTask already queued return without
            // publishing or sending.
            if (!this.recording) return;

            LogUtils.info("stopRecording");
            this.recording = false;
            // The display and reader are released before the projection stops; the timer and
            // thread go last.
            releaseResources();

            if (this.mediaProjection != null) {
                this.mediaProjection.stop();
                this.mediaProjection = null;
            }

            if (this.encoder != null) {
                this.encoder.stop();
                this.encoder = null;
            }

            if (this.handlerThread != null) {
                this.handlerThread.quitSafely();
                this.handlerThread = null;
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void releaseResources() {
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }

        // Closing under imageLock stops the reader from disappearing while an image is being
        // copied.
        synchronized (this.imageLock) {
            if (this.frameListener != null) {
                this.imageReader.close();
                this.imageReader = null;
            }
        }

        if (this.frameListener != null) {
            // A disabled listener drops frames in onImageAvailable and in its pending
            // postFrameTask.
            this.frameListener.setEnabled(false);
            this.frameListener = null;
        }

        synchronized (this.frameQueue) {
            // Without a latestFrame the timer has nothing to re-send until a frame of the new size
            // arrives.
            this.latestFrame = null;
            this.frameQueue.clear();
        }
    }

    /**
     * Re-sends the newest frame only after 250 with hard encoding, or 500 otherwise, have passed
     * since the last send; with a tick interval of 250 and no new frames, software mode re-sends
     * about every other tick.
     */
    private TickCounter.TickListener encoderCallback = new TickCounter.TickListener() {
        @Override
        public void onTick(int counter) {
            int intervalMillis = SelectionState.getInstance().getHardEncode() ? 250 : 500;
            if (System.currentTimeMillis() - lastSendTime >= intervalMillis) {
                byte[] frame;
                synchronized (frameQueue) {
                    // latestFrame is read under the pool's lock, as postFrameTask swaps it under
                    // the same lock.
                    frame = latestFrame;
                }
                sendFrame(frame);
            }
        }
    };

    @Override
    public boolean onPermissionResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.info("getMediaProjection");

            if (this.mediaProjection == null) {
                // Needs projectionManager from onAction, so onAction must run first.
                this.mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
            }

            if (this.mediaProjection != null) {
                DensityUtil displayInfo = DensityUtil.getInstance(appContext);
                int srcWidth = displayInfo.getWidth();
                int srcHeight = displayInfo.getHeight();
                this.recording = true;

                // Started before setupVirtualDisplay, which needs its looper.
                if (this.handlerThread == null) {
                    String name = "ImageReaderScreenRecorder";
                    this.handlerThread = new HandlerThread(name);
                    this.handlerThread.start();
                }

                if (this.encoder == null) {
                    latestFrame = null;
                    // Fixed tick interval; the hard-encode choice only changes the resend gap
                    // checked in onTick.
                    int intervalMillis = 250;
                    this.encoder = new TickCounter(true, intervalMillis, activity, encoderCallback);
                    this.encoder.start();
                }

                // Tears down any earlier display, reader and buffers before rebuilding at the
                // current size.
                releaseResources();
                setupVirtualDisplay(srcWidth, srcHeight);

                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the aspect ratio while limiting the shorter side to MAX_DIMENSION, then rounds up to
     * multiples of 16: 2340x1080 becomes 1560x720 and then 1568x720; 600x1000 is not scaled and
     * becomes 608x1008.
     */
    private void setupVirtualDisplay(int srcWidth, int srcHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int width, height;
            if (srcWidth > srcHeight) {
                if (srcHeight < MAX_DIMENSION) {
                    width = srcWidth;
                    height = srcHeight;
                }
                else {
                    width = MAX_DIMENSION * srcWidth / srcHeight;
                    height = MAX_DIMENSION;
                }
            }
            else {
                if (srcWidth < MAX_DIMENSION) {
                    width = srcWidth;
                    height = srcHeight;
                }
                else {
                    width = MAX_DIMENSION;
                    height = MAX_DIMENSION * srcHeight / srcWidth;
                }
            }

            // 宽高向上对齐到16的倍数
            if (width % 16 != 0) width += 16 - width % 16;
            if (height % 16 != 0) height += 16 - height % 16;

            // Image callbacks and display events are delivered on the HandlerThread, keeping
            // copying off the recorder's handler thread.
            Handler handler = new Handler(handlerThread.getLooper());

            // The listener remembers the unscaled screen size so postFrameTask can detect a
            // change.
            this.frameListener = new ThrottledFrameListener(srcWidth, srcHeight);
            int maxImages = 2;
            this.imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, maxImages);
            this.imageReader.setOnImageAvailableListener(this.frameListener, handler);
            int displayDpi = 1;
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("HW-ScreenRecorder-0",
                    width, height, displayDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    this.imageReader.getSurface(), null, handler);
        }
    }

    /**
     * Null is ignored; data is sent with the recorder's current frameWidth and frameHeight only
     * while CameraState reports capturing and flash on, and only then is lastSendTime moved.
     */
    private void sendFrame(byte[] data) {
        if (data == null) return;

        if (CameraState.getInstance().getCapturing()) {
            if (CameraState.getInstance().getFlashOn()) {
                DataChannelManager.getInstance().sendData(data, frameWidth, frameHeight, 0, ImageFormat.YV12);
                lastSendTime = System.currentTimeMillis();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ThrottledFrameListener implements ImageReader.OnImageAvailableListener {
        private boolean enabled = true;
        /**
         * Holds from posting until postFrameTask ends, so frameBuffer is not overwritten before it
         * is published.
         */
        boolean busy;
        byte[] frameBuffer;
        int frameWidth;
        int frameHeight;
        private byte[] pixelBuffer;
        /**
         * Either rebuilds the display when the screen size no longer matches, dropping this frame,
         * or publishes frameBuffer and sends it immediately; busy is cleared on every path.
         */
        private Runnable postFrameTask = new Runnable() {
            @Override
            public void run() {
                if (!recording || !enabled) {
                    busy = false;
                    return;
                }

                // The cached size is refreshed while in the background so the check below sees the
                // current orientation.
                if (SystemUtils.isAppInBackground(activity)) {
                    DensityUtil.refresh();
                }
                int w = DensityUtil.getInstance(appContext).getWidth();
                int h = DensityUtil.getInstance(appContext).getHeight();
                if (w != expectedWidth || h != expectedHeight) {
                    LogUtils.info("屏幕宽高已改变");
                    releaseResources();
                    setupVirtualDisplay(w, h);
                    busy = false;
                }
                else {
                    synchronized (frameQueue) {
                        // The outgoing frame goes back to the pool unless already pooled or
                        // identical to the incoming buffer.
                        if (latestFrame != null && latestFrame != frameBuffer) {
                            if (!frameQueue.contains(latestFrame)) {
                                frameQueue.add(latestFrame);
                            }
                        }
                        latestFrame = frameBuffer;
                    }

                    // Size is updated with the buffer so sendFrame and later ticks report matching
                    // dimensions.
                    ThrottledMediaProjectionRecorder.this.frameWidth = ThrottledFrameListener.this.frameWidth;
                    ThrottledMediaProjectionRecorder.this.frameHeight = ThrottledFrameListener.this.frameHeight;

                    // Sending here makes each published frame go out at once; the timer only fills
                    // gaps.
                    sendFrame(latestFrame);

                    busy = false;
                }
            }
        };
        private int expectedWidth, expectedHeight;

        public ThrottledFrameListener(int w, int h) {
            expectedWidth = w;
            expectedHeight = h;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            int width = 0;
            int height = 0;
            boolean sizeChanged = false;

            try {
                long now = System.currentTimeMillis();
                Image image;
                // Held across acquire, copy and close so the reader cannot be closed mid-copy.
                synchronized (imageLock) {
                    image = reader.acquireNextImage();
                    if (image == null) return;

                    // 距上次采集过近时跳过
                    boolean skipFrame;
                    if (SelectionState.getInstance().getHardEncode()) {
                        skipFrame = now - lastEncodeTime < 36;
                    } else {
                        skipFrame = now - lastEncodeTime < 70;
                    }
                    // Unlike the spacing that depends on a pending tick, every image within 36
                    // (hard encoding) or 70 of the last copy is skipped; with hard encoding, one
                    // 40 later is copied.
                    if (!busy && enabled && !skipFrame) {
                        lastEncodeTime = now;

                        Image.Plane plane = image.getPlanes()[0];
                        width = image.getWidth();
                        height = image.getHeight();
                        int pixelStride = plane.getPixelStride();
                        int rowStride = plane.getRowStride();
                        ByteBuffer b = plane.getBuffer();
                        // At a pixel stride of 4, a 720x1568 surface needs 4515840 bytes.
                        int capacity = pixelStride * width * height;
                        if (pixelBuffer == null || pixelBuffer.length != capacity) {
                            pixelBuffer = new byte[capacity];
                        }

                        // Rows are read at rowStride offsets and packed at width*pixelStride,
                        // dropping any row padding.
                        for (int i = 0; i < height; ++i) {
                            ((Buffer) b).position(i * rowStride);
                            b.get(pixelBuffer, i * width * pixelStride, width * pixelStride);
                        }

                        sizeChanged = true;
                    } else {
                        sizeChanged = false;
                    }
                    image.close();
                }
            }
            catch (Exception e) {
                // A failed copy leaves sizeChanged false, so nothing is converted or posted.
                ThrowableExtension.printStackTrace(e);
                LogUtils.info(e.toString());
            }

            // enabled is checked again because releaseResources may have run during the copy.
            if (!sizeChanged || !enabled) {
                return;
            }

            // A full Y plane plus two quarter chroma planes: 720x1568 needs 720*1568*3/2 = 1693440
            // bytes.
            int frameSize = width * height * 3 / 2; // yuv 类型

            byte[] dstBuffer;
            // The pool's head is reused only when it is not latestFrame and has exactly frameSize
            // bytes; otherwise it is dropped and a fresh array allocated.
            synchronized (frameQueue) {
                if (frameQueue.size() == 0) {
                    dstBuffer = null;
                }
                else {
                    dstBuffer = frameQueue.remove(0);
                    if (dstBuffer == null || dstBuffer == latestFrame || dstBuffer.length != frameSize) {
                        dstBuffer = null;
                    }
                }
            }

            if (dstBuffer == null) {
                dstBuffer = new byte[frameSize];
            }

            VideoCaptureDevice.rgbaToYV12(pixelBuffer, dstBuffer, width, height);
            frameBuffer = dstBuffer;
            frameWidth = width;
            frameHeight = height;

            // Set before posting so images arriving in the meantime are skipped rather than
            // replacing frameBuffer.
            busy = true;
            handler.post(postFrameTask);
        }
    }
}
