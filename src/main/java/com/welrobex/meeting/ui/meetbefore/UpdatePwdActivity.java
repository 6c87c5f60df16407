/*
 * Changes the signed-in user's password in two steps on one screen. First the current password is
 * entered, with Next enabled only when it is non-empty, and checked through validateOldPassword; a
 * true result hides that layout, shows the new-password layout and changes the title. Save is
 * enabled once both new-password fields reach min_user_pwd_length, and validateNewPwd then checks
 * emptiness, an optional strength regex, and that the confirmation matches before calling
 * updatePassword. On success the session is reset and a non-cancelable dialog is shown whose
 * dismissal logs out.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.jalvavik.callback.Callback;

public class UpdatePwdActivity extends BaseActivity {
    private View oldPwdLayout;
    private EditText currentPwdInput;
    private View nextButton;

    private View newPwdLayout;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        applyThemeStatusBar();
        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.my_change_pwd);

        oldPwdLayout = findViewById(R.id.llCurrentPwd);
        currentPwdInput = findViewOf(R.id.editCurrentPwd);
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(clickListener);

        newPwdLayout = findViewById(R.id.llSettingPwd);
        newPwdInput = findViewOf(R.id.editNewPwd);
        confirmPwdInput = findViewOf(R.id.editAgainNewPwd);
        saveButton = findViewById(R.id.btnSave);
        saveButton.setOnClickListener(clickListener);

        currentPwdInput.addTextChangedListener(currentPwdWatcher);
        newPwdInput.addTextChangedListener(newPwdWatcher);
        // Both fields share one watcher because Save depends on the lengths of both.
        confirmPwdInput.addTextChangedListener(newPwdWatcher);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnNext:
                    verifyCurrentPwd();
                    break;
                case R.id.btnSave:
                    validateNewPwd();
                    break;
            }
        }
    };

    private void verifyCurrentPwd() {
        String oldPwd = currentPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            // An empty entry is stopped here, so the server check is never called with it.
            showToast(R.string.chair_pwd_empty);
            return;
        }
        showLoadingData();
        MeetingApi.getInstance()
                .validateOldPassword(oldPwd, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean flag) {
                        hideLoading();
                        // A null or false result leaves step one on screen and shows nothing from
                        // here.
                        if (flag != null && flag) {
                            setTitleResource(R.string.set_new_pwd);
                            oldPwdLayout.setVisibility(View.GONE);
                            newPwdLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void validateNewPwd() {
        // Validation fails fast: only the first failing rule produces a toast.
        resetTitleFocus();
        String newPwd = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            showToast(R.string.pwd_new);
        } else {
            final String ptn = getString(R.string.strong_user_pwd_regex);
            // An empty regex resource turns the strength check off; String.matches must match the
            // whole password, not just part of it.
            if (!TextUtils.isEmpty(ptn) && !newPwd.matches(ptn)) {
                showToast(R.string.user_password_rules);
            } else {
                String pwdAgainNew = confirmPwdInput.getText().toString();
                if (TextUtils.isEmpty(pwdAgainNew)) {
                    showToast(R.string.pwd_confirm);
                } else if (!TextUtils.equals(newPwd, pwdAgainNew)) {
                    showToast(R.string.pwd_diff);
                } else {
                    submitNewPwd(newPwd);
                }
            }
        }
    }

    public void submitNewPwd(String newPwd) {
        showLoadingData();
        MeetingApi.getInstance()
                .updatePassword(newPwd, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean flag) {
                        hideLoading();
                        if (flag) {
                            showSuccessDialog();
                        }
                    }
                });
    }


    private void showSuccessDialog() {
        // The session is reset before the dialog appears, so the old login is cleared even before
        // the user dismisses it.
        SessionManager.getInstance().reset(true);
        TipsDialog mTipsDialog = new TipsDialog(this, getString(R.string.pwd_success_relogin), null);
        mTipsDialog.getRightButton().setText(R.string.i_already_know);
        mTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                logoutAndExit();
            }
        });
        // Not cancelable, so Back or an outside tap cannot dismiss it; its dismissal always leads
        // to logoutAndExit.
        mTipsDialog.setCancelable(false);
        mTipsDialog.show();
    }

    private void logoutAndExit() {
        MeetingApi.logout(this);
    }

    private TextWatcher currentPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String pwd = currentPwdInput.getText().toString();
            // Keeps Next disabled while the field is empty.
            nextButton.setEnabled(!TextUtils.isEmpty(pwd));
        }
    };

    private TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newPwd = newPwdInput.getText().toString();
            String confirmPwd = confirmPwdInput.getText().toString();
            // Length limit from resources; with a limit of 8, an 8-character new password and a
            // 7-character confirmation keep Save disabled.
            final int minLen = getResources().getInteger(R.integer.min_user_pwd_length);
            boolean enable = newPwd.length() >= minLen && confirmPwd.length() >= minLen;
            saveButton.setEnabled(enable);
        }
    };
}
