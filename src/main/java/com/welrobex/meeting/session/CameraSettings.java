/*
 * Process-wide singleton holding camera capture, preview and encoder state. The constructor calls
 * reset and then applyDefaultCaptureRate, which reads an app resource, so AppManager's context
 * must already be set before the first getInstance. The quality level and the frame-rate level are
 * combined with captureRate to give frameIntervalMs. Each setter that touches one of these three
 * recomputes the interval. Most other fields are plain holders with no checks, and apart from
 * creating the instance nothing is synchronized.
 */
package com.welrobex.meeting.session;

import android.graphics.SurfaceTexture;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.belmezo.videocore.CameraPreviewParams;

import java.util.HashMap;
import java.util.Map;

public class CameraSettings {
    /**
     * volatile, so a thread that sees the instance as non-null also sees it fully constructed.
     */
    private static volatile CameraSettings instance;

    /**
     * Checking again under the lock means that two threads racing past getInstance's unlocked null
     * test still create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null)
            instance = new CameraSettings();
    }

    /**
     * Once the instance exists, this returns without taking the lock.
     */
    public static CameraSettings getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    private int displayOrientation;
    private int captureWidth;
    private int captureHeight;
    private int captureRate;
    /**
     * Most of these starting values are overwritten in the constructor, because reset sets the
     * connection and send flags, both levels, the interval, refreshPending and colorFormat.
     */
    private boolean connectionOpen = false;
    private boolean frontFacing = true;
    private boolean videoSendEnabled = false;
    private int qualityLevel = 3;
    private int frameRateLevel = 3;
    /**
     * The 100 is replaced during construction, first by reset and then again when
     * applyDefaultCaptureRate sets the rate.
     */
    private int frameIntervalMs = 100;
    private boolean refreshPending = false;
    /**
     * getSurfaceTextures returns this same map object, so callers add and remove entries in place.
     */
    private Map<SurfaceTexture, Integer> surfaceTextures = new HashMap<SurfaceTexture, Integer>();
    private int colorFormat;
    private boolean encoderOpen;
    private boolean softwareEncoderOpen;
    private int exposure;
    private CameraPreviewParams previewParams;
    private int encodeWidth;
    private int encodeHeight;
    private int encodeRotation;

    @Deprecated
    private int legacyFormat;

    @Deprecated
    private int legacyHeight;

    @Deprecated
    private boolean legacyFlag;

    @Deprecated
    private byte[] legacyBuffer;

    private byte[] frameBuffer;

    /**
     * This class never allocates frameBuffer or the three spare buffers. They hold whatever arrays
     * callers set.
     */
    private byte[] bufferA;
    private byte[] bufferB;
    private byte[] bufferC;
    /**
     * The picture-scale flag and sizes are stored independently. Nothing checks that input and
     * output sizes are set together.
     */
    private boolean pictureScaleOpen;
    private int scaleInputWidth;
    private int scaleInputHeight;
    private int scaleOutputWidth;
    private int scaleOutputHeight;

    private CameraSettings() {
        // reset runs while captureRate is still 0, so its interval is computed with a rate of 0.
        // applyDefaultCaptureRate then recomputes it with the resource rate. A later reset keeps
        // whatever rate was last set.
        reset();
        applyDefaultCaptureRate();
    }

    /**
     * Reloads quality from the "Quality" preference, the key setQualityLevel writes, with 3 if
     * absent. frameRateLevel is set to match it. captureRate, display orientation, buffers, frontFacing and
     * the other fields keep their values.
     */
    public void reset() {
        connectionOpen = false;
        videoSendEnabled = false;
        // The frame-rate level is copied from quality, so right after reset the effective quality
        // equals the stored quality.
        qualityLevel = PrefsStore.getInstance().getIntOrDefault("Quality", 3);
        frameRateLevel = qualityLevel;
        updateFrameInterval();
        refreshPending = false;
        // -1 after reset, before a colour format is recorded.
        colorFormat = -1;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public int getCaptureWidth() {
        return captureWidth;
    }

    public void setCaptureWidth(int captureWidth) {
        this.captureWidth = captureWidth;
    }

    public int getCaptureHeight() {
        return captureHeight;
    }

    public void setCaptureHeight(int captureHeight) {
        this.captureHeight = captureHeight;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public int getCaptureRate() {
        return captureRate;
    }

    /**
     * Every rate change recomputes the interval, so frameIntervalMs always follows the latest
     * rate.
     */
    public void setCaptureRate(int captureRate) {
        this.captureRate = captureRate;
        updateFrameInterval();
    }

    /**
     * Reads the default_capture_rate integer resource through the app context and sends it through
     * setCaptureRate, so the interval is updated too.
     */
    public void applyDefaultCaptureRate(){
        setCaptureRate(AppManager.getInstance().getAppContext()
                .getResources().getInteger(R.integer.default_capture_rate));
    }

    public boolean isConnectionOpen() {
        return connectionOpen;
    }

    public void setConnectionOpen(boolean connectionOpen) {
        this.connectionOpen = connectionOpen;
    }

    public boolean isVideoSendEnabled() {
        return videoSendEnabled;
    }

    public void setVideoSendEnabled(boolean videoSendEnabled) {
        this.videoSendEnabled = videoSendEnabled;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /**
     * The level is persisted under "Quality" so that the next reset reloads it. frameRateLevel is
     * left alone, so with quality 5 and frame-rate level 2 the effective quality stays at 2.
     */
    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
        PrefsStore.getInstance().putInt("Quality", qualityLevel);
        updateFrameInterval();
    }

    public int getFrameRateLevel() {
        return frameRateLevel;
    }

    /**
     * This level is not persisted. reset sets it back to the quality level.
     */
    public void setFrameRateLevel(int frameRateLevel) {
        this.frameRateLevel = frameRateLevel;
        updateFrameInterval();
    }

    /**
     * Returns the lower of the two levels. For example, quality 4 with frame-rate level 2 gives 2.
     */
    public int getEffectiveQuality() {
        return Math.min(getQualityLevel(), getFrameRateLevel());
    }

    /**
     * Integer division truncates the result. A frame rate of 15 gives 1000/15 = 66 ms, and 25
     * gives 40 ms. A frame rate of 0 would throw an ArithmeticException.
     */
    public void updateFrameInterval() {
        frameIntervalMs = 1000 / CameraPreviewParams.getParamByGrade(getEffectiveQuality(), captureRate, null).mFrameRate;
    }


    public int getFrameIntervalMs() {
        return frameIntervalMs;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public Map<SurfaceTexture, Integer> getSurfaceTextures() {
        return surfaceTextures;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    /**
     * reset puts this back to -1, so any value set here is lost at the next reset.
     */
    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public boolean isEncoderOpen() {
        return encoderOpen;
    }

    public void setEncoderOpen(boolean encoderOpen) {
        this.encoderOpen = encoderOpen;
    }

    public boolean isSoftwareEncoderOpen() {
        return softwareEncoderOpen;
    }

    public void setSoftwareEncoderOpen(boolean softwareEncoderOpen) {
        this.softwareEncoderOpen = softwareEncoderOpen;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exp) {
        this.exposure = exp;
    }

    public CameraPreviewParams getPreviewParams(){
        return previewParams;
    }

    public void setPreviewParams(CameraPreviewParams params){
        this.previewParams = params;
    }

    public int getEncodeWidth() {
        return encodeWidth;
    }

    public void setEncodeWidth(int encodeWidth) {
        this.encodeWidth = encodeWidth;
    }

    public int getEncodeHeight() {
        return encodeHeight;
    }

    public void setEncodeHeight(int encodeHeight) {
        this.encodeHeight = encodeHeight;
    }

    public int getEncodeRotation() {
        return encodeRotation;
    }

    public void setEncodeRotation(int encodeRotation) {
        this.encodeRotation = encodeRotation;
    }

    @Deprecated
    public int getLegacyFormat() {
        return legacyFormat;
    }

    @Deprecated
    public void setLegacyFormat(int legacyFormat) {
        this.legacyFormat = legacyFormat;
    }

    @Deprecated
    public int getLegacyHeight() {
        return legacyHeight;
    }

    @Deprecated
    public void setLegacyHeight(int legacyHeight) {
        this.legacyHeight = legacyHeight;
    }

    @Deprecated
    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    @Deprecated
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    @Deprecated
    public byte[] getLegacyBuffer() {
        return legacyBuffer;
    }

    @Deprecated
    public void setLegacyBuffer(byte[] legacyBuffer) {
        this.legacyBuffer = legacyBuffer;
    }

    public byte[] getFrameBuffer() {
        return frameBuffer;
    }

    public void setFrameBuffer(byte[] frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    public byte[] getBufferA() {
        return bufferA;
    }

    public void setBufferA(byte[] bufferA) {
        this.bufferA = bufferA;
    }

    public byte[] getBufferB() {
        return bufferB;
    }

    public void setBufferB(byte[] bufferB) {
        this.bufferB = bufferB;
    }

    public byte[] getBufferC() {
        return bufferC;
    }

    public void setBufferC(byte[] bufferC) {
        this.bufferC = bufferC;
    }

    public boolean isPictureScaleOpen() {
        return pictureScaleOpen;
    }

    public void setPictureScaleOpen(boolean pictureScaleOpen) {
        this.pictureScaleOpen = pictureScaleOpen;
    }

    public int getScaleInputWidth() {
        return scaleInputWidth;
    }

    public void setScaleInputWidth(int scaleInputWidth) {
        this.scaleInputWidth = scaleInputWidth;
    }

    public int getScaleInputHeight() {
        return scaleInputHeight;
    }

    public void setScaleInputHeight(int scaleInputHeight) {
        this.scaleInputHeight = scaleInputHeight;
    }

    public int getScaleOutputWidth() {
        return scaleOutputWidth;
    }

    public void setScaleOutputWidth(int scaleOutputWidth) {
        this.scaleOutputWidth = scaleOutputWidth;
    }

    public int getScaleOutputHeight() {
        return scaleOutputHeight;
    }

    public void setScaleOutputHeight(int scaleOutputHeight) {
        this.scaleOutputHeight = scaleOutputHeight;
    }
}
