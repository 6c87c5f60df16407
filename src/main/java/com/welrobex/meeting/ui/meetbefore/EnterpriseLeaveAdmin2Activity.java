/*
 * Shows the current user's app domain and offers an unbind button that signs out through the API.
 * onCreate sets up the views and then fetches the user, and a null user closes the screen. A
 * successful sign-out shows a toast, reports RESULT_OK and finishes.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class EnterpriseLeaveAdmin2Activity extends BaseActivity {

    private TextView addressView;

    /**
     * Set only in loadUserInfo's callback, which also fills the address view from it.
     */
    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_leave_admin2);
        applyThemeStatusBar();
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        setTitleResource(R.string.leave_organ);
        addressView = findViewOf(R.id.tvAddress);
        findViewById(R.id.btnUnbind).setOnClickListener(unbindClickListener);
    }

    /**
     * The address stays empty until this returns; unbind does not read userInfo, so the button
     * works before the user has loaded.
     */
    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();
                if (result != null) {
                    userInfo = result;
                    addressView.setText(userInfo.getAppDomain());
                } else {
                    finish();
                }
            }
        });
    }

    private void unbind() {
        showLoadingData();
        MeetingApi.getInstance().signOut(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // A false result leaves the screen open with the loader hidden, so unbind can be
                // tried again.
                if (result) {
                    showToast(R.string.operation_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    private View.OnClickListener unbindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnUnbind:
                    unbind();
                    break;
            }
        }
    };

}
