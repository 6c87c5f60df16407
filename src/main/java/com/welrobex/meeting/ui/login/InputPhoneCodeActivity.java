/*
 * Verifies the code sent to a phone number, then continues according to Mode. Registration and
 * password recovery open a further screen with request code 1. Changing the phone returns the
 * number and code to the caller, and login just returns RESULT_OK. The code can be typed into the
 * four-box field, pasted from the clipboard by long-press, or filled from an incoming SMS. That
 * SMS is caught by a receiver registered in initViews and unregistered in onDestroy. Filling the
 * field triggers verifyCode. A TickCounter countdown locks the resend link, which unlocks when the
 * count reaches zero or a resend fails.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.receiver.PhoneCaptchReceiver;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.EditTextHelper;
import com.jalvavik.helper.TickCounter;
import com.jalvavik.view.PayPwdEditText;

import java.util.regex.Pattern;

/**
 * <p>手机验证码
 */
public class InputPhoneCodeActivity extends BaseActivity {
    private int mode;
    private String phone;

    private TextView phoneText;//显示手机号
    private TextView resendText;//重新发送验证码

    private PayPwdEditText codeInput;//输入验证码
    private TickCounter countDownTimer;//倒计时计数器,发送手机验证码后，60s内不能重发

    private View autoCodeLayout;
    private TextView autoCodeText;

    private PhoneCaptchReceiver smsReceiver;
    private View postUpLayout;
    private View postUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_code);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
        // The resend link is locked and the countdown started only on a fresh start. On recreation
        // from saved state this block is skipped, so no new countdown begins.
        if (savedInstanceState == null) {//从手机号界面跳转到验证码界面，显示手机号并且开始计数，并且计数期间：不能重新发送
            resendText.setEnabled(false);
            startCountDown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerSmsReceiver, which initViews calls once per onCreate.
        // unregisterReceiver throws for a receiver that is not registered, so the two calls must
        // stay matched.
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code from request 1 is forwarded, including RESULT_CANCELED. Backing out of
        // the registration or recovery screen therefore closes this one too.
        if (requestCode == 1) {//页面返回码
            setResult(resultCode, data);
            finish();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("Mode", 0);
        phone = intent.getStringExtra("String");
    }

    private void initViews() {
        setTitleText("");
        phoneText = (TextView) findViewOf(R.id.tvPhone);
        resendText = (TextView) findViewOf(R.id.tvResend);

        codeInput = (PayPwdEditText) findViewOf(R.id.payPwdEditText);
        autoCodeLayout = findViewOf(R.id.llAutoPhoneCode);////手机自动回复验证码头部提示部分
        autoCodeText = (TextView) findViewOf(R.id.tvAutoPhoneCode);
        postUpLayout = findViewById(R.id.flPostUp);//点击自动粘帖页面
        postUpButton = findViewById(R.id.tvPostUp);

        DensityUtil densityUtil = DensityUtil.from(getApplicationContext());
        int screenWidth = densityUtil.getScreenWidth();
        int itemWidth = densityUtil.dpToPx(60.0F);
        // Spreads four 60dp boxes across the screen width minus 38dp on each side, leaving three
        // gaps between them. For example, on a 1080px screen where dpToPx gives 114 for 38dp and
        // 180 for 60dp, the gap is (1080 - 228 - 720) / 3 = 44px.
        int margin = (screenWidth - densityUtil.dpToPx(38.0F) * 2 - itemWidth * 4) / 3;
        // A narrow screen would give a negative gap, so the gap is clamped to 0.
        margin = margin < 0 ? 0 : margin;

        codeInput.setDrawableStyle(
                R.drawable.edge_shape_transparent,
                getResources().getDrawable(R.drawable.edge_shape_corners2_frame1dp_ddd),
                4,
                margin,
                R.color.transparent,
                R.color.gray_333,
                22);
        // The finish listener starts verification, so no submit button is needed.
        codeInput.setOnTextFinishListener(codeInputListener);
        codeInput.setShowPwd(false);
        codeInput.setOnLongClickListener(longClickListener);
        resendText.setOnClickListener(clickListener);

        autoCodeLayout.setOnClickListener(clickListener);
        postUpLayout.setOnClickListener(clickListener);
        postUpButton.setOnClickListener(clickListener);

        registerSmsReceiver();
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String copyText = readSmsCode();
            // When the clipboard holds no usable code, returning false leaves the long-press
            // unconsumed and no paste prompt appears.
            if (copyText == null) {
                return false;
            }
            postUpLayout.setVisibility(View.VISIBLE);
            // The paste button is placed relative to the code field, 30dp right of its left edge
            // and 20dp above its top, inside the overlay's FrameLayout.
            int leftMargin = codeInput.getLeft() + DensityUtil.dpToPx(getApplicationContext(), 30.0F);
            int topMargin = codeInput.getTop() - DensityUtil.dpToPx(getApplicationContext(), 20.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) postUpButton.getLayoutParams();
            layoutParams.setMargins(leftMargin, topMargin, 0, 0);
            postUpButton.setLayoutParams(layoutParams);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The long-press vibrates for 200 ms only on devices that report a vibrator.
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200L);
            }
            return true;
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flPostUp://点击粘帖部分，消失掉
                    postUpLayout.setVisibility(View.GONE);
                    break;
                case R.id.tvPostUp://点击粘帖
                    // The clipboard is read again when tapped because it may have changed since
                    // the long-press. A null result leaves the field unchanged, but the overlay is
                    // still hidden.
                    String verifyCode = readSmsCode();
                    if (verifyCode != null) {
                        codeInput.setText(verifyCode);
                    }
                    postUpLayout.setVisibility(View.GONE);
                    break;
                case R.id.llAutoPhoneCode://自动输入短信中获取的验证码
                    // Fills the field with whatever the SMS listener last put into autoCodeText.
                    codeInput.setText(autoCodeText.getText().toString());
                    break;
                case R.id.tvResend://请求验证码
                    resendCode();
                    break;
            }
        }
    };

    // 剪贴板内容为4位数字时作为验证码
    private String readSmsCode() {
        String copyText = SystemUtils.getClipboardText(getApplicationContext());
        // Accepts only exactly four characters that are all digits. For example, "0427" is
        // returned, while "427", "04275" or "04a7" give null.
        if (copyText != null && copyText.length() == 4) {
            if (Pattern.compile("[0-9]{4}").matcher(copyText).matches()) {
                return copyText;
            }
        }
        return null;
    }

    private void registerSmsReceiver() {
        String verifyL = getString(R.string.phone_code_msg_tag);
        // Listens for the system's incoming-SMS broadcast. PhoneCaptchReceiver gets the tag string
        // for both of its first two arguments and the length 4, and reports any code it extracts
        // through the listener.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new PhoneCaptchReceiver(
                verifyL,
                verifyL,
                4,
                new PhoneCaptchReceiver.CaptchaListener() {
                    @Override
                    public void onCaptchaReceived(String captcha) {
                        autoCodeText.setText(captcha);//短信中的验证码
                        // The banner fades in over 500 ms only the first time. Later codes replace
                        // the text without animating again.
                        if (autoCodeLayout.getVisibility() != View.VISIBLE) {
                            autoCodeLayout.setVisibility(View.VISIBLE);
                            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                            animation.setDuration(500L);
                            autoCodeLayout.startAnimation(animation);
                        }
                    }
                });
        registerReceiver(smsReceiver, filter);
    }

    private PayPwdEditText.OnTextFinishListener codeInputListener = new PayPwdEditText.OnTextFinishListener() {
        @Override
        public void onLengthChanged(int length) {

        }

        @Override
        public void onFinish(String password) {
            verifyCode(password);
        }
    };

    /**
     * 第二次请求服务器发送验证码
     */
    private void resendCode() {
        // The link is disabled before the request so repeated taps cannot send several requests.
        // It is enabled again only by the failure branch below or by the countdown reaching zero.
        resendText.setEnabled(false);
        showLoadingData();
        MeetingApi.getInstance().requestPhoneCode(phone, mode + "", new Callback<VerificatPhoneBean>() {
            @Override
            public void onResult(final VerificatPhoneBean object) {
                hideLoading();
                if (object != null && object.isSuccess()) {
                    // On success the countdown restarts, and startCountDown also restores the gray
                    // number text if an earlier failure turned it red.
                    startCountDown();
                } else {
                    if (object != null) {
                        showToast(WebErrorMessages.getErrorMessage(getApplicationContext(), object.getError_code()));
                    } else {
                        showToast("object == null");
                    }
                    // On failure the number text is replaced by a red failure message, and the
                    // link is enabled at once without waiting for a countdown.
                    phoneText.setText(R.string.phone_code_send_ng);
                    phoneText.setTextColor(getResources().getColor(R.color.red));
                    resendText.setEnabled(true);
                }
            }
        });
    }

    /**
     * 发送验证码后，显示手机号，并且60s内不能再进行发送
     */
    private void startCountDown() {
        // The shown number always carries the fixed +86 prefix and is grouped with formatGrouped
        // using 2, the same argument the input field on the previous screen uses.
        phoneText.setText(getString(R.string.phone_code_send_to) + " +86 " + EditTextHelper.formatGrouped(phone, 2));
        phoneText.setTextColor(getResources().getColor(R.color.gray_999));
        startTimer();
    }


    /**
     * 开始计时
     */
    private void startTimer() {
        // The TickCounter is created once and reused, so a resend calls start on the same instance
        // rather than creating a second timer.
        if (countDownTimer == null) {
            countDownTimer = new TickCounter(60, 1000, this, new TickCounter.TickListener() {
                @Override
                public void onTick(int second) {
                    // While the count is positive, the link shows the remaining seconds. At 0 the
                    // plain resend text returns and the link is enabled.
                    if (second > 0) {
                        resendText.setText(getString(R.string.phone_code_resend_count, second));
                    } else {
                        resendText.setText(R.string.phone_code_resend);
                        resendText.setEnabled(true);
                    }
                }
            });
        }
        countDownTimer.start();
    }

    /**
     * 检查验证码网络请求
     *
     * @param input 输入的验证码
     */
    private void verifyCode(final String input) {
        // The view is scrolled back to the top before the loading indicator appears.
        resetTitleFocus();//界面重置回顶部
        showLoadingData();
        MeetingApi.getInstance().verifyPhoneCode(phone, mode + "", input, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean object) {
                hideLoading();
                // A false result clears all boxes so the user can enter the code again. No message
                // is shown here.
                if (object) {
                    AnalyticsLogger.logEvent(getApplicationContext(), "validate_phone_code");
                    if (mode == 1) {//新用户注册
                        gotoRegister(input);
                    } else if (mode == 2) {//找回密码
                        gotoRetrievePassword(input);
                    } else if (mode == 4) {//用户中心 更改手机号
                        Intent i = new Intent();
                        //验证码正确后直接 手机号和验证码返回
                        i.putExtra("telePhone",phone);
                        i.putExtra("code",input);
                      setResult(RESULT_OK, i);
                        finish();
                    } else if (mode == 3) {//登录
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    codeInput.clearText();
                }
            }
        });
    }

    private void gotoRegister(String code) { //注册
        Bundle bundle = new Bundle();
        bundle.putString("telePhone", phone);//电话
        bundle.putString("code", code);//验证码
        // Request code 1 makes onActivityResult forward the registration screen's result and close
        // this screen.
        startActivityForResult7(1, RegisterActivity.class, bundle);
    }

    private void gotoRetrievePassword(String code) { // 找回密码
        Bundle bundle = new Bundle();
        bundle.putString("telePhone", phone);
        bundle.putString("code", code);
        // This follows the same pattern as gotoRegister, so the recovery screen's result also
        // passes through onActivityResult.
        startActivityForResult7(1, RetrievePasswordActivity.class, bundle);
    }
}
