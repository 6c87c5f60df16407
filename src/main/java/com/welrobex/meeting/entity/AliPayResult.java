package com.welrobex.meeting.entity;

import java.util.Map;

/**
 * Alipay's answer to a payment; resultStatus "9000" means paid.
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(Map<String, String> result) {
        if (result != null) {
            resultStatus = result.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
