/*
 * Straight line segment shape with three ways to build it. The two-int constructor prepares a
 * paint for interactive use: onTouchDown puts both ends at the touch point, onTouchMove and
 * onTouchUp move the end point, and draw renders only after onTouchUp has set drawn. The
 * coordinate constructor draws one line on the given canvas at once. The list constructor consumes
 * every LineItem whose type equals order, records each as a SaveCanvasPath and draws those on the
 * requested page and view.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class LineShape implements DrawShape {
    private Paint paint;
    private boolean drawn;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private Canvas canvas;

    public LineShape(int width, int color) {
        paint = new Paint();
        drawn = false;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        initPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }


    /**
     * Draws immediately from the arguments; the fields stay zero and drawn stays false, so a later
     * draw call on this object renders nothing.
     */
    public LineShape(int lineColor, Canvas canvas, int startX, int stopY, int endX, int endY) {
        paint = new Paint();
        drawn = false;
        this.startX = 0;
        startY = 0;
        this.endX = 0;
        this.endY = 0;
        initPaint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        canvas.drawLine(startX, stopY, endX, endY, paint);
    }


    public LineShape(List<LineItem> info, int color, Canvas canvas, int order, int page, List<SaveCanvasPath> canvasPathList, int addressRoot) {
        paint = new Paint();
        drawn = false;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        initPaint();
        paint.setColor(color);
        this.canvas = canvas;
        if (info.size() > 0) {
            // The stroke width comes from the first item in the list, even if its type differs
            // from order, and is used for every line drawn below.
            paint.setStrokeWidth(info.get(0).getbLineWidth());
            // Runs exactly the starting size times, so each item is seen once: for [A(order),
            // B(other), C(order)], A is taken, B is rotated giving [C, B], C is taken, leaving
            // [B]. Non-matching items end in their first relative order.
            for (int i = 0, size = info.size(); i < size; i++) {
                // Always inspects index 0. A non-matching item is moved to the end of the list.
                if (order == info.get(0).getTypes()) {
                    startX = info.get(0).getStartx();
                    startY = info.get(0).getStarty();
                    endX = info.get(0).getStopx();
                    endY = info.get(0).getStopy();
                    // Every matching item is recorded here, whether or not it is drawn on this
                    // canvas.
                    canvasPathList.add(new SaveCanvasPath((int) startX, (int) startY,
                                    (int) endX, (int) endY, info.get(0).getbLineWidth(), info.get(0).getLinePage(), 1,
                            info.get(0).getDwObjID(), info.get(0).getTypes(), info.get(0).getViewId()));
                    if (page == info.get(0).getLinePage() && addressRoot ==info.get(0).getViewId()) {
                        canvas.drawLine(startX, startY, endX, endY, paint);
                    }
                    info.remove(0);
                } else {
                    info.add(info.remove(0));
                }
            }
        }
    }

    public void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null && drawn)
            canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onTouchDown(float x, float y) {
        startX = x;
        startY = y;
        endX = x;
        endY = y;
    }

    @Override
    public void onTouchUp(float x, float y) {
        endX = x;
        endY = y;
        drawn = true;
    }

    @Override
    public void onTouchMove(float x, float y) {
        endX = x;
        endY = y;
    }


}
