/*
 * An ImageView subclass that keeps two off-screen ARGB_4444 layers, a page bitmap and an overlay
 * bitmap, and paints both over its own image using the scale and translation of the view's image
 * matrix. resize must run before any drawing: it sets the size, allocates both bitmaps and binds
 * strokeCanvas to the page layer and overlayCanvas to the overlay layer. createStroke,
 * createScaledStroke, createPathStroke and drawObject pick a shape or object by an integer type
 * code and hand it one of these canvases with its coordinates. clearStrokes and clearOverlay each
 * wipe one layer, and the color, type and sample-size setters feed the shapes built afterwards.
 */
package com.welrobex.meeting.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.util.DebugLog;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.DrawObjBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DrawView:画布View，用于调用JNI画笔方法后，在对应的页面上添加矢量画笔路径
 */
public class DrawView extends ImageView {

    public static final int CANVAS_WIDTH = 1000;
    public static final int CANVAS_HEIGHT = 600;

    /**
     * Starts at 12, the path code in setStrokeType; onDraw compares it with 14, the code that
     * createScaledStroke routes to the overlay canvas.
     */
    private int strokeType = 12;
    /**
     * Passed as the color argument to shapes in createScaledStroke and createPathStroke;
     * setStrokeColor always stores it fully opaque.
     */
    private int strokeColor = Color.BLUE;
    private boolean inputActive = false;
    /**
     * Shared by successive type-12 calls to createScaledStroke; it is replaced only when time is
     * 1, and each replacement is also added to paths so clearStrokes can reset it.
     */
    private Path currentPath = new Path();

    // Bitmaps存储当前页面位图信息BitmapCache
    private Bitmap pageBitmap;
    /**
     * Drawn after pageBitmap in onDraw, so its content appears above the page layer; overlayCanvas
     * writes into it.
     */
    private Bitmap overlayBitmap;
    /**
     * Decoded once in each constructor and handed to ImageStroke and to DrawObjBitmap objects in
     * drawObject.
     */
    private Bitmap pointBitmap;

    /**
     * Defaults of 100 hold until resize receives a width and height that are both positive.
     */
    private int canvasWidth = 100;
    private int canvasHeight = 100;

    private Paint bitmapPaint = null;
    private Paint strokePaint = null;
    private Paint defaultPaint = null;

    // 绘制矢量图的画笔
    private DrawShape currentStroke = null;
    // 设置画布
    private Canvas strokeCanvas;
    private Canvas overlayCanvas;

    /**
     * Kept so createScaledStroke can read the gray border color resource for type 14.
     */
    private Context context = null;
    public boolean equal = false;
    /**
     * 图片被缩放的尺寸比例
     */
    public int inSampleSize = 1;

    public boolean isEqual() {
        return equal;
    }

    /**
     * Holds every Path started by createScaledStroke for type 12; clearStrokes resets and empties
     * it.
     */
    private List<Path> paths = new ArrayList<Path>();

    public DrawView(Context p_context) {
        super(p_context);

        pointBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.point_to);
        context = p_context;
        initPaints();
    }

    public DrawView(Context p_context, AttributeSet attrs) {
        super(p_context, attrs);

        // The two-argument constructor decodes point_to_s from a raw stream, while the other two
        // decode the point_to drawable.
        InputStream pointStream = p_context.getResources()
                .openRawResource(
                        R.raw.point_to_s);
        try {
            pointBitmap = BitmapFactory
                    .decodeStream(pointStream);
        } finally {
            // Closing in finally releases the stream even if decoding throws; a failed close is
            // only logged.
            try {
                pointStream.close();
            } catch (IOException e) {
                DebugLog.debug("close point_to_s failed: " + e);
            }
        }
        context = p_context;
        initPaints();
    }

    public DrawView(Context p_context, AttributeSet attrs, int defStyle) {
        super(p_context, attrs, defStyle);

        pointBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.point_to);
        context = p_context;
        initPaints();
    }

    /**
     * 设置画笔Canvas，Paint
     */
    protected void initPaints() {

        // Both canvases start with no bitmap and receive one only in allocateBitmaps, so resize
        // has to run before shapes draw through them.
        strokeCanvas = new Canvas();
        overlayCanvas = new Canvas();

        // Round joins and caps smooth the ends of segments; this paint is the one drawObject
        // passes to DrawObj.draw.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        defaultPaint = new Paint();

        // Used only in onDraw to composite the two layers onto the view canvas.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * DrawView的重绘方法
     */
    @Override
    protected void onDraw(Canvas p_canvas) {
        // The ImageView draws its own drawable first, so both layers land on top of it.
        super.onDraw(p_canvas);

        // Before resize, or after detach, there are no layers and only the ImageView content
        // shows.
        if (pageBitmap == null) {
            return;
        }
        // 转换缓存的当前页面
        Matrix m = getImageMatrix();
        // Only scale and translation are copied from the image matrix, so any rotation or skew in
        // it is dropped; with scale 2 and translation (10, 20), bitmap pixel (5, 5) lands at (20,
        // 30).
        float[] values = new float[9];
        m.getValues(values);
        m = new Matrix();
        m.postScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);

        m.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        p_canvas.drawBitmap(pageBitmap, m, bitmapPaint);
        // overlayBitmap is non-null whenever pageBitmap is, because allocateBitmaps creates both
        // and every other path nulls them together.
        p_canvas.drawBitmap(overlayBitmap, m, bitmapPaint);

        // 如果当前矢量图不为空，且不是框选操作，且不是输入状态（目前不做任何处理）
        if (currentStroke != null
                && 14 != strokeType) {

            if (!inputActive){
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the references are dropped; the bitmaps are not recycled here, and onDraw draws no
        // layers until resize allocates new ones.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap = null;
            overlayBitmap = null;
        }

        super.onDetachedFromWindow();
    }

    public void setEqual(boolean equal) {
        this.equal = equal;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    /**
     * When the current page bitmap is live, both layers are discarded and new blank ones
     * allocated, so all earlier strokes and overlay content are lost.
     */
    public void resize(int width, int height, Matrix matrix) {
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            pageBitmap = null;
            overlayBitmap = null;
        }

        // A zero or negative dimension keeps the old size and allocates nothing, leaving the
        // layers null.
        if (width > 0 && height > 0) {
            canvasWidth = width;
            canvasHeight = height;

            allocateBitmaps(canvasWidth, canvasHeight);
            DebugLog.debug("m_canvasWidth=" + canvasWidth + "///////" + "m_canvasHeight=" + canvasHeight);
        }
    }

    /**
     * 设置缓存
     */
    protected void allocateBitmaps(int width, int height) {
        // Sizes come from canvasWidth and canvasHeight, which resize sets just before this call;
        // ARGB_4444 costs 2 bytes per pixel, so a 1000 by 600 layer takes about 1.2 MB.
        if (pageBitmap == null) {
            pageBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                    Bitmap.Config.ARGB_4444);
        }

        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(canvasWidth,
                    canvasHeight, Bitmap.Config.ARGB_4444);
        }

        // 如果页面Bitmap不为空，则将strokeCanvas和overlayCanvas为创建的页面Bitmap
        if (pageBitmap != null) {
            strokeCanvas.setBitmap(pageBitmap);
            overlayCanvas.setBitmap(overlayBitmap);
        }
    }

    /**
     * 设置矢量类型[直线、路径]
     */
    public void setStrokeType(int p_strokeType) {
        // Only codes 1 and 12 build a new shape; any other code updates strokeType but keeps the
        // previous shape.
        switch (p_strokeType) {
            case 1:
                currentStroke = new LineShape(3, strokeColor);
                break;

            case 12:
                currentStroke = new PathShape(3, strokeColor);
                break;

        }
        strokeType = p_strokeType;
    }

    /***
     * 根据RGB设置画笔颜色
     *
     * @param p_strokeColor RGB颜色单位
     */
    public void setStrokeColor(int p_strokeColor) {
        // Masking before shifting keeps sign bits out and drops alpha; 0x80FF8000 gives red 255,
        // green 128 and blue 0, stored as opaque 0xFFFF8000.
        int red = (p_strokeColor & 0x00FF0000) >> 16;
        int green = (p_strokeColor & 0x0000FF00) >> 8;
        int blue = p_strokeColor & 0x000000FF;
        DebugLog.debug("red=" + red + "green="
                + green + "blue=" + blue);
        strokeColor = Color.rgb(red, green, blue);
    }

    /**
     * 设置画布清屏
     */
    public void clearStrokes() {
        // CLEAR mode sets every pixel of the page layer to transparent, while the overlay layer is
        // left as it is.
        strokeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Paths are reset before the list is emptied, so any other holder of the same Path object,
        // such as currentPath, also sees it emptied.
        for (Path t_path : paths) {
            if (t_path != null) {
                t_path.reset();
            }
        }
        paths.clear();
        invalidate();
    }

    /***
     * 覆盖清屏方法
     */
    public void clearOverlay() {
        // Erases only the overlay layer, such as the type-14 rectangle, leaving page strokes
        // intact.
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * 添加位图至指点位置
     */
    public void drawObject(int p_objectType, DrawObj p_object) {
        // Only code 12 is handled; bitmap objects get pointBitmap put in before drawing, the
        // sample size is forced to 1, and the result goes onto the page layer with strokePaint.
        switch (p_objectType) {
            case 12:
                if (p_object instanceof DrawObjBitmap) {
                    DrawObjBitmap t_bitmap = (DrawObjBitmap) p_object;
                    t_bitmap.setBitmap(pointBitmap);
                }
                p_object.setInSampleSize(1);
                p_object.draw(strokeCanvas, strokePaint);
                break;
        }
    }

    /**
     * 创建矢量图
     */
    public void createStroke(int viewid, String sText, int strokeType,
                             int startX, int startY, int endX, int endY, int type, Path mppath) {

        // The code selects the class: 1 line, 2 arrow, 3 and 4 rectangle, 5 and 6 rounded
        // rectangle, 7 and 8 oval, 10 text, 12 path, 13 image; paired codes share a class and pass
        // the code on, and unlisted codes leave currentStroke unchanged. No invalidate follows, so
        // the view repaints only when something else invalidates it.
        switch (strokeType) {
            case 1:
                currentStroke = new LineShape(viewid, strokeCanvas, startX, startY, endX,
                        endY);
                break;
            case 2:
                currentStroke = new ArrowStroke(viewid, strokeCanvas, startX, startY, endX,
                        endY);
                break;

            case 3:
            case 4:
                currentStroke = new RectShape(viewid, strokeCanvas, strokeType, startX,
                        startY, endX, endY);
                break;

            case 5:
            case 6:
                currentStroke = new RoundRectShape(viewid, strokeCanvas, strokeType,
                        startX, startY, endX, endY);
                break;

            case 7:
            case 8:
                currentStroke = new OvalShape(viewid, strokeCanvas, strokeType, startX,
                        startY, endX, endY);
                break;

            case 12:
                currentStroke = new PathShape(viewid, strokeCanvas, startX, startY,
                        type, mppath);
                break;

            case 10:
                currentStroke = new TextDrawTool(sText, viewid, strokeCanvas, startX,
                        startY);
                break;
            case 13:
                currentStroke = new ImageStroke(pointBitmap, viewid, strokeCanvas, startX,
                        startY);
                break;
        }
    }

    /**
     * 绘制缩放的矢量图
     */
    public void createScaledStroke(String sText, int sTypes, int types,
                                   int startX, int startY, int stopX, int stopY, int time) {

        // Integer division sets the divisor: inSampleSize 3 gives 3/1 = 3.0, 4 or 5 give 3/2 =
        // 1.5, and values of 2 or less keep 3.0; because of the guard the divisor is at least 1.
        float scaledPenWidth = 3.0F;
        if ((inSampleSize > 2)) {
            scaledPenWidth = 3.0F
                    / (inSampleSize / 2);
        }
        DebugLog.debug("docmng", "strokeWidth=" + scaledPenWidth + "////"
                + "inSampleSize=" + inSampleSize);

        switch (types) {
            case 1:
                currentStroke = new LineShape(strokeColor, strokeCanvas, startX, startY,
                        stopX, stopY);
                break;
            case 2:
                currentStroke = new ArrowStroke(strokeColor, strokeCanvas, startX, startY,
                        stopX, stopY);
                break;

            case 3:
            case 4:
                currentStroke = new RectShape(strokeColor, strokeCanvas, types, startX,
                        startY, stopX, stopY);
                break;

            case 5:
            case 6:
                currentStroke = new RoundRectShape(strokeColor, strokeCanvas, types,
                        startX, startY, stopX, stopY);
                break;

            case 7:
            case 8:
                currentStroke = new OvalShape(strokeColor, strokeCanvas, types, startX,
                        startY, stopX, stopY);
                break;

            case 12:
                // time 1 starts a fresh Path; any other value extends currentPath, so a stroke's
                // calls must begin with time 1 or they continue the previous stroke.
                if(time == 1){
                    currentPath = new Path();
                    paths.add(currentPath);
                }
                currentStroke = new PathShape(sTypes, scaledPenWidth, strokeCanvas,
                        startX, startY, time,currentPath);
                break;

            case 10:
                currentStroke = new TextDrawTool(sText, strokeColor, strokeCanvas,
                        startX, startY);
                break;
            case 13:
                currentStroke = new ImageStroke(pointBitmap, strokeColor, strokeCanvas,
                        startX, startY);
                break;

            // Unlike every other code, 14 draws on the overlay canvas in the gray resource color
            // with the scaled width, so clearOverlay removes it without touching page strokes.
            case 14:
                int borderColor = context.getResources().getColor(
                        R.color.color_dialog_gray);
                currentStroke = new RectShape(borderColor, scaledPenWidth,overlayCanvas,
                        types, startX, startY, stopX, stopY,time);
                break;
        }
        // Schedules onDraw so the updated layers show.
        invalidate();
    }

    /**
     * 创建路径
     */
    public void createPathStroke(String sText, int strokeType, int startX, int startY,
                                 int endX, int endY, int type, Path mppath) {

            // Uses the same type mapping as createStroke but passes strokeColor; code 14 and the
            // shared path list are not handled, and no invalidate follows.
            switch (strokeType) {
                case 1:
                    currentStroke = new LineShape(strokeColor, strokeCanvas, startX, startY, endX,
                            endY);
                    break;
                case 2:
                    currentStroke = new ArrowStroke(strokeColor, strokeCanvas, startX, startY, endX,
                            endY);
                    break;

                case 3:
                case 4:
                    currentStroke = new RectShape(strokeColor, strokeCanvas, strokeType, startX,
                            startY, endX, endY);
                    break;

                case 5:
                case 6:
                    currentStroke = new RoundRectShape(strokeColor, strokeCanvas, strokeType,
                            startX, startY, endX, endY);
                    break;

                case 7:
                case 8:
                    currentStroke = new OvalShape(strokeColor, strokeCanvas, strokeType, startX,
                            startY, endX, endY);
                    break;

                case 12:
                    currentStroke = new PathShape(strokeColor, strokeCanvas, startX, startY,
                            type, mppath);
                    break;

                case 10:
                    currentStroke = new TextDrawTool(sText, strokeColor, strokeCanvas, startX,
                            startY);
                    break;
                case 13:
                    currentStroke = new ImageStroke(pointBitmap, strokeColor, strokeCanvas, startX,
                            startY);
                    break;
            }
        }

}
