/*
 * Places a bitmap stamp on a canvas in one of three ways: directly at an offset from a point, by
 * replaying saved LineItem records of one type into a canvas and a SaveCanvasPath list, or through
 * the DrawShape touch callbacks, where the press position becomes the stamp's top-left corner.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class ImageStroke implements DrawShape{
	private static final float minMoveDistance = 4;
	private List<LineItem> lineItems;
	private Paint paint;
	private Bitmap bitmap;
	private float startX;
	private float startY;
	private boolean hasMoved = false;
	
	public ImageStroke(int strokeWidth, int strokeColor){
		paint = new Paint();
		initPaint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
	}
	
	public ImageStroke(Bitmap bitmap, int strokeColor, Canvas cacheCanvas, int startX, int startY) {
		paint = new Paint();
		initPaint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(3);
		// The bitmap's top-left corner goes 40 px left of and 30 px above the given point, so a
		// point (100,100) puts it at (60,70).
		cacheCanvas.drawBitmap(bitmap, startX - 40, startY - 30, paint);
	}
	
	public ImageStroke(List<LineItem> mLineItems, int color,Bitmap bitmap, Canvas drawCanvas,
					   int currentOverId, int page, List<SaveCanvasPath> listPath, int viewId) {
    	paint = new Paint();
		paint.setColor(color);
		if(mLineItems.size() > 0){
			paint.setStrokeWidth(mLineItems.get(0).getbLineWidth());
			lineItems = mLineItems;
			this.bitmap = bitmap;
			// Like ArrowStroke, this removes matching items from the head of the caller's list and
			// moves each item of another type to the end.
			for(int i = 0, len = mLineItems.size(); i < len; i++){

                // After the loop, only items of other types remain in the list, in their original
                // order; the stroke width comes from the first item.
                if (currentOverId == mLineItems.get(0).getTypes()) {

                    // The saved and drawn position is 35 px left of and 25 px above the recorded
                    // start, so (100,100) becomes (65,75). It is drawn only when the page and view
                    // match.
                    startX = mLineItems.get(0).getStartx() -35;
                    startY = mLineItems.get(0).getStarty() -25;

					Log.w("tag","startx = " + startX + ",starty = " + startY);
                    listPath.add(new SaveCanvasPath((int) startX, (int) startY,
                            mLineItems.get(0).getLinePage(), 1,
                            mLineItems.get(0).getDwObjID(), mLineItems.get(0).getTypes(), mLineItems.get(0).getViewId()));
                    if (page == mLineItems.get(0).getLinePage() && viewId == mLineItems.get(0).getViewId()) {
                        drawCanvas.drawBitmap(bitmap, startX, startY, paint);
                    }
	            	mLineItems.remove(0);
	            } else {
	            	mLineItems.add(mLineItems.remove(0));
	            }
			}
		}
    }
	
	public void initPaint(){
		paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		// draw needs bitmap, which only the list constructor assigns.
		if ((canvas) != null && hasMoved && bitmap != null) {
			canvas.drawBitmap(bitmap, startX,startY, paint);
		}
	}

	@Override
	public boolean isDrawn() {
		return hasMoved;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onTouchDown(float x, float y) {
		startX = x;
		startY = y;
		// A press alone marks the stamp as drawn, so a tap without movement still shows it.
		hasMoved = true;
	}

	@Override
	public void onTouchMove(float x, float y) {
	}

	@Override
	public void onTouchUp(float x, float y) {
		float dx = Math.abs(x - startX);
		float dy = Math.abs(y - startY);
		if (dx >= minMoveDistance || dy >= minMoveDistance) {
			hasMoved = true;
		}
	}
	
	
}
