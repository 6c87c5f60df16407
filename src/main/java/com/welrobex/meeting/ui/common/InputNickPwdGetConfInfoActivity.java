/*
 * Collects a nickname and, when needed, a conference password, then logs in and hands the matching
 * conference back to the caller. The launching intent supplies the user name, password, conference
 * id, server and mode, and loadIntentExtras shows only the input rows whose values the intent left
 * empty. The text watcher enables the submit button once the required fields are filled.
 * Submitting calls startLogin, whose callback either reports an error, warns that the conference
 * is not found, or finishes with RESULT_OK and the ConferenceInfo under the "Parcelable" extra.
 */
package com.welrobex.meeting.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.rensabex.ConferenceInfo;

public class InputNickPwdGetConfInfoActivity extends BaseLoginActivity {

    /**
     * Public so launching code can set the extra that fills secretMode; when the extra is missing
     * it reads as 0, which joinConference treats as a self-service conference.
     */
    public static final String SECRET_EXTRA_KEY = "bSecret";
    private View nickLayout;
    private View pwdLayout;
    private EditText nickEdit;
    private EditText pwdEdit;

    private String userName;
    private String userPwd;
    private String server;
    private int confId;
    private int mode;
    private int secretMode;

    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_nick_pwd_get_conf_info);
        applyThemeStatusBar();
        initViews();
        // Extras are read after initViews because loadIntentExtras toggles nickLayout and
        // pwdLayout, which must already be bound.
        loadIntentExtras();
    }

    private void initViews() {
        nickLayout = findViewById(R.id.llNick);
        pwdLayout = findViewById(R.id.llPwd);
        nickEdit = (EditText) findViewOf(R.id.etNick);
        pwdEdit = (EditText) findViewOf(R.id.etPwd);
        submitButton = findViewById(R.id.btnSubmit);

        nickEdit.addTextChangedListener(inputWatcher);
        pwdEdit.addTextChangedListener(inputWatcher);
        submitButton.setOnClickListener(clickListener);
    }

    private void loadIntentExtras() {
        setTitleText(getIntent().getStringExtra("title"));
        userName = getIntent().getStringExtra("userName");
        userPwd = getIntent().getStringExtra("userPwd");
        confId = getIntent().getIntExtra("confId", 0);
        server = getIntent().getStringExtra("server");
        mode = getIntent().getIntExtra("mode", 0);
        secretMode = getIntent().getIntExtra(SECRET_EXTRA_KEY, 0);

        // A missing password becomes an empty string, so the later isEmpty checks and the login
        // call get a string rather than null.
        if(userPwd == null) {
            userPwd = "";
        }

        // If the conference id, server or mode is missing, both input rows keep their layout
        // defaults and the activity stays open.
        if(confId == 0 || TextUtils.isEmpty(server) || mode == 0) {
            return;
        }

        // The nickname row is shown only when the intent gave no user name.
        if (TextUtils.isEmpty(userName)) {
            nickLayout.setVisibility(View.VISIBLE);
        } else {
            nickLayout.setVisibility(View.GONE);
        }

        // mode 2: the conference requires a password
        if (mode == 2 && TextUtils.isEmpty(userPwd)) {
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.GONE);
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Values from the intent take precedence over the edit fields, so a hidden field never
            // blocks the button; the nickname is trimmed, so spaces alone count as empty, while
            // the password is taken as typed.
            String nickStr = TextUtils.isEmpty(userName) ? nickEdit.getText().toString().trim() : userName;
            String pwdStr = TextUtils.isEmpty(userPwd) ? pwdEdit.getText().toString() : userPwd;

            boolean enableSubmit = true;
            // A nickname is always required, and a password only in mode 2. Example: mode 1 with
            // nickname "  " trims to length 0, so the button is disabled.
            enableSubmit &= (nickStr.length() > 0);
            if (mode == 2) {
                enableSubmit &= (pwdStr.length() > 0);
            }

            submitButton.setEnabled(enableSubmit);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    joinConference();
                    break;
            }
        }
    };

    private void joinConference() {
        String nickStr = TextUtils.isEmpty(userName) ? nickEdit.getText().toString().trim() : userName;
        // The password field is read only when its row was shown (mode 2 with no preset password);
        // otherwise the preset value is sent, and it may be empty.
        String pwdStr = (mode == 2 && TextUtils.isEmpty(userPwd)) ? pwdEdit.getText().toString() : userPwd;

        // Any nonzero secret mode marks the conference as not self-service.
        boolean isSelfServiceConf = (secretMode == 0);

        startLogin(nickStr, pwdStr, confId, server, mode, isSelfServiceConf, new ResultCallback<ConfListBean>() {
            @Override
            public void onResult(boolean success, int errorCode, ConfListBean data) {
                if (!success || data == null) {
                    // This error code gets a short password-failure toast instead of the generic
                    // dialog, and the activity stays open so the user can try again.
                    if (errorCode == 32775) {
                        showToast(R.string.password_fail);
                        return;
                    }

                    String errorMessage = ErrorMessages.getErrorMessage(getApplicationContext(), errorCode);
                    createMessageDialog(errorMessage);

                    return;
                }
                // The returned list must contain the requested id on the same server address that
                // was passed in; otherwise the user is told, and clicking the dialog button closes
                // the activity.
                ConferenceInfo conferenceInfo = MeetingState.findConferenceInArray(data.getConferenceInfos(), confId);

                if (conferenceInfo == null || !TextUtils.equals(server, conferenceInfo.ServerIP)) {

                    createDialog(R.string.no_conf_tips, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("Parcelable", conferenceInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
