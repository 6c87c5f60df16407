/*
 * Base for serializable drawing items tied to a document id and page. It holds the paint
 * attributes that subclasses read when they reconfigure a caller-supplied Paint in draw, and
 * subclasses implement offset to translate their points. inSampleSize is the divisor subclasses
 * apply to stored coordinates when drawing onto a downsampled canvas. Equality and hashing use the
 * six id and paint fields.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class DrawObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private int mDocId;
	private int mCurrentPage;
	private int mObjId;
	private int mPaintColor;
	/**
	 * Stored as a Paint.Style ordinal; subclasses index it back through Paint.Style.values().
	 */
	private int mPaintStyle;
	private int mPaintWidth;
	/**
	 * The default of 1 draws coordinates unscaled. Subclasses thin the stroke only when this is
	 * above 2.
	 */
	public int inSampleSize = 1;

	public abstract void draw(Canvas canvas, Paint paint);
	public abstract void offset(PointObj offset);
	
	public int getDocId() {
		return mDocId;
	}
	
	public void setDocId(int docId) {
		mDocId = docId;
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}


	public int getObjId() {
		return mObjId;
	}


	public void setObjId(int objId) {
		mObjId = objId;
	}


	public int getPaintColor() {
		return mPaintColor;
	}


	public void setPaintColor(int paintColor) {
		mPaintColor = paintColor;
	}


	public int getPaintStyle() {
		return mPaintStyle;
	}


	public void setPaintStyle(int paintStyle) {
		mPaintStyle = paintStyle;
	}


	public int getPaintWidth() {
		return mPaintWidth;
	}


	public void setPaintWidth(int paintWidth) {
		mPaintWidth = paintWidth;
	}


	public int getInSampleSize() {
		return inSampleSize;
	}


	public void setInSampleSize(int inSampleSize) {
		this.inSampleSize = inSampleSize;
	}


	/**
	 * Uses the same six fields as equals, so equal objects hash alike. inSampleSize is left out,
	 * so rescaling leaves identity unchanged.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mCurrentPage;
		result = prime * result + mDocId;
		result = prime * result + mObjId;
		result = prime * result + mPaintColor;
		result = prime * result + mPaintStyle;
		result = prime * result + mPaintWidth;
		return result;
	}
	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so different subclasses with identical base fields are never
		// equal.
		if (getClass() != obj.getClass())
			return false;
		DrawObj other = (DrawObj) obj;
		if (mCurrentPage != other.mCurrentPage)
			return false;
		if (mDocId != other.mDocId)
			return false;
		if (mObjId != other.mObjId)
			return false;
		if (mPaintColor != other.mPaintColor)
			return false;
		if (mPaintStyle != other.mPaintStyle)
			return false;
		if (mPaintWidth != other.mPaintWidth)
			return false;
		return true;
	}
}
