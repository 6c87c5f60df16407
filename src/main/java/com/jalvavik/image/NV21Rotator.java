/*
 * Rotates an NV21 frame 90 degrees clockwise, so a width x height input comes out height x width.
 */
package com.jalvavik.image;

/**
 * NV21旋转器
 */
public class NV21Rotator {
    /**
     * The static buffer is reused across calls and returned itself, so each call overwrites the
     * array the previous call returned.
     */
    private static byte[] buffer = new byte[0];

    /**
     * 旋转NV21，90度旋转
     */
    public static byte[] rotateNV21(final byte[] yuv,final int width,final int height) {

        // 创建缓存
        int size = width * height * 3 / 2;
        // The buffer is reallocated only when the frame size changes; 640x480 needs 460800 bytes.
        if (buffer.length != size) {
            buffer = new byte[size];
        }

        // 旋转，这里假设宽和高都是偶数（丢弃了高和宽不是偶数的情况）
        int kHalf = width * height * 3 / 2 - 1;
        int y = 0;
        // Output row x is input column x read bottom to top; e.g. a 4x2 frame starts with yuv[4],
        // then yuv[0].
        for (int x = 0; x < width; x++) {
            for (int k = height - 1; k >= 0; k--) {
                buffer[y++] = yuv[k * width + x];
            }
        }
        // Chroma is filled from the end backwards, right to left in column pairs, keeping the two
        // bytes of each pair in their original order.
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int k = 0; k < height / 2; k++) {
                buffer[kHalf--] = yuv[width * height + k * width + x];
                buffer[kHalf--] = yuv[width * height + k * width + (x - 1)];
                //取的U和V，高位和低位
            }
        }
        return buffer;
    }

    private byte[] rotateNV21Copy(final byte[] yuv, final int width, final int height) {
        byte[] rotateYuv = new byte[width * height * 3 / 2];
        int kHalf = width * height * 3 / 2 - 1;
        int y = 0;
        for (int x = 0; x < width; x++) {
            for (int k = height - 1; k >= 0; k--) {
                rotateYuv[y++] = yuv[k * width + x];
            }
        }
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int k = 0; k < height / 2; k++) {
                rotateYuv[kHalf--] = yuv[width * height + k * width + x];
                rotateYuv[kHalf--] = yuv[width * height + k * width + (x - 1)];
                //取的U和V，高位和低位
            }
        }
        return rotateYuv;
    }
}
