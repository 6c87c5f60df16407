/*
 * Oval shape whose geometry lives in a RectF. Interactive use starts with the two-int constructor;
 * onTouchDown sets all four edges to the touch point, and later move and up calls drag the right
 * and bottom edges, so the first touch stays a fixed corner. The seven-int constructor draws one
 * oval straight away, stroked for type 7 and filled for type 8. The list constructor takes each
 * LineItem of type order, records it, and draws the ones on the matching page and view.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class OvalShape implements DrawShape {
    private Paint paint;
    private boolean drawn;
    private RectF bounds;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private List<LineItem> info;

    public OvalShape(int width, int color) {
        paint = new Paint();
        drawn = false;
        bounds = new RectF();
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
    }

    /**
     * Any type other than 7 or 8 keeps the stroke style from initPaint. Only bounds receives the
     * coordinates; startX and the other float fields stay zero.
     */
    public OvalShape(int lineColor, Canvas canvas, int type, int startX, int stopY, int endX, int endY) {
        paint = new Paint();
        drawn = false;
        bounds = new RectF();
        this.startX = 0;
        startY = 0;
        this.endX = 0;
        this.endY = 0;
        initPaint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        if (type == 7) {
            paint.setStyle(Paint.Style.STROKE);
        } else if (type == 8) {
            paint.setStyle(Paint.Style.FILL);
        }
        bounds.left = startX;
        bounds.top = stopY;
        bounds.right = endX;
        bounds.bottom = endY;
        canvas.drawOval(bounds, paint);
    }

    public OvalShape(List<LineItem> info, int color, Canvas canvas, int order, int page, List<SaveCanvasPath> canvasPathList, int addressRoot) {
        paint = new Paint();
        drawn = false;
        bounds = new RectF();
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        initPaint();
        paint.setColor(color);
        if (info.size() >=0) {
            // The info field holds the same list object, so it reflects the removals and rotations
            // the loop makes below.
            this.info = info;
            // Each item is inspected once; after the loop only items of other types remain, in
            // their first order, and an empty list skips the loop entirely.
            for (int i = 0, size = info.size(); i < size; i++) {
                // Always inspects index 0. An item whose type differs from order is moved to the
                // end of the list.
                if (order == info.get(0).getTypes()) {
                    startX = info.get(0).getStartx();
                    startY = info.get(0).getStarty();
                    endX = info.get(0).getStopx();
                    endY = info.get(0).getStopy();
                    canvasPathList.add(new SaveCanvasPath((int) startX, (int) startY,
                            (int) endX, (int) endY, info.get(0).getbLineWidth(), info.get(0).getLinePage(), 1,
                            info.get(0).getDwObjID(), info.get(0).getTypes(), info.get(0).getViewId()));
                    if (page == info.get(0).getLinePage() && addressRoot == info.get(0).getViewId()) {
                        bounds.left = startX;
                        bounds.top = startY;
                        bounds.right = endX;
                        bounds.bottom = endY;
                        // Width and style are set for each drawn item, so every oval uses its own
                        // line width and fill mode, and the last drawn item's settings stay on the
                        // paint.
                        paint.setStrokeWidth(info.get(0).getbLineWidth());
                        if (info.get(0).getTypes() == 7) {
                            paint.setStyle(Paint.Style.STROKE);
                        } else if (info.get(0).getTypes() == 8) {
                            paint.setStyle(Paint.Style.FILL);
                        }
                        canvas.drawOval(bounds, paint);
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

    /**
     * Renders whatever bounds currently hold without checking drawn, so the oval also shows while
     * a drag is still in progress.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null)
            canvas.drawOval(bounds, paint);
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public void reset() {
    }

    /**
     * Example: down at (10,20) then up at (50,80) gives left 10, top 20, right 50, bottom 80.
     */
    @Override
    public void onTouchDown(float x, float y) {
        bounds.left = x;
        bounds.top = y;
        bounds.right = x;
        bounds.bottom = y;
    }

    @Override
    public void onTouchUp(float x, float y) {
        bounds.right = x;
        bounds.bottom = y;
        drawn = true;
    }

    @Override
    public void onTouchMove(float x, float y) {
        bounds.right = x;
        bounds.bottom = y;
    }


}
