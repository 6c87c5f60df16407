/*
 * Logs the user out: auto-login is switched off and meeting state reset on every call, then the IM
 * logout is either done at once when ContactState reports not logged in, or started
 * asynchronously. The caller's callback gets the result on both paths, and the returned task is
 * null on the immediate path.
 */
package com.welrobex.meeting.api;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.jalvavik.display.LogUtils;

public class ImLogoutController {

    private static volatile ImLogoutController instance;

    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new ImLogoutController();
        }
    }

    public static ImLogoutController getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public RequestTask logout(final ResultCallback callback) {
        RequestTask request = null;
        PrefsStore.getInstance().setAutoLogin(false);
        MeetingState.getInstance().reset();
        // Not logged in: logout runs synchronously and success is reported before this method
        // returns.
        if (!ContactState.getInstance().getLoggedIn()) {
            ImManager.getInstance().logout();
            callback.deliver(true, 0, null);
        } else {
            ResultCallback controllerCallback = new ResultCallback() {

                @Override
                public void onResult(boolean success, int reason, Object value) {
                    // A failure is only logged; the caller still receives the same success, reason
                    // and value.
                    if (!success) {
                        LogUtils.logPrefixIm("登出IM发送异常");
                    }
                    callback.deliver(success, reason, value);
                }
            };
            request = ImManager.getInstance().logoutAsync(controllerCallback);
        }
        // Null unless logoutAsync was used, so callers must check before cancelling or tracking
        // it.
        return request;
    }
}
