/*
 * Captures the screen through MediaProjection, converts each kept frame from RGBA to YV12 and
 * sends the newest one through DataChannelManager on a timer. onAction requests audio permission
 * and launches the system capture dialog; onPermissionResult then takes the returned code and
 * intent, obtains the projection, starts a HandlerThread and a TickCounter, and builds a scaled
 * VirtualDisplay that feeds an RGBA ImageReader. FrameListener copies and converts images on the
 * HandlerThread, then posts to the recorder's own handler to publish the result as latestFrame,
 * recycling older buffers through frameQueue. Each tick sends latestFrame when CameraState allows
 * it; onStop tears everything down.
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

public class MediaProjectionRecorder implements ScreenShareHelper {

    /**
     * Cap applied to the shorter side of the capture surface before both sides are rounded up to a
     * multiple of 16.
     */
    public static final int MAX_DIMENSION = 720;

    private BaseActivity activity;
    private Context appContext;
    /**
     * Built when the recorder is constructed, so it is bound to that thread's looper;
     * postFrameTask runs there, not on the HandlerThread.
     */
    private Handler handler = new Handler();
    private boolean recording = false;
    /**
     * Serializes acquireNextImage in onImageAvailable with the reader being closed in
     * releaseResources.
     */
    private Object imageLock = new Object();
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private FrameListener frameListener;
    private HandlerThread handlerThread;
    private TickCounter encoder;
    /**
     * Time of the last image that was actually copied; with frameReady it decides whether the next
     * image is skipped.
     */
    private long lastFrameTime;
    /**
     * Set once a frame is published and cleared on every tick, so frames are spaced out only while
     * the newest one has not yet had a tick.
     */
    private boolean frameReady;
    /**
     * Pool of retired YV12 buffers for reuse; its monitor also guards latestFrame.
     */
    private LinkedList<byte[]> frameQueue = new LinkedList<>();
    private byte[] latestFrame;
    private int frameWidth;
    private int frameHeight;



    /**
     * Only stores references; nothing is captured until onAction and onPermissionResult have run
     * in that order.
     */
    public MediaProjectionRecorder(BaseActivity activity) {
        this.activity = activity;
        this.appContext = this.activity.getApplicationContext();
    }

    @Override
    public boolean isSharing() {
        return recording;
    }

    private MediaProjectionManager projectionManager;

    /**
     * Returns 0 once the capture dialog is launched; -1 if already recording, -4 if the meeting is
     * not connected, -3 below Lollipop or when no activity handles the capture intent, -2 if the
     * audio permission call returns false, -10 if the projection service is unavailable.
     */
    @Override
    public int onAction(int requestCode) {
        if (recording) return -1;
        if (!MeetingState.getInstance().isConnected()) return -4;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -3;
        }

        // The same requestCode is used for the permission request and for the capture dialog
        // below.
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

        // Launching an intent nobody can handle would throw, so this is checked first and reported
        // as -3.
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
            // Clearing recording first makes any postFrameTask already queued return without
            // publishing.
            if (!this.recording) return;

            LogUtils.info("stopRecording");
            this.recording = false;
            // The display and reader go first, while the projection they came from is still live;
            // the projection, the timer and the thread follow.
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
                // quitSafely lets messages already due finish before the looper ends, so a
                // callback in progress is not cut off.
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

        synchronized (this.imageLock) {
            // The reader is closed under imageLock so it cannot vanish between acquireNextImage
            // and image.close on the HandlerThread.
            if (this.frameListener != null) {
                this.imageReader.close();
                this.imageReader = null;
            }
        }

        if (this.frameListener != null) {
            // Disabling the old listener makes its pending postFrameTask and later
            // onImageAvailable calls drop their frames instead of publishing into the new setup.
            this.frameListener.setEnabled(false);
            this.frameListener = null;
        }

        synchronized (this.frameQueue) {
            // Dropping latestFrame stops the timer from sending a frame of the old size.
            this.latestFrame = null;
            this.frameQueue.clear();
        }
    }

    /**
     * Sends only when a frame exists and CameraState reports both getCapturing and getFlashOn
     * true; otherwise the tick just clears frameReady.
     */
    private TickCounter.TickListener encoderCallback = new TickCounter.TickListener() {
        @Override
        public void onTick(int counter) {
            if (MediaProjectionRecorder.this.latestFrame != null) {
                if (CameraState.getInstance().getCapturing()) {
                    if (CameraState.getInstance().getFlashOn()) {
                        DataChannelManager.getInstance().sendData(MediaProjectionRecorder.this.latestFrame,
                            MediaProjectionRecorder.this.frameWidth, MediaProjectionRecorder.this.frameHeight, 0, ImageFormat.YV12);
                    }
                }
            }

            // Cleared even when nothing was sent, which lets the listener copy the next image
            // without the minimum spacing.
            frameReady = false;
        }
    };

    @Override
    public boolean onPermissionResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.info("getMediaProjection");

            if (this.mediaProjection == null) {
                // projectionManager is set in onAction, so that call must come first.
                this.mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
            }

            if (this.mediaProjection != null) {
                DensityUtil displayInfo = DensityUtil.getInstance(appContext);
                int srcWidth = displayInfo.getWidth();
                int srcHeight = displayInfo.getHeight();
                this.recording = true;

                // The thread must be running before setupVirtualDisplay, which takes its looper.
                if (this.handlerThread == null) {
                    String name = "ImageReaderScreenRecorder";
                    this.handlerThread = new HandlerThread(name);
                    this.handlerThread.start();
                }

                if (this.encoder == null) {
                    latestFrame = null;
                    // Tick interval is 66 with hard encoding selected, otherwise 100.
                    int intervalMillis = SelectionState.getInstance().getHardEncode() ? 66 : 100;
                    this.encoder = new TickCounter(true, intervalMillis, activity, encoderCallback);
                    this.encoder.start();
                }

                // Clears any earlier display, reader and buffers before building one for the
                // current screen size.
                releaseResources();
                setupVirtualDisplay(srcWidth, srcHeight);

                return true;
            }
        }

        return false;
    }

    /**
     * Scales so the shorter side is at most MAX_DIMENSION, keeping the aspect ratio, then rounds
     * both sides up to multiples of 16; 1080x2340 becomes 720x1560 and then 720x1568, while
     * 600x1000 stays unscaled and becomes 608x1008.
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

            // Image callbacks and display events run on the HandlerThread's looper, off the thread
            // that owns the recorder's handler.
            Handler handler = new Handler(handlerThread.getLooper());

            // The listener keeps the unscaled source size, which postFrameTask compares with the
            // live screen size to spot rotation or resizing.
            this.frameListener = new FrameListener(srcWidth, srcHeight);
            // Two buffers let the display render the next frame while one image is still being
            // copied.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class FrameListener implements ImageReader.OnImageAvailableListener {
        private boolean enabled = true;
        /**
         * True from the moment a converted frame is posted until postFrameTask finishes, so
         * frameBuffer is not replaced before it is published.
         */
        boolean busy;
        byte[] frameBuffer;
        int frameWidth;
        int frameHeight;
        private byte[] pixelBuffer;
        /**
         * Runs on the recorder's handler and either rebuilds the display for a new screen size or
         * publishes frameBuffer as latestFrame; both paths clear busy.
         */
        private Runnable postFrameTask = new Runnable() {
            @Override
            public void run() {
                if (!recording || !enabled) {
                    busy = false;
                    return;
                }

                // While in the background the cached size is refreshed first, so the comparison
                // below sees the current orientation.
                if (SystemUtils.isAppInBackground(activity)) {
                    DensityUtil.refresh();
                }
                int w = DensityUtil.getInstance(appContext).getWidth();
                int h = DensityUtil.getInstance(appContext).getHeight();
                if (w != expectedWidth || h != expectedHeight) {
                    LogUtils.info("屏幕宽高已改变");
                    releaseResources();
                    // The frame just converted is dropped; the new listener starts with the new
                    // size as its expected size.
                    setupVirtualDisplay(w, h);
                    busy = false;
                }
                else {
                    synchronized (frameQueue) {
                        // The replaced frame returns to the pool unless it is already there or is
                        // the very buffer being published, so no buffer is queued twice.
                        if (latestFrame != null && latestFrame != frameBuffer) {
                            if (!frameQueue.contains(latestFrame)) {
                                frameQueue.add(latestFrame);
                            }
                        }
                        latestFrame = frameBuffer;
                    }
                    // Width and height are copied together with the buffer so the timer sends a
                    // frame with its matching size.
                    MediaProjectionRecorder.this.frameWidth = FrameListener.this.frameWidth;
                    MediaProjectionRecorder.this.frameHeight = FrameListener.this.frameHeight;
                    frameReady = true;
                    busy = false;
                }
            }
        };
        private int expectedWidth, expectedHeight;

        public FrameListener(int w, int h) {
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
                // Held across acquire, copy and close so releaseResources cannot close the reader
                // mid-copy.
                synchronized (imageLock) {
                    image = reader.acquireNextImage();
                    if (image == null) return;

                    // 上一帧尚未发送且距上次采集过近时跳过
                    boolean skipFrame;
                    if (SelectionState.getInstance().getHardEncode()) {
                        skipFrame = now - lastFrameTime < 36;
                    } else {
                        skipFrame = now - lastFrameTime < 70;
                    }
                    // With hard encoding, an image 30 after the last copy is skipped only while
                    // frameReady is set; once a tick has cleared it, the image is copied at any
                    // spacing.
                    if (!busy && !(frameReady && skipFrame) && enabled) {
                        lastFrameTime = now;

                        Image.Plane plane = image.getPlanes()[0];
                        width = image.getWidth();
                        height = image.getHeight();
                        int pixelStride = plane.getPixelStride();
                        int rowStride = plane.getRowStride();
                        ByteBuffer b = plane.getBuffer();
                        // RGBA_8888 gives a pixel stride of 4, so a 720x1568 surface needs
                        // 4*720*1568 = 4515840 bytes.
                        int capacity = pixelStride * width * height;
                        if (pixelBuffer == null || pixelBuffer.length != capacity) {
                            pixelBuffer = new byte[capacity];
                        }

                        // rowStride can exceed width*pixelStride because of padding, so each row
                        // is read from its own offset and packed tightly into pixelBuffer.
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
                // On failure sizeChanged stays false, so the frame is dropped below.
                ThrowableExtension.printStackTrace(e);
                LogUtils.info(e.toString());
            }

            // Also rechecks enabled, since releaseResources may have run while the copy was in
            // progress.
            if (!sizeChanged || !enabled) {
                return;
            }

            // YV12 holds a full-size Y plane plus two quarter-size chroma planes: 720x1568 gives
            // 720*1568*3/2 = 1693440 bytes.
            int frameSize = width * height * 3 / 2; // yuv 类型

            byte[] dstBuffer;
            // A pooled buffer is reused only if it is not the currently published frame and its
            // length fits this size; otherwise it is discarded and a new array is allocated.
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

            // Set before posting so images arriving before postFrameTask runs are skipped rather
            // than overwriting frameBuffer.
            busy = true;
            handler.post(postFrameTask);
        }
    }
}
