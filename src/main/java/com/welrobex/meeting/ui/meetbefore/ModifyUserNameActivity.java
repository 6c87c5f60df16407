/*
 * Lets the user edit their display name. The current user arrives as a parcelable extra; without
 * it, no view is set up. Submitting, by the button or the keyboard enter key, trims the text and
 * saves it through editUser. On success it updates the IM display name and returns the new name to
 * the caller with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class ModifyUserNameActivity extends BaseActivity {

    private UserInfoBean userInfo;

    private EditText nameEdit;
    private View clearButton;
    private View submitButton;

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only a key event with the enter key code submits and is consumed. An editor action
            // that comes without a KeyEvent returns false and is left to default handling.
            boolean enterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (enterPressed) {
                submit();
            }
            return enterPressed;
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
            // Runs after every edit. This includes the clear button's setText(""), which hides the
            // clear button and disables submit.
            boolean inputFilled = nameEdit.getText().toString().length() > 0;
            clearButton.setVisibility(inputFilled ? View.VISIBLE : View.GONE);
            submitButton.setEnabled(inputFilled);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivClose:
                    nameEdit.setText("");
                    break;
                case R.id.btnSubmit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        applyThemeStatusBar();
        initData();
    }

    private void initData() {
        userInfo = getIntent().getParcelableExtra("Parcelable");
        if (userInfo != null) {
            initView();
        }
    }

    private void initView() {
        setTitleResource(R.string.modify_name);

        nameEdit = (EditText) findViewOf(R.id.editText);
        nameEdit.setText(userInfo.getDisplayName());

        clearButton = findViewById(R.id.ivClose);
        // Set here for the initial name, because the watcher is attached afterwards and only sees
        // later edits.
        clearButton.setVisibility(nameEdit.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);

        submitButton = findViewById(R.id.btnSubmit);

        // 设置键盘上回车按钮
        nameEdit.setOnEditorActionListener(editorActionListener);
        // 输入框，监听字符变化，输入非空字符时才能点击提交
        nameEdit.addTextChangedListener(textWatcher);

        clearButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void submit() {
        modifyName(nameEdit.getText().toString().trim());
    }

    private void modifyName(final String name) {
        showLoadingData();
        // The new bean carries only the user id and the new name, not the other fields of
        // userInfo.
        UserInfoBean infoBean = new UserInfoBean();
        infoBean.setUserId(userInfo.getUserId());
        infoBean.setDisplayName(name);
        MeetingApi.getInstance().editUser(infoBean, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean response) {
                hideLoading();
                // On failure the screen stays open with the edit intact. The IM name change's
                // result is ignored, and finishWithResult runs without waiting for it.
                if (response) {
                    ImManager.getInstance().changeDisplayName(name, new ResultCallback<String>() {
                        @Override
                        public void onResult(boolean isOk, int errorCode, String result) {

                        }
                    });
                    finishWithResult(name);
                }
            }
        });
    }

    private void finishWithResult(String name) {
        showToast(R.string.operation_success);
        Intent intent = new Intent();
        // The caller reads the new name from the "String" extra.
        intent.putExtra("String", name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
