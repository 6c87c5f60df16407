/*
 * Lets the user pick one of two preset server address pairs from string resources, or type a
 * custom address, and checks the choice with a web URL request before storing it. onCreate builds
 * the views, then loadSavedServer compares the stored "Address1"/"Address2" with the presets to
 * set selectedServer. Each row click changes selectedServer and redraws the marks through
 * updateServerSelection. The save button runs saveServerSetting, then verifyAndConnect, then
 * saveAndFinish, which writes the preferences and closes with RESULT_OK; saveAndFinish runs either
 * when the request returns a URL or when the user confirms the fallback dialog.
 */
package com.welrobex.meeting.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.util.DeviceUtils;
import com.rensabex.WebUrlInfo;
import com.jalvavik.view.ScreenSizedDialog;

public class LoginSetting2Activity extends BaseActivity {

    /**
     * Check marks for the two preset rows; only updateServerSelection changes their selected
     * state.
     */
    private View ivServer2019Check, ivServer2018Check;
    /**
     * llServerCustom is the custom row, whose own selected state is its mark; flServerCustom holds
     * the input box and is visible only while the custom row is chosen.
     */
    private View llServerCustom, flServerCustom;
    private EditText etServerCustom;
    // 0 = 2019 server, 1 = 2018 server, 2 = custom server
    private int selectedServer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting2);

        applyThemeStatusBar();

        initViews();
        // Must run after initViews, because it writes into etServerCustom and redraws views that
        // initViews looks up.
        loadSavedServer();
    }

    public void initViews() {
        setTitleResource(R.string.login_setting);
        ivServer2019Check = findViewById(R.id.ivServerCheckd2019);
        ivServer2018Check = findViewById(R.id.ivServerCheckd2018);
        llServerCustom = findViewById(R.id.llServerCustom);
        flServerCustom = findViewById(R.id.flServerCustom);
        etServerCustom = findViewById(R.id.etServerCustom);

        // A preset row is hidden only when both of its addresses are empty, so a pair with just
        // one address still shows.
        if (TextUtils.isEmpty(getString(R.string.default_address_2019_1)) && TextUtils.isEmpty(getString(R.string.default_address_2019_2))) {
            findViewById(R.id.llServer2019).setVisibility(View.GONE);
            findViewById(R.id.lineServer2019).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(getString(R.string.default_address1)) && TextUtils.isEmpty(getString(R.string.default_address2))) {
            findViewById(R.id.llServer2018).setVisibility(View.GONE);
            findViewById(R.id.lineServer2018).setVisibility(View.GONE);
        }

        // One shared listener serves all six clickable views and tells them apart by id.
        findViewById(R.id.llServer2019).setOnClickListener(serverClickListener);
        findViewById(R.id.llServer2018).setOnClickListener(serverClickListener);
        findViewById(R.id.llServerCustom).setOnClickListener(serverClickListener);
        findViewById(R.id.ivServerTips2019).setOnClickListener(serverClickListener);
        findViewById(R.id.ivServerTips2018).setOnClickListener(serverClickListener);
        findViewById(R.id.btnSave).setOnClickListener(serverClickListener);
    }

    /**
     * A preset is chosen only when both stored addresses equal its pair exactly; the 2019 pair is
     * tested first, so it wins if both presets hold the same values.
     */
    private void loadSavedServer() {
        PrefsStore settings = PrefsStore.getInstance();
        String server = settings.getString("Address1");
        String server2 = settings.getString("Address2");
        String serverCustom = settings.getString("CustomServer");
        // The custom text is restored even when a preset matches, so a saved custom address is
        // still in the box after switching rows.
        etServerCustom.setText(serverCustom);
        if(TextUtils.equals(server, getString(R.string.default_address_2019_1)) && TextUtils.equals(server2, getString(R.string.default_address_2019_2))) {
            selectedServer = 0;
        } else if (TextUtils.equals(server, getString(R.string.default_address1)) && TextUtils.equals(server2, getString(R.string.default_address2))) {
            selectedServer = 1;
        } else {
            // With no stored custom value, the unmatched Address1 is shown as the custom address;
            // for example, addresses saved by LoginSettingActivity, which never writes
            // "CustomServer", show up here.
            if(TextUtils.isEmpty(serverCustom)){
                etServerCustom.setText(server);
            }
            selectedServer = 2;
        }
        updateServerSelection();
    }

    /**
     * Clears every mark and hides the custom box before setting the one for selectedServer, so
     * exactly one row is marked; INVISIBLE keeps the box's space in the layout.
     */
    private void updateServerSelection() {
        ivServer2019Check.setSelected(false);
        ivServer2018Check.setSelected(false);
        llServerCustom.setSelected(false);
        flServerCustom.setVisibility(View.INVISIBLE);
        switch (selectedServer) {
            case 0:
                ivServer2019Check.setSelected(true);
                break;
            case 1:
                ivServer2018Check.setSelected(true);
                break;
            case 2:
                llServerCustom.setSelected(true);
                flServerCustom.setVisibility(View.VISIBLE);
                break;
        }
    }

    private View.OnClickListener serverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llServer2019:
                    selectedServer = 0;
                    updateServerSelection();
                    break;
                case R.id.llServer2018:
                    selectedServer = 1;
                    updateServerSelection();
                    break;
                case R.id.llServerCustom:
                    selectedServer = 2;
                    updateServerSelection();
                    break;
                case R.id.ivServerTips2019:
                    showServerTips(0);
                    break;
                case R.id.ivServerTips2018:
                    showServerTips(1);
                    break;
                case R.id.btnSave:
                    saveServerSetting();
                    break;
            }
        }
    };

    /**
     * Server 0 shows the 2019 pair and any other value shows the 2018 pair; each address line is
     * hidden when its string is empty.
     */
    private void showServerTips(int server) {
        final ScreenSizedDialog screenSizedDialog = new ScreenSizedDialog(this, R.layout.layout_server_tips);
        TextView tvTitle = screenSizedDialog.findViewById(R.id.tvTitle);
        TextView tvServer1 = screenSizedDialog.findViewById(R.id.tvServer1);
        TextView tvServer2 = screenSizedDialog.findViewById(R.id.tvServer2);
        View llServer1 = screenSizedDialog.findViewById(R.id.llServer1);
        View llServer2 = screenSizedDialog.findViewById(R.id.llServer2);
        String title;
        String address1;
        String address2;
        if(server == 0){
            title = getString(R.string.huawang_server_2019);
            address1 = getString(R.string.default_address_2019_1);
            address2 = getString(R.string.default_address_2019_2);
        }else{
            title = getString(R.string.huawang_server_2018);
            address1 = getString(R.string.default_address1);
            address2 = getString(R.string.default_address2);
        }
        tvTitle.setText(title);
        if (TextUtils.isEmpty(address1)) {
            llServer1.setVisibility(View.GONE);
        } else {
            llServer1.setVisibility(View.VISIBLE);
            tvServer1.setText(address1);
        }
        if (TextUtils.isEmpty(address2)) {
            llServer2.setVisibility(View.GONE);
        } else {
            llServer2.setVisibility(View.VISIBLE);
            tvServer2.setText(address2);
        }
        screenSizedDialog.show();
    }

    /**
     * Builds the address pair to verify; the trimmed custom text is passed along in every case, so
     * saving a preset still keeps whatever is in the custom box.
     */
    private void saveServerSetting() {
        String address1 = null, address2 = null, customServer = etServerCustom.getText().toString().trim();
        switch (selectedServer) {
            case 0:
                address1 = getString(R.string.default_address_2019_1);
                address2 = getString(R.string.default_address_2019_2);
                break;
            case 1:
                address1 = getString(R.string.default_address1);
                address2 = getString(R.string.default_address2);
                break;
            case 2:
                // An empty custom address shows a toast and stores nothing.
                if (TextUtils.isEmpty(customServer)) {
                    showToast(R.string.ip_empty);
                    return;
                }
                // A custom server uses the typed text as Address1 with an empty Address2.
                address2 = "";
                address1 = customServer;
                break;
            // Reached only if selectedServer is outside 0 to 2; nothing is saved.
            default:
                return;
        }

        verifyAndConnect(address1, address2, customServer);
    }

    /**
     * Fails fast with a toast when there is no network. Otherwise it hands the request to a
     * CancelKeyListener that is registered with setCancelCallback.
     */
    private void verifyAndConnect(final String address1, final String address2, final String customServer) {
        boolean connected = DeviceUtils.isNetworkConnected(this);
        if (!connected) {
            showToast(R.string.connect_error);
            return;
        }

        CancelKeyListener keyListener = new CancelKeyListener();
        setCancelCallback(keyListener);
        keyListener.setRequest(ConferenceController.getInstance().requestWebUrl(address1, address2, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean succeed, int error, final WebUrlInfo webUrlInfo) {
                // hideLoading runs before the isFinishing check so it still runs when the activity
                // is closing; nothing else touches a finishing activity.
                hideLoading();
                if (isFinishing()) {
                    return;
                }
                // Success needs succeed to be true and a non-empty web URL; a missing URL with
                // error code -2 opens the fallback dialog, and any other code shows its mapped
                // message.
                String szWebUrl = succeed && webUrlInfo != null ? webUrlInfo.getSzWebURL() : null;
                if (TextUtils.isEmpty(szWebUrl)) {
                    if(error == -2){
                        showUseOldVersionDialog(address1, address2, customServer, webUrlInfo);
                    } else {
                        showToast(ErrorMessages.getErrorMessage(getApplicationContext(), error));
                    }
                } else {
                    // The web URL is handed to MeetingApi before the addresses are stored and the
                    // screen closes.
                    MeetingApi.getInstance().loadSystemValue(webUrlInfo != null ? webUrlInfo.getSzWebURL() : null);
                    saveAndFinish(address1, address2, customServer);
                }
            }
        }));
    }

    /**
     * Only the confirm button saves. It first clears the session, empties the "server" preference,
     * records the reply's szVer, and sets UTF-8 use from SessionManager.isLanAddress on that
     * version (false when there was no reply), then saves the addresses as on success.
     */
    private void showUseOldVersionDialog(final String address1, final String address2, final String customServer, final WebUrlInfo webUrlInfo) {
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.get_web_url_fail_tips2), null, null, getString(R.string.use_old_version_app), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.getInstance().clearSession();
                PrefsStore.getInstance().putString("server", "");
                SessionManager.getInstance().setDsSzVer(webUrlInfo != null ? webUrlInfo.getSzVer() : null);
                ConferenceController.getInstance().setUseUtf8(webUrlInfo != null ? SessionManager.isLanAddress(webUrlInfo.getSzVer()) : false);
                saveAndFinish(address1, address2, customServer);
            }
        });
        tipsDialog.show();
    }

    /**
     * Turns auto-login off, then writes the three keys that loadSavedServer reads next time;
     * RESULT_OK tells the caller the server setting changed.
     */
    private void saveAndFinish(String address1, String address2, String customServer) {
        PrefsStore settings = PrefsStore.getInstance();
        settings.setAutoLogin(false);
        settings.putString("Address1", address1);
        settings.putString("Address2", address2);
        settings.putString("CustomServer", customServer);
        setResult(RESULT_OK);
        finish();
    }
}
