/*
 * Draws a rounded-rectangle annotation between two stored points, outlined or filled depending on
 * the constructor used. draw scales the points down by the inherited inSampleSize into mRect for
 * painting, and keeps an unscaled copy in rect for getRect. offset moves both points in place, so
 * later draws follow the move. The no-argument constructor leaves the points null, so
 * setStartPoint and setEndPoint must be called before draw, offset or toString.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvanex.ColorUtil;

/**
 * 圆角矩形图形类
 * @class	DrawObjRectRound
 */
public class DrawObjRectRound extends DrawObj {
	//实际坐标
	private RectF mRect = new RectF();
	//扩大坐标
	private Rect rect = new Rect();
	
	// 圆角矩形对象的起始点
	private PointObj mStartPoint;

	// 圆角矩形对象的结束点
	private PointObj mEndPoint;
	public DrawObjRectRound() {
		super();
	}
	
	// 空心
	public DrawObjRectRound(PointObj start, PointObj end, int docId, int currentPage, int objId,
			int paintColor, int inputMode, int paintWidth) {
		super();
		
		this.mStartPoint = start;
		this.mEndPoint = end;
		
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		// In the hollow variant the style ordinal selects STROKE and the caller's width is kept.
		setPaintStyle(Paint.Style.STROKE.ordinal());
		setPaintWidth(paintWidth);
	}

	// 实心
	public DrawObjRectRound(PointObj start, PointObj end, int docId, int currentPage, int objId,
			int paintColor, int inputMode) {
		super();
		
		this.mStartPoint = start;
		this.mEndPoint = end;
		
		setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		setPaintStyle(Paint.Style.FILL.ordinal());
		setPaintWidth(1);
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(ColorUtil.toColor(getPaintColor()));
		/*由于照片进行缩放，所以需要根据缩放比例对笔宽进行缩放*/
		if(inSampleSize>2){
			// Width 8 at inSampleSize 8 becomes 8 / 4 = 2. At inSampleSize 2 or below the width is
			// used as stored.
			paint.setStrokeWidth((float)getPaintWidth()/ (inSampleSize/2));
		}else{
			paint.setStrokeWidth(getPaintWidth());
		}
		paint.setStyle(Paint.Style.values()[getPaintStyle()]);
		
		//实际坐标
		mRect.left = mStartPoint.getPointX()/inSampleSize;
		mRect.top = mStartPoint.getPointY()/inSampleSize;
		mRect.right = mEndPoint.getPointX()/inSampleSize;
		mRect.bottom = mEndPoint.getPointY()/inSampleSize;
		
		//扩大的坐标
		rect = new Rect(mStartPoint.getPointX(),mStartPoint.getPointY(),mEndPoint.getPointX(),mEndPoint.getPointY());
		// The corner radii of 10 apply in the downsampled canvas space and are not divided by
		// inSampleSize. As inSampleSize grows the shape shrinks but the corners do not, so they
		// take up more of it.
		canvas.drawRoundRect(mRect, 10, 10, paint);
	}

	public Rect getRect(){
		return rect;
	}
	
	@Override
	public void offset(PointObj p){  
		// Both corners move by the same delta, so the size is kept; rect only catches up on the
		// next draw.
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
		str.append("[ ").append("DrawObj : DrawObjRectRount \n");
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
