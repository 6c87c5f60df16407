package com.welrobex.meeting.k.a;

import com.belmezo.videocore.CameraPreviewParams;
import com.belmezo.videocore.DefaultCameraPreviewParams;

public class GradedCameraPreviewParams extends DefaultCameraPreviewParams {
  private static final int MAX_BIT_RATE = 650000;
  private static final int BIT_RATE_OFFSET = 100000;
  private static final int PREVIEW_WIDTH = 640;
  private static final int PREVIEW_HEIGHT = 480;

  /**
   * Adds BIT_RATE_OFFSET to the parent's rate, so a parent rate of 400000 becomes 500000.
   * getGradeByBitRate subtracts the same offset before asking the parent, which keeps the two
   * lookups consistent.
   */
  @Override
  public int getBitRateByGrade(int level) {
    int bitRate = super.getBitRateByGrade(level);
    bitRate += BIT_RATE_OFFSET;

    return bitRate;
  }

  @Override
  public int getGradeByBitRate(int bitRate) {
    bitRate -= BIT_RATE_OFFSET;

    return super.getGradeByBitRate(bitRate);
  }

  @Override
  protected CameraPreviewParams getParam_4_3(int level, boolean appConnectingContactSupported) {
    CameraPreviewParams param = new CameraPreviewParams();
    // This rate already includes BIT_RATE_OFFSET.
    int bitRate = getBitRateByGrade(level);

    switch (level) {
      case 0:
      case 1:
      case 2:
        param.setCameraParam(PREVIEW_WIDTH, PREVIEW_HEIGHT, bitRate, 15, 30, 480, 360, false);
        break;
      case 3:
      case 4:
        param.setCameraParam(PREVIEW_WIDTH, PREVIEW_HEIGHT, bitRate, 15, 30, PREVIEW_WIDTH, PREVIEW_HEIGHT,
            false);
        break;
      case 5:
      case 6:
        // Levels 5 and 6 are capped at 650000 after the offset has been added.
        if (bitRate > MAX_BIT_RATE) {
          bitRate = MAX_BIT_RATE;
        }

        // When contact connecting is supported, these levels use the same settings as the default
        // branch.
        if (appConnectingContactSupported) {
          param.setCameraParam(PREVIEW_WIDTH, PREVIEW_HEIGHT, bitRate, 15, 2, PREVIEW_WIDTH, PREVIEW_HEIGHT,
              true);
        } else {
          param.setCameraParam(PREVIEW_WIDTH, PREVIEW_HEIGHT, bitRate, 15, 30, PREVIEW_WIDTH, PREVIEW_HEIGHT,
              false);
        }
        break;
      // Any level outside 0 to 6 takes this branch.
      default:
        param.setCameraParam(PREVIEW_WIDTH, PREVIEW_HEIGHT, bitRate, 15, 2, PREVIEW_WIDTH, PREVIEW_HEIGHT,
            true);
        break;
    }

    return param;
  }
}
