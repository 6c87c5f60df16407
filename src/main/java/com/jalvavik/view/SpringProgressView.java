/*
 * Horizontal progress bar that draws a grey rounded track plus a rounded bar covering currentCount
 * / maxCount of the width, filled with a gradient built from colors. onMeasure fixes width and
 * height, and each onDraw rebuilds both rectangles and the shader from those sizes and the current
 * counts.
 */
package com.jalvavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.welrobex.meeting.R;

/**
 * 带有渐变色的进度条
 */
public class SpringProgressView extends View {
    private RectF bgRect;// 背景矩形条的范围参数
    private RectF progressRect;// 进度矩形条的范围参数
    private Paint bgPaint, progressPaint;// 画笔，一个画背景一个画进度
    private LinearGradient gradient;// 进度条前景画笔颜色渐变
    private int[] colors = new int[] { Color.GREEN, Color.YELLOW, Color.RED };// 默认的渐变色
    private int width, height;// 宽度和高度是宽和高的像素值
    private float maxCount = 100, currentCount;// 最大数量和当前量

    public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);// 背景和进度画笔的初始化
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringProgressView(Context context) {
        this(context, null);
    }

    /**
     * 背景和进度画笔的初始化
     */
    private void initPaints(Context context) {
        bgPaint = new Paint();// 背景画笔，灰色
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getContext().getResources().getColor(R.color.gray_eee));// 设置背景色
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // 不用设置填充色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateGeometry();// 更新参数配置几何

        // Half the height as the radius gives fully round ends; a 30px bar uses radius 15.
        int rx_L_R = height / 2;// 圆角半径为高度的一半
        canvas.drawRoundRect(bgRect, rx_L_R, rx_L_R, bgPaint);
        canvas.drawRoundRect(progressRect, rx_L_R, rx_L_R, progressPaint);
    }

    /** 设置渐变色 */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds or subtracts 0.5 by sign, so the cast rounds away from zero, e.g. -3dp at density
        // 1.5 gives -5.
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }

    /** 设置最大数量 */
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    /** 设置当前数量 */
    public void setCurrentCount(float currentCount) {
        // Values above maxCount are capped, e.g. 150 with max 100 stores 100, and the view
        // redraws; there is no lower bound.
        this.currentCount = currentCount > maxCount ? maxCount: currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取宽-测量规则的模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 获取高-测量规则的模式和大小
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 确定最终宽高
        // 最终宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        // 最终高度，非精确值时默认15dp
        if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED) {
            height = heightSize;
        } else {
            height = dpToPx(15);
        }

        setMeasuredDimension(width, height);
    }

    /** 更新参数配置几何 */
    private void updateGeometry() {
        bgRect = new RectF(0, 0, width, height);
        // maxCount must be nonzero; e.g. current 40 of max 100 on a 300px track puts the bar's
        // right edge at 120.
        float cp = currentCount / maxCount;
        progressRect = new RectF(0, 0, 0 + (width * cp), 0 + height);

        if (colors.length > 1) {
            // The gradient spans the whole track diagonally, not just the filled part, so a short
            // bar shows only the first colors.
            gradient = new LinearGradient(0, 0, 0 + width, 0 + height, colors, null, Shader.TileMode.MIRROR);// 设置渐变
            progressPaint.setShader(gradient);// 设置画笔渐变
        } else if (colors.length == 1) {
            progressPaint.setShader(null);
            progressPaint.setColor(colors[0]);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the track paint is recolored and the View background is left alone; the change
        // shows on the next draw.
        bgPaint.setColor(color);
    }
}
