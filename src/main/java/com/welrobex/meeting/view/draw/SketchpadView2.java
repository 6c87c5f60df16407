/*
 * An image view built on TouchImageView's pan and zoom that overlays annotation objects on the
 * displayed image and relays touches to an OnMarkListener in annotation coordinates. In pen mode
 * with a listener set, dispatchTouchEvent sends each event through forwardTouchEvent instead of
 * the image view. Outside pen mode it drops the preview object, eraser highlights and selection,
 * then lets the image view handle the gesture. Callers feed state back through addDrawObj,
 * setPreviewDrawObj, setPreEraserIds and the selection methods, and onDraw paints that state
 * through a matrix derived from the image matrix and scaleRate.
 */
package com.welrobex.meeting.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.util.DebugLog;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.jalvavik.view.image.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class SketchpadView2 extends TouchImageView {

	private int defaultStrokeWidth = 12;

	private int strokeColor = Color.BLUE;

	private boolean locked = false;

	private int previewWidth = 100;

	private int previewHeight = 100;

	private Path currentPath = new Path();

	/**
	 * Holds the freehand paths started by createStroke type 12; clearPaths resets and empties
	 * them.
	 */
	private List<Path> paths = new ArrayList<Path>();

	private Canvas pathCanvas;

	private Canvas overlayCanvas;

	private Paint paint;

	private Paint basePaint;

	private Paint auxPaint;

	private DrawShape currentStroke = null;

	private List<DrawObj> drawObjs = new ArrayList<>();

	private List<Integer> preEraserIds;

	private DrawObj previewObj;

	private boolean selecting = false;

	private int selectStartX;

	private int selectStartY;

	private int selectEndX;

	private int selectEndY;

	/**
	 * Ratio of annotation coordinates to bitmap pixels; onDraw divides the image scale by it, and
	 * forwardTouchEvent inverts that mapping.
	 */
	private float scaleRate = 1;

	private Context context = null;

	public int inSampleSize = 1;
	
	public boolean equal = false;

	public boolean isEqual() {
		return equal;
	}


	public interface OnMarkListener {

		void onMarkTouch(int action, int x, int y);

	}

	public SketchpadView2(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public SketchpadView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public SketchpadView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	protected void initPaint() {
		pathCanvas = new Canvas();
		overlayCanvas = new Canvas();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		basePaint = new Paint();
		auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}


	public void setScaleRate(float scaleRate) {
		this.scaleRate = scaleRate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);

		Matrix newMatrix = new Matrix();
		// With scaleRate 0.5 and an image scale of 2, annotations are drawn at scale 4, so
		// annotation x 500 lands where bitmap x 1000 is shown.
		newMatrix.postScale(values[Matrix.MSCALE_X] / scaleRate, values[Matrix.MSCALE_Y] / scaleRate);
		newMatrix.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);

		canvas.save();
		canvas.concat(newMatrix);

		Drawable drawable = getDrawable();
		if (drawable != null) {
			Rect rect = drawable.getBounds();
			Rect clipRect = new Rect();
			// The clip is the drawable's bounds in annotation units, so a 1000 px wide bitmap at
			// scaleRate 0.5 clips at x 500 and nothing is drawn outside the image.
			clipRect.left = (int) (rect.left * scaleRate);
			clipRect.right = (int) (rect.right * scaleRate);
			clipRect.top = (int) (rect.top * scaleRate);
			clipRect.bottom = (int) (rect.bottom * scaleRate);
			if (rect != null) {
				canvas.clipRect(clipRect);
			}
		}

		for (DrawObj drawObj : drawObjs) {
			// Ids from setPreEraserIds mark pencil objects awaiting erasure, which are drawn with
			// drawEraser; objects of other types whose ids are listed are not drawn at all.
			if (preEraserIds != null && preEraserIds.contains(drawObj.getObjId())) {
				if (drawObj instanceof DrawObjPencil) {
					DrawObjPencil pencil = (DrawObjPencil) drawObj;
					pencil.drawEraser(canvas, paint);
				}
			} else {
				drawObj.draw(canvas, paint);
			}
		}

		if (previewObj != null) {
			previewObj.draw(canvas, paint);
		}

		// The rectangle uses annotation coordinates like the objects, and its paint settings stay
		// on paint for later frames.
		if (selecting) {
			paint.setColor(0x80000000);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(Math.min(selectStartX, selectEndX), Math.min(selectStartY, selectEndY),
					Math.max(selectStartX, selectEndX), Math.max(selectStartY, selectEndY), paint);
		}

		// Restoring undoes the concat and the clip, so the canvas is back in view coordinates.
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Annotation objects do not survive detaching from the window.
		drawObjs.clear();
	}

	public void clearDrawObjs() {
		drawObjs.clear();
	}

	public void addDrawObj(DrawObj drawObj) {
		drawObjs.add(drawObj);
	}

	public void setPreviewDrawObj(DrawObj drawObj) {
		previewObj = drawObj;
	}

	public void setPreEraserIds(List<Integer> delIds) {
		// The list is kept by reference, so later changes made by the caller show up in the next
		// onDraw.
		this.preEraserIds = delIds;
	}

	public void startSelection(int eventX, int eventY) {
		this.selecting = true;
		this.selectStartX = eventX;
		this.selectStartY = eventY;
		setSelectionEnd(eventX, eventY);
	}

	public void setSelectionEnd(int eventX, int eventY) {
		this.selectEndX = eventX;
		this.selectEndY = eventY;
	}

	public void clearSelection() {
		selectStartX = selectStartY = 0;
		setSelectionEnd(0, 0);
		selecting = false;
		setPreEraserIds(null);
	}

	public void setEqual(boolean b){
		this.equal = b;
	}
	
	public int getInSampleSize() {
		return inSampleSize;
	}

	public void setInSampleSize(int size) {
		inSampleSize = size;

	}

	public void clearPaths() {
		pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Path p : paths) {
			if (p != null) {
				p.reset();
			}
		}
		paths.clear();
		invalidate();
	}

	public void clearOverlay() {
		overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	public void createStroke(String text, int color, int strokeType, int x1, int y1, int x2, int y2, int action) {
		float strokeWidth = 3;
		// Integer division halves inSampleSize first: 4 gives 3/2 = 1.5, 6 gives 1.0, 3 gives 3/1
		// = 3.0, and values up to 2 keep 3.
		if (inSampleSize > 2) {
			strokeWidth = 3.0F / (inSampleSize / 2);
		}
		DebugLog.debug("docmng", "strokeWidth="+strokeWidth+"////inSampleSize="+inSampleSize);
		// Only types 12 and 14 receive strokeWidth. ArrowStroke, for type 2, draws into pathCanvas
		// inside its constructor, and currentStroke keeps only the last shape made.
		switch (strokeType) {
		case 1:
			currentStroke = new LineShape(strokeColor, pathCanvas, x1, y1, x2, y2);
			break;
		case 2:
			currentStroke = new ArrowStroke(strokeColor, pathCanvas, x1, y1, x2, y2);
			break;
		case 3:
			currentStroke = new RectShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 4:
			currentStroke = new RectShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 5:
			currentStroke = new RoundRectShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 6:
			currentStroke = new RoundRectShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 7:
			currentStroke = new OvalShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 8:
			currentStroke = new OvalShape(strokeColor, pathCanvas, strokeType, x1, y1, x2, y2);
			break;
		case 10:
			currentStroke = new TextDrawTool(text, strokeColor, pathCanvas, x1, y1);
			break;
		case 12:
			// Action 1 begins a new path; other actions extend the path made by the last action 1.
			if (action == 1) {
				currentPath = new Path();
				paths.add(currentPath);
			}
			currentStroke = new PathShape(color, strokeWidth, pathCanvas, x1, y1, action, currentPath);
			break;
		case 14:
			int viewColor = context.getResources().getColor(R.color.color_dialog_gray);
			currentStroke = new RectShape(viewColor, strokeWidth, overlayCanvas, strokeType, x1, y1, x2, y2, action);
			break;

		default:
			break;
		}
		invalidate();
	}

	// -----------------------
	// touch processing
	// -----------------------

	private OnMarkListener markListener;

	public void setOnMarkListener(OnMarkListener onMarkListener) {
		markListener = onMarkListener;
	}


	// Handle touch events
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		boolean isDispatch = true;
        // Pen mode with a listener takes the whole gesture, so TouchImageView never sees it and
        // the image cannot be panned or zoomed meanwhile.
        if (markListener != null && DocumentState.getInstance().getPenMode()){
			forwardTouchEvent(event);
			isDispatch = true;
        } else {
			// These clears run on every event outside pen mode, so previews and highlights vanish
			// as soon as the image is touched.
			if (previewObj != null){
				previewObj = null;
			}
			if (preEraserIds != null){
				preEraserIds = null;
			}
			if (selecting){
				clearSelection();
			}
			isDispatch = super.dispatchTouchEvent(event);
        }
        return isDispatch;
    }

	private void forwardTouchEvent(MotionEvent event) {
		float[] values = new float[9];
		Matrix matrix = getImageMatrix();
		matrix.getValues(values);
		// This inverts onDraw's mapping: with image scale 2, scaleRate 0.5 and translation 100, a
		// touch at x 300 gives (300 - 100) / 4 = 50. The x scale also serves for y.
		float scale = values[Matrix.MSCALE_X] / scaleRate;
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float touchX = event.getX();
		float touchY = event.getY();
		// Masking drops the pointer index, so the listener gets the bare action code.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		markListener.onMarkTouch(action, (int) ((touchX - transX) / scale), (int) ((touchY - transY) / scale));
	}

	@Override
	public void reset() {
		super.reset();
	}

}
