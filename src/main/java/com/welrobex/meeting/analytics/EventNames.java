/*
 * Interface constants holding the analytics event identifiers for registration, sending and
 * checking a phone code, and password recovery; the string value, not the field name, is what gets
 * reported.
 */
package com.welrobex.meeting.analytics;

/**
 * desc : 统计事件名
 */

public interface EventNames {
    String registerEvent = "register";                      // 注册
    String sendPhoneCodeEvent = "send_phone_code";          // 发送手机验证码
    String validatePhoneCodeEvent = "validate_phone_code";  // 验证手机验证码
    String registerSuccessEvent = "register_success";       // 注册成功
    String retrievePasswordSuccessEvent = "retrieve_password_success"; // 找回密码成功
}
