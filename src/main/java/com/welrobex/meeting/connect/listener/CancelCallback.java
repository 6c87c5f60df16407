package com.welrobex.meeting.connect.listener;

/**
 * 取消回调接口
 */
public interface CancelCallback {
    /**
     * 取消回调
     */
    void onCancel();
}
