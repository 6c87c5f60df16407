package com.welrobex.meeting.ui.login;

import android.content.Intent;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.jalvavik.callback.Callback;

/**
 * Base of the screens that finish a web sign-in: with the session's token it loads the user,
 * signs in to IM and opens the home screen.
 */
public class BaseLoginWebActivity extends BaseLoginActivity {

    protected void loginFlow(boolean refresh, boolean showErrorMessage, boolean fromRegister) {
        loginFlow(refresh, showErrorMessage, true, true, fromRegister, showErrorMessage, null);
    }

    /**
     * refresh, showErrorMessage and checkSessionExpired go to the user query; showLoading,
     * fromRegister and showImError to connectImServer. The callback gets false when no user
     * came back, and then the caller decides where to go.
     */
    protected void loginFlow(boolean refresh, boolean showErrorMessage, boolean checkSessionExpired, final boolean showLoading,
                             final boolean fromRegister, final boolean showImError, final Callback<Boolean> callback) {
        if (showLoading) {
            showLoadingData();
        }
        MeetingApi.getInstance().getCurrentUser(refresh, showErrorMessage, checkSessionExpired, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean user) {
                if (user == null) {
                    if (showLoading) {
                        hideLoading();
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                // The IM account is the web user's name.
                PrefsStore.getInstance().putString("userName", user.getUserName());
                connectImServer(showLoading, fromRegister, showImError, callback);
            }
        });
    }

    /**
     * Signs in to IM with the kept account, then opens home (the enterprise guide follows there
     * for a new user when fromRegister is set) and closes this screen. An IM failure is shown
     * when showImError is set; home opens either way.
     */
    protected void connectImServer(final boolean showLoading, final boolean fromRegister, final boolean showImError,
                                   final Callback<Boolean> callback) {
        if (showLoading) {
            showLoadingData(R.string.is_login_im_ing);
        }
        connectImServer(new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object data) {
                if (showLoading) {
                    hideLoading();
                }
                if (!success && showImError) {
                    showToast(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                }
                Intent intent = new Intent(BaseLoginWebActivity.this, MeetBeforeWebActivity.class);
                intent.putExtra(MeetBeforeWebActivity.FROM_REGISTER_KEY, fromRegister);
                startActivity(intent);
                finish();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }
}
