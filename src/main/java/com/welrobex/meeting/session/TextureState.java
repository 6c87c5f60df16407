/*
 * Holds the shared state of remote video playback: whether playback runs, whether the media server
 * is connected, the UDP choice, the share user id and password, a surface texture, and a map from
 * each surface texture to the RemoteVideoState drawing on it. Renderers are added and looked up by
 * the surface texture they report, so each surface has at most one renderer. Callers reach the
 * single instance through getInstance, and reset clears the flags, the map and the share values.
 */
package com.welrobex.meeting.session;

import android.graphics.SurfaceTexture;

import com.welrobex.meeting.connect.media.RemoteVideoState;

import java.util.HashMap;
import java.util.Map;

// 远程视频状态
public class TextureState {

    // 单例
    private static volatile TextureState instance;

    /**
     * Second null check under the class lock so concurrent first calls build one instance.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new TextureState();
        }
    }

    /**
     * Unlocked fast path after creation; the volatile field makes the object visible to other
     * threads.
     */
    public static TextureState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private TextureState()
    {
        reset();
    }

    /**
     * Drops the renderer entries and the surface reference. udpEnabled goes back to true.
     */
    public void reset() {
        // 是否播放中标志
        running = false;

        // 媒体服务器是否已连接
        connected = false;

        // Renderer 列表
        renderers.clear();

        // 是否使用UDP
        udpEnabled = true;

        // 共享媒体的用户id和密码
        shareUserId = 0;
        sharePassword = 0;

        // surface
        surfaceTexture = null;
    }

    // 是否播放中标志
    private boolean running;
    public boolean getRunning() { return running; }
    public void setRunning(boolean value) { running = value; }

    // 媒体服务器是否已连接
    private boolean connected = false;
    public boolean isConnected() { return connected; }
    public void setConnected(boolean value) { connected = value; }

    // Renderer 列表
    private Map<SurfaceTexture, RemoteVideoState> renderers = new HashMap<SurfaceTexture, RemoteVideoState>();
    public Map<SurfaceTexture, RemoteVideoState> getRenderers() { return renderers; }
    /**
     * Returns null when no renderer was added for this surface.
     */
    public RemoteVideoState getRenderer(SurfaceTexture surface) {
        return renderers.get(surface);
    }
    /**
     * The key is taken from the renderer itself, so adding a second renderer for the same surface
     * replaces the first.
     */
    public void addRenderer(RemoteVideoState renderer) {
        renderers.put(renderer.getSurfaceTexture(), renderer);
    }
    /**
     * Removes by surface only; the removed renderer is not returned or stopped here.
     */
    public void removeRenderer(SurfaceTexture surface) {
        renderers.remove(surface);
    }

    // 是否使用UDP
    private boolean udpEnabled;
    public boolean getUdpEnabled() { return udpEnabled; }
    public void setUdpEnabled(boolean value) { udpEnabled = value; }

    // 共享媒体的用户id
    private int shareUserId;
    public int getShareUserId() { return shareUserId; }
    public void setShareUserId(int value) { shareUserId = value; }
    /**
     * The share user id minus 7, for example 100 gives 93. Zero or less gives 0, but ids 1 to 6
     * give a negative result, for example 3 gives -4.
     */
    public int getShareOwnerId() { return (shareUserId > 0) ? shareUserId - 7 : 0; }

    // 共享媒体的密码
    private int sharePassword;
    public int getSharePassword() { return sharePassword; }
    public void setSharePassword(int value) { sharePassword = value; }

    // surface
    private SurfaceTexture surfaceTexture;
    public SurfaceTexture getSurfaceTexture() { return surfaceTexture; }
    public void setSurfaceTexture(SurfaceTexture value) { surfaceTexture = value; }
}
