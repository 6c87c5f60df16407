/*
 * Draws an ImageView's normal content clipped to a rounded rectangle that covers the whole view.
 * The corner radius comes from the first RoundedImageView attribute, in pixels, and defaults to
 * 10. Each onDraw rebuilds the clip path from the current size and radius before ImageView draws.
 * Because of that, setRadius and size changes show on the next draw.
 */
package com.jalvavik.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrobex.meeting.R;

/**
 * 裁切圆角图片
 *
 */
public class ClipRoundedImageView extends ImageView {
    private Path path;
    private Paint paint;
    private int radius = 10;

    public ClipRoundedImageView(Context context) {
        this(context,null);
    }
    public ClipRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ClipRoundedImageView(Context context, AttributeSet attrs,int style) {
        super(context, attrs, style);
        loadAttributes(context,attrs,style);
        initPaints();
    }
    /**
     * 初始化画笔
     */
    private void initPaints() {
        path = new Path();
        paint = new Paint();
    }

    private void loadAttributes(Context context, AttributeSet attrs,int defStyle){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView,
                defStyle, 0);

        // This reads index 0 of the RoundedImageView styleable. When that attribute is absent, the
        // radius stays 10 px.
        radius = a.hasValue(0)?
                a.getDimensionPixelSize(0, 10):10;

        a.recycle();
    }


    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        int width = getWidth();
        int height = getHeight();
        path.addRoundRect(new RectF(0, 0, width, height), radius,
                radius, Path.Direction.CW);
        // Clipping before super.onDraw cuts away everything ImageView paints outside the rounded
        // path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
