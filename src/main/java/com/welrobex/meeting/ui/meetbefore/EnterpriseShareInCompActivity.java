/*
 * Shows the name of the organization the current user belongs to and lets the user leave it. After
 * the user loads, someone outside any organization gets a tip and the screen closes. On submit, a
 * super admin is routed by member count to a handover screen or a single-member screen, both under
 * request code 1. Any other member confirms in a dialog and is then signed out, and a successful
 * leave by either path returns RESULT_OK and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.jalvavik.callback.Callback;

public class EnterpriseShareInCompActivity extends BaseActivity {
    private TextView orgNameText;

    private UserInfoBean userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_share_in_comp);
        applyThemeStatusBar();

        initViews();
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is used by both admin leave screens started in onSubmitClicked; success means
            // the user has left, so this screen closes too.
            case 1: // 离退单位
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void initViews() {
        setTitleResource(R.string.qr_share_department);

        orgNameText = findViewOf(R.id.tvOrganName);
        findViewById(R.id.btnSubmit).setOnClickListener(submitClickListener);
    }

    private void loadUserInfo() {
        showLoadingData();

        MeetingApi.getInstance().getCurrentUser(true, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean bean) {
                hideLoading();
                // A null user closes the screen, since nothing below can run without it.
                if (bean != null) {
                    userInfo = bean;
                    showOrgName();
                } else {
                    finish();
                }
            }
        });
    }

    private void showOrgName() {
        // Only a member can leave, so anyone else gets a tip and the screen closes.
        if (!userInfo.isInComp()) {
            showToast(R.string.not_in_enterprise_tips);
            finish();
        } else {
            orgNameText.setText(userInfo.getCompTrueName());
        }
    }

    private void onSubmitClicked() {
        // A super admin needs fresh company data for the member count; a null company result only
        // hides the loader.
        if (userInfo.isSuperAdmin()) {
            showLoadingData();

            MeetingApi.getInstance().queryCompany(new Callback<CompInfoBean>() {
                @Override
                public void onResult(CompInfoBean compInfoBean) {
                    hideLoading();
                    if (compInfoBean != null) {
                        try {
                            // Example: personSum "3" opens the handover screen and "1" opens the
                            // single-member screen; a value that does not parse is logged and
                            // nothing opens.
                            int count = Integer.parseInt(compInfoBean.getPersonSum());
                            if (count > 1) {
                                // 转让超级管理员权限并离退单位
                                startForResult(1,
                                        EnterpriseLeaveAdminHandoverActivity.class);
                            } else {
                                // 单位仅一人
                                startForResult(1,
                                        EnterpriseLeaveAdmin2Activity.class);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        } else {
            showLeaveConfirmDialog();
        }
    }

    // 显示离退询问对话框
    private void showLeaveConfirmDialog() {
        TipsDialog dialog = new TipsDialog(EnterpriseShareInCompActivity.this,
                getString(R.string.leave_organ_tips), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveOrganization();
            }
        });
        dialog.show();
    }

    // 离退单位
    private void leaveOrganization() {
        showLoadingData();

        MeetingApi.getInstance().signOut(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean b) {
                hideLoading();
                // On a false result the loader hides and the screen stays open.
                if (b) {
                    showToast(R.string.operation_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    onSubmitClicked();
                    break;
            }
        }
    };
}
