package com.alvanex;

import android.util.Log;

/**
 * 底层库日志。关闭时 CallJava 也不再记录/保存 jni 日志。
 */
public class Logger {
    private static final String TAG = "alvanex";
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String msg) {
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }
}
