/*
 * Connects a SketchpadView2 to the shared whiteboard state. showPage sets the page bitmap,
 * document and page number, fits the zoom, and redraws the DocumentState draw objects of that
 * document and page. markListener handles touch marks. In pencil mode it builds a preview stroke,
 * and on release sends it through DocConnectManager and adds it to DocumentState. In eraser mode
 * it collects the ids of objects hit by a drag rectangle and removes them both remotely and
 * locally. showPage must run before any mark touch, because the listener reads doc. setViewSize
 * must come before fitting, because fitToWidth divides by the stored width.
 */
package com.welrobex.meeting.ui.common.helpers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.view.draw.ShapeGeometry;
import com.welrobex.meeting.view.draw.SketchpadView2;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.DrawObjArrow;
import com.rensabex.doc.canvas.DrawObjBitmap;
import com.rensabex.doc.canvas.DrawObjLine;
import com.rensabex.doc.canvas.DrawObjOval;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.canvas.DrawObjRect;
import com.rensabex.doc.canvas.DrawObjRectRound;
import com.rensabex.doc.canvas.DrawObjText;
import com.rensabex.doc.canvas.PointObj;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SketchpadController {

    private BaseActivity activity;

    private SketchpadView2 sketchpad;
    private int viewWidth;
    private int viewHeight;
    /**
     * Stays false until the first posted applyZoom has run, so until then every showPage call
     * refits even without fitToPin.
     */
    private boolean fitted = false;

    private Bitmap pageBitmap;
    private DocItem doc;
    private int page;

    public SketchpadController(BaseActivity activity, SketchpadView2 sketchpadView) {
        this.activity = activity;
        this.sketchpad = sketchpadView;

        sketchpad.setOnDoubleTapListener(doubleTapListener);

        sketchpad.setOnMarkListener(markListener);
    }

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap calls requestToggleOperation. Double taps are not consumed.
            ConferenceController.getInstance().requestToggleOperation();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    private SketchpadView2.OnMarkListener markListener = new SketchpadView2.OnMarkListener() {

        // The stroke being drawn between down and up; it is also the view's preview object, so its
        // growing point list shows before it is sent.
        private DrawObjPencil currentPencil;

        private ArrayList<PointObj> pencilPoints = new ArrayList<>();

        private int eraserStartX;

        private int eraserStartY;

        // Ids of objects touched by the current eraser rectangle; this list is handed to the view
        // on down and refilled in place on each move.
        private List<Integer> eraserIds = new ArrayList<>();

        // Set when a stroke reaches 450 points; later moves in the same stroke only repeat the
        // toast.
        private boolean pointLimitReached;

        @Override
        public void onMarkTouch(int action, int x, int y) {
            // The pen width in DocumentState selects the tool: 12 means pencil and 14 means
            // eraser. With any other value the down, move and up branches do nothing, while cancel
            // still runs.
            boolean pencil = DocumentState.getInstance().getPenWidth() == 12;
            boolean eraser = DocumentState.getInstance().getPenWidth() == 14;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (pencil) {
                        pointLimitReached = false;
                        pencilPoints.clear();
                        // Mixes wall-clock and thread CPU milliseconds, each shifted left. The
                        // cast to int then keeps only the low 32 bits of the long sum.
                        int objId = (int) ((System.currentTimeMillis() << 16) + (SystemClock.currentThreadTimeMillis() << 8));
                        currentPencil = new DrawObjPencil();
                        currentPencil.setObjId(objId);
                        currentPencil.setPaintWidth(3);
                        currentPencil.setPaintColor(DocumentState.getInstance().getPenStyle().getColor());
                        currentPencil.setPaintStyle(0);
                        currentPencil.setDocId(doc.getViewId());
                        currentPencil.setCurrentPage(doc.getCurPage());
                        pencilPoints.add(new PointObj(x, y));
                        sketchpad.setPreviewDrawObj(currentPencil);
                        sketchpad.postInvalidate();
                    } else if (eraser) {
                        eraserStartX = x;
                        eraserStartY = y;
                        eraserIds.clear();
                        sketchpad.setPreEraserIds(eraserIds);
                        sketchpad.startSelection(eraserStartX, eraserStartY);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (pencil) {
                        if (pointLimitReached) {
                            activity.showToast(R.string.doc_draw_max_tips);
                            break;
                        }
                        // 超过450个点时，不再记录。
                        if (pencilPoints.size() >= 450) {
                            pointLimitReached = true;
                            activity.showToast(R.string.doc_draw_max_tips);
                            break;
                        }

                        pencilPoints.add(new PointObj(x, y));
                        if (currentPencil != null) {
                            // The whole point list is copied into a new array on every move, so
                            // near the limit each event copies up to 450 points.
                            PointObj[] pointObjs = new PointObj[pencilPoints.size()];
                            pencilPoints.toArray(pointObjs);
                            currentPencil.setPointList(pointObjs);
                        }

                        sketchpad.postInvalidate();
                    } else if (eraser) {
                        // min and max normalise the drag so that dragging up or left still gives a
                        // valid Rect. For example, a drag from (100,80) to (40,120) gives left 40,
                        // top 80, right 100 and bottom 120.
                        Rect articleSelection = new Rect(Math.min(eraserStartX, x), Math.min(eraserStartY, y), Math.max(eraserStartX, x), Math
                                .max
                                (eraserStartY, y));
                        // Cleared on each move, so the hits reflect only the current rectangle and
                        // not the whole area swept so far.
                        eraserIds.clear();
                        List<DrawObj> objs = DocumentState.getInstance().getDrawObjects();
                        for (int i = 0, imax = objs.size(); i < imax; i++) {
                            DrawObj drawObj = objs.get(i);
                            if (drawObj.getDocId() == doc.getViewId() && drawObj.getCurrentPage() == page) {
                                // A pencil stroke counts as hit as soon as any single point lies
                                // inside the rectangle; the first such point ends the scan.
                                if (drawObj instanceof DrawObjPencil) {
                                    DrawObjPencil line = (DrawObjPencil) drawObj;
                                    for (PointObj pointObj : line.getPointList()) {
                                        if (articleSelection.contains(pointObj.getPointX(), pointObj.getPointY())) {
                                            eraserIds.add(drawObj.getObjId());
                                            break;
                                        }
                                    }
                                } else if (drawObj instanceof DrawObjOval) {
                                    DrawObjOval oval = (DrawObjOval) drawObj;
                                    // Shapes with a bounding Rect are hit when that Rect overlaps
                                    // the selection at all.
                                    if (Rect.intersects(articleSelection, oval.getRect())) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjRect) {
                                    DrawObjRect rect = (DrawObjRect) drawObj;
                                    if (Rect.intersects(articleSelection, rect.getRect())) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjRectRound) {
                                    DrawObjRectRound roundRect = (DrawObjRectRound) drawObj;
                                    if (Rect.intersects(articleSelection, roundRect.getRect())) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjText) {
                                    DrawObjText text = (DrawObjText) drawObj;
                                    if (Rect.intersects(articleSelection, text.getRect())) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjArrow) {
                                    DrawObjArrow arrow = (DrawObjArrow) drawObj;
                                    // Arrows and lines are tested as segments against the raw drag
                                    // corners, not against the normalised Rect.
                                    if (ShapeGeometry.segmentIntersectsRect(arrow.getStartPoint().getPointX(),
                                            arrow.getStartPoint().getPointY(),
                                            arrow.getEndPoint().getPointX(),
                                            arrow.getEndPoint().getPointY(),
                                            eraserStartX,
                                            eraserStartY,
                                            x,
                                            y)) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjBitmap) {
                                    DrawObjBitmap bmp = (DrawObjBitmap) drawObj;
                                    if (Rect.intersects(articleSelection, bmp.getRect())) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                } else if (drawObj instanceof DrawObjLine) {
                                    DrawObjLine line = (DrawObjLine) drawObj;
                                    if (ShapeGeometry.segmentIntersectsRect(line.getStartPoint().getPointX(),
                                            line.getStartPoint().getPointY(),
                                            line.getEndPoint().getPointX(),
                                            line.getEndPoint().getPointY(),
                                            eraserStartX,
                                            eraserStartY,
                                            x,
                                            y)) {
                                        eraserIds.add(drawObj.getObjId());
                                    }
                                }
                            }
                        }
                        sketchpad.setSelectionEnd(x, y);
                        sketchpad.postInvalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (pencil) {
                        // A tap without any move never sets the point list, so no stroke is sent.
                        // Clearing currentPencil after sending means a later pointer-up or up
                        // event cannot send the same stroke twice.
                        if (currentPencil != null &&
                                currentPencil.getPointList() != null &&
                                currentPencil.getPointList().length > 0) {
                            DocConnectManager.getInstance().drawPencil(currentPencil);
                            DocumentState.getInstance().addDrawObj(currentPencil);
                            currentPencil = null;
                        }

                        sketchpad.setPreviewDrawObj(null);

                        // Redrawing from DocumentState shows the committed stroke as a normal
                        // object once the preview is removed.
                        redrawObjects();

                        sketchpad.postInvalidate();
                    } else if (eraser) {
                        // The ids are copied into an int array and sent with the document view id
                        // and page, then dropped from DocumentState.
                        if (eraserIds != null && eraserIds.size() > 0) {
                            int[] objIds = new int[eraserIds.size()];
                            for (int i = 0; i < objIds.length; i++) {
                                objIds[i] = eraserIds.get(i);
                            }
                            DocConnectManager.getInstance().removeDrawObjs(objIds, doc.getViewId(), page);
                            DocumentState.getInstance().removeDrawObjs(objIds);
                            eraserIds.clear();
                        }

                        sketchpad.clearSelection();
                        redrawObjects();
                        sketchpad.postInvalidate();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel drops the preview and the selection; nothing is sent.
                    LogUtils.logPrefixId("MotionEvent.ACTION_CANCEL");
                    sketchpad.setPreviewDrawObj(null);
                    eraserIds.clear();
                    sketchpad.clearSelection();
                    sketchpad.postInvalidate();
                    break;
            }
        }
    };

    /**
     * Only stores the size that fitToWidth reads; it does not refit.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * 显示白板截屏
     *
     * @param docItem  白板文档
     * @param page     所显示的页码
     * @param fitToPin 是否强制自适应窗口，未自适应过时总会进行自适应
     */
    public void showPage(Bitmap bitmap, DocItem docItem, int page, boolean fitToPin) {
        this.pageBitmap = bitmap;
        this.doc = docItem;
        this.page = page;
        sketchpad.setImageBitmap(pageBitmap);
        if (!fitted || fitToPin) {
            fitToWidth();
        }
        // Objects are redrawn on every call because the document or page may have changed.
        redrawObjects();
    }

    /*
     *自适应显示
     */
    public void fitToWidth() {
        // Sets a scale rate of view width over bitmap width: a 1080-wide view and a 2160-wide page
        // give 0.5. The zoom is applied now and again in a post, since the view may not be laid
        // out yet; fitted turns true only after the posted pass.
        if (pageBitmap != null) {
            int width = pageBitmap.getWidth();
            sketchpad.setScaleRate((float) viewWidth / width);
            applyZoom();
            sketchpad.post(new Runnable() {
                @Override
                public void run() {
                    applyZoom();
                    fitted = true;
                }
            });
        }
    }

    /**
     * Picks the largest zoom that fits the whole page, then clamps it to the view's limits. A
     * 1000x800 canvas and a 2000x1000 page give min(0.5, 0.8) = 0.5 before clamping. It needs a
     * non-null pageBitmap, which fitToWidth checks.
     */
    private void applyZoom() {
        float paperWidth = pageBitmap.getWidth();
        float paperHeight = pageBitmap.getHeight();

        float canvasWidth = sketchpad.getWidth();
        float canvasHeight = sketchpad.getHeight();

        float centerScale = Math.min(canvasWidth / paperWidth, canvasHeight / paperHeight);
        centerScale = Math.min(centerScale, sketchpad.getMaxZoom());
        centerScale = Math.max(centerScale, sketchpad.getMinZoom());
        sketchpad.setZoom(centerScale);
    }

    /**
     * Replaces the view's objects with the DocumentState objects whose document id and page match
     * doc and page; doc must already be set by showPage.
     */
    private void redrawObjects() {
        sketchpad.clearDrawObjs();

        List<DrawObj> objs = DocumentState.getInstance().getDrawObjects();
        for (int i = 0, imax = objs.size(); i < imax; i++) {
            DrawObj drawObj = objs.get(i);
            if (drawObj.getDocId() == doc.getViewId() && drawObj.getCurrentPage() == page) {
                sketchpad.addDrawObj(drawObj);
            }
        }
    }
}
