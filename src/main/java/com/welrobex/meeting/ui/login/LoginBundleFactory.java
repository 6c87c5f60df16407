/*
 * Declares the bundle keys for the login bean and the user-info bean, and one method that builds a
 * bundle from both.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;

import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;

public interface LoginBundleFactory {

    String LOGIN_BEAN_KEY = "LoginBean";
    String USER_INFO_BEAN_KEY = "UserInfoBean";

    Bundle buildBundle(LoginBean loginBean, UserInfoBean userInfoBean);
}
