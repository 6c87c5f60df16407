/*
 * Shows a bottom-anchored month, day, hour and minute picker over the twelve months starting at
 * startMonth, and reports the choice as a TimeItem that includes the year. baseYear and startMonth
 * fix both the month list and the year rule: a month id below startMonth belongs to baseYear + 1,
 * and refreshDayCount and the confirm handler apply the same rule. The day wheel is rebuilt by
 * refreshDayCount when the month wheel stops, 300 ms later through the handler, and by setTime
 * before the day is looked up. February's length in the static daysInMonth table is rewritten on
 * every refresh.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.common.dialog.item.TimeItem;
import com.welrobex.meeting.ui.common.dialog.wheel.Option;
import com.welrobex.meeting.ui.common.dialog.wheel.OptionAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 月份日期和小时分钟选择器，支持月份名称和时分单位
 */
public class MonthDayHourMinuteDialog extends Dialog {

    /**
     * Day counts for months 1 to 12, read at index month - 1. Index 1 is overwritten with 28 or 29
     * by refreshDayCount before each use. Because the array is static, all instances of this class
     * share it.
     */
    private static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private Context context;

    private TextView titleView;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private OptionAdapter monthAdapter, dayAdapter, hourAdapter, minuteAdapter;

    private Handler handler = new Handler();
    private TimeSelectListener timeListener;

    private int baseYear;
    private int startMonth;
    private String yearUnit;
    private String dayUnit;
    private String hourUnit;
    private String minuteUnit;
    private String[] monthNames;
    /**
     * When true, the minute options are 0, 15, 30 and 45; when false, they are every minute from 0
     * to 59. The three-argument constructor passes true.
     */
    private boolean quarterHourSteps = true;

    public MonthDayHourMinuteDialog(Context context, int baseYear, int startMonth) {
        this(context, R.style.CustomButtonDialog, baseYear, startMonth, true);
    }

    public MonthDayHourMinuteDialog(Context context, int baseYear, int startMonth,
                                    boolean quarterHourSteps) {
        this(context, R.style.CustomButtonDialog, baseYear, startMonth, quarterHourSteps);
    }

    public MonthDayHourMinuteDialog(Context context, int theme, int baseYear, int startMonth,
                                    boolean quarterHourSteps) {
        super(context, theme);
        this.context = context;
        this.quarterHourSteps = quarterHourSteps;
        this.baseYear = baseYear;
        this.startMonth = startMonth;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_select_time_mdhm);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();

        yearUnit = context.getString(R.string.time_unit_year);
        monthNames = context.getResources().getStringArray(R.array.months);
        dayUnit = context.getString(R.string.time_unit_date);
        hourUnit = context.getString(R.string.time_unit_hour);
        minuteUnit = context.getString(R.string.time_unit_minute);

        // True when the locale's language code contains "en". It decides which layout view holds
        // months and which holds days, and it is also passed into each month option.
        boolean isEn = context.getResources().getConfiguration().locale.getLanguage().contains("en");

        // Month ids start at startMonth and wrap past 12. With startMonth 11 the ids are 11, 12,
        // 1, 2 … 10; the ten wrapped months carry baseYear + 1 followed by the year unit as their
        // year text, and the first two carry none.
        List<Option> monthItems = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            int month = startMonth + m;
            String year = null;
            if (month > 12) {
                month = month - 12;
                year = (baseYear + 1) + yearUnit;
            }
            monthItems.add(new Option(month, monthNames[month], year, false, isEn));
        }

        List<Option> hourItems = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            hourItems.add(new Option(h, hourUnit));
        }

        List<Option> minuteItems = new ArrayList<>();
        if (quarterHourSteps) {
            for (int m = 0; m < 60; m += 15) {
                minuteItems.add(new Option(m, minuteUnit));
            }
        } else {
            for (int m = 0; m < 60; m++) {
                minuteItems.add(new Option(m, minuteUnit));
            }
        }

        titleView = (TextView) findViewById(R.id.tvTitle);

        // For English, the month options go into the wvDate view and the days into wvMonth, so the
        // two wheels use each other's views.
        if (isEn) {
            monthWheel = (WheelView) findViewById(R.id.wvDate);
            dayWheel = (WheelView) findViewById(R.id.wvMonth);
        } else {
            monthWheel = (WheelView) findViewById(R.id.wvMonth);
            dayWheel = (WheelView) findViewById(R.id.wvDate);
        }

        monthWheel.setTextSize(15);
        monthWheel.setCyclic(false);
        monthAdapter = new OptionAdapter(monthItems);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCurrentItem(0);

        dayWheel.setTextSize(15);
        dayWheel.setCyclic(false);
        // This call must come after monthAdapter is set, because refreshDayCount reads the current
        // month option to size the first day list.
        refreshDayCount();

        hourWheel = (WheelView) findViewById(R.id.wvHour);
        hourWheel.setTextSize(15);
        hourWheel.setCyclic(true);
        hourAdapter = new OptionAdapter(hourItems);
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setCurrentItem(0);

        minuteWheel = (WheelView) findViewById(R.id.wvMinute);
        minuteWheel.setTextSize(15);
        minuteWheel.setCyclic(true);
        minuteAdapter = new OptionAdapter(minuteItems);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(0);

        findViewById(R.id.tvCancel).setOnClickListener(clickListener);
        findViewById(R.id.tvConfirm).setOnClickListener(clickListener);

        // Only the month wheel triggers a day refresh; hour and minute changes never alter the day
        // count.
        monthWheel.setScrollStop(scrollStopListener);
    }

    private WheelView.OnScrollStopListener scrollStopListener = new WheelView.OnScrollStopListener() {
        @Override
        public void onScrollStop() {
            // The refresh runs on the handler 300 ms after the wheel settles, and each stop posts
            // its own refresh.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDayCount();
                }
            }, 300);
        }
    };

    /**
     * Worked case: with startMonth 11 and month id 2, year becomes baseYear + 1. If that year is
     * divisible by 4 but not by 100, or is divisible by 400, February gets 29 days and
     * populateDays(1) builds 29 options.
     */
    private void refreshDayCount() {
        int year = baseYear;
        int itemIndex = monthWheel.getCurrentItem();
        Option monthItem = monthAdapter.getOption(itemIndex);
        int month = monthItem.getId();
        if (month < startMonth) {
            year++;
        }
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            daysInMonth[1] = 29;
        } else {
            daysInMonth[1] = 28;
        }
        populateDays(month - 1);
    }

    /**
     * monthIndex is month - 1 and indexes daysInMonth; an index of 12 or more returns without
     * touching the day wheel.
     */
    private void populateDays(int monthIndex) {
        if (monthIndex >= daysInMonth.length) {
            return;
        }
        // 尝试保持日期选中
        int selectedDay = 1;
        // On the first call dayAdapter is null, so the selection starts at day 1; later calls keep
        // the id of the day currently shown.
        if (dayAdapter != null) {
            int day = dayWheel.getCurrentItem();
            if (day < dayAdapter.getCount()) {
                Option dayItem = dayAdapter.getOption(day);
                selectedDay = dayItem.getId();
            }
        }
        int dayCount = daysInMonth[monthIndex];
        List<Option> dayItems = new ArrayList<>();
        for (int d = 0; d < dayCount; d++) {
            dayItems.add(new Option(d + 1, dayUnit));
        }
        dayAdapter = new OptionAdapter(dayItems);
        dayWheel.setAdapter(dayAdapter);
        // The kept day id is converted to a position and clamped to the new list. For example, day
        // 31 moving to a 30-day month gives position 30, which is clamped to 29 and shows day 30.
        selectedDay -= 1;
        if (selectedDay >= dayAdapter.getCount()) {
            selectedDay = dayAdapter.getCount() - 1;
        }
        dayWheel.setCurrentItem(selectedDay);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnTimeSelectListener(TimeSelectListener listener) {
        this.timeListener = listener;
    }

    /**
     * The day list is rebuilt for the chosen month before day is looked up in it.
     */
    public void setTime(int month, int day, int hour, int minute) {
        // A month, hour or minute with no matching id leaves that wheel unchanged. A minute off
        // the step, such as 20 with quarter-hour steps, is not matched.
        scrollToValue(monthWheel, monthAdapter, month);
        refreshDayCount();
        scrollToValue(dayWheel, dayAdapter, day);
        scrollToValue(hourWheel, hourAdapter, hour);
        scrollToValue(minuteWheel, minuteAdapter, minute);
    }

    /**
     * Linear scan that moves the wheel to the first option whose id equals value, and does nothing
     * when none matches.
     */
    private void scrollToValue(WheelView wheelView, OptionAdapter adapter, int value) {
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (adapter.getOption(i).getId() == value) {
                wheelView.setCurrentItem(i);
                break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCancel:
                    dismiss();
                    break;
                case R.id.tvConfirm:
                    if (timeListener != null) {
                        // A local copy of the year is raised by one when the month id is below
                        // startMonth, matching refreshDayCount; the baseYear field itself is left
                        // unchanged.
                        int baseYear = MonthDayHourMinuteDialog.this.baseYear;

                        int itemIndex = monthWheel.getCurrentItem();
                        Option monthItem = monthAdapter.getOption(itemIndex);
                        int month = monthItem.getId();
                        if (month < startMonth) {
                            baseYear++;
                        }

                        itemIndex = dayWheel.getCurrentItem();
                        // dayAdapter is the list most recently built by refreshDayCount, so the
                        // day position is read against that list.
                        Option dayItem = dayAdapter.getOption(itemIndex);
                        int day = dayItem.getId();

                        itemIndex = hourWheel.getCurrentItem();
                        Option hourItem = hourAdapter.getOption(itemIndex);
                        int hour = hourItem.getId();

                        itemIndex = minuteWheel.getCurrentItem();
                        Option minuteItem = minuteAdapter.getOption(itemIndex);
                        int minute = minuteItem.getId();

                        TimeItem timeItem = new TimeItem();
                        timeItem.setYear(baseYear);
                        timeItem.setMonth(month);
                        timeItem.setDay(day);
                        timeItem.setHour(hour);
                        timeItem.setMinute(minute);
                        // The listener receives the year, month, day, hour and minute; the dialog
                        // is not dismissed here.
                        timeListener.onTimeSelected(timeItem);
                    }
                    break;
            }
        }
    };

}
