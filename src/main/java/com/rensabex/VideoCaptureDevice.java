package com.rensabex;

/**
 * Native video capture device: software H.264 encoder and frame sender. Each instance owns a
 * native device, known to the native side by GetHandle(); destroy releases it.
 */
public class VideoCaptureDevice {

    public native int GetHandle();

    public native void destroy();

    public native void CreateSoftwareEncoder(int width, int height, int frameRate, int frameInterval,
                                             int maxBitRate, int bitRateMode, int handle, int profile);

    public native void CreateSoftwareEncoder(int width, int height, int frameRate, int frameInterval,
                                             int maxBitRate, int bitRateMode, int minQp, int maxQp,
                                             int handle, int profile);

    public native void DestorySoftwareEncoder(int handle);

    public native void UpdateFECByBitRate(int bitRate, int handle);

    /** Converts (scales, rotates) a YUV420 frame and returns the result. */
    public native byte[] HandleFrameData(byte[] data, boolean planar, int rotation, int width, int height,
                                         boolean mirror, int handle);

    /** Converts a YUV420 frame, encodes it and sends it. */
    public native void HandleFrameDataAndSend(byte[] data, boolean planar, int rotation, int width,
                                              int height, boolean mirror, boolean landscape, int handle);

    /** Sends an H.264 frame encoded in hardware. */
    public native void WriteH264Data(int width, int height, byte[] data, int length, boolean keyFrame, int handle);

    /** Creates the native scaler from the source size to the destination size. */
    public native void CreatePictureScale(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight,
                                          int dstFormat);

    public native void PictureScale(byte[] src, byte[] dst);

    public native void DestoryPictureScale();

    public static native void rgbaToYV12(byte[] rgba, byte[] yv12, int width, int height);
}
