package com.welrobex.meeting.connect.error2;

/**
 * 文档共享的错误码来源（与 connect.error.ConnectCodes、connect.im.ErrorCodes 同一用法），
 * ErrorMessages 实现它；其错误码现都以数字写在 ErrorMessages 中。
 */
public interface ErrorSource {
}
