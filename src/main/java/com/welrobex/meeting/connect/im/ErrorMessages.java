/*
 * Turns an IM error code into display text by first asking the general
 * com.welrobex.meeting.connect.ErrorCodes lookup and, only when that returns null, falling back to
 * IM-specific strings. A null context always yields null.
 */
package com.welrobex.meeting.connect.im;

import android.content.Context;

import com.welrobex.meeting.R;

public class ErrorMessages implements ErrorCodes {

	public static String getErrorMessage(Context context, int errorCode) {
		String errorMessage = null;
		if (context == null) {
			errorMessage = null;

		} else {
			// Explicitly qualified, because the unqualified name ErrorCodes here means the IM
			// interface this class implements.
			errorMessage = com.welrobex.meeting.connect.ErrorCodes
					.getErrorDesc(context, errorCode);
			if (errorMessage == null) {
				switch (errorCode) {
				case SAME_NAME_EXISTS:
					errorMessage = context.getResources().getString(
							R.string.samenameexists);// 同名冲突
					break;
				case USER_NOT_EXIST:
					errorMessage = context.getResources().getString(
							R.string.error_msg_user_not_exist);// 用户不存在
					break;

				// Any other code gets the generic text with the number appended, e.g. code 5 gives
				// "<unexpectederror2 text>，im-errorCode:5".
				default:
					errorMessage = context.getResources().getString(
							R.string.unexpectederror2)
							+ "，im-errorCode:" + errorCode;
					break;
				}
			}

		}
		return errorMessage;
	}
}
