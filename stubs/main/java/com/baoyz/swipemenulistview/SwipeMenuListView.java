// Stand-in for the baoyz swipe-menu list (a UI library not served here): a small working
// replacement, a ListView whose rows swipe left to open the menu that its SwipeMenuCreator makes,
// and that reports which row and which menu button were clicked.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        /** position is the row whose menu is left open, or -1 when none is. */
        void onSwipeEnd(int position);
    }

    private final int touchSlop;
    private ListAdapter adapter;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /** With true, a row being swiped keeps the gesture from the list's parents (e.g. a pager). */
    private boolean touchState;

    private float downX;
    private float downY;
    private int startOffset;
    private SwipeMenuLayout touchLayout;
    private SwipeMenuLayout openLayout;
    private boolean swiping;
    /** The gesture only closed an open menu and goes no further. */
    private boolean blocked;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new MenuAdapter());
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setTouchState(boolean touchState) {
        this.touchState = touchState;
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.smoothCloseMenu();
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                blocked = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(position - getFirstVisiblePosition());
                touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch anywhere but on the open menu closes it.
                if (openLayout != null && !(touchLayout == openLayout && openLayout.isInMenu(downX))) {
                    openLayout.smoothCloseMenu();
                    openLayout = null;
                    blocked = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(-1);
                    }
                    return true;
                }
                startOffset = touchLayout == null ? 0 : touchLayout.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (blocked) {
                    return true;
                }
                float dx = downX - ev.getX();
                if (!swiping && canSwipe(touchLayout) && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (touchState && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchLayout.getPosition());
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchLayout.setOffset((int) (startOffset + dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocked) {
                    blocked = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    boolean open = touchLayout.getOffset() > touchLayout.getMenuWidth() / 2;
                    if (open) {
                        touchLayout.smoothOpenMenu();
                    } else {
                        touchLayout.smoothCloseMenu();
                    }
                    openLayout = open ? touchLayout : null;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(open ? touchLayout.getPosition() : -1);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canSwipe(SwipeMenuLayout layout) {
        return layout != null && layout.getMenuWidth() > 0 && (!(adapter instanceof SwipeEnableAdapter)
                || ((SwipeEnableAdapter) adapter).getSwipEnableByPosition(layout.getPosition()));
    }

    /** Hands the caller's adapter on, with each of its rows put in a SwipeMenuLayout. */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View oldContent = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : null;
            View content = adapter.getView(position, oldContent, parent);
            SwipeMenuLayout layout;
            if (content == oldContent) {
                layout = (SwipeMenuLayout) convertView;
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            }
            if (layout != openLayout || layout.getPosition() != position) {
                layout.closeMenu();
                if (layout == openLayout) {
                    openLayout = null;
                }
            }
            layout.setPosition(position);
            if (adapter instanceof SwipeTitleAdapter) {
                layout.setTitles(((SwipeTitleAdapter) adapter).getSwipeTitleByPosition(position));
            }
            return layout;
        }
    }
}
