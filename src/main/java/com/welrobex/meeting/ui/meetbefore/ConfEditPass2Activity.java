/*
 * Lets the user choose between no conference password and a password, then returns the choice to
 * the caller. The hasPassword flag drives both selection icons through updateSelection. In
 * submitPassword it decides whether the typed text is validated and returned or replaced by an
 * empty string. The flag is set from the incoming password, by tapping either option and by
 * focusing the password field. The result goes back under the "String" extra with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class ConfEditPass2Activity extends BaseActivity {
    /**
     * True while the "have password" option is active; the text field keeps its content even when
     * this is false.
     */
    private boolean hasPassword;

    private EditText passwordEdit;
    private View noPasswordIcon;
    private View havePasswordIcon;
    private View clearIcon;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit_pass2);
        applyThemeStatusBar();
        initViews();
        loadPassword();
    }

    private void initViews() {
        setTitleResource(R.string.conf_password);
        passwordEdit = findViewOf(R.id.editText);
        noPasswordIcon = findViewById(R.id.ivNoPassword);
        havePasswordIcon = findViewById(R.id.ivHavePassword);
        clearIcon = findViewById(R.id.ivClose);
        clearIcon.setVisibility(passwordEdit.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        submitButton = findViewById(R.id.btnSubmit);

        passwordEdit.setOnEditorActionListener(editorListener);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.setOnFocusChangeListener(focusListener);
        findViewById(R.id.llNoPassword).setOnClickListener(clickListener);
        findViewById(R.id.llHavePassword).setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void loadPassword() {
        String password = getIntent().getStringExtra("String");
        passwordEdit.setText(password);

        // An empty or missing incoming password selects the no-password option.
        hasPassword = !TextUtils.isEmpty(password);
        updateSelection();
    }

    private void updateSelection() {
        noPasswordIcon.setSelected(!hasPassword);
        havePasswordIcon.setSelected(hasPassword);
    }

    /**
     * With no password chosen, an empty string is returned whatever the field holds. Otherwise the
     * text must reach min_conf_pwd_length; the toast quotes both the minimum and the maximum, but
     * only the minimum is checked here.
     */
    private void submitPassword() {
        resetTitleFocus();
        String password = "";
        if (hasPassword) {
            password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password) || password.length() < getResources().getInteger(R.integer.min_conf_pwd_length)) {
                showToastText(getString(R.string.pwd_length_tips,
                        getResources().getInteger(R.integer.min_conf_pwd_length),
                        getResources().getInteger(R.integer.max_conf_pwd_length)));
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("String", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llNoPassword:
                    resetTitleFocus();
                    hasPassword = false;
                    updateSelection();
                    break;
                case R.id.llHavePassword:
                    hasPassword = true;
                    updateSelection();
                    break;
                case R.id.ivClose:
                    // Clearing the text leaves hasPassword unchanged, so a submit with "have
                    // password" still selected then fails the length check.
                    passwordEdit.setText("");
                    break;
                case R.id.btnSubmit:
                    submitPassword();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = passwordEdit.getText().toString().length();
            clearIcon.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only a non-null Enter key event is consumed; editor actions without a key event
            // return false and keep their default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                resetTitleFocus();
                return true;
            }
            return false;
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing the field counts as choosing to set a password, so typing into it always
            // goes with the "have password" option.
            if (hasFocus) {
                hasPassword = true;
                updateSelection();
            }
        }
    };
}
