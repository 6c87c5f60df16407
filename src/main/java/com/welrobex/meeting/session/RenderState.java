package com.welrobex.meeting.session;

import android.graphics.SurfaceTexture;

// 预览视图状态
public class RenderState {

    // 单例
    private static volatile RenderState instance;

    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new RenderState();
        }
    }

    public static RenderState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private RenderState()
    {
        reset();
    }

    /**
     * textureId is not reset and keeps its last value. It is 0 only before the first set.
     */
    public void reset() {
        // surface 是否可用标志
        ready = false;

        // 视图尺寸
        viewWidth = 0;
        viewHeight = 0;

        // surface
        surfaceTexture = null;
    }

    // surface 是否可用标志
    private boolean ready = false;
    public boolean getReady() { return ready; }
    public void setReady(boolean value) { ready = value; }

    // 视图尺寸
    private int viewWidth;
    /**
     * Both sizes are 0 until set. Callers dividing by them must check for zero.
     */
    public int getViewWidth() { return viewWidth; }
    public void setViewWidth(int value) { viewWidth = value; }
    private int viewHeight;
    public int getViewHeight() { return viewHeight; }
    public void setViewHeight(int value) { viewHeight = value; }

    // surface
    private SurfaceTexture surfaceTexture;
    public SurfaceTexture getSurfaceTexture() { return surfaceTexture; }
    public void setSurfaceTexture(SurfaceTexture value) { surfaceTexture = value; }

    // 绑定的纹理
    private int textureId;
    public int getTextureId() { return textureId; }
    public void setTextureId(int value) { textureId = value; }
}
