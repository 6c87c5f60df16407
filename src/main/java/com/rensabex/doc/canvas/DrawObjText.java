/*
 * Draws a block of annotation text at a stored start point. It wraps the text with a StaticLayout
 * and scales the position down by the inherited inSampleSize. The same draw call measures the
 * laid-out text and stores an unscaled bounding Rect for getRect, so that Rect is only current
 * after a draw. offset moves the start point in place, and the font size is worked out from
 * lfHeight each time draw runs.
 */
package com.rensabex.doc.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.alvanex.ColorUtil;

/**
 * 文字类
 * @class	DrawObjText
 */
public class DrawObjText extends DrawObj {
	
	private Rect rect = new Rect();
	
	// 文字显示区的起始点
	private PointObj mStartPoint;

	// 文字内容
	private String mTextValue;
	
	/**
	 * The font height is stored as given. draw negates it, so negative values give positive text
	 * sizes.
	 */
	private int lfHeight;
	
	public DrawObjText() {
		super();
	}

	public DrawObjText(PointObj start, String value, int docId, int currentPage, int objId,
			int paintColor,  int lfHeight) {
		super();
		
		this.mStartPoint = start;
		this.mTextValue  = value;
		
		this.lfHeight = lfHeight;
		this.setDocId(docId);
		setCurrentPage(currentPage);
		setObjId(objId);
		setPaintColor(paintColor);
		// draw never reads this style or width, because it builds its own TextPaint and ignores
		// the paint passed in.
		setPaintStyle(Paint.Style.STROKE.ordinal());
		setPaintWidth(1);
	}
	@Override
	public void draw(Canvas canvas, Paint paint) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(ColorUtil.toColor(getPaintColor()));
		// 由 lfHeight 换算字号，最小为 18
		int size = -lfHeight*26/30;
		textPaint.setTextSize((size>=18)?size:18);
		textPaint.setAntiAlias(true);
		
		// Lines wrap at a fixed width of 1000 with normal spacing, and the last argument asks the
		// layout to include font padding.
		StaticLayout layout = new StaticLayout(mTextValue, textPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		
        // save and restore bracket the translate, so the canvas offset does not carry into later
        // drawing.
        canvas.save();
        //实际坐标
        canvas.translate(mStartPoint.getPointX()/inSampleSize, mStartPoint.getPointY()/inSampleSize);
        layout.draw(canvas);
        canvas.restore();
        
        //扩大的坐标
        // The size is taken from the wrapped layout and multiplied back by inSampleSize, so it
        // matches the unscaled start point.
        int maxLine = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // The width is the widest line rounded up. For example, lines of 120.3 and 80 give
            // 121, which becomes 242 at inSampleSize 2.
            maxLine = Math.max(maxLine, (int) Math.ceil(layout.getLineWidth(i)));
        }
        final int w = maxLine * inSampleSize; 
        final int h = layout.getHeight() * inSampleSize; 
        rect = new Rect(mStartPoint.getPointX(),mStartPoint.getPointY(),mStartPoint.getPointX()+w,mStartPoint.getPointY()+h);
	}

	public Rect getRect(){
		return rect;
	}
	
	@Override
	public void offset(PointObj p){
		mStartPoint.setPointX(mStartPoint.getPointX()+p.getPointX());
		mStartPoint.setPointY(mStartPoint.getPointY()+p.getPointY());
	}
	
	public PointObj getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(PointObj startPoint) {
		this.mStartPoint = startPoint;
	}
	public String getTextValue() {
		return mTextValue;
	}

	public void setTextValue(String textValue) {
		this.mTextValue = textValue;
	}
	
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		// split drops trailing empty pieces, so text ending in one newline counts the same as
		// without it, and an empty string counts as 1 line. Null text makes this throw.
		String[] split = mTextValue.split("\n");
		str.append("[ ").append("DrawObj : DrawObjText \n");
		str.append(" startPoint.x = ").append(getStartPoint().getPointX()).append(" | ").append("startPoint.y = ").append(getStartPoint().getPointY()).append("\n");
		str.append(" docId = ").append(getDocId()).append("\n");
		str.append(" currentPage = ").append(getCurrentPage()).append("\n");
		str.append(" objId = ").append(getObjId()).append("\n");
		str.append(" mTextValue = ").append(mTextValue).append("\n");
		str.append(" lines = ").append(split.length).append("\n");
		str.append(" paintColor = ").append(getPaintColor()).append("\n");
		str.append(" paintWidth = ").append(getPaintWidth());
		str.append(" ]");
		return str.toString();
	}
	
}
