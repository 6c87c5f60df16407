/*
 * Gives its single tile the whole container, so every point inside the container maps to tile 0.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutTwoColumn extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 1;
    }

    @Override
    public void placeAt(View view, int index) {
        placeView(view, 0, 0, containerWidth, containerHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        return 0;
    }
}
