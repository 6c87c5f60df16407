/*
 * Draws an icon bitmap with its right edge at the start point's x and its bottom edge 16 below the
 * start point's y. The bitmap is supplied separately through setBitmap, and nothing is drawn until
 * it is set. Each draw with a bitmap records the unscaled bounds in rect for getRect.
 */
package com.rensabex.doc.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawObjBitmap extends DrawObj {
	
	private PointObj mStartPoint;
	private Bitmap mBitmap;
	private Rect rect =new Rect();
	/**
	 * Only stored here and printed by toString.
	 */
	private int mIconID;

	public  DrawObjBitmap() {
		super();
	}
	
	public DrawObjBitmap(PointObj startPoint, int docId, int currentPage, int objId, int iconID) {
		super();
		mStartPoint = startPoint;
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintStyle(Paint.Style.STROKE.ordinal());
		// No color is set, so draw uses whatever color the caller's paint already has.
		setPaintWidth(1);
		mIconID = iconID;
	}

	@Override
	public void draw(Canvas canvas, Paint mPaint) {
		mPaint.setStyle(Paint.Style.values()[getPaintStyle()]);
		if(inSampleSize > 2){
			mPaint.setStrokeWidth((float)getPaintWidth()/(inSampleSize/2));
		}else{
			mPaint.setStrokeWidth(getPaintWidth());
		}
		if(mBitmap!= null){
			// Example: start (200,300), a 32x32 bitmap and sample 2 give left (200-32)/2 = 84 and
			// top (300-32+16)/2 = 142.
			float point_x = (mStartPoint.getPointX() - mBitmap.getWidth())/inSampleSize;
			float point_y = (mStartPoint.getPointY() - mBitmap.getHeight() + 16)/inSampleSize;
			canvas.drawBitmap(mBitmap, point_x, point_y , mPaint);
			// Kept in unscaled coordinates, unlike the drawing position, and spans the same
			// 16-pixel shift.
			rect= new Rect((mStartPoint.getPointX() - mBitmap.getWidth()),(mStartPoint.getPointY() - mBitmap.getHeight()+16),(mStartPoint.getPointX()),(mStartPoint.getPointY() +16));
		}
	}
	
	/**
	 * Returns an empty Rect until draw has run with a bitmap set.
	 */
	public Rect getRect(){
		return rect;

	}
	
	@Override
	public void offset(PointObj offset) {
		mStartPoint.setPointX(mStartPoint.getPointX() + offset.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY() + offset.getPointY());
	}
	
	public PointObj getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(PointObj startPoint) {
		mStartPoint = startPoint;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}


    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("[ ");
    	sb.append("DrawObj : DrawObjBitmap ");
    	sb.append("\n startPoint.x = "); sb.append(this.getStartPoint().getPointX()); sb.append(" | startPoint.y = "); sb.append(this.getStartPoint().getPointY());
		sb.append("\n docId = "); sb.append(this.getDocId());
		sb.append("\n currentPage = "); sb.append(this.getCurrentPage());
		sb.append("\n objId = "); sb.append(this.getObjId());
		sb.append("\n paintColor = "); sb.append(this.getPaintColor());
		sb.append("\n paintWidth = "); sb.append(this.getPaintWidth());
		sb.append("\n iconID = "); sb.append(this.mIconID);
		sb.append(" ]");
    	return sb.toString();
    }
 
}
