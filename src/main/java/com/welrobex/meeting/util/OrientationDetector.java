/*
 * Turns raw sensor angles into four orientation buckets and reports each change of bucket to a
 * callback. startListening creates an OrientationEventListener subclass when none exists, and
 * enables it only if the device can detect orientation. stopListening disables and drops the
 * listener, and release also clears the context and callback. The current and last buckets are
 * static, so every detector and listener in the process shares them, and each constructor resets
 * both.
 */
package com.welrobex.meeting.util;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * 方向传感器检测封装
 */
public class OrientationDetector {
	
	private static final String TAG = OrientationDetector.class.getSimpleName();
    
	/** ---------------- Sensor orientation -----------------*/
	
	/** 未知 */
	public static final int ORIENTATION_UNKNOWN = -1;
	
	/** 正常方向 */
	public static final int ORIENTATION_0 = 0;
	
	/** 手机向左旋转90° */
	public static final int ORIENTATION_90 = 1;
	
	/** 手机旋转180° */
	public static final int ORIENTATION_180 = 2;
	
	/** 手机向右旋转90° */
	public static final int ORIENTATION_270 = 3;
	
	/** 当前手机角度 */
	private static int currentOrientation = ORIENTATION_UNKNOWN;
	
	/** 上次手机角度 */
	private static int lastOrientation = ORIENTATION_UNKNOWN;
	
	private Context context = null;
	private OrientationCallback callback = null;
	
	private OrientationEventListener orientationListener = null;

	/**
	 * 
	 * @param context 
	 * @param callback
	 */
	public OrientationDetector(Context context, OrientationCallback callback) {
		// Keeping the application context avoids holding an Activity beyond its life.
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.resetOrientation();
	}

	private void resetOrientation() {
		// 重置手机角度
		currentOrientation = ORIENTATION_UNKNOWN;
		lastOrientation = ORIENTATION_UNKNOWN;
	
		if (context == null) {
			Log.d(TAG, "Context is null, it is invailid");
			return;
		}
	}

	/**
	 * 向系统注册传感器监听
	 */
	public void startListening() {
		Log.d(TAG, "registerSensor");
		
		if (orientationListener == null) {
			// A new listener is created on the first start after a stop, and it captures the
			// callback current at that moment.
			orientationListener = new OrientationSensorListener(
					context.getApplicationContext(),callback);
		}

		boolean canDetect = orientationListener.canDetectOrientation();
		Log.d(TAG, "registerSensor,canDetect=" + canDetect);
		// When the device cannot detect orientation, the listener is kept but stays disabled, so
		// no callbacks arrive.
		if (canDetect) {
			orientationListener.enable();
		}
	}

	/**
	 * 向系统取消传感器监听
	 */
	public void stopListening() {
		Log.d(TAG, "unRegisterSensor");

		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	public void release() {
		stopListening();
		
		context = null;
		callback = null;
	}

	public int getCurrentOrientation() {
		return currentOrientation;
	}

	public int getLastOrientation() {
		return lastOrientation;
	}

	public interface OrientationCallback {
		public void onRotationChanged(int oldRotation, int rotation);
	}

	private static class OrientationSensorListener extends
			OrientationEventListener {

		/**
		 * Held weakly so the listener alone does not keep the callback reachable; the detector's
		 * own field holds it strongly until release.
		 */
		private WeakReference<OrientationCallback> callbackRef = null;

		public OrientationSensorListener(Context context,
				OrientationCallback callback) {
			super(context);
			callbackRef = new WeakReference<OrientationCallback>(callback);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Angles in the gaps between buckets, such as 45 or 130, map to ORIENTATION_UNKNOWN,
			// while 95 maps to ORIENTATION_90 (value 1).
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				currentOrientation = ORIENTATION_UNKNOWN;
			} else if (((orientation >= 0) && (orientation < 30))
					|| ((orientation >= 330) && (orientation < 360))) {
				// 手机屏幕方向为0角度
				currentOrientation = ORIENTATION_0;
			} else if ((orientation >= 60) && (orientation < 120)) {
				// 手机屏幕方向向右旋转90度
				currentOrientation = ORIENTATION_90;
			} else if ((orientation >= 150) && (orientation < 210)) {
				// 手机屏幕倒立
				currentOrientation = ORIENTATION_180;
			} else if ((orientation >= 240) && (orientation < 300)) {
				// 手机屏幕方向向左旋转90度
				currentOrientation = ORIENTATION_270;
			} else {
				// 手机屏幕非水平方向
				currentOrientation = ORIENTATION_UNKNOWN;
			}

			// lastOrientation advances only after a live callback has been told, so once the
			// callback is collected, later changes go unreported and last stays where it was.
			if (lastOrientation != currentOrientation) {
				if (callbackRef != null) {
					OrientationCallback callback = callbackRef.get();
					if (callback != null) {
						callback.onRotationChanged(lastOrientation,
								currentOrientation);

						/** 更新上一个角度值 */
						lastOrientation = currentOrientation;
					}
				}
			}
		}
	}
}
