/*
 * Rectangle shape kept as four float coordinates. With the two-int constructor it is driven by
 * touch events: down fixes the start corner, move and up set the opposite corner, and draw renders
 * the rectangle from those fields. Three coordinate constructors draw one rectangle on the canvas
 * at once, choosing stroke for type 3, fill for type 4 and a dashed stroke for type 14. The list
 * constructor consumes the LineItems of type order, records each one and draws those that belong
 * to the given page and view.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class RectShape implements DrawShape {
    private Paint paint;
    private boolean drawn;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private List<LineItem> info;

    /**
     * Unlike the other coordinate constructors, the stroke width here comes from the width
     * argument instead of the fixed 3.
     */
    public RectShape(int color, float width, Canvas canvas, int type, int startX, int stopY, int endX, int endY, int vh) {
        paint = new Paint();
        drawn = false;
        this.startX = 0;
        startY = 0;
        this.endX = 0;
        this.endY = 0;
        initPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // initPaint sets no style, so for a type other than 3, 4 or 14 the paint keeps Android's
        // default fill style.
        if (type == 3) {
            paint.setStyle(Paint.Style.STROKE);
        } else if (type == 4) {
            paint.setStyle(Paint.Style.FILL);
        } else if (type == 14) {
            paint.setStyle(Paint.Style.STROKE);
            // Dash intervals of 5 on and 5 off, repeated, with a phase offset of 1.
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            paint.setPathEffect(effects);
        }
        canvas.drawRect(startX, stopY, endX, endY, paint);
    }

    /**
     * Sets the stroke style itself instead of calling initPaint, so touch-drawn rectangles are
     * outlines.
     */
    public RectShape(int width, int color) {
        paint = new Paint();
        drawn = false;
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

    public RectShape(int lineColor, Canvas canvas, int type, int startX, int stopY, int endX, int endY) {
        paint = new Paint();
        drawn = false;
        this.startX = 0;
        startY = 0;
        this.endX = 0;
        this.endY = 0;
        initPaint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        if (type == 3) {
            paint.setStyle(Paint.Style.STROKE);
        } else if (type == 4) {
            paint.setStyle(Paint.Style.FILL);
        } else if (type == 14) {
            paint.setStyle(Paint.Style.STROKE);
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            paint.setPathEffect(effects);
        }
        canvas.drawRect(startX, stopY, endX, endY, paint);
    }

    /**
     * Same fixed width of 3 and the same type rules as the seven-argument constructor above.
     */
    public RectShape(int lineColor, Canvas canvas, int type, int startX, int stopY, int endX, int endY, int vh) {
        paint = new Paint();
        drawn = false;
        this.startX = 0;
        startY = 0;
        this.endX = 0;
        this.endY = 0;
        initPaint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        if (type == 3) {
            paint.setStyle(Paint.Style.STROKE);
        } else if (type == 4) {
            paint.setStyle(Paint.Style.FILL);
        } else if (type == 14) {
            paint.setStyle(Paint.Style.STROKE);
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            paint.setPathEffect(effects);
        }
        canvas.drawRect(startX, stopY, endX, endY, paint);
    }

    public RectShape(List<LineItem> info, int color, Canvas canvas, int order, int page, List<SaveCanvasPath> canvasPathList, int addressRoot) {
        paint = new Paint();
        drawn = false;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        initPaint();
        paint.setColor(color);
        if (info.size() > 0) {
            this.info = info;
            // Stroke width comes from the first item, whatever its type, and is shared by every
            // rectangle drawn below.
            paint.setStrokeWidth(info.get(0).getbLineWidth());
            // Each of the starting items is inspected once; matching ones are removed and others
            // rotated, so [A(order), B(other)] ends as [B].
            for (int i = 0, size = info.size(); i < size; i++) {
                // Always inspects index 0. A non-matching item is moved to the end of the list.
                if (order == info.get(0).getTypes()) {
                    startX = info.get(0).getStartx();
                    startY = info.get(0).getStarty();
                    endX = info.get(0).getStopx();
                    endY = info.get(0).getStopy();
                    canvasPathList.add(new SaveCanvasPath((int) startX, (int) startY,
                            (int) endX, (int) endY, info.get(0).getbLineWidth(), info.get(0).getLinePage(), 1,
                            info.get(0).getDwObjID(), info.get(0).getTypes(), info.get(0).getViewId()));
                    if (page == info.get(0).getLinePage() && addressRoot == info.get(0).getViewId()) {
                        // Type 14 gets no dash effect here; any type other than 3 or 4 keeps the
                        // previous drawn item's style, or the default fill for the first one.
                        if(info.get(0).getTypes() == 3){
                            paint.setStyle(Paint.Style.STROKE);
                        }else if(info.get(0).getTypes() == 4){
                            paint.setStyle(Paint.Style.FILL);
                        }
                        canvas.drawRect(startX, startY, endX, endY, paint);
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
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Renders regardless of drawn, so a drag shows its live rectangle; before any touch all four
     * coordinates are zero.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null)
            canvas.drawRect(startX, startY, endX, endY, paint);
    }

    @Override
    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public void reset() {
    }

    /**
     * Start and end are set to the same point, so a move or up afterwards only changes the
     * opposite corner.
     */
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
