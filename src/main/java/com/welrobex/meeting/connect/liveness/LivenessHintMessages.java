/*
 * Chooses a localized hint for the user from a liveness result. Only the first entry of the
 * result's in-action error code list is used. A null result, a null or empty list, or any code
 * outside the switch falls back to the generic hint. Code 0 asks for a blink, and the other codes
 * fall into face presence and size (10–12), lighting (20–21) and pose (30–32).
 */
package com.welrobex.meeting.connect.liveness;

import android.content.Context;
import android.content.res.Resources;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.LiveBean;

public class LivenessHintMessages {

    public static String getHintMessage(Context context, LiveBean live) {
        // The context is dereferenced first, so it must not be null.
        Resources res = context.getResources();
        String stat_string = null;

        // 没有错误码时使用默认提示
        int errorCode = -1;
        if (live != null
                && live.getErrorCodeOfInAction() != null
                && live.getErrorCodeOfInAction().size() > 0) {
            errorCode = live.getErrorCodeOfInAction().get(0);
        }
        switch (errorCode) {
            case 0:
                stat_string = res.getString(R.string.please_blink);
                break;

            case 10:
                stat_string = res.getString(R.string.oliveapp_detected_hint_face_not_found);
                break;

            case 11:
                stat_string = res.getString(R.string.oliveapp_detected_hint_face_too_small_face);
                break;

            case 12:
                stat_string = res.getString(R.string.oliveapp_detected_hint_face_too_large_face);
                break;

            case 20:
                stat_string = res.getString(R.string.oliveapp_detected_hint_light_too_bright);
                break;

            case 21:
                stat_string = res.getString(R.string.oliveapp_detected_hint_light_too_dark);
                break;

            case 30:
                stat_string = res.getString(R.string.oliveapp_detected_hint_face_side_face);
                break;

            case 31:
                stat_string = res.getString(R.string.oliveapp_detected_hint_face_up_face);
                break;

            case 32:
                stat_string = res.getString(R.string.oliveapp_detected_hint_down_face);
                break;

            default:
                stat_string = res.getString(R.string.oliveapp_detected_hint_none);
                break;
        }

        return stat_string;
    }
}
