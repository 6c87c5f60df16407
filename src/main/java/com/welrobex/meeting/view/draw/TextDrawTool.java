/*
 * Renders text onto a drawing canvas as a DrawShape. Two constructors paint at once: one lays out
 * a single string at a point, and the other walks a list of LineItem entries, records each entry
 * of the requested type as a SaveCanvasPath and paints those on the current page and view. The
 * context constructor supports typed entry: onTouchDown opens a dialog whose confirm handler
 * stores the text and position and calls draw with the canvas last given to draw. Layout uses
 * textPaint at size 22 and wraps at 1000 pixels, while draw uses a separate plain paint.
 */
package com.welrobex.meeting.view.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.List;

public class TextDrawTool implements  DrawShape {
	private Path  path = new Path();
    private TextPaint textPaint = new TextPaint();
    /**
     * Plain paint used by draw, so the color, size and style set on textPaint do not apply to
     * drawText.
     */
    private Paint paint = new Paint();
    private String text;
    private float startX;
    private float startY;
    /**
     * Set only by draw; until draw has run it is null, and the dialog's confirm handler then draws
     * nothing.
     */
    private Canvas canvas;
    /**
     * Becomes true on the first touch down and is what isDrawn reports.
     */
    private boolean editing = false;
    private Context context;
    private static final float      DEFAULT_SPACING = 4.0f;
    private String textValue;

    public TextDrawTool(int viewid, int pagenumber,
                        Context p_context) {
        initPaint();
        context = p_context;
    }

    /**
     * The viewid value is applied as the text color; null text draws nothing, and other text is
     * trimmed and wrapped at 1000 pixels.
     */
    public TextDrawTool(String text, int viewid,Canvas canvas, int startX, int startY) {
        initPaint();
        textPaint.setColor(viewid);
        if (text==null) {
            return;
        }
        StaticLayout layout = new StaticLayout(text.toString().trim(),
                textPaint, 1000,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // StaticLayout draws at the origin, so translate moves it to the start point, and restore
        // removes the offset before later drawing on the shared canvas.
        canvas.save();//保存之前的画布
        canvas.translate(startX,startY);//默认在0,0点画，需要偏移
        layout.draw(canvas);
        canvas.restore();
    }

    public TextDrawTool(List<LineItem> topics ,int viewid,Canvas canvas,int dwObjID,
                        int pagenumber, List<SaveCanvasPath> paths, int docMngViewID) {
        initPaint();

        textPaint.setColor(viewid);
        // Only the head of topics is read. Each handled entry is removed, so the next pass sees
        // the following one. An entry whose type differs from dwObjID is moved to the end.
        if (topics.size() >= 0 ) {
            // n is fixed before the loop, so exactly n passes run; each pass removes the head or
            // rotates it, so at pass k at least n - k entries remain and get(0) always finds one.
            int n = topics.size();
            for (int k = 0; k < n; k++) {
                if(dwObjID == topics.get(0).getTypes()){
                    startX =topics.get(0).getStartx();
                    // The shifted y is both the drawing origin and the value recorded; a starty of
                    // 100 is stored and drawn at 117.
                    startY = topics.get(0).getStarty()+17;
                    textValue = topics.get(0).getTextName();
                    // The record is added before the page and view check, so entries for other
                    // pages or views are recorded though not drawn.
                    paths.add(new SaveCanvasPath((int)startX, (int)startY, topics.get(0).getbLineWidth(), topics.get(0).getLinePage(),
                            1, topics.get(0).getDwObjID(), textValue,topics.get(0).getTypes(),
                            topics.get(0).getViewId()));
                    if(pagenumber!=topics.get(0).getLinePage() || docMngViewID != topics.get(0).getViewId()){
                        topics.remove(0);
                        continue;
                    }
                    // Null text ends the constructor with this entry already recorded but left at
                    // the head of topics, and later entries unprocessed.
                    if (textValue==null) {
                        return;
                    }
                    StaticLayout layout = new StaticLayout(textValue.toString().trim(),
                            textPaint, 1000,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    canvas.save();//保存之前的画布
                    canvas.translate(startX,startY);//默认在0,0点画，需要偏移
                    layout.draw(canvas);
                    canvas.restore();
                    topics.remove(0);

                } else {
                    topics.add(topics.remove(0));
                }
            }
        }
    }

    /**
     * STROKE style outlines each glyph with a 1-pixel line instead of filling it.
     */
    public void initPaint() {
        textPaint .setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(22.0f);
        textPaint.setStrokeWidth(1.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Keeps the canvas so the dialog's confirm handler can draw on it later.
        this.canvas = canvas;
        if (canvas!=null && textValue!=null) {
            canvas.drawText(textValue, startX, startY, paint);
        }
    }

    @Override
    public boolean isDrawn() {
        return editing;
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void onTouchDown(float x, float y) {
        // The dialog needs the context from the three-argument constructor; the other constructors
        // leave it null.
        final EditText editText= new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.doc_draw_text)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textValue = editText.getText().toString();
                        startX = x;
                        startY = y;
                        draw(canvas);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // The touch point is stored right away, and confirm assigns it again before drawing the
        // entered text there.
        startX = x;
        startY = y;
        editing = true;
    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

}
