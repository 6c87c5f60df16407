package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;

/**
 * Signs in to one conference by its number with a nickname (no web root). When the conference
 * has a password (4120), the password screen follows and signs in again.
 */
public class ConfIdLoginActivity extends BaseLoginActivity {
    private static final int REQUEST_PASSWORD = 1;
    private EditText confIdInput;
    private EditText nicknameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_id_login);
        enableStatusBar();
        confIdInput = findViewById(R.id.etConfId);
        nicknameInput = findViewById(R.id.nicknameEt);
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void doLogin() {
        if (!checkConnection()) {
            return;
        }
        final int confId;
        try {
            confId = Integer.parseInt(confIdInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(R.string.conf_id_empty);
            return;
        }
        final String nickname = nicknameInput.getText().toString().trim();
        if (confId <= 0) {
            showToast(R.string.conf_id_empty);
        } else if (TextUtils.isEmpty(nickname)) {
            showToast(R.string.nick_empty);
        } else {
            // Mode 1: a conference without password.
            startLoginAsync(nickname, "", confId, "", 1, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object data) {
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (errorCode == 4120) {
                        ConfListBean result = (ConfListBean) data;
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", nickname);
                        bundle.putInt("confId", confId);
                        bundle.putString("address", result != null ? result.getAddress() : "");
                        startForResult(REQUEST_PASSWORD, InputMeetPwdActivity.class, bundle);
                    }
                }
            });
        }
    }
}
