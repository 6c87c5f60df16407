/*
 * Lets a user sign in with only a nickname. initViews wires the nickname field and the login
 * button, and a text watcher keeps the button enabled only while the trimmed nickname is
 * non-empty. A click runs doLogin, which checks the connection and validates the name again. It
 * then passes the name to the inherited startLoginAsync with an empty password, a zero meeting id
 * and an empty address. The screen closes with RESULT_OK only when the callback reports success.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.util.TextUtil;

/**
 * 快速登录界面，只输入昵称就可以登录
 */
public class FastLoginActivity extends BaseLoginActivity {
    private EditText nicknameInput;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        enableStatusBar();
        // initViews has to run after setContentView because it looks up views in the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.demo_title);
        loginButton = findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(loginClickListener);
        nicknameInput = findViewById(R.id.nicknameEt);
        nicknameInput.addTextChangedListener(nicknameWatcher);
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field is trimmed before the check, so a name made only of spaces keeps the
            // button disabled.
            String text = nicknameInput.getText().toString().trim();
            loginButton.setEnabled(!TextUtils.isEmpty(text));
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the login button's id is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.loginBtn:
                    doLogin();
                    break;
            }
        }
    };

    private void doLogin() {
        // When checkConnection fails, the method returns before either validation toast can
        // appear.
        if (!checkConnection()) {
            return;
        }

        String userName = nicknameInput.getText().toString().trim();
        // This repeats the empty check from the watcher and adds an emoji check, so an invalid
        // name never reaches startLoginAsync.
        if(TextUtils.isEmpty(userName)){
            showToast(R.string.demo_nick_empty);
        } else if (TextUtil.containsEmoji(userName)) {
            showToast(R.string.name_is_invalid);
        } else {
            //快速登录不需要密码
            String password = "";
            int meetid = 0;
            String address = "";
            int loginType = 5;
            startLoginAsync(userName, password, meetid, address, loginType, new ResultCallback() {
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

}
