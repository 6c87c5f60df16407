/*
 * Draws a straight arrow with a triangular head at the end point. draw sets the paint from the
 * stored attributes and divides both points by inSampleSize. drawAL strokes the shaft and builds
 * the head from two corners, each found by rotating the shaft vector by ±atan(3.5/8) and rescaling
 * it to about 8.73. offset moves both endpoints in place.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.alvanex.ColorUtil;

public class DrawObjArrow extends DrawObj {
		
	private PointObj mStartPoint;
	private PointObj mEndPoint;	
	
	public DrawObjArrow() {
		super();
	}
	
	/**
	 * The paintStyle argument is ignored; the style is always STROKE.
	 */
	public DrawObjArrow(PointObj startPoint, PointObj endPoint, int docId, int currentPage, int objId, int paintColor, int paintStyle, int paintWidth) {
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
		mPaint.setStyle(Paint.Style.values()[getPaintStyle()]);
		// Width is divided by inSampleSize/2 in integer arithmetic. Example: width 6 at sample 8
		// gives 6/4 = 1.5. At sample 3 the divisor is 1, so the width is unchanged.
		if(inSampleSize > 2){
			mPaint.setStrokeWidth((float)getPaintWidth()/(inSampleSize/2));
		}else{
			mPaint.setStrokeWidth(getPaintWidth());
		}
		// Nothing is drawn when both ends coincide. Otherwise the shaft vector is never
		// zero, so rotateVec never divides by a zero length.
		if (mStartPoint.getPointX() != mEndPoint.getPointX() || mStartPoint.getPointY() != mEndPoint.getPointY()) {
			drawAL(mStartPoint.getPointX()/inSampleSize, mStartPoint.getPointY()/inSampleSize,mEndPoint.getPointX()/inSampleSize, mEndPoint.getPointY()/inSampleSize, canvas, mPaint);
		}
	}

	@Override
	public void offset(PointObj offset) {
		mStartPoint.setPointX(mStartPoint.getPointX() + offset.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY() + offset.getPointY());
		mEndPoint.setPointX(mEndPoint.getPointX() + offset.getPointX());
		mEndPoint.setPointY(mEndPoint.getPointY() + offset.getPointY());
	}
	
	
	/**
	 * Each head corner is the tip minus the rotated, rescaled shaft vector. Example: shaft
	 * (0,0)→(100,0) gives vectors (8,3.5) and (8,-3.5), so the corners are (92,-3.5) and (92,3.5),
	 * truncated toward zero to (92,-3) and (92,3).
	 */
	private void drawAL(float sx, float sy, float ex, float ey, Canvas canvas, Paint paint) {
		float B = 3.5f;
		float A = 8.0f;
		// This length makes each head side reach 8 back along the shaft and 3.5 across it.
		double H = Math.sqrt(A * A + B * B);
		double angle_xoz = Math.atan(B / A);
		double[] xyz0 = rotateVec(ex - sx, ey - sy, angle_xoz, true, H);
		double[] xyz1 = rotateVec(ex - sx, ey - sy, -angle_xoz, true, H);
		
		double x0 = ex - xyz0[0];
		double y0 = ey - xyz0[1];
		double x1 = ex - xyz1[0];
		double y1 = ey - xyz1[1];
		int xx0=new Double(x0).intValue();
		int yy0=new Double(y0).intValue();
		int xx1=new Double(x1).intValue();
		int yy1=new Double(y1).intValue();
		
		// The shaft is drawn first. The head path is then closed back to the tip and drawn with
		// the same paint.
		canvas.drawLine(sx, sy, ex, ey, paint);
		Path path = new Path(); 		
		path.moveTo(ex, ey);   
        path.lineTo(xx0, yy0);  
        path.lineTo(xx1, yy1);               
        path.close();
        canvas.drawPath(path, paint);
	}
	
	/**
	 * Applies the standard 2D rotation matrix. Only the length-changing branch fills the array, so
	 * with isChLen false it returns {0,0}; both callers pass true.
	 */
	private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
		double mathstr[] = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			mathstr[0] = vx;
			mathstr[1] = vy;
		}
		return mathstr;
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
    	sb.append("DrawObj : DrawObjArrow ");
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
