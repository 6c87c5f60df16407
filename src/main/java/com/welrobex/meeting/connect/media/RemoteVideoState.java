/*
 * Holds the mutable state of one remote user's video that StartRecvVideoRequest and
 * StopRecvVideoRequest read and update: the render id, whether receiving has started, and whether
 * a pause was requested and then sent.
 */
package com.welrobex.meeting.connect.media;

import android.graphics.SurfaceTexture;

public class RemoteVideoState {
    private int userId;
    private int grade;
    private SurfaceTexture surfaceTexture;
    private boolean rendering;
    private boolean active;
    private boolean wantPaused;
    /**
     * Set only after SendPauseRecvVideo has been sent; wantPaused is the request and this is what
     * took effect.
     */
    private boolean paused;
    private boolean recvStarted;
    /**
     * Zero means no render has been created yet; StartRecvVideoRequest fills it in and
     * StopRecvVideoRequest resets it to zero.
     */
    private int renderId;

    public RemoteVideoState(int userId, int grade, SurfaceTexture surfaceTexture) {
        this.userId = userId;
        this.grade = grade;
        this.surfaceTexture = surfaceTexture;
    }

    public int getUserId() {
        return userId;
    }

    public int getGrade() {
        return grade;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean isWantPaused() {
        return wantPaused;
    }

    public void setWantPaused(boolean wantPaused) {
        this.wantPaused = wantPaused;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRenderId() {
        return renderId;
    }

    public void setRenderId(int renderId) {
        this.renderId = renderId;
    }

    public boolean isRecvStarted() {
        return recvStarted;
    }

    public void setRecvStarted(boolean recvStarted) {
        this.recvStarted = recvStarted;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
