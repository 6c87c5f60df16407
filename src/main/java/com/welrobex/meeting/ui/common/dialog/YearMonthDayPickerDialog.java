/*
 * Shows a bottom-anchored year, month and day picker whose year wheel spans baseYear - 10 to
 * baseYear, and reports the choice as a TimeItem. initViews builds the year and month wheels, then
 * calls refreshDayCount, which reads both to size the day wheel from the static daysInMonth table.
 * In that table, February is adjusted for leap years. Stopping either the year or the month wheel
 * schedules another refresh through the handler, and setDate calls the refresh directly between
 * setting the month and the day. Cancel only dismisses; confirm reads all three wheels by option
 * id and leaves the dialog open.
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
 * 年份月份和日期选择器，时间单位（年-月-日）
 */
public class YearMonthDayPickerDialog extends Dialog {

    /**
     * Day counts for months 1 to 12, read at index month - 1. Index 1 is reset to 28 or 29 on each
     * refresh, and because the array is static, all instances share it.
     */
    private static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private Context context;

    private TextView titleView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private OptionAdapter yearAdapter, monthAdapter, dayAdapter;

    private Handler handler = new Handler();
    private TimeSelectListener timeListener;

    private int baseYear;
    private int startMonth;
    private String yearUnit;
    private String monthUnit;
    private String dayUnit;
    private String[] monthNames;
    private boolean stepEnabled = true;

    public YearMonthDayPickerDialog(Context context, int baseYear, int startMonth) {
        this(context, R.style.CustomButtonDialog, baseYear, startMonth, true);
    }

    public YearMonthDayPickerDialog(Context context, int baseYear, int startMonth,
                                    boolean stepEnabled) {
        this(context, R.style.CustomButtonDialog, baseYear, startMonth, stepEnabled);
    }

    public YearMonthDayPickerDialog(Context context, int theme, int baseYear, int startMonth,
                                    boolean stepEnabled) {
        super(context, theme);
        this.context = context;
        this.stepEnabled = stepEnabled;
        this.baseYear = baseYear;
        this.startMonth = startMonth;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_select_time_ymd);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();

        yearUnit = context.getString(R.string.time_unit_year);
        monthUnit = context.getString(R.string.time_unit_month);
        monthNames = context.getResources().getStringArray(R.array.months);
        dayUnit = context.getString(R.string.time_unit_date);

        boolean isEn = context.getResources().getConfiguration().locale.getLanguage().contains("en");

        List<Option> yearItems = new ArrayList<>();
        // Eleven year options, baseYear - 10 through baseYear; each option's id is the year
        // itself.
        for (int y = baseYear - 10; y <= baseYear; y++) {
            yearItems.add(new Option(y, yearUnit));
        }

        // Months use ids 1 to 12 in calendar order with a plain unit label; startMonth does not
        // change this list.
        List<Option> monthItems = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            monthItems.add(new Option(m + 1, monthUnit));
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

        yearWheel = (WheelView) findViewById(R.id.wvYear);
        yearWheel.setTextSize(15);
        yearWheel.setCyclic(false);
        yearAdapter = new OptionAdapter(yearItems);
        yearWheel.setAdapter(yearAdapter);
        // The year wheel starts on the last entry, baseYear itself, at position 10.
        yearWheel.setCurrentItem(yearItems.size() - 1);

        monthWheel.setTextSize(15);
        monthWheel.setCyclic(false);
        monthAdapter = new OptionAdapter(monthItems);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCurrentItem(0);

        dayWheel.setTextSize(15);
        dayWheel.setCyclic(false);
        // This call comes after yearAdapter and monthAdapter exist because refreshDayCount reads
        // both current options. With dayAdapter still null, the first list selects day 1.
        refreshDayCount();

        findViewById(R.id.tvCancel).setOnClickListener(clickListener);
        findViewById(R.id.tvConfirm).setOnClickListener(clickListener);

        monthWheel.setScrollStop(scrollStopListener);
        // The year matters as well as the month, because February's length depends on it.
        yearWheel.setScrollStop(scrollStopListener);
    }

    private WheelView.OnScrollStopListener scrollStopListener = new WheelView.OnScrollStopListener() {
        @Override
        public void onScrollStop() {
            // The day list is rebuilt 300 ms after the month or year wheel stops.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDayCount();
                }
            }, 300);
        }
    };

    /**
     * Reads the year and month ids from the wheels, sets February by the Gregorian leap rule, then
     * rebuilds the days for index month - 1. For example, a year divisible by 100 but not by 400,
     * such as 1900, gives February 28 days.
     */
    private void refreshDayCount() {
        int itemIndex = yearWheel.getCurrentItem();
        Option yearItem = yearAdapter.getOption(itemIndex);
        int year = yearItem.getId();
        itemIndex = monthWheel.getCurrentItem();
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
     * An index of 12 or more leaves the day wheel as it is.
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
        // The kept day id becomes a position clamped to the new list. For example, day 31 moving
        // to February in a non-leap year gives position 30, which is clamped to 27 and shows day
        // 28.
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
     * Matched by id. A year outside baseYear - 10 to baseYear leaves the year wheel unchanged. The
     * day list is rebuilt for the chosen year and month before day is looked up in it.
     */
    public void setDate(int year, int month, int day) {
        scrollToValue(yearWheel, yearAdapter, year);
        scrollToValue(monthWheel, monthAdapter, month);
        refreshDayCount();
        scrollToValue(dayWheel, dayAdapter, day);
    }

    /**
     * Linear scan that moves the wheel to the first option whose id equals value, and leaves it
     * unmoved when none matches.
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
                        // Values come from option ids, so year position 10 yields baseYear and
                        // month position 0 yields 1.
                        int itemIndex = yearWheel.getCurrentItem();
                        Option yearItem = yearAdapter.getOption(itemIndex);
                        int year = yearItem.getId();

                        itemIndex = monthWheel.getCurrentItem();
                        Option monthItem = monthAdapter.getOption(itemIndex);
                        int month = monthItem.getId();

                        itemIndex = dayWheel.getCurrentItem();
                        Option dayItem = dayAdapter.getOption(itemIndex);
                        int day = dayItem.getId();

                        TimeItem timeItem = new TimeItem();
                        timeItem.setYear(year);
                        timeItem.setMonth(month);
                        timeItem.setDay(day);
                        // The dialog stays open after the callback; only cancel dismisses it here.
                        timeListener.onTimeSelected(timeItem);
                    }
                    break;
            }
        }
    };

}
