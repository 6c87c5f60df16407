/*
 * Freehand stroke shape backed by a Path. Touch down starts a new contour with moveTo, and both
 * move and up extend it with lineTo. The replay constructors apply one point to a caller-supplied
 * Path according to order (1 down, 2 move, anything else up) and then draw that whole path, so a
 * caller passing the same Path for successive points redraws the growing stroke each time.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PathShape implements DrawShape {
    private Paint paint;
    private boolean drawn;
    private Path path;

    /**
     * The Path is kept by reference, so reset on this shape also clears the caller's path.
     */
    public PathShape(int color, float width, Canvas canvas, int x, int y, int order, Path path) {
        paint = new Paint();
        drawn = false;
        this.path = path;
        initPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if (order == 1)
            onTouchDown(x, y);
        else if(order == 2)
            onTouchMove(x, y);
        else
            onTouchUp(x, y);
        canvas.drawPath(this.path, paint);
    }

    public PathShape(int width, int color) {
        paint = new Paint();
        drawn = false;
        path = new Path();
        initPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    /**
     * Same as the constructor above, but with a fixed stroke width of 3.
     */
    public PathShape(int lineColor, Canvas canvas, int x, int y, int order, Path mPath) {
        paint = new Paint();
        drawn = false;
        path = mPath;
        initPaint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        if (order == 1)
            onTouchDown(x, y);
        else if(order == 2)
            onTouchMove(x, y);
        else
            onTouchUp(x, y);
        canvas.drawPath(path, paint);
    }

    public void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null)
            canvas.drawPath(path, paint);
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public void onTouchDown(float x, float y) {
        path.moveTo(x, y);
    }

    @Override
    public void onTouchUp(float x, float y) {
        path.lineTo(x, y);
    }

    @Override
    public void onTouchMove(float x, float y) {
        path.lineTo(x, y);
    }


}
