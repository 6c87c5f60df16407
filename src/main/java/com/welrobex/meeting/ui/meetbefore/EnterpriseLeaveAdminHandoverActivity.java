package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

/**
 * Leave for the super admin of an organisation with other members: the admin rights go to a
 * chosen member first (SelectEnterpriseUserActivity, then EnterpriseAdminHandoverActivity), then
 * the user leaves through signOut and the caller gets RESULT_OK.
 */
public class EnterpriseLeaveAdminHandoverActivity extends BaseActivity {
    private static final int REQUEST_SELECT_USER = 1;
    private static final int REQUEST_HANDOVER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_leave_admin_handover);
        applyThemeStatusBar();
        setTitleResource(R.string.leave_organ);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(REQUEST_SELECT_USER, SelectEnterpriseUserActivity.class,
                        getString(R.string.select_handover_prople));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SELECT_USER && data != null) {
            Parcelable user = data.getParcelableExtra("Parcelable");
            startActivityForResult(REQUEST_HANDOVER, EnterpriseAdminHandoverActivity.class, user);
        } else if (requestCode == REQUEST_HANDOVER) {
            leaveOrgan();
        }
    }

    private void leaveOrgan() {
        showLoadingData();
        MeetingApi.getInstance().signOut(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                if (result) {
                    showToast(R.string.operation_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
}
