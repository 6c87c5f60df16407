/*
 * Draws a straight segment between two points. draw applies the color, the stored style and a
 * stroke width scaled by inSampleSize, then divides both endpoints by inSampleSize. offset adds
 * the offset to both points in place. getStartPoint and getEndPoint return the same references, so
 * holders of those points see the change.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alvanex.ColorUtil;

public class DrawObjLine extends DrawObj {
	
	private PointObj mStartPoint;
	private PointObj mEndPoint;

	public DrawObjLine() {
		super();
	}
	/**
	 * The paintStyle argument is ignored; the style is always STROKE.
	 */
	public DrawObjLine(PointObj startPoint, PointObj endPoint, int docId, int currentPage, int objId, int paintColor, int paintStyle, int paintWidth) {
		super();
		mStartPoint = startPoint;
		mEndPoint = endPoint;
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		setPaintStyle(Paint.Style.STROKE.ordinal());
		setPaintWidth(paintWidth);
	}

	@Override
	public void draw(Canvas canvas, Paint mPaint) {
		mPaint.setColor(ColorUtil.toColor(getPaintColor()));
		// An ordinal outside Paint.Style's range throws ArrayIndexOutOfBoundsException here.
		mPaint.setStyle(Paint.Style.values()[getPaintStyle()]);
		// Example: width 4 at sample 4 gives 4/2 = 2.0. Samples of 2 or below keep the stored
		// width.
		if(inSampleSize > 2){
			mPaint.setStrokeWidth((float)getPaintWidth()/(inSampleSize/2));
		}else{
			mPaint.setStrokeWidth(getPaintWidth());
		}
		// Example: (100,40)→(300,240) at sample 2 draws (50,20)→(150,120).
		canvas.drawLine(mStartPoint.getPointX()/inSampleSize, mStartPoint.getPointY()/inSampleSize, mEndPoint.getPointX()/inSampleSize, mEndPoint.getPointY()/inSampleSize, mPaint);
	}

	/**
	 * Example: offset (5,-3) moves (10,10)→(20,20) to (15,7)→(25,17).
	 */
	@Override
	public void offset(PointObj offset) {
		mStartPoint.setPointX(mStartPoint.getPointX() + offset.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY() + offset.getPointY());
		mEndPoint.setPointX(mEndPoint.getPointX() + offset.getPointX());
		mEndPoint.setPointY(mEndPoint.getPointY() + offset.getPointY());
	}

	public PointObj getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(PointObj startPoint) {
		mStartPoint = startPoint;
	}

	public PointObj getEndPoint() {
		return mEndPoint;
	}

	public void setEndPoint(PointObj endPoint) {
		mEndPoint = endPoint;
	}
	
    @Override
    public String toString() {
    	// Requires both points to be non-null.
    	StringBuilder sb = new StringBuilder();
    	sb.append("[ ");
    	sb.append("DrawObj : DrawObjLine ");
    	sb.append("\n startPoint.x = "); sb.append(this.getStartPoint().getPointX()); sb.append(" | startPoint.y = "); sb.append(this.getStartPoint().getPointY());
    	sb.append("\n endPoint.x = "); sb.append(this.getEndPoint().getPointX()); sb.append(" | endPoint.y = "); sb.append(this.getEndPoint().getPointY());
		sb.append("\n docId = "); sb.append(this.getDocId());
		sb.append("\n currentPage = "); sb.append(this.getCurrentPage());
		sb.append("\n objId = "); sb.append(this.getObjId());
		sb.append("\n paintColor = "); sb.append(this.getPaintColor());
		sb.append("\n paintWidth = "); sb.append(this.getPaintWidth());
		sb.append(" ]");
    	return sb.toString();
    }
}
