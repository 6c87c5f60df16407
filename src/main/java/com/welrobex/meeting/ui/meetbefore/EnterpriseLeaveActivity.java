/*
 * Lets a member leave their organization with one button: the click calls the API's signOut, and
 * only a true result shows a success toast, reports RESULT_OK to the caller and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

/**
 * 退出企业
 */
public class EnterpriseLeaveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_leave);
        applyThemeStatusBar();
        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.leave_organ);
        findViewById(R.id.btnLeave).setOnClickListener(leaveClickListener);
    }

    private void leaveOrgan() {
        showLoadingData();
        MeetingApi.getInstance().signOut(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // On false the loader is hidden but the screen stays open, so the user can press
                // leave again.
                if (result) {
                    showToast(R.string.operation_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    private View.OnClickListener leaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatching on the view ID ties this listener to btnLeave, the only view it is set
            // on.
            switch (v.getId()) {
                case R.id.btnLeave:
                    leaveOrgan();
                    break;
            }
        }
    };

}
