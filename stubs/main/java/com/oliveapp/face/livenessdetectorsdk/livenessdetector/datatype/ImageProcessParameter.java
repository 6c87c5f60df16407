// Stand-in for the oliveapp liveness SDK's frame preprocessing settings (a face-liveness engine,
// not rebuilt).
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

public class ImageProcessParameter {

    private final boolean shouldFlip;
    private final float cropWidthPercent;
    private final float verticalOffsetPercent;
    private final int preRotationDegree;

    public ImageProcessParameter(boolean shouldFlip, float cropWidthPercent, float verticalOffsetPercent,
                                 int preRotationDegree) {
        this.shouldFlip = shouldFlip;
        this.cropWidthPercent = cropWidthPercent;
        this.verticalOffsetPercent = verticalOffsetPercent;
        this.preRotationDegree = preRotationDegree;
    }

    public boolean isShouldFlip() {
        return shouldFlip;
    }

    public float getCropWidthPercent() {
        return cropWidthPercent;
    }

    public float getVerticalOffsetPercent() {
        return verticalOffsetPercent;
    }

    public int getPreRotationDegree() {
        return preRotationDegree;
    }
}
