/*
 * Draws a rectangle annotation between two stored points onto a Canvas, outlined or filled
 * depending on which constructor built it. The points are kept in unscaled coordinates. draw
 * divides them by the inherited inSampleSize to paint onto the downsampled image, and also records
 * an unscaled Rect that getRect returns. offset shifts both points in place, so the next draw uses
 * the moved shape. The no-argument constructor leaves both points null, so they must be set before
 * draw, offset or toString, each of which dereferences them.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvanex.ColorUtil;

public class DrawObjRect extends DrawObj {
	//实际坐标
	private RectF mRect = new RectF();
	//扩大后坐标
	private Rect rect = new Rect();
	
	// 矩形对象的起始点
	private PointObj mStartPoint;

	// 矩形对象的结束点
	private PointObj mEndPoint;
	
	public DrawObjRect() {
		super();
	}

	// 空心
	public DrawObjRect(PointObj start, PointObj end, int docId, int currentPage, int objId,
			int paintColor, int inputMode, int paintWidth) {
		
			super();
			this.mStartPoint = start;
			this.mEndPoint = end;
			
			setDocId(docId);
			setCurrentPage(currentPage);
			setObjId(objId);
			setPaintColor(paintColor);
			// The style is stored as the enum ordinal, and draw turns it back into a Paint.Style
			// with Paint.Style.values().
			setPaintStyle(Paint.Style.STROKE.ordinal());
			setPaintWidth(paintWidth);
	}
	
	// 实心
	public DrawObjRect(PointObj start, PointObj end,int docId, int currentPage, int objId,
			int paintColor, int inputMode) {
		
		super();
		
		this.mStartPoint = start;
		this.mEndPoint = end;
		
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		setPaintStyle(Paint.Style.FILL.ordinal());
		// A FILL paint draws no outline, so a fixed width of 1 is stored.
		setPaintWidth(1);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(ColorUtil.toColor(getPaintColor()));
		/*由于照片进行缩放，所以需要根据缩放比例对笔宽进行缩放*/
		if(inSampleSize>2){
			// Thins the pen as the image is downsampled: width 6 at inSampleSize 4 draws at 6 / 2
			// = 3. At inSampleSize 2 or below the width is used unchanged.
			paint.setStrokeWidth((float)getPaintWidth()/ (inSampleSize/2));
		}else{
			paint.setStrokeWidth(getPaintWidth());
		}
		
		paint.setStyle(Paint.Style.values()[getPaintStyle()]);
		//实际坐标
		mRect.left = mStartPoint.getPointX()/inSampleSize;
		// Each stored coordinate is divided by inSampleSize to land on the downsampled image; for
		// example y 400 at inSampleSize 4 becomes 100.
		mRect.top = mStartPoint.getPointY()/inSampleSize;
		mRect.right = mEndPoint.getPointX()/inSampleSize;
		mRect.bottom = mEndPoint.getPointY()/inSampleSize;
		
		//扩大的坐标
		rect = new Rect(mStartPoint.getPointX(),mStartPoint.getPointY(),mEndPoint.getPointX(),mEndPoint.getPointY());
		canvas.drawRect(mRect, paint);
	}

	public Rect getRect(){
		// Returns the Rect rebuilt by the last draw. Before any draw it is an empty Rect, and
		// after an offset it only moves once draw runs again.
		return rect;
	}
	
	@Override
	public void offset(PointObj p){
		
		// The PointObj instances are held by reference, so anything else holding the same points
		// sees the shift too.
		mStartPoint.setPointX(mStartPoint.getPointX()+p.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY()+p.getPointY());
		
		mEndPoint.setPointX(mEndPoint.getPointX()+p.getPointX());
		mEndPoint.setPointY(mEndPoint.getPointY()+p.getPointY());
	}
	
	public PointObj getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(PointObj startPoint) {
		this.mStartPoint = startPoint;
	}

	
	public PointObj getEndPoint() {
		return mEndPoint;
	}

	public void setEndPoint(PointObj endPoint) {
		this.mEndPoint = endPoint;
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("[ ").append("DrawObj : DrawObjRect \n");
		str.append(" startPoint.x = ").append(getStartPoint().getPointX()).append(" | ").append("startPoint.y = ").append(getStartPoint().getPointY()).append("\n");
		str.append(" endPoint.x = ").append(getEndPoint().getPointX()).append(" | ").append("endPoint.y = ").append(getEndPoint().getPointY()).append("\n");
		str.append(" docId = ").append(getDocId()).append("\n");
		str.append(" currentPage = ").append(getCurrentPage()).append("\n");
		str.append(" objId = ").append(getObjId()).append("\n");
		str.append(" paintColor = ").append(getPaintColor()).append("\n");
		str.append(" paintWidth = ").append(getPaintWidth());
		str.append(" ]");
		return str.toString();
	}
}
