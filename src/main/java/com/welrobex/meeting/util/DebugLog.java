/*
 * Logs debug and error messages prefixed with the calling source file, line and method, read from
 * frame 1 of a fresh Throwable's stack. All four methods are silenced together by the static
 * enabled flag, which starts true and is shared by the whole process.
 */
package com.welrobex.meeting.util;

import android.util.Log;

public class DebugLog {
	/** 设置调试TAG */
	private final static String DEFAULT_TAG = "hhyd";
	private final static String ERROR_TAG = "hhye";
	/** 设置是否开启调试 */
	private static boolean enabled = true;

	/**
	 * 获取是否开启调试设置
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置是否开启调试
	 */
	public static void setEnabled(boolean enabled) {
		DebugLog.enabled = enabled;
	}

	/**
	 * 调试Logger
	 */
	public static void debug(Object content) {
		if (isEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			// Frame 0 is this method and frame 1 is its caller, so the location is only right when
			// this is called directly and not through another helper.
			StackTraceElement st = sts[1];
			if (st != null) {
				String fn = st.getFileName();
				String m = st.getMethodName();
				Log.d(DEFAULT_TAG, String.format(
						"%s[%4d] ==> %s ==>%s", new Object[] { fn,
						st.getLineNumber(), m, content }));
			}
		}
	}

	/**
	 * 调试Logger
	 */
	public static void debug(String tag, Object content) {
		if (isEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			StackTraceElement st = sts[1];
			if (st != null) {
				String fn = st.getFileName();
				String m = st.getMethodName();
				// Same as debug(Object), but logged under the caller's tag instead of DEFAULT_TAG.
				Log.d(tag, String.format(
						"%s[%4d] ==> %s ==>%s", new Object[] { fn,
						st.getLineNumber(), m, content }));
			}
		}
	}

	/**
	 * 错误Logger
	 */
	public static void error(Object content) {
		if (isEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			StackTraceElement st = sts[1];
			if (st != null) {
				String fn = st.getFileName();
				String m = st.getMethodName();
				Log.e(ERROR_TAG, String.format(
						"%s[%4d] ==> %s ==>%s", new Object[] { fn,
						st.getLineNumber(), m, content }));
			}
		}
	}

	/**
	 * 错误Logger
	 */
	public static void error(String tag, Object content) {
		if (isEnabled()) {
			StackTraceElement[] sts = new Throwable().getStackTrace();
			StackTraceElement st = sts[1];
			if (st != null) {
				String fn = st.getFileName();
				String m = st.getMethodName();
				Log.e(tag, String.format(
						"%s[%4d] ==> %s ==>%s", new Object[] { fn,
						st.getLineNumber(), m, content }));
			}
		}
	}
}
