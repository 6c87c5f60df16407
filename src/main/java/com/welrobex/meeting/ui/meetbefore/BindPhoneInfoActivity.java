/*
 * Shows the phone number of the user passed in the "Parcelable" extra, and lets the user replace
 * it or, in one join mode, unbind it. Binding goes through InputPhoneActivity under request code
 * 1, which returns "telePhone" and "code". onActivityResult passes these to bindPhone. bindPhone
 * and unbindPhone call MeetingApi, and each returns RESULT_OK and finishes after success. Failures
 * leave the screen open after hiding the loading indicator.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.login.InputPhoneActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;

public class BindPhoneInfoActivity extends BaseActivity {
    private UserInfoBean userInfo;
    private TextView phoneTextView;
    private View unbindPhoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_phone_info);
        applyThemeStatusBar();

        initViews();

        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code used by the bind button below. A cancelled result or null data is
        // ignored, while a result missing either extra closes the screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                String newPhone = data.getStringExtra("telePhone");
                String code = data.getStringExtra("code");
                if (newPhone == null || code == null) {
                    LogUtils.info("newPhone == null || code == null");
                    finish();
                } else {
                    bindPhone(newPhone, code);
                }
            }
        }
    }

    private void initViews() {
        setTitleResource(R.string.bind_phone);

        phoneTextView = findViewOf(R.id.tvPhone);
        unbindPhoneButton = findViewById(R.id.btnUnbindPhone);
        findViewById(R.id.btnBindPhone).setOnClickListener(clickListener);
        unbindPhoneButton.setOnClickListener(clickListener);
    }

    private void loadUserInfo() {
        // The user comes only from the launching intent; without it the screen closes.
        userInfo = getIntent().getParcelableExtra("Parcelable");

        if (userInfo == null) {
            finish();
        } else {
            refreshPhoneInfo();
        }
    }

    private void refreshPhoneInfo() {
        // The unbind button shows only when getJoinMode() equals "2".
        unbindPhoneButton.setVisibility("2".equals(userInfo.getJoinMode())
                ? View.VISIBLE : View.GONE);
        phoneTextView.setText(userInfo.getUserPhone());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnUnbindPhone: {
                    unbindPhone();
                    break;
                }
                case R.id.btnBindPhone: {
                    Bundle bundle = new Bundle();
                    // InputPhoneActivity gets Mode 4 and the update_phone title, and its result
                    // comes back to onActivityResult with request code 1.
                    bundle.putInt("Mode", 4);
                    bundle.putString("title", getString(R.string.update_phone));

                    startActivityForResult7(1,
                            InputPhoneActivity.class, bundle);
                    break;
                }
            }
        }
    };

    /**
     * 绑定新手机号
     */
    private void bindPhone(final String phone, String code) {
        showLoadingData();

        MeetingApi.getInstance().bindPhone(phone, code, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();

                // A failed bind only hides the loading indicator; no toast is shown here and the
                // screen stays.
                if (!result) {
                    return;
                }

                showToast(R.string.operation_success);

                // With the free-traffic flag on, free traffic is disabled and the cached session
                // user gets the new phone before the check runs again. The activity then finishes
                // with RESULT_OK only in that check's callback, whatever object it delivers.
                if (getResources().getBoolean(R.bool.have_free_traffic)) {
                    FreeTrafficManager.getInstance().disableFreeTraffic();
                    if (SessionManager.getInstance().getUserInfo() != null) {
                        SessionManager.getInstance().getUserInfo().setUserPhone(phone);
                    }
                    showLoadingData();
                    FreeTrafficManager.getInstance().checkOpenFreeTraffic(false, self(), false,
                            new Callback() {
                                @Override
                                public void onResult(Object o) {
                                    hideLoading();

                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void unbindPhone() {
        showLoadingData();

        MeetingApi.getInstance().unbindPhone(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();

                // On success the screen finishes first and then free traffic is disabled; on
                // failure nothing more happens.
                if (result) {
                    showToast(R.string.operation_success);

                    setResult(RESULT_OK);
                    finish();

                    FreeTrafficManager.getInstance().disableFreeTraffic();
                }
            }
        });
    }
}
