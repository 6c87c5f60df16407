/*
 * Closing screen shown after a conference edit succeeds. It receives the conference under the
 * "Parcelable" extra and offers either to finish or to push a meeting notice for that conference
 * through MeetingApi.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;

public class ConfEditSuccessActivity extends BaseActivity {
    private ConfInfoBean confInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit_success);
        applyThemeStatusBar();
        initViews();
        loadConfInfo();
    }

    private void initViews() {
        setTitleText("");
        findViewById(R.id.tvFinish).setOnClickListener(clickListener);
        findViewById(R.id.tvSendMessage).setOnClickListener(clickListener);
    }

    private void loadConfInfo() {
        this.confInfo = getIntent().getParcelableExtra("Parcelable");
        // Without a conference there is nothing to send for, so the screen closes; loadConfInfo is
        // the last step of onCreate, so nothing else runs on a null bean.
        if (confInfo == null) finish();
    }

    private void sendMessage() {
        showLoadingData();
        MeetingApi.getInstance().pushMeetingMessage(confInfo.getConfId(), "4", new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // Only success is reported. A false result just hides the loading indicator, and
                // the user can tap send again.
                if (result) {
                    showToast(R.string.send_success);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvFinish:
                    finish();
                    break;
                case R.id.tvSendMessage:
                    sendMessage();
                    break;
            }
        }
    };
}
