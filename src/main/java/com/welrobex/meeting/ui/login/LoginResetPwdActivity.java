/*
 * Sets a new password for the logged-in account. Save is enabled only while both fields reach
 * min_user_pwd_length. Submitting checks, in order, that the new password is non-empty, matches
 * the strong-password pattern if one is configured, and that the confirmation is non-empty and
 * identical. It then calls updatePassword with loginBean, and on success stores the password under
 * "userPwd" and returns the result.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.jalvavik.callback.Callback;

/**
 * 修改密码页面
 *
 */
public class LoginResetPwdActivity extends BaseStrictLoginActivity {
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private View saveButton;

    private TextWatcher pwdTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // One watcher serves both fields, so the button is re-evaluated after an edit in either
        // one.
        public void afterTextChanged(Editable s) {
            String pwd = newPwdEdit.getText().toString();
            String confirmPwd = confirmPwdEdit.getText().toString();
            int minLength = getResources().getInteger(R.integer.min_user_pwd_length);
            boolean enabled = pwd.length() >= minLength && confirmPwd.length() >= minLength;
            saveButton.setEnabled(enabled);
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSave:
                    submitNewPwd();
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd);
        applyThemeStatusBar();
        initViews();
    }

    private void initViews() {
        setLeftButtonVisible(false);
        setTitleResource(R.string.set_new_pwd);

        newPwdEdit = (EditText) findViewOf(R.id.editNewPwd);
        confirmPwdEdit = (EditText) findViewOf(R.id.editAgainNewPwd);
        saveButton = findViewById(R.id.btnSave);

        saveButton.setOnClickListener(clickListener);
        newPwdEdit.addTextChangedListener(pwdTextWatcher);
        confirmPwdEdit.addTextChangedListener(pwdTextWatcher);
    }

    private void submitNewPwd() {
        resetTitleFocus();
        final String pwd = newPwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.pwd_new);
            return;
        }

        // An empty strong_user_pwd_regex resource turns the strength check off; otherwise the
        // whole password must match the pattern.
        String strongPwd = getString(R.string.strong_user_pwd_regex);
        if (!TextUtils.isEmpty(strongPwd) && !pwd.matches(strongPwd)) {
            showToast(R.string.user_password_rules);
            return;
        }

        String confirmPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast(R.string.pwd_confirm);
            return;
        }

        // Only the first field is checked against the pattern, but requiring equality here means
        // the confirmation matches it too.
        if (!TextUtils.equals(pwd, confirmPwd)) {
            showToast(R.string.pwd_diff);
            return;
        }

        savePassword(pwd);
    }

    public void savePassword(final String oPwd) {
        showLoadingData();
        MeetingApi.getInstance().updatePassword(loginBean, oPwd, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                hideLoading();
                // On failure the fields are kept and the screen stays open.
                if (!success) {
                    return;
                }
                // The stored password under "userPwd" is replaced only after the server accepted
                // the change.
                PrefsStore.getInstance().putString("userPwd", oPwd);
                returnResult();
            }
        });
    }
}
