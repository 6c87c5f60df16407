package com.welrobex.meeting.ui.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The times a meeting or a vote is created with, and the spans shown and counted down from them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerTest {
    private TimeItem picked;

    private final TimeSelectListener listener = new TimeSelectListener() {
        @Override
        public void onTimeSelected(TimeItem item) {
            picked = item;
        }
    };

    @Test
    public void startPickedAcrossTheYearEndIsSentInTheNextYear() {
        MonthDayHourMinuteDialog picker = new MonthDayHourMinuteDialog(RuntimeEnvironment.getApplication(), 2024, 11);
        picker.setOnTimeSelectListener(listener);
        picker.setTime(1, 15, 9, 45);
        picker.findViewById(R.id.tvConfirm).performClick();

        assertEquals("2025-01-15 09:45:00", picked.format("yyyy-MM-dd HH:mm:ss"));
        assertEquals(3, picked.getWeekDay()); // a Wednesday: weekly cycle 3
        // The end is sent as start + duration field by field; minutes past 59 carry into the hour.
        picked.setHour(picked.getHour() + 1);
        picked.setMinute(picked.getMinute() + 30);
        assertEquals("2025-01-15 11:15:00", picked.format("yyyy-MM-dd HH:mm:ss"));
    }

    /** The day list follows the month set, so a day the first month offered lacks is kept. */
    @Test
    public void startOnADayTheFirstMonthLacksKeepsThatDay() {
        MonthDayHourMinuteDialog picker = new MonthDayHourMinuteDialog(RuntimeEnvironment.getApplication(), 2024, 11);
        picker.setOnTimeSelectListener(listener);
        picker.setTime(12, 31, 9, 0);
        picker.findViewById(R.id.tvConfirm).performClick();

        assertEquals("2024-12-31 09:00:00", picked.format("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void durationPickerReportsHoursAndMinutes() {
        HourMinutePickerDialog picker = new HourMinutePickerDialog(RuntimeEnvironment.getApplication());
        picker.setOnTimeSelectListener(listener);
        picker.setTime(1, 30);
        picker.findViewById(R.id.tvConfirm).performClick();

        assertEquals(1, picked.getHour());
        assertEquals(30, picked.getMinute());
        assertEquals("1h 30min", picked.format(RuntimeEnvironment.getApplication().getString(R.string.during_format)));
    }

    @Test
    public void recurringMeetingOverMidnightLastsTwoHours() {
        TimeItem start = TimeItem.parse("23:00", "HH:mm");
        TimeItem end = TimeItem.parse("01:00", "HH:mm");
        assertTrue(start.getYear() <= 1970); // a time of day alone has no date
        end.setDay(end.getDay() + 1); // as ConfInfoActivity does when the end is before the start
        assertEquals("2h 00min", TimeItem.difference(end, start)
                .format(RuntimeEnvironment.getApplication().getString(R.string.during_format)));
    }

    @Test
    public void voteCountdownTurnsNegativeOnceTheEndHasPassed() {
        TimeItem end = TimeItem.parseWithSeconds("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss");
        TimeItem left = TimeItem.difference(end, TimeItem.parseWithSeconds("2024-04-30 09:59:58", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(1, left.getDay());
        assertEquals(0, left.getHour());
        assertEquals(2, left.getSecond());

        TimeItem over = TimeItem.difference(end, TimeItem.parseWithSeconds("2024-05-01 10:00:01", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(-1, over.getSecond());
        assertNull(TimeItem.difference(TimeItem.parseWithSeconds("later", "yyyy-MM-dd HH:mm:ss"), end));
    }
}
