/*
 * Draws a solid frame of maskColor over the view, leaving a transparent rounded-rectangle window
 * inset from every edge by inset, with corner radius radius. Values come from XML attributes or
 * from setMask and setRadius, and onDraw reads them fresh on each pass, so setter changes show at
 * the next redraw.
 */
package com.jalvavik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.welrobex.meeting.R;

public class RoundMaskView extends View {
    /** 圆角矩形的内缩距离 */
    private float inset = 0f;
    /** 圆角半径 */
    private int radius;
    /** 蒙罩颜色 */
    private int maskColor = Color.WHITE;
    /** 画矩形蒙罩用的 */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
                                Paint.DITHER_FLAG);
    /**
     * 模式SRC_OUT
     * 只绘制蒙罩与已绘制的圆角矩形不重叠的部分
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(
                                      PorterDuff.Mode.SRC_OUT);

    public RoundMaskView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RoundMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundMaskView(Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = 21)
    public RoundMaskView(Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes the defaults stay. Zero inset and zero radius make the window cover
        // the whole view, so nothing visible is drawn until a nonzero inset or radius is set.
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs,
                                R.styleable.RoundMaskView);
        // 属性下标：0 圆角半径，1 蒙罩颜色，2 内缩距离
        maskColor = arr.getColor(1,
                                maskColor);
        // The attribute is read as a whole-pixel offset; setMask can still supply a fractional
        // inset.
        inset = arr.getDimensionPixelOffset(2,
                                (int) inset);
        radius = arr.getDimensionPixelOffset(0,
                                radius);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMask(int color, float inset) {
        this.inset = inset;
        maskColor = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 先画圆角矩形，再用蒙罩颜色填充其外的区域
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();//获取宽
        int height = getHeight();//获取高

        //保存现在的画图状态，方便恢复
        int saveCount = canvas.saveLayer(0, 0,
                                width, height,
                                null, Canvas.ALL_SAVE_FLAG);

        // Only the alpha of this fill matters: it marks the window area, which SRC_OUT later
        // clears.
        paint.setColor(Color.WHITE);
        // E.g. a 200x100 view with inset 10 gives the window (10,10)-(190,90).
        RectF rect = new RectF(inset, inset,
                                width - inset, height - inset);
        canvas.drawRoundRect(rect, radius, radius, paint);

        //设置画笔的混合模式
        paint.setXfermode(xfermode);
        paint.setColor(maskColor);
        // SRC_OUT keeps the mask only where the layer is still empty and erases the rounded
        // rectangle, leaving a hole through which the content underneath shows.
        canvas.drawRect(0, 0, width, height, paint);

        //清除画笔的Xfermode
        paint.setXfermode(null);

        // Restoring composites the layer onto the canvas; the xfermode was reset first because the
        // same paint is reused on the next draw.
        canvas.restoreToCount(saveCount);
    }
}
