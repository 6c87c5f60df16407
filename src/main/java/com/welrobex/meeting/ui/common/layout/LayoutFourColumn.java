/*
 * Lays out four tiles as a 2x2 grid filled row by row, and maps a point back to its cell index, or
 * to -1 outside the container.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutFourColumn extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 4;
    }

    @Override
    public void placeAt(View view, int index) {
        float areaWidth = containerWidth / 2;
        float areaHeight = containerHeight / 2;
        placeView(view, (index % 2) * areaWidth, (index / 2) * areaHeight, areaWidth, areaHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        // For example, a point in the right half of the lower half gives 1 + 1*2 = 3.
        return (int) (x * 2 / containerWidth) + (int) (y * 2 / containerHeight) * 2;
    }
}
