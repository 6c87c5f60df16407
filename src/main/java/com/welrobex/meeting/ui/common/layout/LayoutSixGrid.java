/*
 * Lays out up to nine tiles as a 3x3 grid filled row by row, and maps a point back to its cell
 * index, or to -1 outside the container.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutSixGrid extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 9;
    }

    @Override
    public void placeAt(View view, int index) {
        float areaWidth = containerWidth / 3;
        float areaHeight = containerHeight / 3;
        placeView(view, (index % 3) * areaWidth, (index / 3) * areaHeight, areaWidth, areaHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        // For example, a point in the middle third horizontally and the bottom third vertically
        // gives 1 + 2*3 = 7.
        return (int) (x * 3 / containerWidth) + (int) (y * 3 / containerHeight) * 3;
    }
}
