package com.rensabex.doc.canvas;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Annotation colours arrive as 0x00BBGGRR and are drawn as opaque ARGB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawObjColorTest {

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

    @Test
    public void lineDrawsTheProtocolColourAsOpaqueArgb() {
        Paint paint = new Paint();
        new DrawObjLine(new PointObj(0, 0), new PointObj(5, 5), 1, 0, 1, 0x00FF8000, 0, 2).draw(canvas, paint);
        assertEquals(Color.rgb(0x00, 0x80, 0xFF), paint.getColor());
    }

    @Test
    public void eraserPreviewKeepsTheColourAtQuarterAlpha() {
        Paint paint = new Paint();
        PointObj[] points = {new PointObj(0, 0), new PointObj(5, 5)};
        new DrawObjPencil(points, 1, 0, 1, 0x000000FF, 0, 2).drawEraser(canvas, paint);
        assertEquals(0x40FF0000, paint.getColor());
    }
}
