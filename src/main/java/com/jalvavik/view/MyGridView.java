/*
 * GridView for use inside a ScrollView: it measures to the full height of all its rows and
 * swallows move events, so it never scrolls by itself.
 */
package com.jalvavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 定制GridView处理ScrollView中的滚动冲突
 */
public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30 size bits; with AT_MOST
        // the grid reports the height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    // 吞掉移动事件，自身不处理滑动
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (ev.getAction() == MotionEvent.ACTION_MOVE) ? true : super.dispatchTouchEvent(ev);
    }
}
