/*
 * Maps bit-rate grades to fixed video encoding settings, using constant capture sizes of 1280x720
 * for 16:9 and 640x480 for 4:3. getParamByGrade turns a grade into a bit rate, then into a
 * settings object chosen by bit-rate band, and caches the result per grade. The whole cache is
 * dropped when the capture rate or the hardware flag differs from the last call. Text and screen
 * grades bypass the bit-rate table. Screen settings keep their own per-hardware-flag cache, which
 * is never cleared. All of this static state is read and written without synchronization.
 */
package com.belmezo.videocore;

import java.util.HashMap;
import java.util.Map;

public class CameraPreviewParamsOld {
    /**
     * Cache keyed by grade; valid only for the capture rate and hardware flag held in
     * oldCaptureRate and curUseHardware.
     */
    private static Map<Integer, CameraPreviewParamsOld> PARAMS_MAP = new HashMap<Integer, CameraPreviewParamsOld>();
	/**
	 * Kept apart from PARAMS_MAP, so these survive the map being cleared on capture-rate or
	 * hardware changes.
	 */
	private static CameraPreviewParamsOld cacheHardScreenParams;
    private static CameraPreviewParamsOld cacheSoftScreenParams;

	/**
	 * 视频最大码率.
	 */
	public int mMaxBitRate;
	/**
	 * 对方需要的码率.
	 */
	public int mRemoteNeedBitRate = 0;
	/**视频宽度.*/
	public int mWidth;
	/**视频高度.*/
	public int mHeight;
	/**码率等级.*/
	public int mGrade = -1;
	/*视频帧率.*/
	public int mFrameRate;
	/**视频发送的最小间隔帧数.*/
	public int mFrameInterval;

	public int mScaleWidth;

	public int mScaleHeight;

	public int mCurBitRate;

	public boolean mUseHardware = false;

	public static final int GRADE_TEXT = -1;
	private static final int SOFT_ENCODE_FREQUENCY = 0;
    public static final int GRADE_SCREEN = -2;

	public static final int CAPTURE_RATE_16_9 = 0;
	public static final int CAPTURE_RATE_4_3 = 1;

	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;
	/**
	 * The capture rate and hardware flag the current PARAMS_MAP contents were built for; they
	 * start as 16:9 and software.
	 */
	private static int oldCaptureRate = 0;private static boolean curUseHardware = false;

	public static final int WIDTH_4_3 = 640;
	public static final int HEIGHT_4_3 = 480;

	/**
	 * 根据码率等级获取码率.
	 * @param grade 等级.
	 * @return 码率.
	 */
	public static int getBitRateByGrade(int grade) {
		int bitRate = 256000;;
		switch (grade) {
		case GRADE_TEXT:
			bitRate = 256000;
			break;
		case 0:
			bitRate = 64000;
			break;
		case 1:
			bitRate = 64000;
			break;
		case 2:
			bitRate = 128000;
			break;
		case 3:
			bitRate = 256000;
			break;
		case 4:
			bitRate = 384000;
			break;
		case 5:
			bitRate = 512000;
			break;
		case 6:
			bitRate = 768000;
			break;
		case 7:
			bitRate = 1024000;
			break;
        default:
            break;
        }
		return bitRate;
	}


	/**
	 * 设置码率，分辦率，视频帧率等.
	 * @param width 视频宽度.
	 * @param height 视频高度.
	 * @param maxBitRate 最大码率.
	 * @param frameRate 帧率.
	 * @param frameInterval 丢帧间隔.
	 */
	private void setCameraParam(int width, int height, int maxBitRate, int frameRate,
			int frameInterval, int scaleWidth, int scaleHeight, boolean useHardware) {
		mWidth = width;
		mHeight = height;
		mMaxBitRate = maxBitRate;
		mFrameRate = frameRate;
		mFrameInterval = frameInterval;
		mScaleWidth = scaleWidth;
		mScaleHeight = scaleHeight;
		mUseHardware = useHardware;
	}

	/**
	 * 根据等级来获取分辨率
	 */
	public static CameraPreviewParamsOld getParamByGrade(int grade) {
		return getParamByGrade(grade,CAPTURE_RATE_16_9, Boolean.FALSE);
	}

    /**
     * 重新根据grade和capturerate 获取高清的视频宽度和高度
     */
    public static CameraPreviewParamsOld getParamByGrade(int grade, int captureRate, Boolean useHardware) {
		boolean reallyHardware = curUseHardware;
    	if (oldCaptureRate != captureRate || (useHardware != null && useHardware != curUseHardware)) {
			PARAMS_MAP.clear();
			oldCaptureRate = captureRate;
			if (useHardware != null) {
				curUseHardware = useHardware;
				reallyHardware = useHardware;
			}
		}
		// Returns the cached instance itself, so changes a caller makes to its public fields are
		// seen by every later lookup of that grade.
		CameraPreviewParamsOld param = PARAMS_MAP.get(grade);
        if(param == null) {
            if (grade == GRADE_TEXT) {
                param = getTextParams();
            } else if (grade == GRADE_SCREEN) {
				param = getScreenParams(reallyHardware);
            } else if(captureRate == 1) {
                param = getParam_4_3(getBitRateByGrade(grade), reallyHardware);
            } else {
                param = getParam(getBitRateByGrade(grade), reallyHardware);
            }
            // For GRADE_SCREEN this also writes into the shared screen-cache object from
            // getScreenParams.
            param.mGrade = grade;
            PARAMS_MAP.put(grade, param);
        }

		return param;
    }

	/**
	 * @return 得到文本模式的针对屏幕共享的参数
	 */
	public static CameraPreviewParamsOld getTextParams() {
		CameraPreviewParamsOld result = new CameraPreviewParamsOld();
		result.setCameraParam(WIDTH_4_3, HEIGHT_4_3, 512000, 1, 1, 320,
									  240, false);
		return result;
	}

	/**
	 * 获取屏幕共享的参数, 按是否硬编码分别缓存.
	 * @param useHardware 是否硬编码.
	 * @return parameter.
	 */
	public static CameraPreviewParamsOld getScreenParams(boolean useHardware) {
		CameraPreviewParamsOld result;
		if (useHardware) {
			result = cacheHardScreenParams;
		} else {
			result = cacheSoftScreenParams;
		}

        if (result == null) {
            result = new CameraPreviewParamsOld();

			if (useHardware) {
				result.setCameraParam(WIDTH, HEIGHT, 512000, 15, 1, 1920, 1920,
									  true);
                cacheHardScreenParams = result;
			} else {
				result.setCameraParam(WIDTH, HEIGHT, 512000, 10, 10, 1920, 1920,
						false);
              cacheSoftScreenParams = result;
			}

        }
        return result;
	}

	/**
	 * 根据码率获取分辨率.
	 * @param bitRate 码率.
	 * @return parameter.
	 */
	public static CameraPreviewParamsOld getParam(int bitRate, boolean useHardware) {
		CameraPreviewParamsOld params = new CameraPreviewParamsOld();
		if ((bitRate >= 64000 && bitRate < 128000)||(bitRate < 64000)) {
			params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 256, 144, false);
		}
		else if ((bitRate >= 128000 && bitRate < 256000)) {
			params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 256, 144, false);
		}
        else if ((bitRate >= 256000 && bitRate < 384000)) {
				params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 512, 288, false);
        }
		else if ((bitRate >= 384000 && bitRate < 512000)) {
			params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 512, 288, false);
		}
		else if ((bitRate >= 512000 && bitRate < 768000)) {
			if (useHardware) {
				params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 2, 768, 432, true);
			} else {
				params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 768, 432, false);
			}
		}
		else if ((bitRate >= 768000 && bitRate < 1024000)) {
			if (useHardware) {
				params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 2, 768, 432, true);
			} else {
				params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 30, 768, 432, false);
			}
		}
		else {
			params.setCameraParam(WIDTH, HEIGHT, bitRate, 15, 2, 1280, 720, true);
		}

		return params;
	}

	/**
	 * 根据码率获取分辨率.
	 * @param bitRate 码率.
	 * @return parameter.
	 */
	public static CameraPreviewParamsOld getParam_4_3(int bitRate, boolean useHardware) {
		CameraPreviewParamsOld params = new CameraPreviewParamsOld();
		if ((bitRate >= 64000 && bitRate < 128000) || (bitRate < 64000)) {
			params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 256, 192, false);
		}
		else if ((bitRate >= 128000 && bitRate < 256000)) {
			params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 256, 192, false);
		}
		else if ((bitRate >= 256000 && bitRate < 384000)) {
			params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 480, 360, false);
		}
		else if ((bitRate >= 384000 && bitRate < 512000)) {
			params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 480, 360, false);
		}
		else if ((bitRate >= 512000 && bitRate < 768000)) {
			if (useHardware) {
				params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480, true);
			} else {
				params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 640, 480, false);
			}
		}
		else if ((bitRate >= 768000 && bitRate < 1024000)) {
			if (useHardware) {
				params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480, true);
			} else {
				params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 640, 480, false);
			}
        }
		else {
			params.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480, true);
        }

		return params;
	}

	@Override
	public String toString() {
		return "CameraPreviewParams{" +
				"mWidth=" + mWidth +
				", mHeight=" + mHeight +
				", mMaxBitRate=" + mMaxBitRate +
				", mRemoteNeedBitRate=" + mRemoteNeedBitRate +
				", mGrade=" + mGrade +
				", mFrameRate=" + mFrameRate +
				", mFrameInterval=" + mFrameInterval +
				", mScaleWidth=" + mScaleWidth +
				", mScaleHeight=" + mScaleHeight +
				", mCurBitRate=" + mCurBitRate +
				", mUseHardware=" + mUseHardware +
				'}';
	}
}
