/*
 * Describes the current window layout through public fields that callers read and write directly.
 * These are mode and display bytes, per-slot user IDs and cycle flags in arrays of MAX_VIDEO_NUM
 * (37) entries, the full-screen user and position, and a parallel ET set with its own mode, user
 * IDs and cycle flags. Arrays are allocated at construction and start as zeros; wFullVideoPosition
 * starts at -1 and the other scalars at 0.
 */
package com.rensabex;

import java.util.Arrays;

/**
 * 当前布局信息
 */

public class WinLayoutData {

    /** 最大视频数目 */
    final public static int MAX_VIDEO_NUM = 37;
    /** 布局模式 */
    public byte bWinMode;
    /** 是否一页只在主显示区显示 */
    public byte bOnlyPageInMainDisplay;
    /**
     * bIsFullMode is an int, while the neighbouring flags are bytes.
     */
    public int bIsFullMode;
    public byte bChatHide;
    public short wChatPos;
    /** 各视频位置的用户ID */
    public short[] wVideoUserID = new short[MAX_VIDEO_NUM];

    /** 全屏视频用户 */
    public short wFullVideoID;
    /** 全屏视频位置 */
    public int wFullVideoPosition = -1;
    /**
     * Sized like wVideoUserID, with one byte per video slot.
     */
    public byte[] bIsDlgCycle = new byte[MAX_VIDEO_NUM];

    public byte ETShowExpend;

    public byte ETWinMode;
    /**
     * The ET arrays are separate from the b and w arrays of the same length, so changing one set
     * leaves the other untouched.
     */
    public short[] ETVideoUserID = new short[MAX_VIDEO_NUM];
    public byte[] ETIsDlgCycle = new byte[MAX_VIDEO_NUM];

    /** 是否视频全屏显示 */
    public byte bIsVideoExtent;

    public int layoutBufSize;

    @Override public String toString() {
        // Arrays are printed element by element through Arrays.toString.
        return "WinLayoutData{"
                + "MAX_VIDEO_NUM="
                + MAX_VIDEO_NUM
                + ", bWinMode="
                + bWinMode
                + ", bOnlyPageInMainDisplay="
                + bOnlyPageInMainDisplay
                + ", bIsFullMode="
                + bIsFullMode
                + ", bChatHide="
                + bChatHide
                + ", wChatPos="
                + wChatPos
                + ", wVideoUserID="
                + Arrays.toString(wVideoUserID)
                + ", wFullVideoID="
                + wFullVideoID
                + ", wFullVideoPosition="
                + wFullVideoPosition
                + ", bIsDlgCycle="
                + Arrays.toString(bIsDlgCycle)
                + ", ETShowExpend="
                + ETShowExpend
                + ", ETWinMode="
                + ETWinMode
                + ", ETVideoUserID="
                + Arrays.toString(ETVideoUserID)
                + ", ETIsDlgCycle="
                + Arrays.toString(ETIsDlgCycle)
                + ", bIsVideoExtent="
                + bIsVideoExtent
                + ", layoutBufSize="
                + layoutBufSize
                + '}';
    }
}
