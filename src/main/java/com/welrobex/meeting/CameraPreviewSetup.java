/*
 * Installs a GradedCameraPreviewParams instance as the global CameraPreviewParams; App calls this
 * in the main process only.
 */
package com.welrobex.meeting;

import com.welrobex.meeting.k.a.GradedCameraPreviewParams;
import com.belmezo.videocore.CameraPreviewParams;

public class CameraPreviewSetup {

  public static void initPreviewParams() {
    CameraPreviewParams.setPreviewParams(new GradedCameraPreviewParams());
  }
}
