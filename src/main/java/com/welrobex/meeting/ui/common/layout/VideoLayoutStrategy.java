/*
 * Base for tile layouts inside a FrameLayout. setContainer captures the container and its current
 * size, and resolveCount fixes itemCount. Subclasses position each tile through placeView and
 * reverse that geometry in indexAt. The size is read only once, so setContainer must be called
 * after the container has been measured, and again when it resizes, because Android reports zero
 * width and height before layout.
 */
package com.welrobex.meeting.ui.common.layout;

import android.view.View;
import android.widget.FrameLayout;

public abstract class VideoLayoutStrategy {

    private FrameLayout container;
    /**
     * Slot count chosen by the last resolveCount call; subclasses may branch on it in placeAt and
     * indexAt.
     */
    protected int itemCount;
    protected float containerWidth;
    protected float containerHeight;

    public void setContainer(FrameLayout container) {
        this.container = container;
        // A null container keeps the previous size, but placeView needs a non-null container.
        if (container != null) {
            containerWidth = container.getWidth();
            containerHeight = container.getHeight();
        }
    }

    public int resolveCount(final int count) {
        // By default the requested count is ignored and the fixed capacity is used instead.
        this.itemCount = getCapacity();
        return this.itemCount;
    }

    public abstract int getCapacity();

    public abstract void placeAt(final View view, final int index);

    // Returns the slot index under the given point, or -1 if there is none.
    public abstract int indexAt(final float x, final float y);

    protected void placeView(View view, float left, float top, float width, float height) {
        // Existing layout parameters are reused and must be FrameLayout.LayoutParams, otherwise
        // the cast throws.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams((int) width, (int) height);
        }
        lp.width = (int) width;
        lp.height = (int) height;
        // Position is expressed as top and left margins truncated to whole pixels, so a left of
        // 266.67 becomes 266.
        lp.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(lp);
        // The view is added here, so it must not already have a parent; Android throws if it does.
        container.addView(view);
    }
}
