/*
 * Joins a meeting by the number the user types. The number is first matched against MeetingState's
 * cached conferences; if it isn't there, the stored account logs in again to refresh the list, and
 * failing that, a login with a display name, an empty password and the conference id is tried. A
 * meeting that needs a password is handed to InputNickPwdGetConfInfoActivity with request code 1,
 * and onActivityResult opens the conference it returns. Whether SessionManager has a web URL
 * decides both the layout and which meeting screen opens.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.InputNickPwdGetConfInfoActivity;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.rensabex.ConferenceInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;

public class MeetNumberInitiateActivity extends BaseLoginActivity {
    private EditText meetNumberField;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshOnResume = true;
        if (!TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
            setContentView(R.layout.activity_meet_number_initiate_web);
            applyThemeStatusBar();
        }else {
            setContentView(R.layout.activity_meet_number_initiate2);
            enableStatusBar();
        }
        initViews();
        // Restores the typed number after recreation, using the same "String" key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null)
            meetNumberField.setText(savedInstanceState.getString("String"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("String", meetNumberField.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the password screen started in joinWithCredentials, and it returns the
        // conference under "Parcelable".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ConferenceInfo info = data.getParcelableExtra("Parcelable");
            if (info != null)
                openMeetingScreen(info);
        }
    }

    private void initViews() {
        setTitleResource(R.string.meet_number_membership);
        meetNumberField = (EditText) findViewById(R.id.edit_meet_number);
        loginButton = (Button) findViewById(R.id.btn_meet_number_Login);
        loginButton.setOnClickListener(loginClickListener);
        meetNumberField.addTextChangedListener(numberWatcher);
    }

    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Text that is only whitespace counts as empty and keeps the button disabled.
            String id = meetNumberField.getText().toString().trim();
            loginButton.setEnabled(!TextUtils.isEmpty(id));
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onJoinClicked();
        }
    };

    /**
     * Non-numeric input, values beyond int range, and zero or negative values all show the same
     * toast; for example "abc" and "0" are both refused. The connection check runs first.
     */
    private void onJoinClicked() {
        if (!checkConnection()) return;
        int id = 0;
        try {
            id = Integer.parseInt(meetNumberField.getText().toString().trim());
        }catch (NumberFormatException e) {
            showToast(R.string.conf_id_empty);
            return;
        }
        if (id <= 0) {
            showToast(R.string.conf_id_empty);
            return;
        }
        findAndJoin(id);
    }

    /**
     * Without a web URL, joins directly. Otherwise it queries the meeting info and refuses
     * reserved types "3" and "4"; a null reply only hides the loading indicator and goes no
     * further.
     */
    private void checkReservedAndJoin(final int confId) {
        if (TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
            findAndJoin(confId);
            return;
        }
        // 查询会议信息，判断会议类型
        showLoadingData();
        MeetingApi.getInstance().queryMeetingInfo(confId + "", new Callback<ConfInfoBean>() {
            @Override
            public void onResult(ConfInfoBean obj) {
                hideLoading();
                if (obj != null) {
                    if ("3".equals(obj.getIsReservedConf()) || "4".equals(obj.getIsReservedConf())) {
                        showToast(R.string.not_support_conf_type);
                        return;
                    }
                    findAndJoin(confId);
                }
            }
        });
    }

    private void findAndJoin(final int confId) {
        // The cached conference list is tried first, so an already known meeting opens without any
        // network call.
        final ConferenceInfo info = MeetingState.getInstance().findConferenceById(confId);
        if (info != null) {
            openMeetingScreen(info);
        }else {
            // 查不到会议就重新登录，获取最新会议列表，然后再匹配
            startLogin(PrefsStore.getInstance().getUserName(), PrefsStore.getInstance().getUserPwd(),
                    0, PrefsStore.getInstance().getServer(), 0, new ResultCallback<ConfListBean>() {
                        @Override
                        public void onResult(boolean success, int errorCode, ConfListBean result) {
                            if (success && result != null) {
                                ConferenceInfo info = MeetingState.findConferenceInArray(result.getConferenceInfos(), confId);
                                if (info != null) {
                                    openMeetingScreen(info);
                                    return;
                                }
                            }
                            fetchNameAndJoin(confId);
                        }
                    });
        }
    }

    // 获取昵称后，调用入会登录接口
    private void fetchNameAndJoin(final int confId) {
        // With a web URL, the name is the current user's display name, which is null if the lookup
        // returns nothing; otherwise it is the stored user name.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
            showLoadingData();
            MeetingApi.getInstance().getCurrentUser(false, false, false, new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean obj) {
                    hideLoading();
                    final String name = obj != null ? obj.getDisplayName() : null;
                    joinWithCredentials(name, confId);
                }
            });
        }
        else {
            final String name = PrefsStore.getInstance().getUserName();
            joinWithCredentials(name, confId);
        }
    }

    /**
     * Logs in with the given name, an empty password and the conference id, in mode 1. A match
     * opens the meeting, success without a match shows the no-conference dialog, and other error
     * codes map to the password screen, a toast or a generic error dialog.
     */
    private void joinWithCredentials(final String name, final int confId) {
        startLogin(name, "",
                confId, PrefsStore.getInstance().getServer(), 1, new ResultCallback<ConfListBean>() {
                    @Override
                    public void onResult(boolean success, int errorCode, ConfListBean result) {
                        if (success && result != null) {
                            ConferenceInfo info = MeetingState.findConferenceInArray(result.getConferenceInfos(), confId);
                            if (info != null) openMeetingScreen(info);
                            else createMessageDialog(R.string.no_conf_tips);
                        } else if (errorCode == 4120) { // 需要输入会议密码
                            // The password screen receives the name, conference id, server, mode 2
                            // and title, and its result comes back through onActivityResult with
                            // request code 1.
                            Bundle bundle = new Bundle();
                            bundle.putString("userName", name);
                            bundle.putInt("confId", confId);
                            bundle.putString("server", PrefsStore.getInstance().getServer());
                            bundle.putInt("mode",2);
                            bundle.putString("title", getString(R.string.meet_number_membership));
                            startActivityForResult(1, InputNickPwdGetConfInfoActivity.class, bundle);
                        } else if (errorCode == 32775) { // 密码错误
                            showToast(R.string.password_fail);
                        } else {
                            createMessageDialog(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                        }
                    }
                });
    }

    private void openMeetingScreen(ConferenceInfo info) {
        LogUtils.info("info:" + info);
        // Uses the same web-URL test as onCreate, so the layout and the meeting screen always
        // match.
        if (TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
            startActivity(MeetActivity.class, info);
        }else {
            startActivity(Meet2019Activity.class, info);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the cached meeting state on leaving, so a later visit starts from a fresh lookup.
        MeetingState.getInstance().reset();
    }
}
