package com.jalvavik.display;

import android.util.Log;

/**
 * 日志工具类。logPrefixXxx 给日志加上模块前缀(C:会议, Im:即时消息, Imd:媒体, Ia:音频, ...)。
 */
public class LogUtils {
    private static final String TAG = "jalvavik";

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void notice(String msg) {
        info(msg);
    }

    public static void logNotice(String msg) {
        info(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void warn(String msg) {
        warning(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    private static void prefixed(String prefix, String msg) {
        info("[" + prefix + "]" + msg);
    }

    public static void logPrefixC(String msg) {
        prefixed("C", msg);
    }

    public static void logPrefixIa(String msg) {
        prefixed("Ia", msg);
    }

    public static void logPrefixIcd(String msg) {
        prefixed("Icd", msg);
    }

    public static void logPrefixId(String msg) {
        prefixed("Id", msg);
    }

    public static void logPrefixIdb(String msg) {
        prefixed("Idb", msg);
    }

    public static void logPrefixIm(String msg) {
        prefixed("Im", msg);
    }

    public static void logPrefixImd(String msg) {
        prefixed("Imd", msg);
    }

    public static void logPrefixIss(String msg) {
        prefixed("Iss", msg);
    }

    public static void logPrefixIw(String msg) {
        prefixed("Iw", msg);
    }
}
