/*
 * Draws an ellipse inscribed in the rectangle spanned by the start and end points. The
 * seven-argument constructor makes a filled oval of width 1, and the eight-argument one a stroked
 * oval with the given width. draw fills the reused mRect with the scaled bounds and rebuilds rect
 * in unscaled coordinates for getRect. offset shifts both corners in place.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvanex.ColorUtil;

public class DrawObjOval extends DrawObj {

	private PointObj mStartPoint;
	private PointObj mEndPoint;
	/**
	 * Reused on every draw, so it is refilled rather than reallocated.
	 */
	private RectF mRect = new RectF();
	private Rect rect =new Rect();


	public DrawObjOval() {
		super();
	}

	/**
	 * The paintStyle argument is ignored; this constructor always produces FILL.
	 */
	public DrawObjOval(PointObj startPoint, PointObj endPoint, int docId,int currentPage, int objId, int paintColor, int paintStyle) {
		super();
		mStartPoint = startPoint;
		mEndPoint = endPoint;
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		setPaintStyle(Paint.Style.FILL.ordinal());
		setPaintWidth(1);
	}


	public DrawObjOval(PointObj startPoint, PointObj endPoint, int docId,int currentPage, int objId, int paintColor, int paintStyle, int paintWidth) {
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
		// Under FILL the stroke width has no visible effect on the oval.
		if(inSampleSize > 2){
			mPaint.setStrokeWidth((float)getPaintWidth()/(inSampleSize/2));
		}else{
			mPaint.setStrokeWidth(getPaintWidth());
		}
		mPaint.setStyle(Paint.Style.values()[getPaintStyle()]);
		// The points are used as given for left/top and right/bottom without sorting. A start
		// point right of or below the end point gives an inverted rectangle.
		mRect.left=mStartPoint.getPointX()/inSampleSize;
		mRect.top=mStartPoint.getPointY()/inSampleSize;
		mRect.right=mEndPoint.getPointX()/inSampleSize;
		mRect.bottom=mEndPoint.getPointY()/inSampleSize;
		// Example: start (10,20), end (110,80) and sample 2 give mRect (5,10,55,40) and rect
		// (10,20,110,80).
		rect= new Rect(mStartPoint.getPointX(),mStartPoint.getPointY(),mEndPoint.getPointX(), mEndPoint.getPointY());
		canvas.drawOval(mRect , mPaint);
	}
	
	@Override
	public void offset(PointObj offset) {
		mStartPoint.setPointX(mStartPoint.getPointX() + offset.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY() + offset.getPointY());
		mEndPoint.setPointX(mEndPoint.getPointX() + offset.getPointX());
		mEndPoint.setPointY(mEndPoint.getPointY() + offset.getPointY());
	}
	/**
	 * Returns an empty Rect until the first draw.
	 */
	public Rect getRect(){
		return rect;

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
    	StringBuilder sb = new StringBuilder();
    	sb.append("[ ");
    	sb.append("DrawObj : DrawObjOval ");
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
