package com.welrobex.meeting.ui.common.dialog.wheel;

import com.jalvavik.view.wheelview.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list of options; the wheel shows each option's text.
 */
public class OptionAdapter implements WheelAdapter {
    private List<Option> options;

    public OptionAdapter(List<Option> options) {
        this.options = options;
    }

    public int getCount() {
        return options.size();
    }

    public Option getOption(int index) {
        return options.get(index);
    }

    @Override
    public int getItemsCount() {
        return getCount();
    }

    @Override
    public String getItem(int index) {
        return options.get(index).toString();
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (Option option : options) {
            max = Math.max(max, option.toString().length());
        }
        return max;
    }
}
