package com.welrobex.meeting.connect.error2;

import android.support.v4.content.ContextCompat;

import com.welrobex.meeting.manager.AppManager;

/**
 * 画笔颜色：色块图标、颜色资源、选中时显示的图标
 */
public class PenColor {

    private int imageResId;
    private int colorResId;
    private int iconResId;

    public PenColor(int imageResId, int colorResId) {
        this(imageResId, colorResId, imageResId);
    }

    public PenColor(int imageResId, int colorResId, int iconResId) {
        this.imageResId = imageResId;
        this.colorResId = colorResId;
        this.iconResId = iconResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * 协议中的画笔颜色 0x00BBGGRR，由颜色资源换算（ColorUtil.toColor 的逆运算）
     */
    public int getColor() {
        int argb = ContextCompat.getColor(AppManager.getInstance().getAppContext(), colorResId);
        return ((argb & 0xff) << 16) | (argb & 0xff00) | ((argb >> 16) & 0xff);
    }
}
