/*
 * Lets the user set a new password once phone verification is done. The phone number and
 * verification code arrive as intent extras. A text watcher toggles the hint label and the submit
 * button as the password is typed. Submitting validates the password locally and then calls
 * MeetingApi.retrievePassword. On a true result the activity hands the phone number and new
 * password back to its caller with LoginWebActivity.RESULT_RETRIEVE_OK and closes.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class RetrievePasswordActivity extends BaseActivity {

    private String telePhone;
    private String code;

    private EditText passwordInput;
    private TextView tvPassword;
    private View btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        applyThemeStatusBar();
        loadIntentExtras();
        initViews();
    }

    /**
     * Either extra is null if the launching intent omitted it; both values go to the API
     * unchanged.
     */
    private void loadIntentExtras() {
        telePhone = getIntent().getStringExtra("telePhone");
        code = getIntent().getStringExtra("code");
    }

    private void initViews() {
        setTitleText("");

        passwordInput = (EditText) findViewOf(R.id.etPassword);
        tvPassword = (TextView) findViewOf(R.id.tvPassword);
        btnSubmit = findViewById(R.id.btnSubmit);
        // The button keeps the enabled state given by the layout until the first edit, because the
        // watcher below only runs on text changes.
        btnSubmit.setOnClickListener(submitClickListener);
        passwordInput.addTextChangedListener(passwordWatcher);
    }


    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // After every edit, the hint label hides once any character is present, and submit is
        // enabled only when the length reaches the min_user_pwd_length resource; with a minimum of
        // 6, five characters leave it disabled and the sixth enables it.
        @Override
        public void afterTextChanged(Editable s) {
            String pwd = passwordInput.getText().toString();
            tvPassword.setVisibility(pwd.length() > 0 ? View.GONE : View.VISIBLE);
            btnSubmit.setEnabled(pwd.length() >= getResources().getInteger(R.integer.min_user_pwd_length));
        }
    };

    /**
     * One shared listener dispatches on view id; only btnSubmit is handled and any other id is
     * ignored.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submitPassword();
                    break;
                default:
                    break;
            }
        }
    };


    private void submitPassword() {
        // Checks run in order: an empty password shows a prompt. Then, if the
        // strong_user_pwd_regex resource is non-empty, the whole password must match it, because
        // String.matches anchors to the full string. An empty regex resource skips the pattern
        // check.
        final String pwd = passwordInput.getText().toString();
        // 检查密码
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.pwd_new);
            return;
        }
        String regex = getString(R.string.strong_user_pwd_regex);
        if (!TextUtils.isEmpty(regex) && !pwd.matches(regex)) {
            showToast(R.string.user_password_rules);
            return;
        }

        // The loading indicator is hidden on any callback; on a false result the activity simply
        // stays open so the user can try again.
        showLoadingData();
        MeetingApi.getInstance().retrievePassword(telePhone, pwd,code, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                hideLoading();
                if (data) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "retrieve_password_success");
                    // The caller reads the phone number and new password from the result intent
                    // under the keys telePhone and userPassword.
                    Intent intent = new Intent();
                    intent.putExtra("telePhone", telePhone);
                    intent.putExtra("userPassword", pwd);
                    setResult(LoginWebActivity.RESULT_RETRIEVE_OK, intent);
                    finish();
                }
            }
        });
    }
}
