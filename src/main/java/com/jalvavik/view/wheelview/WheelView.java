package com.jalvavik.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：显示当前项及上下各两项，上下拖动选择，松手后停在最近的一项。
 * cyclic 时首尾相接。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    public interface OnScrollStopListener {
        void onScrollStop();
    }

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** 拖动中的偏移(像素)，向下为正 */
    private float offset;
    private float lastY;
    private OnScrollStopListener scrollStopListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /** 文字大小，单位 sp */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setScrollStop(OnScrollStopListener listener) {
        this.scrollStopListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        currentItem = count == 0 ? 0 : cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
    }

    private float itemHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * h + offset;
            paint.setColor(Math.abs(y - centerY) < h / 2 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 每移过一项的高度，当前项跟着变
                int steps = Math.round(offset / itemHeight());
                if (steps != 0) {
                    int before = currentItem;
                    float rest = offset - steps * itemHeight();
                    setCurrentItem(currentItem - steps);
                    offset = currentItem == before - steps || cyclic ? rest : 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (scrollStopListener != null) {
                    scrollStopListener.onScrollStop();
                }
                break;
        }
        return true;
    }
}
