/*
 * Decides whether the screen has a notch by trying several device-specific probes and, from API
 * 28, the platform DisplayCutout, then caches the answer in a static field shared by all callers.
 * The device probes reach hidden classes through the class loader and reflection; where those
 * classes or methods are absent, they print the stack trace and count as no notch. hasNotch is the
 * entry point, and the other methods can also be called alone, each repeating its own lookup.
 */
package com.jalvavik.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.SystemUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 刘海屏检测
 */
public class NotchUtil {

    public static final int FLAG_CUTOUT = 0x00000008;
    public static final int FLAG_NOTCH_SUPPORT = 0x00000020;
    /**
     * Null until hasNotch has a result worth keeping; because it is static, the first cached
     * answer holds for the rest of the process.
     */
    private static Boolean cachedNotchResult = null;

    /**结果在 decor view 附加到窗口后首次检测时缓存，之前的 false 不缓存*/
    public static boolean hasNotch(Activity activity) {
        if (cachedNotchResult != null) {
            return cachedNotchResult;
        }
        boolean hasNotch = false;
        // The || chain stops at the first probe that reports true, so later probes, including the
        // reflective ones, are skipped.
        if (getSystemPropertyInt("", activity) == 1 ||
                hasHuaweiNotch(activity) ||
                hasOppoNotch(activity) ||
                hasFtFeatureNotch(activity) ||
                getDisplayCutout(activity) != null) {
            hasNotch = true;
        }
        // A true answer is cached at once, but false only once the decor view has a window token,
        // since before attachment getRootWindowInsets can return null and the cutout check would
        // miss a real cutout.
        if (hasNotch || activity.getWindow().getDecorView().getWindowToken() != null) {
            cachedNotchResult = hasNotch;
        }
        return hasNotch;
    }

    /**
     * 9.0及以上，并且刘海屏幕，才有这个，其他的情况都是null
     */
    public static DisplayCutout getDisplayCutout(Activity curActivity) {
        View decorView = curActivity.getWindow().getDecorView();
        // The version check keeps the DisplayCutout calls off releases before API 28.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**小米设备上通过SystemProperties读取整型属性，失败或非小米时返回0*/
    public static int getSystemPropertyInt(String key, Activity curActivity) {
        if (SystemUtils.isXiaomiDevice()) {
            try {
                // Calls the static getInt(String, int) with default 0; invoke ignores the receiver
                // for static methods, and the cast unboxes the returned Integer.
                Class SystemProperties = curActivity.getClassLoader().loadClass("android.os.SystemProperties");
                return (int) SystemProperties.getMethod("getInt", String.class, int.class).
                    invoke(SystemProperties, new String(key), new Integer(0));
            } catch (ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (InvocationTargetException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Also reached on devices SystemUtils does not flag and after any of the caught reflective
        // failures.
        return 0;
    }

    public static boolean hasHuaweiNotch(Context curContext) {
        boolean ret = false;
        try {
            Class HwNotchSizeUtil = curContext.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Static invocation ignores the class passed as receiver; the Boolean result is
            // unboxed by the cast.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Returning from finally makes ret the result in every case and discards any throwable
            // still pending from the try.
            return ret;
        }
    }

    public static boolean hasFtFeatureNotch(Context curContext) {
        boolean ret = false;
        try {
            Class FtFeature = curContext.getClassLoader().loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // FLAG_NOTCH_SUPPORT is passed as the int argument; a false answer or any reflective
            // failure leaves ret false.
            ret = (boolean) get.invoke(FtFeature, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            return ret;
        }
    }

    /**OPPO 异形屏系统特性*/
    public static boolean hasOppoNotch(Context curContext) {
        // No reflection here: any device that does not declare this system feature returns false.
        return curContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
