/*
 * Declares a single callback that receives a TimeItem when a time is selected.
 */
package com.welrobex.meeting.ui.common.dialog;

import com.welrobex.meeting.ui.common.dialog.item.TimeItem;

public interface TimeSelectListener {
    void onTimeSelected(TimeItem item);
}
