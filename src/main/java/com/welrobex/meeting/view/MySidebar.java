package com.welrobex.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Index bar beside a sorted list: one row per section (a letter), top to bottom. A touch reports
 * its action (1 down, 2 move, 3 up or cancel) and the section under the finger, or null outside
 * the sections.
 */
public class MySidebar extends View {
    public static final int ACTION_DOWN = 1, ACTION_MOVE = 2, ACTION_UP = 3;

    private List<String> sections = new ArrayList<>();
    /** Height of one section row in px; 0 shares the view's height among the sections. */
    private int sectionHeight;
    private SidebarTouchListener touchListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySidebar(Context context) {
        this(context, null);
    }

    public MySidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMySidebarTouchListener(SidebarTouchListener listener) {
        touchListener = listener;
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    public void addSection(String section) {
        sections.add(section);
        invalidate();
    }

    public int getSectionSize() {
        return sections.size();
    }

    public void setHeight(int sectionHeight) {
        this.sectionHeight = sectionHeight;
    }

    /** Makes the bar exactly as tall as its sections. */
    public void updateHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = sections.size() * sectionHeight;
            setLayoutParams(params);
        }
        invalidate();
    }

    private float rowHeight() {
        return sectionHeight > 0 ? sectionHeight : (float) getHeight() / Math.max(1, sections.size());
    }

    /** The section at y, or null. */
    private String sectionAt(float y) {
        int index = (int) Math.floor(y / rowHeight());
        return index >= 0 && index < sections.size() ? sections.get(index) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        paint.setTextSize(row * 0.8f);
        for (int i = 0; i < sections.size(); i++) {
            float baseline = row * i + (row - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(sections.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = ACTION_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                action = ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                action = ACTION_UP;
                break;
            default:
                return true;
        }
        if (touchListener != null) {
            touchListener.onSectionTouch(action, sectionAt(event.getY()));
        }
        return true;
    }

    public interface SidebarTouchListener {
        void onSectionTouch(int action, String section);
    }
}
