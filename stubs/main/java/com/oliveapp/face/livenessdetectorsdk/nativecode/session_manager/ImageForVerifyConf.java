// Stand-in for the oliveapp liveness SDK's frame settings (a face-liveness engine, not rebuilt).
package com.oliveapp.face.livenessdetectorsdk.nativecode.session_manager;

public class ImageForVerifyConf {

    private final int imgWidth;
    private final int imgHeight;

    public ImageForVerifyConf(int imgWidth, int imgHeight, int captureWidth, int captureHeight,
                              float cropWidthPercent, float verticalOffsetPercent, int preRotationDegree,
                              int quality, boolean shouldFlip) {
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}
