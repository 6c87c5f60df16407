package com.rensabex.doc.canvas;

import java.io.Serializable;

/**
 * 绘图对象上的一个点(原始分辨率的坐标)，也用作移动对象时的偏移量。
 */
public class PointObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private int mPointX;
	private int mPointY;

	public PointObj(int pointX, int pointY) {
		mPointX = pointX;
		mPointY = pointY;
	}

	public int getPointX() {
		return mPointX;
	}

	public void setPointX(int pointX) {
		mPointX = pointX;
	}

	public int getPointY() {
		return mPointY;
	}

	public void setPointY(int pointY) {
		mPointY = pointY;
	}

	@Override
	public int hashCode() {
		return 31 * mPointX + mPointY;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PointObj))
			return false;
		PointObj other = (PointObj) obj;
		return mPointX == other.mPointX && mPointY == other.mPointY;
	}
}
