/*
 * Holds process-wide static rotation and camera index values, with helpers for rotation sums and
 * landscape checks.
 */
package com.welrobex.meeting.device.tile;

/** 管理与图像方向相关的状态。 */

public class CameraOrientation {
    private static int rotation = 90;
    private static int cameraIndex = 0;

    public static int getRotation() {
        return rotation;
    }

    public static void setRotation(int angle) {
        rotation = angle;
    }

    public static int getRelativeRotation(int orientation) {
        // Only negative sums are wrapped: rotation 90 plus -180 gives 270, but rotation 90 plus
        // 300 gives 390.
        int result = CameraOrientation.rotation + orientation;
        if (result < 0) {
            result += 360;
        }
        return result;
    }

    public static int getCameraIndex() {
        return cameraIndex;
    }

    public static void setCameraIndex(int value) {
        CameraOrientation.cameraIndex = value;
    }

    public static boolean isLandscape(int rotation) {
        // 90 or 270 gives true; 0 or 180 gives false.
        return rotation % 180 != 0;
    }
}
