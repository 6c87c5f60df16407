/*
 * Shows a bottom-anchored, screen-wide dialog with two cyclic wheels and reports the chosen hour
 * and minute through a TimeSelectListener. The hour wheel runs from 0 to 23 and the minute wheel
 * from 0 to 50 in steps of ten. The constructor builds all views once in initViews, so
 * setTitleText, setTime and setOnTimeSelectListener work any time after construction. setTime and
 * the confirm handler both go through OptionAdapter ids rather than raw wheel positions. Cancel
 * only dismisses; confirm builds a TimeItem holding the hour and minute and does not dismiss the
 * dialog.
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
 * 小时和分钟选择器，时间单位（小时－分钟）
 */
public class HourMinutePickerDialog extends Dialog {

    private Context context;

    private TextView titleView;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private OptionAdapter hourAdapter, minuteAdapter;

    private Handler handler = new Handler();
    private TimeSelectListener timeListener;

    private String hourUnit;
    private String minuteUnit;

    public HourMinutePickerDialog(Context context) {
        this(context, R.style.CustomButtonDialog);
    }

    public HourMinutePickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_select_time_hm);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window width is forced to the full screen width from DensityUtil, so the bottom
        // dialog spans the screen.
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();

        hourUnit = context.getString(R.string.time_unit_hour);
        minuteUnit = context.getString(R.string.time_unit_minute);

        // Each option's id is its numeric value and all options share one unit string, so position
        // and id coincide for hours: position 5 holds id 5.
        List<Option> hourItems = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            hourItems.add(new Option(h, hourUnit));
        }

        // Six minute options with ids 0, 10, 20, 30, 40 and 50; position 3 holds id 30.
        List<Option> minuteItems = new ArrayList<>();
        for (int m = 0; m < 60; m += 10) {
            minuteItems.add(new Option(m, minuteUnit));
        }

        titleView = (TextView) findViewById(R.id.tvTitle);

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
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnTimeSelectListener(TimeSelectListener listener) {
        this.timeListener = listener;
    }

    /**
     * Each value is matched against option ids, so a value with no matching option, such as minute
     * 25 or hour 24, leaves that wheel where it was.
     */
    public void setTime(int hour, int minute) {
        scrollToValue(hourWheel, hourAdapter, hour);
        scrollToValue(minuteWheel, minuteAdapter, minute);
    }

    /**
     * Linear scan that stops at the first option whose id equals value; when nothing matches, the
     * wheel is not moved.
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
                    // Without a listener, confirm does nothing and the dialog stays open.
                    if (timeListener != null) {
                        int itemIndex;

                        // Wheel positions are turned back into values through the adapter, so
                        // minute position 2 yields 20.
                        itemIndex = hourWheel.getCurrentItem();
                        Option hourItem = hourAdapter.getOption(itemIndex);
                        int hour = hourItem.getId();

                        itemIndex = minuteWheel.getCurrentItem();
                        Option minuteItem = minuteAdapter.getOption(itemIndex);
                        int minute = minuteItem.getId();

                        TimeItem timeItem = new TimeItem();
                        timeItem.setHour(hour);
                        timeItem.setMinute(minute);
                        timeListener.onTimeSelected(timeItem);
                    }
                    break;
            }
        }
    };

}
