/*
 * Single-field password editor with two modes read from the "Mode" extra: conference password, the
 * default, and admin password. The title and the initial password come from the intent. The text
 * watcher keeps the clear icon in step with the field and, in admin mode, gates the submit button.
 * submit validates according to the mode and returns the text under "String" with RESULT_OK.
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

public class ConfEditPassActivity extends BaseActivity {
    private EditText passwordEdit;
    private View clearIcon;
    private View submitButton;

    /**
     * Holds MODE_CONF_PASSWORD or MODE_ADMIN_PASSWORD; any other value makes submit return the
     * text with no validation.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit_pass);
        applyThemeStatusBar();
        initViews();
        loadIntentData();
    }

    private void initViews() {
        passwordEdit = findViewOf(R.id.editText);
        clearIcon = findViewById(R.id.ivClose);
        clearIcon.setVisibility(passwordEdit.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        submitButton = findViewById(R.id.btnSubmit);

        passwordEdit.setOnEditorActionListener(editorListener);
        passwordEdit.addTextChangedListener(textWatcher);
        clearIcon.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void loadIntentData() {
        // The title arrives under TITLE_KEY, and callers set "Mode" to pick the validation rules.
        String title = getIntent().getStringExtra(TITLE_KEY);
        setTitleText(title);
        String password = getIntent().getStringExtra("String");
        passwordEdit.setText(password);
        mode = getIntent().getIntExtra("Mode", MODE_CONF_PASSWORD);
    }

    /**
     * Admin mode rejects an empty password and any password shorter than min_admin_pwd_length.
     * Conference mode accepts an empty password, meaning none, but a non-empty one must reach
     * min_conf_pwd_length. Example: in conference mode "" passes, while a one-character password
     * fails whenever the minimum is above one.
     */
    private void submit() {
        String password = passwordEdit.getText().toString();
        if (mode == MODE_ADMIN_PASSWORD) {
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.admin_password_dont_null);
                return;
            } else if (password.length() < getResources().getInteger(R.integer.min_admin_pwd_length)) {
                showToastText(getString(R.string.pwd_length_tips,
                        getResources().getInteger(R.integer.min_admin_pwd_length),
                        getResources().getInteger(R.integer.max_admin_pwd_length)));
                return;
            }
        } else if (mode == MODE_CONF_PASSWORD) {
            if (!TextUtils.isEmpty(password) && password.length() < getResources().getInteger(R.integer.min_conf_pwd_length)) {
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
                case R.id.ivClose:
                    passwordEdit.setText("");
                    break;
                case R.id.btnSubmit:
                    submit();
                    break;
            }
        }
    };

    // In admin mode the submit button is enabled only once the password reaches the minimum length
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
            if (mode == MODE_ADMIN_PASSWORD)
                submitButton.setEnabled(len >= getResources().getInteger(R.integer.min_admin_pwd_length));
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter key events only move focus back to the title and are consumed; other actions
            // fall through.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                resetTitleFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * Values accepted in the "Mode" extra.
     */
    public static final int MODE_CONF_PASSWORD = 0;
    public static final int MODE_ADMIN_PASSWORD = 1;
    public static final String TITLE_KEY = "title";
}
