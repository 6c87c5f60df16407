/*
 * Lays out up to 16 tiles as a 4x4 grid filled row by row, and maps a point back to its cell
 * index, or to -1 outside the container.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutThreeColumn extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 16;
    }

    @Override
    public void placeAt(View view, int index) {
        float areaWidth = containerWidth / 4;
        float areaHeight = containerHeight / 4;
        placeView(view, (index % 4) * areaWidth, (index / 4) * areaHeight, areaWidth, areaHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        // For example, the last quarter of the width on the second row gives 3 + 1*4 = 7.
        return (int) (x * 4 / containerWidth) + (int) (y * 4 / containerHeight) * 4;
    }
}
