/*
 * Describes one set of video encoding settings per instance: capture size, maximum bit rate, frame
 * rate, frame interval, scaled size and the hardware-encoder flag. The static methods pass every
 * grade, bit-rate and size lookup to one pluggable ICameraPreviewParams strategy. If none has been
 * set, a DefaultCameraPreviewParams is installed lazily on first access. Installing a strategy
 * also copies its 16:9 and 4:3 capture sizes into the static WIDTH/HEIGHT fields. Those fields
 * read 0 until setPreviewParams has run, either directly or through the first getPreviewParams
 * call.
 */
package com.belmezo.videocore;

public class CameraPreviewParams {
	/**
	 * Negative grades mark the text and screen modes, apart from the ordinary bit-rate grades; an
	 * instance's mGrade starts at -1, the same value as GRADE_TEXT.
	 */
	public static final int GRADE_TEXT = -1;
    public static final int GRADE_SCREEN = -2;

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

	public static final int CAPTURE_RATE_16_9 = 0;
	public static final int CAPTURE_RATE_4_3 = 1;


	/**
	 * Filled only by setPreviewParams from the strategy's getCaptureSize results; they stay 0
	 * until a strategy is installed.
	 */
	public static int WIDTH;
	public static int HEIGHT;

	public static int WIDTH_4_3;
	public static int HEIGHT_4_3;

	/**
	 * Volatile so that the unsynchronized first check in getPreviewParams sees a fully published
	 * strategy reference.
	 */
	private static volatile ICameraPreviewParams sPreviewParams;

	/**
	 * Double-checked lazy initialization: the lock is taken only while no strategy is set, and the
	 * second check stops two threads from each installing a default.
	 */
	public static ICameraPreviewParams getPreviewParams() {
		if(sPreviewParams == null) {
			synchronized (CameraPreviewParams.class) {
				if(sPreviewParams == null) {
					setPreviewParams(new DefaultCameraPreviewParams());
				}
			}
		}
		return sPreviewParams;
	}

	/**
	 * Expects getCaptureSize to return at least {width, height} for each capture rate. The
	 * strategy reference is assigned last, after both sizes have been stored. Any later call
	 * replaces the strategy and overwrites the static sizes.
	 */
	public static void setPreviewParams(ICameraPreviewParams mPreviewParams) {
		int[] size = mPreviewParams.getCaptureSize(CAPTURE_RATE_16_9);

		WIDTH = size[0];
		HEIGHT = size[1];

		size = mPreviewParams.getCaptureSize(CAPTURE_RATE_4_3);

		WIDTH_4_3 = size[0];
		HEIGHT_4_3 = size[1];
		sPreviewParams = mPreviewParams;
	}

	public static int getBitRateByGrade(int grade) {
		return getPreviewParams().getBitRateByGrade(grade);
	}

	public static int getGradeByBitRate(int bitRate) {
		return getPreviewParams().getGradeByBitRate(bitRate);
	}

	/**
	 * Leaves mGrade, mCurBitRate and mRemoteNeedBitRate unchanged; callers set those separately.
	 */
	public void setCameraParam(int width, int height, int maxBitRate, int frameRate,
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
	 *  重新根据grade和capturerate 获取高清的视频宽度和高度
	 */
	public static CameraPreviewParams getParamByGrade(int grade, int captureRate, Boolean useHardware) {
		return getPreviewParams().getParamByGrade(grade, captureRate, useHardware);
	}

	/**
	 *
	 * @return 得到文本模式的针对屏幕共享的参数
	 */
	public static CameraPreviewParams getScreenParams(boolean useHardware) {
		// Screen-sharing parameters always use the GRADE_SCREEN grade with the 16:9 capture rate.
		return getPreviewParams().getParamByGrade(GRADE_SCREEN, CAPTURE_RATE_16_9, useHardware);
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

	public static String getGradeVideoSize() {
		return getPreviewParams().getGradeVideoSize();
	}

	/**
	 * 提供码率等级与视频参数的实现.
	 */
	public interface ICameraPreviewParams {
		int CAPTURE_RATE_16_9 = 0;
		int CAPTURE_RATE_4_3 = 1;
		int GRADE_SCREEN = -2;
		int GRADE_TEXT = -1;

		int getBitRateByGrade(int grade);

		int[] getCaptureSize(int captureRate);

		int getGradeByBitRate(int bitRate);

		String getGradeVideoSize();

		CameraPreviewParams getParamByGrade(int grade, int captureRate, Boolean useHardware);
	}
}
