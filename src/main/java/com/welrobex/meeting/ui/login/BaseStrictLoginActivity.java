package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;

/**
 * Base of the extra steps of a strict sign-in (new password, phone binding, phone check). The
 * sign-in is not kept in the session yet, so each step gets it and the user in the extras and
 * hands both back when done.
 */
public class BaseStrictLoginActivity extends BaseActivity {
    protected LoginBean loginBean;
    protected UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginBean = getIntent().getParcelableExtra(LoginBundleFactory.LOGIN_BEAN_KEY);
        userInfo = getIntent().getParcelableExtra(LoginBundleFactory.USER_INFO_BEAN_KEY);
    }

    protected void returnResult() {
        Intent data = new Intent();
        data.putExtra(LoginBundleFactory.LOGIN_BEAN_KEY, loginBean);
        data.putExtra(LoginBundleFactory.USER_INFO_BEAN_KEY, userInfo);
        setResult(RESULT_OK, data);
        finish();
    }
}
