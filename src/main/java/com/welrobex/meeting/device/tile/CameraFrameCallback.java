/*
 * Receives each preview frame with its orientation and front-camera flag.
 */
package com.welrobex.meeting.device.tile;

public interface CameraFrameCallback {
    void onFrame(byte[] frame,
                 int displayOrientation,
                 boolean frontCameraReverse);
}
