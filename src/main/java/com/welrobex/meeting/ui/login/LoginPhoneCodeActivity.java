/*
 * Collects a four-digit verification code for the phone and mode read from the intent extras
 * "Mode" and "String". Typing the fourth digit verifies it at once: success returns the result,
 * and failure clears the boxes. An SMS receiver, registered while the views are set up and
 * unregistered in onDestroy, shows a tap-to-fill suggestion when a matching message arrives. A
 * long press offers to paste a four-digit code from the clipboard. Resend stays disabled until the
 * countdown reaches zero, or until a resend request fails.
 */
package com.welrobex.meeting.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.receiver.PhoneCaptchReceiver;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.EditTextHelper;
import com.jalvavik.helper.TickCounter;
import com.jalvavik.view.PayPwdEditText;

import java.util.regex.Pattern;

/**
 * 登录验证手机号码
 */
public class LoginPhoneCodeActivity extends BaseStrictLoginActivity {
    /**
     * Defaults to 0 when the "Mode" extra is absent, and is sent as a string with every resend and
     * verify request.
     */
    private int mode;
    private String phone;

    private TextView phoneText;
    private TextView resendButton;
    private PayPwdEditText codeInput;
    private View autoCodeLayout;
    private TextView autoCodeText;
    private View autoCodePopup;
    private View autoCodeSuggestion;

    private PhoneCaptchReceiver smsReceiver;
    /**
     * Created on the first countdown and then reused, with start() called again after each
     * successful send.
     */
    private TickCounter countDownTimer;


    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The long press acts only when the clipboard holds exactly four digits. Returning
            // false otherwise leaves the long click unconsumed.
            String clipboardCode = getClipboardCode();
            if (clipboardCode == null) {
                return false;
            }

            autoCodePopup.setVisibility(View.VISIBLE);
            View tipsView = autoCodeSuggestion;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
            // Places the paste suggestion 30dp right of the code input's left edge and 20dp above
            // its top, in the popup's FrameLayout coordinates.
            params.setMargins(codeInput.getLeft() + DensityUtil.dpToPx(getApplicationContext(), 30),
                    codeInput.getTop() - DensityUtil.dpToPx(getApplicationContext(), 20), 0, 0);
            tipsView.setLayoutParams(params);
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms only on devices that report a vibrator.
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
            return true;
        }
    };

    private PayPwdEditText.OnTextFinishListener codeFinishListener = new PayPwdEditText.OnTextFinishListener() {
        @Override
        public void onLengthChanged(int length) {

        }

        @Override
        public void onFinish(String textStr) {
            verifyCode(textStr);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvResend:
                    resendCode();
                    break;
                case R.id.llAutoPhoneCode:
                    // Copies the code detected in an SMS into the input.
                    String code = autoCodeText.getText().toString();
                    codeInput.setText(code);
                    break;
                // Tapping the popup backdrop dismisses the paste suggestion without pasting.
                case R.id.flPostUp:
                    autoCodePopup.setVisibility(View.GONE);
                    break;
                case R.id.tvPostUp:
                    // The clipboard is read again because it may have changed since the long
                    // press. The popup closes whether or not a code was pasted.
                    String clipboardCode = getClipboardCode();
                    if (clipboardCode != null) {
                        codeInput.setText(clipboardCode);
                    }
                    autoCodePopup.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_code);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
        // On a fresh start the screen shows the sent-to message and starts the countdown without
        // requesting a code itself. A recreated activity skips this.
        if (savedInstanceState == null) {
            resendButton.setEnabled(false);
            showCodeSent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initViews through registerSmsReceiver.
        unregisterReceiver(smsReceiver);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("Mode", 0);
        phone = intent.getStringExtra("String");
    }

    private void initViews() {
        setLeftButtonVisible(false);
        setTitleResource(R.string.safety_verification);

        phoneText = (TextView) findViewOf(R.id.tvPhone);
        resendButton = (TextView) findViewOf(R.id.tvResend);
        codeInput = (PayPwdEditText) findViewOf(R.id.payPwdEditText);

        autoCodeLayout = findViewOf(R.id.llAutoPhoneCode);
        autoCodeText = (TextView) findViewOf(R.id.tvAutoPhoneCode);
        autoCodePopup = findViewById(R.id.flPostUp);
        autoCodeSuggestion = findViewById(R.id.tvPostUp);

        // spacing between the four code boxes, spread over the screen width
        DensityUtil util = DensityUtil.getInstance(getApplicationContext());
        int screenWidth = util.getScreenWidth();
        int viewWidth = util.dpToPx(60);
        // Subtracts 38dp of padding on each side and four 60dp boxes from the screen width, then
        // splits the rest into three gaps. For example, a 1080px screen at 3px per dp gives (1080
        // - 228 - 720) / 3 = 44px. A negative result on narrow screens is clamped to 0.
        int margin = (screenWidth - 2*util.dpToPx(38) - 4 * viewWidth) / 3;
        if (margin < 0) {
            margin = 0;
        }
        codeInput.setDrawableStyle(R.drawable.edge_shape_transparent,
                getResources().getDrawable(R.drawable.edge_shape_corners2_frame1dp_ddd), 4,
                margin, R.color.transparent, R.color.gray_333, 22);
        codeInput.setOnTextFinishListener(codeFinishListener);
        codeInput.setShowPwd(false);
        codeInput.setOnLongClickListener(longClickListener);

        resendButton.setOnClickListener(clickListener);
        autoCodeLayout.setOnClickListener(clickListener);
        autoCodePopup.setOnClickListener(clickListener);
        autoCodeSuggestion.setOnClickListener(clickListener);
        registerSmsReceiver();
    }

    private String getClipboardCode() {
        String iCode = SystemUtils.getClipboardText(getApplicationContext());
        // The length check rejects anything other than four characters, and the pattern then
        // demands all digits. For example, "1234" is accepted, while "12a4" and "12345" yield
        // null.
        if (iCode == null || iCode.length() != 4) {
            return null;
        }
        Pattern p = Pattern.compile("[0-9]{4}");
        if (!p.matcher(iCode).matches()) {
            iCode = null;
        }
        return iCode;
    }

    private void registerSmsReceiver() {
        String phoneCodeTag = getString(R.string.phone_code_msg_tag);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new PhoneCaptchReceiver(phoneCodeTag, phoneCodeTag, 4, new PhoneCaptchReceiver.CaptchaListener() {
            @Override
            public void onCaptchaReceived(final String code) {
                // Each received code replaces the suggestion text. The 500 ms fade-in runs only
                // when the suggestion first becomes visible, not for later codes.
                autoCodeText.setText(code);
                if (autoCodeLayout.getVisibility() != View.VISIBLE) {
                    autoCodeLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(500);
                    autoCodeLayout.startAnimation(animation);
                }
            }
        });

        // Registered for the SMS_RECEIVED broadcast action, so detection depends on those
        // broadcasts reaching the app.
        registerReceiver(smsReceiver, filter);
    }

    private void resendCode() {
        // Resend stays disabled while the request is in flight. It is enabled again only when the
        // request fails or when the countdown reaches zero.
        resendButton.setEnabled(false);
        showLoadingData();

        MeetingApi.getInstance().requestPhoneCode(phone, mode + "", new Callback<VerificatPhoneBean>() {
            @Override
            public void onResult(VerificatPhoneBean bean) {
                hideLoading();
                if (bean != null && bean.isSuccess()) {
                    showCodeSent();
                } else {
                    if (bean != null) {
                        int errorCode = bean.getError_code();
                        showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                    }
                    // Any failure, including a null response that shows no toast, replaces the
                    // phone text with the red not-sent message and lets the user retry.
                    phoneText.setText(R.string.phone_code_send_ng);
                    phoneText.setTextColor(getResources().getColor(R.color.red));
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    private void showCodeSent() {
        // Shows the number with the same two-argument group spacing used on the bind screen, after
        // a fixed +86 prefix, and resets the colour that a failed resend turned red.
        phoneText.setText(getString(R.string.phone_code_send_to) + " +86 " + EditTextHelper.formatGrouped(phone, 2));
        phoneText.setTextColor(getResources().getColor(R.color.gray_999));
        startCountDown();
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new TickCounter(60, 1000, this, new TickCounter.TickListener() {
                @Override
                public void onTick(int tick) {
                    // Positive ticks show the remaining count on the resend button; the zero tick
                    // restores its label and enables it.
                    if (tick > 0) {
                        resendButton.setText(getString(R.string.phone_code_resend_count, tick));
                    } else {
                        resendButton.setText(R.string.phone_code_resend);
                        resendButton.setEnabled(true);
                    }
                }
            });
        }
        countDownTimer.start();
    }

    private void verifyCode(String textStr) {
        resetTitleFocus();
        showLoadingData();
        MeetingApi.getInstance().verifyPhoneCode(phone, mode + "", textStr, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                hideLoading();
                if (success) {
                    returnResult();
                } else {
                    // A rejected code clears the boxes for retyping; this callback shows no
                    // message of its own.
                    codeInput.clearText();
                }
            }
        });
    }
}
