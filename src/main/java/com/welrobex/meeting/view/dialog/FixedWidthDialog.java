/*
 * Builds a dialog from a layout resource and a theme, then rewrites its window attributes to a
 * caller-given pixel width, content-driven height and centered gravity. The single-argument
 * constructor applies none of this sizing.
 */
package com.welrobex.meeting.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.welrobex.meeting.util.UiUtils;

/**
 * 固定宽度的对话框，高度随内容自适应，居中显示
 */
public class FixedWidthDialog extends Dialog {

    /**
     * Public and mutable, so a change applies to every dialog built afterwards with the
     * three-argument constructor, which converts it to pixels with UiUtils.dipToPx.
     */
    public static int defaultWidthDp = 160;

    public static int defaultHeightDp = 120;

    public FixedWidthDialog(Context context) {
        super(context);
    }

    public FixedWidthDialog(Context context, int layoutId, int styleId) {
        this(context, UiUtils.dipToPx(context, (float) defaultWidthDp), UiUtils.dipToPx(context, (float) defaultHeightDp), layoutId, styleId);
    }

    public FixedWidthDialog(Context context, int widthPix, int heightPix, int layoutId, int styleId) {
        super(context, styleId);
        setContentView(layoutId);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = widthPix;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
