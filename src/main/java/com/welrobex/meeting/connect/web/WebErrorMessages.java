/*
 * Turns numeric result codes into user-facing text taken from the app's string resources, so the
 * text follows the device language. A single switch maps each code to one resource: -9003 to -9000
 * and -2 and -1 each have their own entry, codes 1 to 46 map to numbered resources, 500 has its
 * own entry, and everything else falls to a generic message that carries the code. The named
 * constants cover only some of these values.
 */
package com.welrobex.meeting.connect.web;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;

/**
 * Only static members are used, so callers never need an instance.
 */
public class WebErrorMessages
{
  /**
   * Named codes for callers to compare against. getErrorMessage also handles -1, every value from
   * 2 to 46 and 500, none of which have a name here.
   */
  public static final int errorToken = -2;
  public static final int errorCode1 = 1;
  public static final int errorCode9 = 9;
  public static final int errorCode19 = 19;
  public static final int errorCode35 = 35;
  public static final int errorCode36 = 36;
  public static final int errorCode45 = 45;
  public static final int errorCode101 = 101;
  public static final int errorCode47 = 47;
  public static final int errorCode48 = 48;
  /**
   * The four lowest codes. Each has its own message in the switch, except the two JSON codes,
   * which share one.
   */
  public static final int serverConnFail = -9000;
  public static final int errorCodeEmpty = -9001;
  public static final int jsonAnalysisFailA = -9002;
  public static final int jsonAnalysisFailB = -9003;

  /**
   * Returns null when the context is null instead of throwing, so callers must handle a null
   * message. Otherwise exactly one resource lookup happens, and the result is never null.
   */
  public static String getErrorMessage(Context paramContext, int paramInt)
  {
    if (paramContext == null)
      return null;
    Resources localResources = paramContext.getResources();
    String str;
    switch (paramInt)
    {
    // Both JSON codes share one text and append the code itself, so -9002 gives the resource text
    // followed by -9002, and the two cases can still be told apart.
    case -9003:
    case -9002:
      str = localResources.getString(R.string.json_analysis_fail) + paramInt;
      break;
    case -9001:
      str = localResources.getString(R.string.app_error_code_empty);
      break;
    case -9000:
      str = localResources.getString(R.string.server_conn_fail);
      break;
    case -2:
      str = localResources.getString(R.string.web_error_token);
      break;
    // -1 has no named constant but still gets its own message, separate from -2.
    case -1:
      str = localResources.getString(R.string.web_fail);
      break;
    case 1:
      str = localResources.getString(R.string.web_error_code_1);
      break;
    case 2:
      str = localResources.getString(R.string.web_error_code_2);
      break;
    case 3:
      str = localResources.getString(R.string.web_error_code_3);
      break;
    case 4:
      str = localResources.getString(R.string.web_error_code_4);
      break;
    case 5:
      str = localResources.getString(R.string.web_error_code_5);
      break;
    case 6:
      str = localResources.getString(R.string.web_error_code_6);
      break;
    case 7:
      str = localResources.getString(R.string.web_error_code_7);
      break;
    case 8:
      str = localResources.getString(R.string.web_error_code_8);
      break;
    case 9:
      str = localResources.getString(R.string.web_error_code_9);
      break;
    case 10:
      str = localResources.getString(R.string.web_error_code_10);
      break;
    case 11:
      str = localResources.getString(R.string.web_error_code_11);
      break;
    case 12:
      str = localResources.getString(R.string.web_error_code_12);
      break;
    case 13:
      str = localResources.getString(R.string.web_error_code_13);
      break;
    case 14:
      str = localResources.getString(R.string.web_error_code_14);
      break;
    case 15:
      str = localResources.getString(R.string.web_error_code_15);
      break;
    case 16:
      str = localResources.getString(R.string.web_error_code_16);
      break;
    case 17:
      str = localResources.getString(R.string.web_error_code_17);
      break;
    case 18:
      str = localResources.getString(R.string.web_error_code_18);
      break;
    case 19:
      str = localResources.getString(R.string.web_error_code_19);
      break;
    case 20:
      str = localResources.getString(R.string.web_error_code_20);
      break;
    case 21:
      str = localResources.getString(R.string.web_error_code_21);
      break;
    case 22:
      str = localResources.getString(R.string.web_error_code_22);
      break;
    case 23:
      str = localResources.getString(R.string.web_error_code_23);
      break;
    case 24:
      str = localResources.getString(R.string.web_error_code_24);
      break;
    case 25:
      str = localResources.getString(R.string.web_error_code_25);
      break;
    case 26:
      str = localResources.getString(R.string.web_error_code_26);
      break;
    case 27:
      str = localResources.getString(R.string.web_error_code_27);
      break;
    case 28:
      str = localResources.getString(R.string.web_error_code_28);
      break;
    case 29:
      str = localResources.getString(R.string.web_error_code_29);
      break;
    case 30:
      str = localResources.getString(R.string.web_error_code_30);
      break;
    case 31:
      str = localResources.getString(R.string.web_error_code_31);
      break;
    case 32:
      str = localResources.getString(R.string.web_error_code_32);
      break;
    case 33:
      str = localResources.getString(R.string.web_error_code_33);
      break;
    case 34:
      str = localResources.getString(R.string.web_error_code_34);
      break;
    case 35:
      str = localResources.getString(R.string.web_error_code_35);
      break;
    case 36:
      str = localResources.getString(R.string.web_error_code_36);
      break;
    case 37:
      str = localResources.getString(R.string.web_error_code_37);
      break;
    case 38:
      str = localResources.getString(R.string.web_error_code_38);
      break;
    case 39:
      str = localResources.getString(R.string.web_error_code_39);
      break;
    case 40:
      str = localResources.getString(R.string.web_error_code_40);
      break;
    case 41:
      str = localResources.getString(R.string.web_error_code_41);
      break;
    case 42:
      str = localResources.getString(R.string.web_error_code_42);
      break;
    case 43:
      str = localResources.getString(R.string.web_error_code_43);
      break;
    case 44:
      str = localResources.getString(R.string.web_error_code_44);
      break;
    case 45:
      str = localResources.getString(R.string.web_error_code_45);
      break;
    case 46:
      str = localResources.getString(R.string.web_error_code_46);
      break;
    // 500 is handled apart from the 1 to 46 range. Codes 47, 48 and 101, although named above,
    // have no case of their own and reach the default.
    case 500:
      str = localResources.getString(R.string.server_error);
      break;
    default:
      // Unmatched codes, including 0, get the generic text followed by a fullwidth comma, the
      // literal web-errorCode: and the number. For example, 99 gives the text followed by
      // ，web-errorCode:99.
      str = localResources.getString(R.string.unexpectederror2) + "，web-errorCode:" + paramInt;
      break;
    }
    return str;
  }
}
