package com.welrobex.meeting.device.tile;

import android.graphics.SurfaceTexture;

/**
 * A camera that hands its preview frames to a CameraFrameCallback (CameraCapture).
 */
public interface CameraSource {
    void setFrameCallback(CameraFrameCallback callback);

    void switchCamera();

    int getCameraId();

    void setOrientation(int displayOrientation);

    int getDisplayOrientation();

    int getCaptureWidth();

    int getCaptureHeight();

    int getPreviewFormat();

    int getColorFormat();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    void startPreview();

    void stopPreview();

    void pausePreview();
}
