/*
 * Asks for a phone number for one of the purposes listed in the class comment (Mode 1 to 4) and
 * requests a verification code for it. The text watcher and the agreement checkbox both call
 * updateSubmitState, which controls the submit button. Submitting calls requestPhoneCode. On
 * success it opens InputPhoneCodeActivity with request code 1. On failure it branches on the
 * server's error code to open RegisteredActivity, show a toast, or offer registration.
 * onActivityResult passes the next screen's results straight back, so the caller sees the outcome
 * of the whole chain.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.jalvavik.callback.Callback;
import com.jalvavik.helper.EditTextHelper;

/**
 * Mode(输入手机号目的)：
 * 1 注册
 * 2 找回密码
 * 3 登录
 * 4 更改手机号
 * Activity返回值：
 * -1 ~ -4 由下一级界面返回后原样传回
 * -3 未注册，且已选择注册
 */

public class InputPhoneActivity extends BaseActivity {

    private int mode;
    private String phone;
    private String title;

    private TextView actionTitle;
    private EditText phoneInput;
    private EditTextHelper phoneFormatter;
    private View submitButton;
    private View agreementLayout;
    private CheckBox agreementCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result codes -1 to -4 from request 1 are forwarded and close this screen. RESULT_OK
        // is -1 in Android, so a success from the code screen is included. RESULT_CANCELED (0) is
        // not, so backing out of the next screen returns the user here to edit the number.
        if (requestCode == 1) {
            switch (resultCode) {
                case -4:
                case -3:
                case -2:
                case -1:
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Mode defaults to 0 when the extra is absent. 0 matches none of the branches below, so
        // the agreement row stays hidden and "0" is sent as the mode.
        mode = intent.getIntExtra("Mode", 0);//输入手机号目的
        phone = intent.getStringExtra("String");//手机号
        title = intent.getStringExtra("title");//用途解释性语言
    }

    private void initViews() {
        setTitleText("");
        //顶部提示语句
        actionTitle = (TextView) findViewOf(R.id.tvAction);
        actionTitle.setText(title);
        //手机号输入
        phoneInput = (EditText) findViewOf(R.id.etPhone);
        //提交手机号
        submitButton = findViewById(R.id.btnSubmit);
        //切换国家
        findViewById(R.id.tvCountry).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        phoneFormatter = new EditTextHelper();
        phoneFormatter.addGroupSpacing(phoneInput, 2);
        phoneInput.addTextChangedListener(phoneWatcher);
        // In login mode the number is fixed to the one passed in and the field is disabled.
        // phoneWatcher is already attached, so this setText triggers updateSubmitState and the
        // button state is computed for that number right away.
        if (mode == 3) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);
        }

        agreementLayout = findViewById(R.id.llAgreement);
        //新账户注册需要同意使用协议
        agreementLayout.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        agreementCheckBox = (CheckBox) findViewOf(R.id.cbAgreement);
        agreementCheckBox.setOnCheckedChangeListener(agreementCheckListener);
        findViewById(R.id.tvUserAgreement).setOnClickListener(clickListener);
        findViewById(R.id.tvPrivacyPolicies).setOnClickListener(clickListener);
    }

    private CheckBox.OnCheckedChangeListener agreementCheckListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSubmitState();
        }
    };

    private void updateSubmitState() {
        String pwd = phoneInput.getText().toString().trim();
        // The length is measured on the text as displayed, including any spaces the formatter
        // inserts, so the threshold of 13 applies to the formatted string. requestPhoneCode strips
        // the spaces before sending.
        boolean enable = pwd.length() >= 13;
        if (mode == 1) {//新账户注册，需要同意协议
            // In register mode the checkbox must also be ticked. In every other mode the hidden
            // checkbox has no effect on the button.
            enable &= agreementCheckBox.isChecked();
        }
        submitButton.setEnabled(enable);
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCountry:
                    // Switching country is not offered; tapping it only shows a toast.
                    showToast(R.string.country_not_support);
                    break;
                case R.id.tvUserAgreement:
                    PageNavigator.openUserAgreement(self());
                    break;
                case R.id.tvPrivacyPolicies:
                    PageNavigator.openPrivacyPolicy(self());
                    break;
                case R.id.btnSubmit:
                    requestPhoneCode();
                    break;
            }
        }
    };

    private void requestPhoneCode() {
        AnalyticsLogger.logEvent(getApplicationContext(), "send_phone_code");
        // Spaces are removed here, so the request and the next screen get the number without the
        // grouping shown in the field.
        final String phoneNumber = EditTextHelper.removeSpaces(phoneInput.getText().toString().trim());
        showLoadingData();
        // Mode is sent as its decimal string, for example 1 becomes "1".
        MeetingApi.getInstance().requestPhoneCode(phoneNumber, mode + "", new Callback<VerificatPhoneBean>() {
            @Override
            public void onResult(VerificatPhoneBean object) {
                hideLoading();
                if (object != null && object.isSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Mode", mode);//输入手机号目的
                    bundle.putString("String", phoneNumber);//手机号
                    // Request code 1 is the value onActivityResult matches, so this screen relays
                    // whatever that screen returns.
                    startActivityForResult7(1, InputPhoneCodeActivity.class, bundle);
                } else if (object != null) {
                    if (object.getError_code() == 1) {//服务器判断手机号已经注册
                        // RegisteredActivity opens only when the response carries a result. With
                        // mode 1 and a null result, or with mode 2 or 3, error code 1 falls
                        // through to the generic error toast.
                        if (mode == 1 && object.getResult() != null) {//新用户注册，已经注册过
                            startActivityForResult6(1, RegisteredActivity.class, object.getResult());
                            return;
                        } else if (mode == 4) {//更改手机号，输入新手机号，判断已经存在，提示用户
                            showToast(R.string.phone_already_bind_tips);
                            return;
                        }
                    } else if (isActive() && (object.getError_code() == 35 || object.getError_code() == 36) && mode == 2) {// 找回密码时账号未注册，提示注册
                        // Code 35 picks register_tips, and 36 picks register_tips_account.
                        String tipsMsg = object.getError_code() == 35 ? getString(R.string.register_tips) : getString(R.string.register_tips_account);
                        showRegisterDialog(tipsMsg);
                        return;
                    }
                    // Every error case not caught by an early return above ends here, with a
                    // message looked up from the error code.
                    showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), object.getError_code()));
                } else {
                    showToast("object == null");
                }
            }
        });

    }
    private void showRegisterDialog(String msg) {
        TipsDialog dialog = new TipsDialog(this, msg, null, null, getString(R.string.to_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_GO_REGISTER tells the caller that the user chose to register, and this
                // screen closes.
                setResult(LoginWebActivity.RESULT_GO_REGISTER);
                finish();
            }
        });
        dialog.show();
    }
}
