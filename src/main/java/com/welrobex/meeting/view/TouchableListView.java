/*
 * A ListView whose touch handling can be switched off at run time with setTouchAble. When enabled,
 * it only handles touches itself if its content is taller than its viewport, and isAtBottom
 * reports whether the end of the content is scrolled into view.
 */
package com.welrobex.meeting.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchableListView extends ListView {

    private boolean touchEnabled = true;

    public TouchableListView(Context context) {
        super(context);
    }

    public TouchableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public TouchableListView(Context context, AttributeSet attrs, int defStyle,
            int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);
    }

    public void setTouchAble(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here, before the super call, keeps the event from child rows as well, so
        // row clicks stop too while touch is disabled.
        if (!touchEnabled) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }

        int scrollRange = computeVerticalScrollRange();
        // A range greater than the extent means the list can scroll; when all rows fit, the touch
        // is reported as unhandled.
        if (scrollRange > computeVerticalScrollExtent()) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public boolean isAtBottom() {
        // Example: range 1000, extent 400 and offset 600 give 1000 >= 1000, so the result is true.
        return computeVerticalScrollExtent() + computeVerticalScrollOffset()
                >= computeVerticalScrollRange();
    }
}
