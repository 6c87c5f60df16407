/*
 * Collects a meeting password and logs in through the inherited startLoginAsync. The user name,
 * meeting id and address arrive in the launching intent's extras. onCreate calls readIntentExtras
 * before initViews, so those fields are set before any click can reach doLogin, which passes them
 * on. The login button is enabled whenever the field is non-empty. A successful callback sets
 * RESULT_OK and finishes.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.view.PwdEditText;

public class InputMeetPwdActivity extends BaseLoginActivity {

    private PwdEditText pwdInput;
    private Button loginButton;

    private String userName;
    private int confId;
    private String address;
    private boolean needSaveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_meet_pwd2);
        enableStatusBar();
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        userName = bundle.getString("userName");
        confId = bundle.getInt("confId");
        address = bundle.getString("address");
        // needSaveInfo defaults to true when the caller leaves out the extra, and it is passed
        // unchanged to startLoginAsync.
        needSaveInfo = bundle.getBoolean("needSaveInfo", true);
    }

    private void initViews() {
        setTitleResource(R.string.meet_number_membership);
        pwdInput = findViewById(R.id.editMeetPwd);
        pwdInput.addTextChangedListener(pwdWatcher);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(loginClickListener);
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is not trimmed here, unlike the nickname screen, so a password of only
            // spaces still enables the button and is sent exactly as typed.
            String pwdNumber = pwdInput.getText().toString();
            loginButton.setEnabled(!TextUtils.isEmpty(pwdNumber));
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doLogin();
        }
    };

    private void doLogin() {
        if (!checkConnection()) {
            return;
        }

        String password = pwdInput.getText().toString();
        // This overload also takes needSaveInfo. On failure nothing happens here, so the screen
        // stays open for another attempt.
        startLoginAsync(userName, password, confId, address, 2, needSaveInfo, new ResultCallback() {
            @Override
            public void onResult(boolean success, int errcode, Object data) {
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

    }

}
