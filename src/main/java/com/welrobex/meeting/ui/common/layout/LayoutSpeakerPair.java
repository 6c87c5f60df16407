/*
 * Stacks up to five tiles down a strip one sixth of the container wide, each a fifth of its
 * height, and maps points in that strip back to a tile index.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutSpeakerPair extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 5;
    }

    @Override
    public void placeAt(View view, int index) {
        float areaWidth = containerWidth / 6;
        float areaHeight = containerHeight / 5;
        placeView(view, 0, index * areaHeight, areaWidth, areaHeight);
    }

    @Override
    public int indexAt(float x, float y) {
        if (x < 0 || y < 0 || x >= containerWidth || y >= containerHeight) {
            return -1;
        }
        float areaWidth = containerWidth / 6;
        if (x < areaWidth) {
            // Within the strip, each fifth of the height is one tile, numbered top to bottom.
            return (int) (y * 5 / containerHeight);
        } else {
            return -1;
        }
    }
}
