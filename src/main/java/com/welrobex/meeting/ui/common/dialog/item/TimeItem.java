package com.welrobex.meeting.ui.common.dialog.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time as separate fields (month 1 to 12), as the pickers give it, or a span as
 * difference gives it. Fields may run over (minute 70): toDate and format carry them on.
 * A time parsed from "HH:mm" alone lies in 1970, which callers take for "no date".
 */
public class TimeItem implements Parcelable {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public TimeItem() {
    }

    /** The current time to the minute. */
    public static TimeItem now() {
        TimeItem item = fromCalendarWithSeconds(Calendar.getInstance());
        item.second = 0;
        return item;
    }

    /** The next quarter hour after the current time (10:07 gives 10:15, 10:15 gives 10:30), so never in the past. */
    public static TimeItem nowRoundedUp() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.MINUTE, (cal.get(Calendar.MINUTE) + 15) / 15 * 15);
        return fromCalendarWithSeconds(cal);
    }

    public static TimeItem plus15Minutes(TimeItem time) {
        Calendar cal = time.toCalendar();
        cal.add(Calendar.MINUTE, 15);
        return fromCalendarWithSeconds(cal);
    }

    public static TimeItem fromCalendarWithSeconds(Calendar cal) {
        TimeItem item = new TimeItem();
        item.year = cal.get(Calendar.YEAR);
        item.month = cal.get(Calendar.MONTH) + 1;
        item.day = cal.get(Calendar.DAY_OF_MONTH);
        item.hour = cal.get(Calendar.HOUR_OF_DAY);
        item.minute = cal.get(Calendar.MINUTE);
        item.second = cal.get(Calendar.SECOND);
        return item;
    }

    /** Parses text to the minute; null when the text is empty or doesn't match the pattern. */
    public static TimeItem parse(String text, String pattern) {
        TimeItem item = parseWithSeconds(text, pattern);
        if (item != null) {
            item.second = 0;
        }
        return item;
    }

    public static TimeItem parseWithSeconds(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return fromCalendarWithSeconds(cal);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The span end - start in days, hours, minutes and seconds (all negative when end is before
     * start); null when either is null.
     */
    public static TimeItem difference(TimeItem end, TimeItem start) {
        if (end == null || start == null) {
            return null;
        }
        long seconds = (end.toDate().getTime() - start.toDate().getTime()) / 1000;
        TimeItem item = new TimeItem();
        item.day = (int) (seconds / 86400);
        item.hour = (int) (seconds % 86400 / 3600);
        item.minute = (int) (seconds % 3600 / 60);
        item.second = (int) (seconds % 60);
        return item;
    }

    private Calendar toCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal;
    }

    public Date toDate() {
        return toCalendar().getTime();
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(toDate());
    }

    public String getDisplayText() {
        return format("yyyy-MM-dd HH:mm");
    }

    /** Monday 1 to Sunday 7, as the meeting cycles count them. */
    public int getWeekDay() {
        int day = toCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
    }

    public static final Creator<TimeItem> CREATOR = new Creator<TimeItem>() {
        @Override
        public TimeItem createFromParcel(Parcel in) {
            TimeItem item = new TimeItem();
            item.year = in.readInt();
            item.month = in.readInt();
            item.day = in.readInt();
            item.hour = in.readInt();
            item.minute = in.readInt();
            item.second = in.readInt();
            return item;
        }

        @Override
        public TimeItem[] newArray(int size) {
            return new TimeItem[size];
        }
    };
}
