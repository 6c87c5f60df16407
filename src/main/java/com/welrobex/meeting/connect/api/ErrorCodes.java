/*
 * Turns a numeric request error code into a message taken from the app's string resources.
 * Negative codes cover connection and JSON failures. Positive codes are matched either against the
 * constants or against bare literals in the switch. Callers get null when there is no Context and
 * an empty string for any code that has no message.
 */
package com.welrobex.meeting.connect.api;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;

/**
 * 请求错误码
 */

public class ErrorCodes {
    //服务器连接失败
    public static final int ERROR_SERVER_CONN_FAIL = -9000;
    //错误码为空
    public static final int ERROR_CODE_EMPTY = -9001;
    //json数据格式不正确
    public static final int ERROR_JSON_FORMAT = -9002;
    //json 解析失败
    public static final int ERROR_JSON_ANALYSIS = -9003;

    public static final int ERROR_WO_WEB_50001 = 50001;
    public static final int ERROR_WO_WEB_50002 = 50002;
    public static final int ERROR_WO_WEB_50003 = 50003;
    public static final int ERROR_WO_WEB_50004 = 50004;
    //无可用的服务节点
    public static final int ERROR_NO_AVAILABLE_NODE = 50100;
    public static final int ERROR_CODE_50101 = 50101;

    /**
     * 获取对应错误码的提示语
     *
     * @param context   上下文
     * @param errorCode 错误码
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Stays null only on the early return, so callers have to tell a null result (no Context)
        // apart from "" (unknown code).
        String errorMessage = null;
        if (context == null) {
            return errorMessage;
        }
        Resources resources = context.getResources();
        // Each listed code maps to its own resource string. Any other code falls through to
        // default and gets "". That includes ERROR_CODE_50101, which has no case of its own.
        switch (errorCode) {
            case ERROR_SERVER_CONN_FAIL:
                errorMessage = resources.getString(R.string.server_conn_fail);
                break;
            case ERROR_CODE_EMPTY:
                errorMessage = resources.getString(R.string.app_error_code_empty);
                break;
            case ERROR_JSON_FORMAT:
            // Both JSON codes share one message, and the code is appended to tell them apart. For
            // example, -9002 gives the json_analysis_fail text followed by "-9002".
            case ERROR_JSON_ANALYSIS:
                errorMessage = resources.getString(R.string.json_analysis_fail) + errorCode;
                break;
            case ERROR_WO_WEB_50001:
                errorMessage = resources.getString(R.string.wo_web_error_code_50001);
                break;
            case ERROR_WO_WEB_50002:
                errorMessage = resources.getString(R.string.wo_web_error_code_50002);
                break;
            case ERROR_WO_WEB_50003:
                errorMessage = resources.getString(R.string.wo_web_error_code_50003);
                break;
            case ERROR_WO_WEB_50004:
                errorMessage = resources.getString(R.string.wo_web_error_code_50004);
                break;
            case ERROR_NO_AVAILABLE_NODE:
                errorMessage = resources.getString(R.string.no_available_node);
                break;
            // These codes have no named constants and are matched by value.
            case 100000:
                errorMessage = resources.getString(R.string.wo_web_error_code_100000);
                break;
            case 100002:
                errorMessage = resources.getString(R.string.wo_web_error_code_100002);
                break;
            case 100003:
                errorMessage = resources.getString(R.string.wo_web_error_code_100003);
                break;
            case 100004:
                errorMessage = resources.getString(R.string.wo_web_error_code_100004);
                break;
            case 200001:
                errorMessage = resources.getString(R.string.wo_web_error_code_200001);
                break;
            default:
                errorMessage = "";
                break;
        }
        return errorMessage;
    }
}
