/*
 * Places no tiles and reports no tile under any point; through the base resolveCount, any count
 * resolves to zero slots.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;

public class LayoutSpeakerMain extends VideoLayoutStrategy {

    @Override
    public int getCapacity() {
        return 0;
    }

    @Override
    public void placeAt(View view, int index) {

    }

    @Override
    public int indexAt(float x, float y) {
        return -1;
    }
}
