// Stand-in for the baoyz swipe-menu list's row (a UI library not served here): holds a row's own
// view and, behind its right edge, the row's menu, which slides in as the row is swiped left.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends ViewGroup {

    private final View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    private int menuWidth;
    private int position;
    /** How far the menu is open, from 0 (closed) to menuWidth (open). */
    private int offset;
    private ValueAnimator animator;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView);
        addView(contentView, contentView.getLayoutParams() != null ? contentView.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        contentView.layout(0, 0, width, b - t);
        menuView.layout(width - menuWidth, 0, width, b - t);
    }

    public void smoothCloseMenu() {
        smoothTo(0);
    }

    void smoothOpenMenu() {
        smoothTo(menuWidth);
    }

    private void smoothTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the row so that the menu shows offset pixels wide (kept within 0 and the menu width). */
    void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(offset, menuWidth));
        contentView.setTranslationX(-this.offset);
        menuView.setTranslationX(menuWidth - this.offset);
        menuView.setVisibility(this.offset > 0 ? VISIBLE : INVISIBLE);
    }

    /** Closes the menu at once, as when the row is shown for another position. */
    void closeMenu() {
        if (animator != null) {
            animator.cancel();
        }
        setOffset(0);
    }

    void setTitles(String title) {
        for (int i = 0; i < menuView.getChildCount(); i++) {
            ((TextView) menuView.getChildAt(i)).setText(title);
        }
    }

    boolean isInMenu(float x) {
        return offset > 0 && x >= getWidth() - offset;
    }

    int getOffset() {
        return offset;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
