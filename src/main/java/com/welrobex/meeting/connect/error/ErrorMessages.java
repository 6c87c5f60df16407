/*
 * Turns a numeric connection error code into a user-facing message string. getErrorMessage first
 * asks ErrorCodes.getErrorDesc, and only when that yields null does it fall back to its own switch
 * over the ConnectCodes constants, reading most texts from the app's string resources. A code
 * matched by neither produces a generic message with the code appended. A null context
 * short-circuits to null.
 */
package com.welrobex.meeting.connect.error;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.ErrorCodes;

/**
 * Implementing ConnectCodes brings its constants into scope so the case labels below can use them
 * unqualified, and the class keeps no state of its own.
 */
public class ErrorMessages implements ConnectCodes {

	/**
	 * Returns null only for a null context; otherwise the text comes from ErrorCodes, a matching
	 * case, or the default branch.
	 */
	public static String getErrorMessage(Context context, int errorCode) {
		String resultContent = null;
		if (context == null) {
			return resultContent;
		}
        // ErrorCodes is consulted first, so any code it describes takes precedence over a case
        // below with the same value.
        resultContent= ErrorCodes.getErrorDesc(context, errorCode);
		
		if (resultContent == null) {
			// Resources are fetched only on the fallback path, and each getString call resolves
			// the text for the context's current configuration.
			Resources res = context.getResources();
			
			// Every case label must be a distinct constant, so adding a code whose value equals an
			// existing label, such as a second 4096, is a compile error.
			switch (errorCode) {
			//服务器错误
			case ERROR_DATA_PARSE:
				resultContent = res.getString(R.string.error_data_parse);
				break;
			
			// BUFFER_POINTER_EMPTY through APPOINTMENT_MEETING are the odd values 0x8001 to
			// 0x8013, just below the DB_ codes starting at 0x8015, so the two groups share the
			// 0x80xx range without overlap.
			case BUFFER_POINTER_EMPTY:
				resultContent = res.getString(R.string.bufferpointerempty);
				break;
			case BUFFER_SMALL:
				resultContent = res
						.getString(R.string.buffersmall);
				break;
			case DATABASE_FAILED :
				resultContent = res.getString(R.string.databasefailed);
				break;
			case DB_USER_EXIST:
				resultContent = res.getString(R.string.userexist);
				break;
			// 0x8005 and 0x8007 map to the same userexist message.
			case DB_USER_EXIST_OTHER:
				resultContent = res.getString(R.string.userexist);
				break;
			case DB_CONFERENCE_ROOM_RIGHT:
				resultContent = res.getString(R.string.conferenceroomright);
				break;
			case DB_MEET_EXIST:
				resultContent = res.getString(R.string.meetexist);
				break;
			case MEETING_ROOM_ARREARS:
				resultContent = res.getString(R.string.meetingroomarrears);
				break;
			case MEETING_ROOM_MATURITY:
				resultContent = res.getString(R.string.meetingroommaturity);
				break;
			case MEETING_ROOM_REASONS:
				resultContent = res.getString(R.string.meetingroomsreasons);
				break;
			case APPOINTMENT_MEETING:
				resultContent = res.getString(R.string.appointmentmeeting);
				break;
			
			case DB_USER_NOT_START:
				resultContent = res.getString(R.string.dberr_user_not_start);
				break;
			case DB_USER_EXPIRED:
				resultContent = res.getString(R.string.dberr_user_expired);
				break;
			case DB_COMP_NOT_SUPPORT_IM:
				resultContent = res.getString(R.string.dberr_compnotsupportim);
				break;
			case DB_COMP_MAX_USER:
				resultContent = res.getString(R.string.dberr_compmaxuser);
				break;
			case DB_DEL_CONF_FAILED_1:
				resultContent = res.getString(R.string.dberr_confmgr_delconf_failed_1);
				break;
			case DB_DEL_CONF_FAILED_2:
				resultContent = res.getString(R.string.dberr_confmgr_delconf_failed_2);
				break;
			case DB_MODIFY_CONF_FAILED_0:
				resultContent = res.getString(R.string.dberr_confmgr_modifyconf_failed_0);
				break;
			case DB_MODIFY_CONF_FAILED_1:
				resultContent = res.getString(R.string.dberr_confmgr_modifyconf_failed_1);
				break;
			case DB_MODIFY_CONF_FAILED_2:
				resultContent = res.getString(R.string.dberr_confmgr_modifyconf_failed_2);
				break;
			case DB_CREATE_CONF_FAILED_0:
				resultContent = res.getString(R.string.dberr_confmgr_createconf_failed_0);
				break;
			case DB_CREATE_CONF_FAILED_1:
				resultContent = res.getString(R.string.dberr_confmgr_createconf_failed_1);
				break;
			case DB_CREATE_CONF_FAILED_2:
				resultContent = res.getString(R.string.dberr_confmgr_createconf_failed_2);
				break;
			case DB_CREATE_CONF_FAILED_3:
				resultContent = res.getString(R.string.dberr_confmgr_createconf_failed_3);
				break;
			case DB_GET_ONE_CONF_FAILED_0:
				resultContent = res.getString(R.string.dberr_confmgr_getoneconf_failed_0);
				break;
			case DB_GET_ONE_CONF_FAILED_1:
				resultContent = res.getString(R.string.dberr_confmgr_getoneconf_failed_1);
				break;
			case DB_GET_IM_FAILED:
				resultContent = res.getString(R.string.dberr_confmgr_getim_failed);
				break;
			
			case CONF_MANAGER_FULL:
				resultContent = res.getString(R.string.conf_manager_full);
				break;
			case MSG_IS_ADMIN:
				resultContent = res.getString(R.string.error_msg_is_admin);
				break;
			case USER_NOT_EXIST:
				resultContent = res.getString(R.string.error_msg_user_not_exist);
				break;
			case NOT_TEMP_CHAIR:
				resultContent = res.getString(R.string.error_msg_not_temp_chair);
				break;
			case APNS_TOKEN_ERROR:
				resultContent = res.getString(R.string.result_apnstoken_error);
				break;
			case GET_HW_TOKEN_ERROR:
				resultContent = res.getString(R.string.result_gethwtoken_error);
				break;
			case BOARD_VIDEO_FULL:
				resultContent = res.getString(R.string.result_boardvideo_full);
				break;
		
			// These cases, together with H323_NOT_SUPPORT, return fixed Chinese text instead of a
			// string resource, so their wording does not follow the resource locale.
			case MCU_NOT_SUPPORT_HARDWARE_TERMINAL:
				resultContent = "MCU不支持硬件终端登录";
				break;
			case MCU_NOT_SUPPORT_APPLE_TERMINAL:
				resultContent = "MCU不支持苹果端登录";
				break;
			case ANDROID_NOT_SUPPORT:
				resultContent = res.getString(R.string.result_andriod_not_support);
				break;
			case CLIENT_TYPE_NOT_SUPPORT:
				resultContent = res.getString(R.string.result_clienttype_not_support);
				break;
			case H323_NOT_SUPPORT:
				resultContent = "MCU不支持H323终端登录";
				break;
			case CONF_PWD_NOT_SUPPORT:
				resultContent = res.getString(R.string.result_confpwd_not_support);
				break;
			
			//以下来自会议
			case KICKED_OUT:
				resultContent = res.getString(R.string.kickedout);
				break;
			case SERVER_FULL:
				resultContent = res.getString(R.string.serverisfull);
				break;
			case MEETING_FULL:
				resultContent = res.getString(R.string.meetingisfull);
				break;
			case SAME_NAME_EXISTS:
				resultContent = res.getString(R.string.samenameexists);
				break;
			case MEETING_LOCK:
				resultContent = res.getString(R.string.meetinglock);
				break;
			case MEETING_PW_ERROR:
				resultContent = res.getString(R.string.meetingpwerror);
				break;
			case VIDEO_NOT_EXIST:
				resultContent = res.getString(R.string.videonotexist);
				break;
			case NO_VIDEO_EQUIPMENT:
				resultContent = res.getString(R.string.novideoequipment);
				break;
			case SPEAKER_MODE:
				resultContent = res.getString(R.string.speakermode);
				break;
			case FAILED_CREATE_USER:
				resultContent = res.getString(R.string.failedcreateuser);
				break;
			case CONFERENCE_FULL:
				resultContent = res.getString(R.string.conferenceisfull);
				break;
			case VERSION_ERROR:
				resultContent = res.getString(R.string.versionerror);
				break;
			case ANONYMOUS_LOGIN:
				resultContent = res.getString(R.string.anonymouslogin);
				break;
			
			
			
			case CHAIR_PWD_WRONG:
				resultContent = res.getString(R.string.chair_pwd_wrong);
				break;
			case OLD_PASSWORD_ERROR:
				resultContent = res.getString(R.string.oldpassworderror);
				break;
			case PW_NOT_SAME:
				resultContent = res.getString(R.string.pwnotsame);
				break;
			case UNKNOWN_ERROR:
				resultContent = res.getString(R.string.unknownerror);
				break;
				
			//以下为开会错误
			case SERVICE_NOT_CONNECT:
				resultContent=res.getString(R.string.servicenotconnect);
				break;
			case SERVER_DISCONNECTED:
				resultContent=res.getString(R.string.serverdisconnected);
				break;
			case SERVER_CONFERENCE_ROOM:
				resultContent=res.getString(R.string.serverconferenceroom);
				break;
				
			// 沃云返回的错误码
			case WO_ERROR_10000 :
				resultContent=res.getString(R.string.wo_error_code_10000);
				break;
			case WO_ERROR_10001 :
				resultContent=res.getString(R.string.wo_error_code_10001);
				break;
			case WO_ERROR_10002 :
				resultContent=res.getString(R.string.wo_error_code_10002);
				break;
			case WO_ERROR_10010 :
				resultContent=res.getString(R.string.wo_error_code_10010);
				break;
			case WO_ERROR_10011 :
				resultContent=res.getString(R.string.wo_error_code_10011);
				break;
			case WO_ERROR_10020 :
				resultContent=res.getString(R.string.wo_error_code_10020);
				break;
			case WO_ERROR_10021 :
				resultContent=res.getString(R.string.wo_error_code_10021);
				break;
			case WO_ERROR_10022 :
				resultContent=res.getString(R.string.wo_error_code_10022);
				break;
			case WO_ERROR_10030 :
				resultContent=res.getString(R.string.wo_error_code_10030);
				break;
			case WO_ERROR_10031 :
				resultContent=res.getString(R.string.wo_error_code_10031);
				break;
			case WO_ERROR_10032 :
				resultContent=res.getString(R.string.wo_error_code_10032);
				break;

			case WO_ERROR_10100 :
				resultContent = res.getString(R.string.wo_error_code_10100);
				break;
				
			// Any code matched neither by ErrorCodes nor above, for example 8875, yields the
			// unexpectederror2 text followed by a full-width comma and errorCode:8875.
			default:
				resultContent = res.getString(R.string.unexpectederror2)
						+ "，errorCode:" + errorCode;
				break;
			}
		}
		
		// Every switch branch, default included, reassigns resultContent, so once the fallback
		// runs, the null from ErrorCodes is replaced before returning.
		return resultContent;
	}
	
}
