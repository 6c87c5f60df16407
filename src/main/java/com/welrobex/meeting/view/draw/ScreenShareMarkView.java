/*
 * A transparent annotation layer that handles touches itself. Depending on the pen width in the
 * shared DocumentState singleton, a gesture either draws a freehand pencil stroke or sweeps a
 * rectangle that erases the pencil strokes it touches. Finished strokes go into drawObjs, and the
 * stroke in progress is held in inProgressObj. The eraser's candidates are held in selectedIds,
 * which onDraw renders in eraser style until the release removes them, and each branch that
 * changes this state calls postInvalidate so onDraw repaints from it.
 */
package com.welrobex.meeting.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrobex.meeting.session.DocumentState;
import com.jalvavik.display.DensityUtil;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.canvas.PointObj;

import java.util.ArrayList;
import java.util.List;

public class ScreenShareMarkView extends View {

    private Paint paint = null;

    private DrawObjPencil currentPencil;

    /**
     * Holds the points of the current pencil stroke; each move copies the whole list into a new
     * array for the pencil.
     */
    private List<PointObj> currentPoints = new ArrayList<>();

    /**
     * Set once the stroke reaches 450 points; later moves are ignored until the next press.
     */
    private boolean pointsFull;

    private List<DrawObj> drawObjs = new ArrayList<>();

    /**
     * Holds the ids of finished strokes that the current eraser rectangle touches, rebuilt on
     * every move.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private boolean selecting = false;

    private int selectStartX;

    private int selectStartY;

    private int selectEndX;

    private int selectEndY;

    private DrawObj inProgressObj;

    public ScreenShareMarkView(Context context) {
        super(context);
        initPaint();
    }

    public ScreenShareMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScreenShareMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = 21)
    public ScreenShareMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);// 设置防抖动

        paint.setStrokeJoin(Paint.Join.ROUND);// 连接处，平滑
        paint.setStrokeCap(Paint.Cap.ROUND);//当画笔样式为STROKE或FILL_OR_STROKE时，设置笔刷的图形样式
    }

    /**
     * Scans the list in order and returns the first object with this id, or null when none
     * matches.
     */
    public DrawObj findObjById(int objId) {
        for (DrawObj obj : drawObjs) {
            if (objId == obj.getObjId()) {
                return obj;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 12：铅笔，14：矩形擦除
        boolean isPencil = DocumentState.getInstance().getPenWidth() == 12;
        // Pen width 12 selects pencil mode and 14 selects the rectangle eraser; with any other
        // width only cancel does anything, though every event is still consumed.
        boolean isEraserRect = DocumentState.getInstance().getPenWidth() == 14;
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        //事件捕捉方式
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPencil) {
                    pointsFull = false;
                    currentPoints.clear();//指定点的点集合
                    currentPencil = new DrawObjPencil();

                    //为其设置对象Id
                    int objId = (int) ((System.currentTimeMillis() << 16)
                            + (SystemClock.currentThreadTimeMillis() << 8));
                    // objId is the sum of two shifted clock readings, cut to its low 32 bits by
                    // the int cast.
                    currentPencil.setObjId(objId);
                    //画笔大小
                    Context context = getContext();
                    // The width is 2 dp in pixels, with 3 px as the fallback when there is no
                    // context.
                    currentPencil
                            .setPaintWidth(context != null ? DensityUtil.dipToPx(context, 2.0F) : 3);
                    //画笔颜色
                    currentPencil.setPaintColor(DocumentState.getInstance().getPenStyle().getColor());
                    //画笔样式
                    currentPencil.setPaintStyle(0);
                    //向对象链表中添加点坐标
                    currentPoints.add(new PointObj(eventX, eventY));
                    // The stroke is shown only through inProgressObj until release adds it to
                    // drawObjs.
                    inProgressObj = currentPencil;

                    postInvalidate();
                } else if (isEraserRect) {
                    startSelection(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPencil) {
                    // Reaching 450 points stops the stroke from growing; what is already drawn
                    // stays and is still committed on release.
                    if (!pointsFull) {
                        //在画笔一次有效绘图长度内
                        if (currentPoints.size() >= 450) {
                            //点的集合太大不行的
                            pointsFull = true;
                            break;
                        }
                        //向点集合中加点
                        currentPoints.add(new PointObj(eventX, eventY));
                        if (currentPencil != null) {
                            PointObj[] pointObjs = new PointObj[currentPoints.size()];
                            //将点的集合存储到Object[]中
                            currentPoints.toArray(pointObjs);
                            //设置点坐标
                            currentPencil.setPointList(pointObjs);
                        }
                        postInvalidate();
                    }
                } else if (isEraserRect) {
                    //由起始点和当前点组成的矩形选区
                    Rect rect = new Rect(Math.min(selectStartX, eventX),
                            Math.min(selectStartY, eventY), Math.max(selectStartX, eventX),
                            Math.max(selectStartY, eventY));
                    // The rectangle above uses min and max so any drag direction works; start
                    // (50,40) and current (10,10) give (10,10,50,40). The selection is rebuilt
                    // from scratch on each move.
                    selectedIds.clear();
                    for (DrawObj drawObj : drawObjs) {
                        if (drawObj instanceof DrawObjPencil) {
                            PointObj[] pointList = ((DrawObjPencil) drawObj).getPointList();
                            if (pointList != null) {
                                //当点坐标在矩形区域内时，将其作为id添加进集合中
                                for (PointObj pointObj : pointList) {
                                    // Rect.contains excludes the right and bottom edges, so with
                                    // (10,10,50,40) a point at (50,20) does not select its stroke;
                                    // one contained point is enough, and the inner loop stops
                                    // there.
                                    if (rect.contains(pointObj.getPointX(), pointObj.getPointY())) {
                                        selectedIds.add(drawObj.getObjId());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //开始选取矩形选区，显示方式见onDraw方法
                    setSelectionEnd(eventX, eventY);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isPencil) {
                    // Release commits the current pencil even if its point cap was reached, and
                    // ACTION_POINTER_UP takes the same path.
                    drawObjs.add(currentPencil);
                    inProgressObj = null;
                    postInvalidate();
                } else if (isEraserRect) {
                    //移除与矩形区域相交的画图对象
                    for (Integer id : selectedIds) {
                        // The ids were chosen by the latest move, so a press and release without a
                        // move erases nothing.
                        DrawObj obj = findObjById(id);
                        if (obj != null) {
                            drawObjs.remove(obj);
                        }
                    }
                    clearSelection();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel discards the unfinished stroke without committing it and drops any eraser
                // selection.
                inProgressObj = null;
                clearSelection();
                postInvalidate();
                break;
            default:
                break;
        }
        // Consuming every event, the first press included, keeps the rest of each gesture coming
        // to this view.
        return true;
    }

    private void startSelection(int eventX, int eventY) {
        this.selecting = true;
        this.selectStartX = eventX;
        this.selectStartY = eventY;
        setSelectionEnd(eventX, eventY);
    }

    private void setSelectionEnd(int eventX, int eventY) {
        this.selectEndX = eventX;
        this.selectEndY = eventY;
    }

    public void clearSelection() {
        selectStartX = selectStartY = 0;
        setSelectionEnd(0, 0);
        selecting = false;
        selectedIds.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制画图对象，待擦除的对象以擦除样式显示
        for (DrawObj drawObj : drawObjs) {
            // Strokes picked by the eraser rectangle are drawn with drawEraser instead of their
            // normal style until the release removes them.
            if (selectedIds != null && selectedIds.contains(drawObj.getObjId())) {
                if (drawObj instanceof DrawObjPencil) {
                    DrawObjPencil pencil = (DrawObjPencil) drawObj;
                    pencil.drawEraser(canvas, paint);
                }
            } else {
                drawObj.draw(canvas, paint);
            }
        }
        //绘制正在绘制中的对象
        if (inProgressObj != null) {
            inProgressObj.draw(canvas, paint);
        }

        //矩形框线
        if (selecting) {
            // Draws a half-transparent black outline; these color, width and style settings stay
            // on the shared paint for later draws.
            paint.setColor(0x80000000);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(Math.min(selectStartX, selectEndX), Math.min(selectStartY, selectEndY),
                    Math.max(selectStartX, selectEndX), Math.max(selectStartY, selectEndY), paint);
        }
    }
}
