/*
 * Wraps a CameraCapture and fans out every preview frame to up to three places:
 * VideoController.sendFrame when video sending is enabled in CameraSettings,
 * VideoController.sendFrameToSurfaces always, and an optional EncodedFrameListener. Each receives
 * the capture's current size, preview format and colour format together with the frame. When
 * rotationFixed is set, all three receive orientation 90 no matter what the capture reports. The
 * remaining methods forward straight to the CameraCapture.
 */
package com.welrobex.meeting.device.tile;

import android.graphics.SurfaceTexture;

import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.api.VideoController;
import com.jalvavik.display.LogUtils;

/**
 * 封装摄像头采集，并把每一帧预览数据分发出去。
 */
public class CameraController {

    private CameraCapture camera;

    private CameraFrameCallback frameDispatcher;

    private EncodedFrameListener listener;

    /**
     * Receives the same raw preview buffer passed to onFrame, with the capture size, orientation,
     * preview format and colour format.
     */
    public interface EncodedFrameListener {
        void onEncodedFrame(byte[] encodedData, int captureWidth,
                            int captureHeight, int displayOrientation,
                            int previewFormat, int colorFormat, boolean frontCameraReverse);
    }

    /**
     * When true, every outgoing frame is labelled with orientation 90 instead of the camera's
     * display orientation.
     */
    private boolean rotationFixed = false;

    public CameraController() {
        // Reads the camera field inside the callback; this works because frames arrive only after
        // startCapture, by which time the constructor has assigned it.
        frameDispatcher = new CameraFrameCallback() {
            @Override
            public void onFrame(byte[] frame, int displayOrientation, boolean frontCameraReverse) {
                if (rotationFixed) {
                    displayOrientation = 90;
                }
                // Frames go to sendFrame only while isVideoSendEnabled is true. The local surfaces and
                // the listener always get them.
                if (CameraSettings.getInstance().isVideoSendEnabled()) {
                    VideoController.getInstance().sendFrame(frame, camera.getCaptureWidth(),
                            camera.getCaptureHeight(), displayOrientation, camera.getPreviewFormat(),
                            camera.getColorFormat(), frontCameraReverse);
                }
                VideoController.getInstance().sendFrameToSurfaces(frame, camera.getCaptureWidth(),
                        camera.getCaptureHeight(), displayOrientation, camera.getPreviewFormat(),
                        camera.getColorFormat(), frontCameraReverse);
                if (listener != null) {
                    listener.onEncodedFrame(frame, camera.getCaptureWidth(),
                            camera.getCaptureHeight(), displayOrientation, camera.getPreviewFormat(),
                            camera.getColorFormat(), frontCameraReverse);
                }
            }
        };

        camera = new CameraCapture();
        camera.setFrameCallback(frameDispatcher);
    }

    public void setRotationFixed(boolean rotationFixed) {
        this.rotationFixed = rotationFixed;
    }

    /**
     * The surface texture has to be set first because startPreview passes it to setPreviewTexture.
     */
    public void startCapture(SurfaceTexture surfaceTexture) {
        LogUtils.logPrefixIcd("startCapture");
        camera.setSurfaceTexture(surfaceTexture);
        camera.startPreview();
    }

    public void stopCapture() {
        LogUtils.logPrefixIcd("stopCapture");
        camera.stopPreview();
    }

    public void pausePreview() {
        // Releases the camera just as stopCapture does.
        camera.pausePreview();
    }

    public void switchCamera() {
        camera.switchCamera();
    }

    public int getCameraId() {
        return camera.getCameraId();
    }

    public void setDisplayOrientation(int orientation) {
        // Also stored in CameraSettings; a change drops the next frame.
        camera.setOrientation(orientation);
    }

    public int getDisplayOrientation() {
        return camera.getDisplayOrientation();
    }

    public int getCaptureWidth() {
        return camera.getCaptureWidth();
    }

    public int getCaptureHeight() {
        return camera.getCaptureHeight();
    }

    public void setFrameListener(EncodedFrameListener listener) {
        this.listener = listener;
    }
}
