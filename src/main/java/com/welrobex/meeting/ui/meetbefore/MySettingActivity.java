/*
 * Settings screen with two actions: a change-password row that opens ChangePwdActivity, and a
 * logout button. Logout shows a cancelable loading indicator tied to a CancelKeyListener and
 * starts the server logout through ImLogoutController. Either a successful result or a user cancel
 * leads to LoginActivity, with every other activity finished.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImLogoutController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.login.LoginActivity;

/**
 * 描述：  设置页面
 */

public class MySettingActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting2);
        enableStatusBar();
        initViews();

    }

    private void initViews() {
        setTitleResource(R.string.my_setting);
        findViewById(R.id.flChangePwd).setOnClickListener(clickListener);
        findViewById(R.id.btnOutLogin).setOnClickListener(clickListener);
    }


    //注销登录
    private void logout() {
        // If the user cancels the loading, the IM session is logged out directly and the app goes
        // to login the same way as on success.
        CancelKeyListener listener = new CancelKeyListener();
        listener.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                ImManager.getInstance().logout();
                startActivity(LoginActivity.class);
                AppManager.getInstance().finishAllExcept(LoginActivity.class);
            }
        });
        // The loading is shown before the request starts. The object returned by logout is then
        // handed to the listener.
        showCancelableLoading(R.string.is_logout_ing, listener);
        listener.setRequest(ImLogoutController.getInstance().logout(new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object errorMsg) {
                hideLoading();
                // On failure only the loading is hidden, so the user stays on this screen.
                if (success) {
                    startActivity(LoginActivity.class);
                    // This runs after starting LoginActivity, so the new login screen is the one
                    // kept.
                    AppManager.getInstance().finishAllExcept(LoginActivity.class);
                }
            }
        }));
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //注销登录
                case R.id.btnOutLogin:

                    logout();

                    break;
                //修改密码
                case R.id.flChangePwd:
                    startActivity(ChangePwdActivity.class);
                    break;
            }
        }
    };


}
