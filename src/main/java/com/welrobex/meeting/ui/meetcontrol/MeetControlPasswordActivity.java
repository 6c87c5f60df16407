/*
 * Chair login page for one conference. The conference arrives in the intent, and the login button
 * is enabled only while the password field is not empty. login sends the password through
 * obtainChair behind a cancellable loading view. That call's callback handles only failure;
 * success arrives later as conference event 16. onLoginResult then opens MeetControlActivity with
 * the conference and the password, if this user was granted the leader role, and closes this page.
 * Back, dismissal, disconnect and kick all lead to exit, which logs out before finishing.
 */
package com.welrobex.meeting.ui.meetcontrol;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.ErrorCodes;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.view.PwdEditText;
import com.rensabex.ConferenceInfo;

/**
 * 会议控制（输入密码）页面
 */
public class MeetControlPasswordActivity extends BaseActivity implements CallbackHolder {

    private PwdEditText pwdInput;
    private Button loginButton;

    private ConferenceInfo conferenceInfo;

    /**
     * 密码内容改变监听
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String pwd = pwdInput.getText().toString();
            // login checks for an empty password as well, so this only mirrors that rule in the
            // button state.
            loginButton.setEnabled(!TextUtils.isEmpty(pwd));
        }
    };

    /**
     * click监听
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login();
        }
    };

    /**
     * 返回键监听
     */
    private CancelCallback backListener = new CancelCallback() {
        @Override
        public void onCancel() {
            // Cancelling the loading view calls onBackPressed, so aborting a pending login logs
            // out and closes the page instead of returning to the form.
            onBackPressed();
        }
    };

    /**
     * 会议事件监听
     */
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean isSucc, Message msg, int code, int arg1, int arg2, int arg3, int arg4) {
            switch (code) {
                // Codes 1 and 32 only hide the loading view.
                case 1:
                case 32:
                    hideLoading();
                    break;
                case 2:
                    // 被踢出会议
                    showKickDialog(arg1);
                    break;
                case 16:
                    // 登陆结果
                    onLoginResult(arg1, arg2);
                    break;
                case 23:
                    // 会议解散
                    showToast(R.string.dismiss_tip);
                    exit();
                    break;
                case 0:
                    // 被断开连接
                    createDialog(R.string.serverdisconnected, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog button goes through onBackPressed, so it logs out before
                            // the page closes.
                            onBackPressed();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_control_password);
        // 显示状态栏
        enableStatusBar();
        // 读取intent数据
        readIntent();
        // 初始化视图
        initViews();
        // 添加监听
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void finish() {
        // super.finish runs first and the listener is removed afterwards; onDestroy removes it
        // again for a destroy that does not go through finish.
        super.finish();
        // 去除监听
        ConferenceController.getInstance().removeListener(connectListener);
    }

    @Override
    protected void onDestroy() {
        ConferenceController.getInstance().removeListener(connectListener);
        super.onDestroy();
    }

    /**
     * 读取intent数据
     */
    private void readIntent() {
        // Must run before initViews, which reads ConfName for the title.
        conferenceInfo = getIntent().getParcelableExtra("Parcelable");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The title is the conference name followed by the control mode label in parentheses.
        setTitleText(conferenceInfo.ConfName + "(" + getResources().getString(R.string.control_mode) + ")");
        // EditText
        pwdInput = (PwdEditText) findViewById(R.id.editMeetPwd);
        pwdInput.addTextChangedListener(pwdWatcher);
        // Button
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(loginClickListener);
    }

    /**
     * 主持人登录
     */
    private void login() {
        String pwd = pwdInput.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.chair_pwd_empty);
            return;
        }
        CancelKeyListener cancelListener = new CancelKeyListener();
        // The cancel callback is attached before the loading view is shown, and the request
        // returned by obtainChair is handed to the same listener.
        cancelListener.setCancelCallback(backListener);
        // 进度提示
        showLoadingData(cancelListener);
        // 请求登录
        cancelListener.setRequest(ConferenceController.getInstance().obtainChair(pwd, new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                // Only failure is handled here; the loading view is hidden and the error text for
                // the code is shown.
                if (!isSucc) {
                    hideLoading();
                    // 登陆失败，提示错误
                    showToast((CharSequence) ErrorCodes.getErrorDesc(getApplicationContext(), code));
                }
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // Back always logs out before the page closes.
        exit();
    }

    /**
     * 退出
     */
    private void exit() {
        exitThen(null);
    }

    /**
     * 退出
     */
    private void exitThen(final Callback callback) {
        // The logout result is not checked: the page finishes and the callback runs whether logout
        // succeeded or not.
        showLoadingText(R.string.is_loginout_ing);
        ConferenceController.getInstance().logout(new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                hideLoading();
                finish();
                if (callback != null) {
                    callback.onResult();
                }
            }
        });
    }

    /**
     * 登陆结果返回
     */
    private void onLoginResult(int result, int reason) {
        // Results for other users are ignored, so the loading view stays up until this user's own
        // result arrives.
        if (result == MeetingState.getInstance().getSelfUserId()) {
            hideLoading();
            // A result for this user still fails unless isLeaderGranted is true; the user then
            // sees a toast and stays on the password page.
            if (MeetingState.getInstance().isLeaderGranted()) {
                // 读取会议密码
                String password = pwdInput.getText().toString();
                // 跳转主控页面
                Bundle extras = new Bundle();
                // These keys are the ones MeetControlActivity.loadIntent reads. The password sent
                // along is the current text of the input field.
                extras.putParcelable("Parcelable", conferenceInfo);
                extras.putString("String", password);
                startActivity(MeetControlActivity.class, extras);
                // 关闭页面
                finish();
            } else {
                showToast(R.string.apply_admin_fail);
            }
        }
    }

    /**
     * 显示踢出会议的提示
     *
     * @param time 时间（单位：分钟）
     */
    private void showKickDialog(int time) {
        final boolean[] exited = {false};
        // kick_tips gets time * 60, as on the control page; the button exits through
        // onBackPressed, which logs out.
        final Dialog dialog = createDialog(getResources().getString(R.string.kick_tips, time * 60), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exited[0] = true;
                onBackPressed();
            }
        });
        // 如果到点没有关闭，就自动关闭
        HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exited[0]) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // If the button is not pressed within 3000 ms, the dialog is closed and the same
                // logout-and-close path runs.
                onBackPressed();
            }
        }, 3000);
    }

    @Override
    public void setCallback(Callback callback) {
    }
}
