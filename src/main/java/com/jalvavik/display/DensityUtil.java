package com.jalvavik.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算。实例记下屏幕宽高，init/reset/refresh/adapt 丢掉它，
 * 下次 getInstance 时按当前屏幕(如旋转后)重新读取。
 */
public class DensityUtil {
    private static DensityUtil instance;

    private final int screenWidth;
    private final int screenHeight;
    private final float density;

    private DensityUtil(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static synchronized DensityUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DensityUtil(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static DensityUtil get(Context context) {
        return getInstance(context);
    }

    public static DensityUtil from(Context context) {
        return getInstance(context);
    }

    public static synchronized void reset() {
        instance = null;
    }

    public static void refresh() {
        reset();
    }

    public static void init() {
        reset();
    }

    public static void adapt() {
        reset();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return screenHeight;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public int dpToPx(float dp) {
        return dp2px(dp);
    }

    public int toPx(float dp) {
        return dp2px(dp);
    }

    public int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int convertToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
