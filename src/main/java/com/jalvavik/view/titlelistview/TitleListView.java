package com.jalvavik.view.titlelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：滚动时当前分组的标题行固定在顶端，下一个标题行到达时把它推上去。
 */
public class TitleListView extends ListView {
    private TitleListAdapter<?> titleAdapter;
    private View pinnedTitle;

    public TitleListView(Context context) {
        super(context);
    }

    public TitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListView getListView() {
        return this;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        titleAdapter = adapter instanceof TitleListAdapter ? (TitleListAdapter<?>) adapter : null;
        pinnedTitle = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        int titlePosition = -1;
        for (int i = Math.min(first, titleAdapter.getCount() - 1); i >= 0; i--) {
            TitleListItem item = titleAdapter.getListItem(i);
            if (item != null && item.isTitle()) {
                titlePosition = i;
                break;
            }
        }
        if (titlePosition < 0) {
            return;
        }
        pinnedTitle = titleAdapter.getView(titlePosition, pinnedTitle, this);
        pinnedTitle.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedTitle.layout(0, 0, getWidth(), pinnedTitle.getMeasuredHeight());
        // 下一行是标题行并已进入固定标题的范围时，把固定标题往上推
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && first + 1 < titleAdapter.getCount()) {
            TitleListItem nextItem = titleAdapter.getListItem(first + 1);
            if (nextItem != null && nextItem.isTitle() && next.getTop() < pinnedTitle.getHeight()) {
                offset = next.getTop() - pinnedTitle.getHeight();
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinnedTitle.draw(canvas);
        canvas.restore();
    }
}
