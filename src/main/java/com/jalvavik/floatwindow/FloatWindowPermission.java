/*
 * Reports whether the app may draw overlay windows, answering false on every version below Android
 * 6.0 (API 23).
 */
package com.jalvavik.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Provides permission check
 */
public class FloatWindowPermission {

    public static final String TAG = "FloatWindowParamManager";

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return false;
    }
}
