/*
 * Draws an arrow, a straight shaft plus an outlined triangular head, in three ways. It can draw at
 * once onto a given canvas, replay saved LineItem records of one type into a canvas and a
 * SaveCanvasPath list, or work through the DrawShape touch callbacks, which fill startX, startY,
 * endX and endY before draw renders them. Every way ends in drawArrow, which gets the two head
 * corners from rotateAndScale.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class ArrowStroke implements DrawShape {

	/**
	 * A release at least this many pixels from the press on either axis counts as a real arrow.
	 */
	private static final float minMoveDistance = 4;

	private List<LineItem> lineItems;
	
	private Paint paint;

	private float startX;
	private float startY;
	private float endX;
	private float endY;

	private boolean hasMoved = false;

	public ArrowStroke(int strokeWidth, int strokeColor) {
		paint = new Paint();
		initPaint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * The arrow is drawn straight onto cacheCanvas. Nothing is drawn when the start and stop points coincide.
	 */
	public ArrowStroke(int strokeColor, Canvas cacheCanvas, int startX, int startY, int stopX, int stopY) {
		paint = new Paint();
		initPaint();
		paint.setColor(strokeColor);
		paint.setStrokeWidth(3);
		// This check skips a zero-length line, whose direction vector has length 0 and would make
		// rotateAndScale divide by zero.
		if (startX != stopX || startY != stopY) {
			drawArrow(startX, startY, stopX, stopY, cacheCanvas, paint);
		}
	}

	public ArrowStroke(List<LineItem> mLineItems, int color, Canvas drawCanvas, int currentOverId, int page,
					   List<SaveCanvasPath> listPath, int viewId) {
		paint = new Paint();
		initPaint();
		paint.setColor(color);
		if (mLineItems.size() > 0) {
			paint.setStrokeWidth(mLineItems.get(0).getbLineWidth());
			lineItems = mLineItems;
			// The loop runs len times and always reads index 0; an item of another type is moved to
			// the end.
			for (int i = 0, len = mLineItems.size(); i < len; i++) {
				// Each pass sees the next original item, so after len passes only items of other
				// types remain, in their original order. Every matching item is recorded in
				// listPath, but it is drawn only on the given page and view, and only if it has
				// nonzero length.
				if (currentOverId == mLineItems.get(0).getTypes()) {
					startX = mLineItems.get(0).getStartx();
					startY = mLineItems.get(0).getStarty();
					endX = mLineItems.get(0).getStopx();
					endY = mLineItems.get(0).getStopy();
					listPath.add(new SaveCanvasPath((int) startX, (int) startY, (int) endX, (int) endY, mLineItems
							.get(0).getbLineWidth(), mLineItems.get(0).getLinePage(), 1, mLineItems.get(0)
							.getDwObjID(), mLineItems.get(0).getTypes(), mLineItems.get(0).getViewId()));
					if (page == mLineItems.get(0).getLinePage() && viewId == mLineItems.get(0).getViewId()) {
						if (startX != endX || startY != endY) {
							drawArrow(startX, startY, endX, endY, drawCanvas, paint);
						}
					}
					mLineItems.remove(0);
				} else {
					mLineItems.add(mLineItems.remove(0));
				}
			}
		}
	}

	public void initPaint() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		if ((canvas) != null && hasMoved) {			
			drawArrow(startX, startY, endX, endY, canvas, paint);
		}
	}

	@Override
	public boolean isDrawn() {
		return hasMoved;
	}

	@Override
	public void onTouchDown(float x, float y) {
		startX = x;
		startY = y;
		endX = startX;
		endY = startY;
	}

	@Override
	public void onTouchMove(float x, float y) {
		endX = x;
		endY = y;
	}

	@Override
	public void onTouchUp(float x, float y) {
		float dx = Math.abs(x - startX);
		float dy = Math.abs(y - startY);
		// Example: a press at (10,10) and a release at (12,13) give dx 2 and dy 3, so hasMoved
		// stays false and draw paints nothing.
		if (dx >= minMoveDistance || dy >= minMoveDistance) {
			endX = x;
			endY = y;
			hasMoved = true;
		}
	}

	@Override
	public void reset() {

	}

	public void drawArrow(float startX, float startY, float stopX, float stopY, Canvas canvas,
			Paint paint) {
		// For a line from (0,0) to (100,0), rotating the direction by plus and minus this angle
		// and scaling it to l gives offsets (8,3.5) and (8,-3.5). Subtracting these from the tip
		// gives corners (92,-3.5) and (92,3.5).
		double angle = Math.atan(3.5 / 8);// 箭头两个端点与直线的夹角，用反三角函数求
		double l = Math.sqrt(8 * 8 + 3.5 * 3.5);// 箭头边长

		double[] p1 = rotateAndScale(stopX - startX, stopY - startY, angle, true, l);// 求出第一个端点以原点为圆心，逆时针旋转angle，并且缩放到长度l以后的坐标
		double[] p2 = rotateAndScale(stopX - startX, stopY - startY, -angle, true, l);// 求出第二个端点

		// 这里是连接在直线末端
		double arrowX1 = stopX - p1[0];// 第一个箭头点的横坐标
		double arrowY1 = stopY - p1[1];// 第一个箭头点的纵坐标
		double arrowX2 = stopX - p2[0];// 第二个箭头点的横坐标
		double arrowY2 = stopY - p2[1];// 第二个箭头点的纵坐标

		// 设置坐标为int型
		int x1 = new Double(arrowX1).intValue();
		// intValue drops the fraction toward zero, so -3.5 becomes -3; the head corners land on
		// whole pixels while the tip keeps its float position.
		int y1 = new Double(arrowY1).intValue();
		int x2 = new Double(arrowX2).intValue();
		int y2 = new Double(arrowY2).intValue();

		canvas.drawLine(startX, startY, stopX, stopY, paint);

		Path triangle = new Path();// 绘制三角
		triangle.moveTo(stopX, stopY);
		triangle.lineTo(x1, y1);
		triangle.lineTo(x2, y2);
		triangle.close();
		// The paint style is STROKE, so the triangle is outlined rather than filled.
		canvas.drawPath(triangle, paint);
	}

	public double[] rotateAndScale(float lineX, float lineY, double angle, boolean scale, double length) {
		double[] result = new double[2];
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		double x = (lineX) * cos - (lineY) * sin; // 这个是直线绕原点逆时针旋转以后的点。
		double y = (lineX) * sin + (lineY) * cos;

		if (scale) { // 下面根据缩放长度来缩放了
			// m is the length of the rotated vector, which equals the line length because rotation
			// keeps length, so a zero-length line divides by zero here.
			double m = Math.sqrt(x * x + y * y);
			x = x / m * length;
			y = y / m * length;
		}
		result[0] = x;// result中就包含一个箭头点坐标了
		result[1] = y;
		return result;
	}

}
