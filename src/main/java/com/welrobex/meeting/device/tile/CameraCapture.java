/*
 * Opens a camera, preferring the front one, configures preview size, format, frame-rate range and
 * focus, and passes each preview frame to a CameraFrameCallback through a single reusable callback
 * buffer. The constructor picks the default size from CameraSettings' capture rate, chooses the
 * camera id and writes the initial size and facing back to CameraSettings. startPreview opens the
 * camera, runs configureParameters, which picks the size, resizes the buffer, chooses YV12 or NV21
 * and finds an encoder colour format, and then starts the preview. stopPreview releases the camera
 * entirely, so pausePreview and switchCamera reopen it on the next start. skipFrame drops one
 * frame after a camera switch or an orientation change.
 */
package com.welrobex.meeting.device.tile;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.manager.AppManager;
import com.belmezo.videocore.CameraPreviewParams;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.LogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** 管理摄像头的打开、预览和参数配置。 */

public class CameraCapture implements CameraSource {
    /**
     * H.264 MIME type, used to find an encoder whose colour formats decide colorFormat.
     */
    private static final String MIME_AVC = "video/avc";

    /**
     * Non-null only while open; stopPreview and a failed startPreview release it and set it back
     * to null.
     */
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private CameraFrameCallback frameCallback;

    /** 预览格式，默认 YV12 */
    private int previewFormat = 0x32315659;
    /** @see #findColorFormat() */
    private int colorFormat = -1;

    /**
     * Applied to the camera with setDisplayOrientation and passed along with every frame.
     */
    private int displayOrientation = 90;

    /**
     * When true, the preview callback drops the next frame and clears the flag.
     */
    private boolean skipFrame = false;
    /**
     * True only after startPreview completes; it gates frame delivery and whether stopPreview does
     * anything.
     */
    private boolean previewing = false;
    /**
     * Sized width times height times 3/2; the callback hands it back to the camera after each
     * frame, so a receiver that keeps frame data past onFrame must copy it.
     */
    private byte[] previewBuffer;

    /**
     * -1 when the device has neither a front nor a back camera.
     */
    private int cameraId;
    /** 是否为前置摄像头 */
    private boolean frontFacing;

    // resolution
    private int captureWidth;
    private int captureHeight;
    /**
     * Target for preview size selection and also the largest area chooseBestSize accepts.
     */
    private int defaultWidth;
    private int defaultHeight;

    CameraCapture() {
        CameraSettings settings = CameraSettings.getInstance();
        // A capture rate of 1 selects the 4:3 default size; any other value selects the plain
        // default.
        if (settings.getCaptureRate() == 1) {
            defaultWidth = CameraPreviewParams.WIDTH_4_3;
            defaultHeight = CameraPreviewParams.HEIGHT_4_3;
        } else {
            defaultWidth = CameraPreviewParams.WIDTH;
            defaultHeight = CameraPreviewParams.HEIGHT;
        }
        this.captureWidth = defaultWidth;
        this.captureHeight = defaultHeight;
        // Width and height are stored through setCaptureWidth and setCaptureHeight.
        // configureParameters overwrites them with the chosen preview size.
        settings.setCaptureWidth(captureWidth);
        settings.setCaptureHeight(captureHeight);

        // Front camera first, back camera only when there is no front one.
        cameraId = findFrontCameraId();
        if (cameraId == -1) {
            cameraId = findBackCameraId();
        }

        // False when no camera exists or only a back camera was found.
        frontFacing = cameraId != -1 && cameraId == findFrontCameraId();
        settings.setFrontFacing(frontFacing);
        // Sized for the default resolution so a buffer exists before the first
        // configureParameters, which reallocates it if the chosen size differs.
        allocatePreviewBuffer();
    }

    @Override
    public void setFrameCallback(CameraFrameCallback callback) {
        this.frameCallback = callback;
    }

    @Override
    public void switchCamera() {
        // Does nothing when no camera exists or the other facing is missing. Otherwise it swaps id
        // and facing, closes the camera, and reopens it only if it was previewing; if not, the new
        // id is used at the next startPreview.
        int newCameraId;
        if (cameraId == -1) {
            LogUtils.logPrefixIcd("无可用摄像头");
            return;
        }
        newCameraId = frontFacing ? findBackCameraId() : findFrontCameraId();
        if (newCameraId == -1) {
            LogUtils.logPrefixIcd("没有另一个摄像头，继续使用旧的摄像头:" + cameraId);
        } else {
            cameraId = newCameraId;
            frontFacing = !frontFacing;
            CameraSettings.getInstance().setFrontFacing(frontFacing);
            // Read before pausePreview because stopPreview clears previewing.
            boolean wasPreviewing = previewing;
            pausePreview();
            if (wasPreviewing) {
                // 切换后重新开启预览，并丢弃第一帧
                startPreview();
                skipFrame = true;
            }
        }
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void setOrientation(int displayOrientation) {
        CameraSettings.getInstance().setDisplayOrientation(displayOrientation);
        if (this.displayOrientation != displayOrientation) {
            this.displayOrientation = displayOrientation;
            applyDisplayOrientation();
            skipFrame = true;
        }
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public int getCaptureWidth() {
        return captureWidth;
    }

    @Override
    public int getCaptureHeight() {
        return captureHeight;
    }

    @Override
    public int getPreviewFormat() {
        return previewFormat;
    }

    @Override
    public int getColorFormat() {
        return colorFormat;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void startPreview() {
        // stopPreview releases the camera, so a restart reopens it and reapplies all parameters.
        // If openCamera leaves camera null, the method returns with previewing still false and no
        // message.
        if (previewing) {
            stopPreview();
        }
        openCamera();

        if (camera != null) {
            configureParameters();
            applyDisplayOrientation();
            try {
                camera.setPreviewTexture(surfaceTexture);
                // With setPreviewCallbackWithBuffer, frames arrive only while a buffer is queued;
                // the callback requeues this one after each frame.
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(previewCallback);
                camera.startPreview();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                camera.release();
                camera = null;
                Activity activity = AppManager.getInstance().getTopActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.camera_open_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            previewing = true;
        }
    }

    @Override
    public void stopPreview() {
        // Does nothing unless previewing. The flag is cleared first so a frame arriving during
        // teardown is neither delivered nor requeued.
        if (previewing) {
            previewing = false;
            if (camera != null) {
                try {
                    camera.stopPreview();
                    // The callback is cleared before release so no frame is delivered from a
                    // camera being freed.
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                    LogUtils.logPrefixIcd("摄像头已关闭");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void pausePreview() {
        stopPreview();
    }


    /**
     * The user list is requested whenever cameraId is valid, even if the camera was already open
     * or failed to open. The camera-opened flag is set to true on success and false on failure.
     */
    private void openCamera() {
        if (cameraId == -1) {
            LogUtils.logPrefixIcd("无可用摄像头");
        } else {
            // An already open camera is reused without touching the opened flag.
            if (camera == null) {
                if (Camera.getNumberOfCameras() > 0) {
                    try {
                        camera = Camera.open(cameraId);
                        LogUtils.logPrefixIcd("摄像头开启成功");
                        // Set only when not already true, while a failed open always sets it to
                        // false.
                        if (!SelectionState.getInstance().getCameraOpened()) {
                            SelectionState.getInstance().setCameraOpened(true);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        LogUtils.logPrefixIcd("摄像头开启失败");
                        SelectionState.getInstance().setCameraOpened(false);
                    }
                }
            }

            ConferenceController.getInstance().requestUserList();
        }
    }

    private void configureParameters() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            // set preview size
            Iterator<android.hardware.Camera.Size> iterator =
                    parameters.getSupportedPreviewSizes().iterator();
            android.hardware.Camera.Size size = chooseBestSize(
                    iterator,
                    defaultWidth,
                    defaultHeight,
                    defaultWidth * defaultHeight);
            // Null when every supported size exceeds the default area; the previous capture size
            // and buffer are then kept, and no preview size is set.
            if (size != null) {
                captureWidth = size.width;
                captureHeight = size.height;
                CameraSettings.getInstance().setCaptureWidth(captureWidth);
                CameraSettings.getInstance().setCaptureHeight(captureHeight);
                parameters.setPreviewSize(captureWidth, captureHeight);
                allocatePreviewBuffer();
            }

            // 优先使用 YV12，不支持时用 NV21
            List<Integer> formatList = parameters.getSupportedPreviewFormats();
            // YV12 when the camera supports it, otherwise NV21, with no check that NV21 is listed.
            previewFormat = formatList.contains(ImageFormat.YV12)
                    ? ImageFormat.YV12 : ImageFormat.NV21;
            parameters.setPreviewFormat(previewFormat);
            // Depends only on the encoder found, not on the camera or the preview format chosen
            // above.
            colorFormat = findColorFormat();
            // Stored through CameraSettings.setColorFormat, and is -1 when no encoder format matched.
            CameraSettings.getInstance().setColorFormat(colorFormat);

            LogUtils.logPrefixIcd("captureWidth:" + captureWidth + "， captureHeight："
                    + captureHeight + ", colorFormat:" + colorFormat);

            // set preview fps range
            Iterator<int[]> iteratorRanges = parameters.getSupportedPreviewFpsRange().iterator();
            // Takes the first non-null range in the supported list, whatever its values are.
            int[] fpsRange = null;
            while (iteratorRanges.hasNext()) {
                fpsRange = iteratorRanges.next();
                if (fpsRange != null) {
                    break;
                }
            }
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

            // (auto) focus
            if (!frontFacing && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // A rejected parameter set is only printed, and startPreview goes on to start the
            // preview.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private int findColorFormat() {
        // Uses the first AVC encoder and scans every type it lists. For each type, planar formats
        // are tried before semi-planar ones and the first match is returned; -1 when there is no
        // encoder or no type has a match.
        MediaCodecInfo encoderInfo = findAvcEncoder();
        if (encoderInfo != null) {
            String[] types = encoderInfo.getSupportedTypes();
            int i;
            for (i = 0; i < types.length; i++) {
                int[] colorFormats = encoderInfo.getCapabilitiesForType(
                        types[i]).colorFormats;
                LogUtils.logPrefixIcd("SupportedColorFormats:" + Arrays.toString(colorFormats));

                // 先找平面格式，再找半平面格式
                for (int j = 0; j < colorFormats.length; j++) {
                    switch (colorFormats[j]) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                            return colorFormats[j];
                    }
                }

                for (int j = 0; j < colorFormats.length; j++) {
                    switch (colorFormats[j]) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                            return colorFormats[j];
                    }
                }
            }
            return -1;
        } else {
            LogUtils.logPrefixIcd("not find support video codec info");
            return -1;
        }
    }

    private MediaCodecInfo findAvcEncoder() {
        // Returns the first encoder in MediaCodecList order that lists video/avc, or null if none
        // does.
        int numCodecs = MediaCodecList.getCodecCount();
        int i;
        for (i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            int j;
            for (j = 0; j < types.length; j++) {
                if (types[j].equals(MIME_AVC)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }


    private void allocatePreviewBuffer() {
        // YUV 4:2:0 holds 12 bits per pixel, for example 640 by 480 gives 460800 bytes; the array
        // is replaced only when this size changes.
        int bufferSize = captureWidth * captureHeight * 3 / 2;

        if (previewBuffer == null || previewBuffer.length != bufferSize) {
            previewBuffer = new byte[bufferSize];
        }
    }

    private void applyDisplayOrientation() {
        if (camera != null) {
            try {
                camera.setDisplayOrientation(displayOrientation);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Activity activity = AppManager.getInstance().getTopActivity();
                if (activity != null && activity instanceof KenBaseActivity) {
                    ((KenBaseActivity) activity).showToast("Det display orientation fail");
                }
            }
        }
    }

    private Camera.Size chooseBestSize(Iterator<Camera.Size> iterator,
                                       int targetWidth, int targetHeight, int targetArea) {
        // Skips sizes larger in area than the default, then keeps the one closest in aspect ratio,
        // breaking ties by closeness in area. Example with target 640 by 480 (ratio 133): 1280x720
        // is skipped for area, 640x480 scores 0, 320x240 also scores 0 but is farther in area, and
        // 640x360 scores 44, so 640x480 wins. Null if nothing fits.
        Camera.Size currentBestSize = null;
        int currentDistance = 0;
        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            LogUtils.logPrefixIcd("size.width:" + size.width + "， size.height："
                    + size.height);
            if (size.width * size.height > defaultWidth * defaultHeight) {
                continue;
            }
            if (currentBestSize == null) {
                currentDistance = sizeDiff(size, targetWidth, targetHeight);
                currentBestSize = size;
            } else {
                int distance = sizeDiff(size, targetWidth, targetHeight);
                if (currentDistance > distance) {
                    currentDistance = distance;
                    currentBestSize = size;
                } else if (currentDistance == distance) {
                    int area = currentBestSize.height * currentBestSize.width;
                    int currentDifference = Math.abs(targetArea - area);
                    int newDifference = Math.abs(targetArea - size.height * size.width);
                    if (currentDifference > newDifference) {
                        currentBestSize = size;
                    }
                }
            }
        }
        return currentBestSize;
    }

    private int sizeDiff(Camera.Size size, int targetWidth, int targetHeight) {
        // Compares ratios scaled by 100 with integer division; for example 1280x720 gives 177 and
        // 640x480 gives 133, a distance of 44.
        return Math.abs(size.width * 100 / size.height - targetWidth * 100 / targetHeight);
    }

    public int findCameraId(int facingType) {
        // Returns the lowest camera index with the given facing, or -1 when none has it.
        int cameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraPosition = -1;
        for (int i = 0; i < cameraNum; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facingType == cameraInfo.facing) {
                cameraPosition = i;
                break;
            }
        }
        return cameraPosition;
    }

    /**
     * frameCallback is called without a null check, so it must be set before preview starts. The
     * buffer is requeued only while previewing, so after stopPreview no more frames arrive.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewing) {
                if (skipFrame) {
                    skipFrame = false;
                } else {
                    frameCallback.onFrame(data, displayOrientation, frontFacing);
                }
                camera.addCallbackBuffer(data);
            }
        }
    };

    private int findFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private int findBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
}
