/*
 * Holds the shared state of the preview render target: whether the surface is ready, the surface
 * texture and its bound texture id, and the user id and password of a shared screen. Callers reach
 * the single instance through getInstance. reset clears the ready flag, the share values and the
 * surface, but leaves textureId unchanged.
 */
package com.welrobex.meeting.session;

import android.graphics.SurfaceTexture;

// 预览视图状态
public class RenderState {

    // 单例
    private static volatile RenderState instance;

    /**
     * Second null check under the class lock so that only one instance is made.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new RenderState();
        }
    }

    /**
     * Unlocked check keeps later calls off the lock; the volatile field makes the new object
     * visible.
     */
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

    public void reset() {
        // surface 是否可用标志
        ready = false;

        // 共享屏幕的用户id和密码
        shareUserId = 0;
        // Cleared with the user id so that a stale password is never paired with a new share.
        sharePassword = 0;

        // surface
        surfaceTexture = null;
    }

    // surface 是否可用标志
    private boolean ready = false;
    public boolean getReady() { return ready; }
    public void setReady(boolean value) { ready = value; }

    // 共享屏幕的用户id和密码
    private int shareUserId;
    /**
     * Both are 0 until set, and a user id of 0 means no shared screen.
     */
    public int getShareUserId() { return shareUserId; }
    public void setShareUserId(int value) { shareUserId = value; }
    private int sharePassword;
    public int getSharePassword() { return sharePassword; }
    public void setSharePassword(int value) { sharePassword = value; }

    // surface
    private SurfaceTexture surfaceTexture;
    public SurfaceTexture getSurfaceTexture() { return surfaceTexture; }
    public void setSurfaceTexture(SurfaceTexture value) { surfaceTexture = value; }

    // 绑定的纹理
    private int textureId;
    public int getTextureId() { return textureId; }
    public void setTextureId(int value) { textureId = value; }
}
