package com.alvanex;

/**
 * 文档标注的颜色换算。协议中的颜色为 0x00BBGGRR(低字节为红)，Android 为不透明的 0xAARRGGBB。
 */
public class ColorUtil {

    public static int toColor(int bgr) {
        return 0xff000000 | ((bgr & 0xff) << 16) | (bgr & 0xff00) | ((bgr >> 16) & 0xff);
    }
}
