package com.welrobex.meeting.view.roll;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Dragging along the letter bar jumps the list once per new letter and shows the letter meanwhile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SideBarTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    @Test
    public void reportsEachNewLetterUnderTheFinger() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 20, 270); // 27 rows of 10 px: A to Z, then #
        TextView hint = new TextView(RuntimeEnvironment.getApplication());
        bar.setTextView(hint);
        final List<String> jumps = new ArrayList<>();
        bar.setOnSelectChangeListener(new SideBar.SelectChangeListener() {
            @Override
            public void onSelectChanged(String section) {
                jumps.add(section);
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 8);
        touch(bar, MotionEvent.ACTION_MOVE, 255);
        assertEquals("Z", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        touch(bar, MotionEvent.ACTION_UP, 265);

        assertEquals("[A, Z, #]", jumps.toString());
        assertEquals(View.GONE, hint.getVisibility());

        bar.setTouchAble(false);
        touch(bar, MotionEvent.ACTION_DOWN, 5);
        assertEquals(3, jumps.size());
    }
}
