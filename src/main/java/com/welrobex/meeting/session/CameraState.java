/*
 * Holds one process-wide record of the local camera: preview, capture, flash and focus flags,
 * flags for the shared hardware and software encoders, preview parameters and size, frame rate,
 * and the latest capture and preview byte buffers. Callers reach it through getInstance and read
 * or overwrite each field with a plain getter and setter, so every caller sees the same values.
 * reset clears only the four camera flags, and every other field keeps its last value.
 */
package com.welrobex.meeting.session;

import com.belmezo.videocore.CameraPreviewParams;

// 本地相机状态
public class CameraState {

    // 单例
    private static volatile CameraState instance;

    /**
     * The second null check runs under the class lock, so two threads that both saw null in
     * getInstance still end up with a single instance.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new CameraState();
        }
    }

    /**
     * The unlocked null check lets calls after the first skip the lock, and the volatile field
     * makes the fully built object visible to other threads.
     */
    public static CameraState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private CameraState()
    {
        reset();
    }

    /**
     * Used by the constructor and by callers between sessions; the encoder flags, preview
     * parameters, sizes, frame rate and both buffers are left as they were.
     */
    public void reset() {
        // 是否预览标志
        previewing = false;

        // 是否捕获标志
        capturing = false;

        // 是否开灯
        flashOn = false;

        // 是否聚焦
        focused = false;
    }

    // 是否预览标志
    private boolean previewing;
    public boolean getPreviewing() { return previewing; }
    public void setPreviewing(boolean value) { previewing = value; }

    // 是否捕获标志
    private boolean capturing = false;
    public boolean getCapturing() { return capturing; }
    public void setCapturing(boolean value) { capturing = value; }

    // 是否开灯
    private boolean flashOn = false;
    public boolean getFlashOn() { return flashOn; }
    public void setFlashOn(boolean value) { flashOn = value; }

    // 是否聚焦
    private boolean focused = false;
    public boolean getFocused() { return focused; }
    public void setFocused(boolean value) { focused = value; }

    // 共享编码器是否已开启
    private boolean encoderOpen;
    public boolean getEncoderOpen() { return encoderOpen; }
    public void setEncoderOpen(boolean value) { encoderOpen = value; }

    // 共享软件编码器是否已开启
    private boolean softwareEncoderOpen;
    public boolean getSoftwareEncoderOpen() { return softwareEncoderOpen; }
    public void setSoftwareEncoderOpen(boolean value) { softwareEncoderOpen = value; }

    // 相机预览参数
    private CameraPreviewParams previewParams;
    public CameraPreviewParams getPreviewParams() { return previewParams; }
    public void setPreviewParams(CameraPreviewParams value) { previewParams = value; }

    // 预览宽度
    private int previewWidth;
    public int getPreviewWidth() { return previewWidth; }
    public void setPreviewWidth(int value) { previewWidth = value; }

    // 预览高度
    private int previewHeight;
    public int getPreviewHeight() { return previewHeight; }
    public void setPreviewHeight(int value) { previewHeight = value; }

    // 帧率
    private int frameRate;
    public int getFrameRate() { return frameRate; }
    public void setFrameRate(int value) { frameRate = value; }

    // 捕获图像数据
    private byte[] frameData;
    /**
     * Returns the stored array itself, so a write into it is seen by every later caller of this
     * getter.
     */
    public byte[] getFrameData() { return frameData; }
    public void setFrameData(byte[] value) { frameData = value; }

    // 预览图像数据
    private byte[] previewData;
    public byte[] getPreviewData() { return previewData; }
    public void setPreviewData(byte[] value) { previewData = value; }
}
