/*
 * Older server screen with two free-text address fields kept in the "Address1" and "Address2"
 * preferences. initViews fills the fields from the preferences. Save validates them, stores them,
 * and then issues a web URL request. A reset link fills the fields with the second preset pair
 * from resources without saving. Whatever the request returns, the screen loads the system value
 * and closes with RESULT_OK.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.util.TextUtil;
import com.welrobex.meeting.util.UiUtils;
import com.rensabex.WebUrlInfo;

@Deprecated
public class LoginSettingActivity extends BaseActivity {

    private EditText serverInput1, serverInput2;
    /**
     * Fetched in onCreate before initViews, because loadAddresses reads it.
     */
    private PrefsStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting);

        applyThemeStatusBar();

        settings = PrefsStore.getInstance();
        initViews();
    }

    public void initViews() {
        setTitleResource(R.string.setting_server);
        serverInput1 = (EditText) findViewById(R.id.editServerInput1);
        serverInput2 = (EditText) findViewById(R.id.editServerInput2);
        findViewById(R.id.saveBtn).setOnClickListener(buttonClickListener);
        findViewById(R.id.tvRecoveryDefaultValue).setOnClickListener(buttonClickListener);
        loadAddresses();
    }

    private void loadAddresses() {
        serverInput1.setText(settings.getString("Address1"));
        serverInput2.setText(settings.getString("Address2"));
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveBtn:
                    saveAddresses();
                    break;
                // Only fills the fields; nothing is stored until save is pressed.
                case R.id.tvRecoveryDefaultValue:
                    serverInput1.setText(R.string.default_address1);
                    serverInput2.setText(R.string.default_address2);
                    break;
            }
        }
    };


    /**
     * Each non-empty address must pass TextUtil.isWordChars, and at least one must be non-blank;
     * the checks run in order, so only the first failure shows a toast. For example, two fields
     * holding only spaces trim to "" and "" and give the address_empty toast.
     */
    private void saveAddresses() {
        String address1 = serverInput1.getText().toString().trim();
        String address2 = serverInput2.getText().toString().trim();
        if (!TextUtils.isEmpty(address1) && !TextUtil.isWordChars(address1)) {
            UiUtils.showResToast(this, R.string.name_is_invalid);
        } else if (!TextUtils.isEmpty(address2) && !TextUtil.isWordChars(address2)) {
            UiUtils.showResToast(this, R.string.name_is_invalid);
        } else if (TextUtil.isBlank(address1) && TextUtil.isBlank(address2)) {
            UiUtils.showResToast(this, R.string.address_empty);
        } else {
            // Stored before the request, so the addresses stay saved even if the request fails.
            settings.putString("Address1", address1);
            settings.putString("Address2", address2);
            connectToServer();
        }
    }

    private void connectToServer() {
        CancelKeyListener keyListener = new CancelKeyListener();
        setCancelCallback(keyListener);
        // The outcome is not checked: success and failure both load the system value (null when no
        // info came back) and close with RESULT_OK.
        keyListener.setRequest(ConferenceController.getInstance().requestWebUrl(new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean succeed, int error, WebUrlInfo webUrlInfo) {
                hideLoading();
                MeetingApi.getInstance().loadSystemValue(webUrlInfo != null ? webUrlInfo.getSzWebURL() : null);
                setResult(RESULT_OK);
                finish();
            }
        }));
    }
}
