/*
 * Callback for payAsync, receiving a success flag and the parsed payment result.
 */
package com.welrobex.meeting.pay;

import com.welrobex.meeting.entity.AliPayResult;

public interface PayCallback {
    /**
     * 支付结果回调接口
     *
     * @param payResult 支付结果
     */
    void onPayResult(boolean success, AliPayResult payResult);
}
