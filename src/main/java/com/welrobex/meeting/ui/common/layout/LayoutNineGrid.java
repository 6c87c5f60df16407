/*
 * Shows tile 0 over the whole container and draws any other index as a one-fifth-size tile in the
 * bottom-right corner, on top of it. indexAt gives the small tile priority where the two overlap
 * and returns 0 everywhere else inside the container.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutNineGrid extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 2;
    }

    @Override
    public void placeAt(View view, int index) {
        if (index == 0) {
            placeView(view, 0, 0, containerWidth, containerHeight);
        } else {
            float areaWidth = containerWidth / 5;
            float areaHeight = containerHeight / 5;
            placeView(view, areaWidth * 4, areaHeight * 4, areaWidth, areaHeight);
        }
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        float areaWidth = containerWidth;
        float areaHeight = containerHeight;
        // Strict comparisons give the corner tile's own top and left edges to tile 0.
        if (x > areaWidth * 4 / 5 && y > areaHeight * 4 / 5) {
            return 1;
        }
        return 0;
    }
}
