package com.welrobex.meeting.view.roll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.view.MySidebar;

/**
 * The fixed A to Z and # index bar: the touched letter shows in the given TextView while the
 * finger is down, and each new letter is reported to the SelectChangeListener.
 */
public class SideBar extends MySidebar {
    private TextView textView;
    private SelectChangeListener selectListener;
    private boolean touchable = true;
    private String selected;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) {
            addSection(String.valueOf(c));
        }
        addSection("#");
        setMySidebarTouchListener(new SidebarTouchListener() {
            @Override
            public void onSectionTouch(int action, String section) {
                if (action == ACTION_UP || section == null) {
                    selected = null;
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else if (!section.equals(selected)) {
                    selected = section;
                    if (textView != null) {
                        textView.setText(section);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (selectListener != null) {
                        selectListener.onSelectChanged(section);
                    }
                }
            }
        });
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnSelectChangeListener(SelectChangeListener listener) {
        selectListener = listener;
    }

    public void setTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchable && super.onTouchEvent(event);
    }

    public interface SelectChangeListener {
        void onSelectChanged(String section);
    }
}
