package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;

/**
 * Signs in with an account of the conference server (no web root). The sign-in is kept for the
 * next start.
 */
public class AccountLoginActivity extends BaseLoginActivity {
    private EditText accountInput;
    private EditText pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        enableStatusBar();
        accountInput = findViewById(R.id.etAccount);
        pwdInput = findViewById(R.id.etPassword);
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        if (!checkConnection()) {
            return;
        }
        String account = accountInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.account_empty);
        } else if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.pwd_empty);
        } else {
            // Mode 0: an account with its password, on the stored server addresses.
            startLoginAsync(account, pwd, 0, "", 0, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }
}
