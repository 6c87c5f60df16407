/*
 * Asks for a phone number to bind to the logged-in account. The number is spaced into groups as it
 * is typed, and submit is enabled once the formatted text reaches 13 characters. Submitting strips
 * the spaces, requests a code, and on success opens InputPhoneCodeActivity with request code 1,
 * passing the mode under "Mode" and the number under "String". That screen's result must carry
 * "telePhone" and "code" extras, which are handed to bindPhone. A successful bind stores the
 * number on userInfo and returns the result.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.EditTextHelper;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;

/**
 * 登录验证手机号码
 */
public class LoginBindPhoneActivity extends BaseStrictLoginActivity {
    /**
     * Sent as its decimal string, "4", with the code request and passed to the code screen under
     * "Mode"; updateSubmitState also checks it against 1.
     */
    private int mode = 4;

    private TextView actionTitleView;
    private EditText phoneEdit;
    private EditTextHelper phoneFormatter;
    private View submitButton;


    private TextWatcher phoneTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Submit state is recomputed after every edit, including spaces inserted by the group
        // formatter.
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCountry:
                    showToast(R.string.country_not_support);
                    break;
                case R.id.btnSubmit:
                    sendPhoneCode();
                    break;
            }
        }
    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone);
        applyThemeStatusBar();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // If the code screen returns OK but lacks either extra, the failure is logged and
                // this screen closes without binding. A cancelled result, or one with no data,
                // leaves the screen open.
                if (resultCode == RESULT_OK && null != data) {
                    String newPhone = data.getStringExtra("telePhone");
                    String code = data.getStringExtra("code");
                    if (newPhone == null || code == null) {
                        LogUtils.info("newPhone == null || code == null");
                        finish();
                    } else {
                        bindPhone(newPhone, code);
                    }
                }
                break;
        }
    }



    private void initViews() {
        setLeftButtonVisible(false);
        setTitleText("");

        actionTitleView = (TextView)findViewOf(R.id.tvAction);
        actionTitleView.setText(R.string.bind_phone);

        phoneEdit = (EditText) findViewOf(R.id.etPhone);
        submitButton = findViewById(R.id.btnSubmit);

        findViewById(R.id.tvCountry).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        phoneFormatter = new EditTextHelper();
        // Inserts spaces into the number as it is typed, which is why updateSubmitState measures
        // the spaced length and sendPhoneCode strips the spaces again.
        phoneFormatter.addGroupSpacing(phoneEdit, 2);

        phoneEdit.addTextChangedListener(phoneTextWatcher);
    }


    private void updateSubmitState() {
        // the length counts the spaces inserted by the group formatting
        String phone = phoneEdit.getText().toString().trim();
        submitButton.setEnabled( phone.length() >= 13  && mode != 1);
    }

    private void sendPhoneCode() {
        AnalyticsLogger.logEvent(getApplicationContext(), "send_phone_code");

        // The group spaces are removed so the server receives digits only; the same unspaced value
        // is passed on to the code screen.
        final String phone = EditTextHelper.removeSpaces(phoneEdit.getText().toString().trim());
        showLoadingData();
        MeetingApi.getInstance().requestPhoneCode(phone, mode + "", new Callback<VerificatPhoneBean>() {
            @Override
            public void onResult(VerificatPhoneBean bean) {
                hideLoading();
                // A null response only hides the loading dialog, with no message.
                if (bean != null && bean.isSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Mode", mode);
                    bundle.putString("String", phone);
                    startForResult(1, InputPhoneCodeActivity.class, bundle);
                } else if (bean != null) {
                    int errorCode = bean.getError_code();
                    switch (errorCode) {
                        // Error code 1 gets a dedicated dialog with the phone-bound tip; any other
                        // code is shown as a toast with the text WebErrorMessages maps from it.
                        case 1:
                            showPhoneBoundDialog();
                            break;
                        default:
                            showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                            break;
                    }
                }
            }
        });
    }

    private void showPhoneBoundDialog() {
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.phone_binded_tips), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The right button is relabelled with the OK string before showing.
        tipsDialog.getRightButton().setText(R.string.ok);
        tipsDialog.show();
    }

    private void bindPhone(final String phone, String code) {
        showLoadingData();
        MeetingApi.getInstance().bindPhone(loginBean, phone, code, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                hideLoading();
                // On a failed bind the screen stays open so the user can try again.
                if (!success) {
                    return;
                }
                // The number is set on userInfo before returnResult(), so the bound phone is
                // recorded there before this screen hands back its result.
                userInfo.setUserPhone(phone);
                returnResult();
            }
        });


    }
}
