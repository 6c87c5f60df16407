package com.welrobex.meeting.view.draw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The eraser's hit test: a stroke is erased when its segment crosses the eraser's rectangle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShapeGeometryTest {

    @Test
    public void segmentThroughTheRectangleHitsIt() {
        assertTrue(ShapeGeometry.segmentIntersectsRect(0, 0, 100, 100, 40, 40, 60, 60));
    }

    @Test
    public void segmentStoppingShortOfTheRectangleMissesIt() {
        // Its line would cross the rectangle, but both ends lie left of it.
        assertFalse(ShapeGeometry.segmentIntersectsRect(0, 0, 30, 30, 40, 40, 60, 60));
    }

    @Test
    public void segmentBesideTheRectangleMissesIt() {
        assertFalse(ShapeGeometry.segmentIntersectsRect(0, 100, 100, 100, 40, 40, 60, 60));
    }
}
