/*
 * Maps an integer error code to display text. A non-null description from ErrorCodes is used
 * first. Otherwise a fixed switch supplies a string resource for 163849, literal English messages
 * for -1 through -5, and, for any other code, a generic resource message with the code appended. A
 * null Context returns null before any lookup.
 */
package com.welrobex.meeting.connect.error2;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.ErrorCodes;

public class ErrorMessages implements ErrorSource {

    public static String getErrorMessage(Context context, int errorCode) {

        if (null == context) {
            return null;
        }

        // 先尝试获取明确的错误处理信息
        String stat_string = ErrorCodes.getErrorDesc(context, errorCode);
        if (stat_string != null) return stat_string;


        Resources res = context.getResources();
        switch (errorCode) {
            case 163849:
                stat_string = res.getString(R.string.result_image_info_err);
                break;
            case -5:
                stat_string = "NULL == DocShareManager";
                break;
            case -4:
                stat_string = "ftp server ip is null in login";
                break;
            case -3:
                stat_string = "doc share manager is null in login";
                break;
            case -2:
                stat_string = "conf info is null in login";
                break;
            case -1:
                stat_string = "confManager is null in login";
                break;
            default:
                // For example, code 7 with no ErrorCodes entry gives the unexpected-error resource
                // text followed by "，d-errorCode:7". The full-width comma is kept exactly as
                // written.
                stat_string = res.getString(R.string.unexpectederror2) + "，d-errorCode:" + errorCode;
                break;
        }
        return stat_string;
    }
}
