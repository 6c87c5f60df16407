/*
 * Puts its single tile, one fifth of each dimension, in the bottom-right corner and ignores the
 * index passed to placeAt. indexAt returns 0 only inside that corner and -1 elsewhere.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutSpeakerSide extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 1;
    }

    @Override
    public void placeAt(View view, int index) {
        float areaWidth = containerWidth / 5;
        float areaHeight = containerHeight / 5;
        placeView(view, areaWidth * 4, areaHeight * 4, areaWidth, areaHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        float areaWidth = containerWidth;
        float areaHeight = containerHeight;
        // Strict comparisons leave out the corner's top and left edges.
        if (x > areaWidth * 4 / 5 && y > areaHeight * 4 / 5) {
            return 0;
        }
        return -1;
    }
}
