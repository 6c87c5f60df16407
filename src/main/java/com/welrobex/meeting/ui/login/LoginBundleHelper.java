/*
 * Builds a login bundle with a static method: it stores both beans as parcelables under the key
 * constants declared in LoginBundleFactory and returns the new bundle.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;

import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;

public abstract class LoginBundleHelper {

    public static Bundle createLoginBundle(LoginBundleFactory factory, LoginBean loginBean, UserInfoBean userInfoBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(LoginBundleFactory.LOGIN_BEAN_KEY, loginBean);
        bundle.putParcelable(LoginBundleFactory.USER_INFO_BEAN_KEY, userInfoBean);
        return bundle;
    }

}
