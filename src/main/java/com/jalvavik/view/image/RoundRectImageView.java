/*
 * Draws an image centre-cropped into a rounded rectangle by painting that rectangle with a
 * BitmapShader, instead of letting ImageView draw the drawable. Every image setter turns the image
 * into a bitmap and calls updateShader, and so does a size change. updateShader builds the shader,
 * and updateMatrix scales and shifts it the way CENTER_CROP would. Setter calls made while
 * ImageView's constructor is still running are deferred through ready and pendingUpdate, then
 * replayed at the end of this constructor.
 */
package com.jalvavik.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrobex.meeting.R;

/**
 * 圆角图片
 *
 */
public class RoundRectImageView extends ImageView {
    private static final int INITIAL_STATE = 1;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // ScaleType.CENTER_CROP
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint paint = new Paint();

    private Bitmap bitmap;
    private BitmapShader shader;

    private int bitmapWidth;
    private int bitmapHeight;

    private int roundRadius;

    /**
     * Neither flag has an initializer. A pendingUpdate set by an image setter called from
     * ImageView's constructor is therefore not reset when the field initializers run afterwards.
     */
    private boolean ready;
    private boolean pendingUpdate;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        // Calls ImageView's own setScaleType, because the override below accepts CENTER_CROP
        // without applying it.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView,
                style, 0);

        roundRadius = a.hasValue(0)?
                a.getDimensionPixelSize(0, 10):10;

        a.recycle();

        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * Rejects every other scale type with IllegalArgumentException. CENTER_CROP itself is enforced
     * by the constructor and the shader matrix, so this body does nothing for it.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // super.onDraw is not called, so the image appears only through the shader on paint,
        // filling the rounded rect.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundRadius, roundRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the shader so that viewRect and the crop matrix follow the new size. An image
        // set before layout was scaled against a 0 by 0 rect.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // Drawables without an intrinsic size report -1, so each side is at least 1 pixel.
                // For a ColorDrawable, a 1x1 bitmap is enough, because CLAMP spreads that single
                // pixel across the view.
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        // While ImageView's constructor runs, paint and the other initialized fields are still
        // null, so the update is only recorded.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios without division. For a 200x100 bitmap in a 100x100 view, 20000 >
        // 10000, so scale = 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, cropping 50 px from each
        // side.
        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            // ScaleType.CENTER_CROP: scale by height
            scale = viewRect.height() / (float) bitmapHeight;
            dx = (viewRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // ScaleType.CENTER_CROP: scale by width
            scale = viewRect.width() / (float) bitmapWidth;
            // For a 100x200 bitmap in the same view, this branch gives scale 1 and dy = -50,
            // cropping the top and bottom equally.
            dy = (viewRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
    }
}
