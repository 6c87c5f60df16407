/*
 * Collects a user name and password for an account whose phone number and code arrive as intent
 * extras. Submit is enabled once both fields meet configured minimum lengths; the input is then
 * validated and sent with MeetingApi.registerUser. On success the screen finishes with
 * LoginWebActivity.RESULT_REGISTER_OK and returns the phone and password under the extra keys
 * LoginWebActivity reads to log in.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.util.TextUtil;
import com.jalvavik.callback.Callback;

public class RegisterActivity extends BaseActivity {
    /**
     * Both are read from the launching intent in readIntentExtras and sent unchanged with the
     * registration; either is null if its extra is missing.
     */
    private String phone;
    private String code;

    private EditText userNameInput;
    private EditText passwordInput;
    private TextView userNameTips;
    private TextView passwordTips;
    private View submitButton;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String userName = userNameInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            userNameTips.setVisibility(userName.length() > 0 ? View.GONE : View.VISIBLE);
            passwordTips.setVisibility(pwd.length() > 0 ? View.GONE : View.VISIBLE);
            // Each hint shows only while its field is empty. Submit is enabled only when both
            // untrimmed lengths reach min_name_length and min_user_pwd_length. For example, with
            // minimums 2 and 6, "ab" with "12345" stays disabled until a sixth password character
            // is typed.
            boolean enableButton = userName.length() >= getResources().getInteger(R.integer.min_name_length) && pwd.length() >= getResources().getInteger(R.integer.min_user_pwd_length);
            submitButton.setEnabled(enableButton);
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submitRegistration();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        phone = getIntent().getStringExtra("telePhone");
        code = getIntent().getStringExtra("code");
    }

    private void initViews() {
        setTitleText("");
        setLeftButtonVisible(false);
        userNameInput = (EditText) findViewOf(R.id.etUserName);
        passwordInput = (EditText) findViewOf(R.id.etPassword);
        userNameTips = (TextView) findViewOf(R.id.tvUserNameTips);
        passwordTips = (TextView) findViewOf(R.id.tvPassword);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(clickListener);

        userNameInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
    }

    private void submitRegistration() {
        // The name is trimmed and checked for emoji; the password is sent as typed.
        String userName = userNameInput.getText().toString().trim();
        final String userPwd = passwordInput.getText().toString();// 获取密码
        if (TextUtil.containsEmoji(userName)) {// 判断是否包含特殊字符
            showToast(R.string.name_is_invalid);
            return;
        }

        String regexPass = getString(R.string.strong_user_pwd_regex);
        // An empty regex resource turns the strength check off; otherwise the whole password must
        // match the regex.
        if (!TextUtils.isEmpty(regexPass) && !userPwd.matches(regexPass)) {// 设置密码强度验证
            showToast(R.string.user_password_rules);
            return;
        }

        showLoadingData();
        MeetingApi.getInstance().registerUser(userName, phone, userPwd, code, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // On false, the loading indicator hides and the screen stays open with no message.
                // On true, the password goes back in the result so the caller can log in without
                // it being typed again.
                if (result) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "register_success");
                    Intent data = new Intent();
                    data.putExtra("telePhone", phone);
                    data.putExtra("userPassword", userPwd);
                    setResult(LoginWebActivity.RESULT_REGISTER_OK, data);
                    finish();
                }
            }
        });
    }
}
