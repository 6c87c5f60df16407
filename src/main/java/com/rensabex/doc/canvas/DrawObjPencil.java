/*
 * Draws a freehand stroke as a polyline through an array of points. draw uses the stored color,
 * and drawEraser uses the same color with its alpha masked. Both go through doDraw, which sets the
 * width, forces STROKE and draws the path built by drawPath. Equality extends the base fields with
 * an element-wise comparison of the point arrays.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.alvanex.ColorUtil;

import java.util.Arrays;

public class DrawObjPencil extends DrawObj {

	/**
	 * May be null. drawPath handles null, but offset and toString require a non-null array.
	 */
	PointObj mPointList[];

	public DrawObjPencil() {
		super();
	}

	public DrawObjPencil(PointObj pointList[], int docId, int currentPage, int objId, int paintColor, int paintStyle, int paintWidth) {
		super();
		mPointList = pointList;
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
		doDraw(canvas, mPaint);
	}

	public void drawEraser(Canvas canvas, Paint mPaint) {
		// Keeps RGB and only the 0x40 alpha bit. Example: opaque 0xFF alpha becomes 0x40, about
		// 25%. An alpha of 0x80 becomes 0, fully transparent.
		int color = ColorUtil.toColor(getPaintColor()) & 0x40ffffff;
		mPaint.setColor(color);
		doDraw(canvas, mPaint);
	}

	private void doDraw(Canvas canvas, Paint mPaint) {
		if (inSampleSize > 2) {
			mPaint.setStrokeWidth((float) getPaintWidth() / (inSampleSize / 2));
		} else {
			mPaint.setStrokeWidth(getPaintWidth());
		}
		// The style is forced to STROKE whatever the stored style is, so the polyline is never
		// filled.
		mPaint.setStyle(Paint.Style.STROKE);
		Path path = drawPath();
		if (path != null)
			canvas.drawPath(path, mPaint);
	}


	@Override
	public void offset(PointObj offset) {
		for (PointObj p : mPointList) {
			p.setPointX(p.getPointX() + offset.getPointX());
			p.setPointY(p.getPointY() + offset.getPointY());
		}
	}

	/**
	 * Returns null for a null or empty array, and doDraw then skips drawing. A single point gives
	 * a path with only a moveTo. Each coordinate is divided by inSampleSize.
	 */
	private Path drawPath() {
		Path path = null;

		if (mPointList != null && mPointList.length != 0) {
			path = new Path();

			PointObj p = mPointList[0];
			path.moveTo(p.getPointX()/inSampleSize, p.getPointY()/inSampleSize);
			for (int i = 1; i < mPointList.length; i++) {
				p = mPointList[i];
				path.lineTo(p.getPointX()/inSampleSize, p.getPointY()/inSampleSize);
			}
		}

		return path;
	}

	public PointObj[] getPointList() {
		return mPointList;
	}

	public void setPointList(PointObj pointList[]) {
		mPointList = pointList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		sb.append("DrawObj : DrawObjPencil ");
		sb.append("\n mPointList.length = ");
		sb.append(this.mPointList.length);
		sb.append("\n docId = ");
		sb.append(this.getDocId());
		sb.append("\n currentPage = ");
		sb.append(this.getCurrentPage());
		sb.append("\n objId = ");
		sb.append(this.getObjId());
		sb.append("\n paintColor = ");
		sb.append(this.getPaintColor());
		sb.append("\n paintWidth = ");
		sb.append(this.getPaintWidth());
		sb.append(" ]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Adds the ordered array hash to the base hash, so the same points in a different order
		// usually hash differently.
		result = prime * result + Arrays.hashCode(mPointList);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DrawObjPencil other = (DrawObjPencil) obj;
		// Compares element by element in order. Two null arrays count as equal.
		if (!Arrays.equals(mPointList, other.mPointList))
			return false;
		return true;
	}
}
