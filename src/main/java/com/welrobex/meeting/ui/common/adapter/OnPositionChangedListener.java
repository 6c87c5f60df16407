/*
 * Callback that receives the newly selected position as an int.
 */
package com.welrobex.meeting.ui.common.adapter;

public interface OnPositionChangedListener {
    /**
     * 根据选中的位置回调
     */
    void onPositionChanged(int position);
}
