/*
 * Presents the login entry screen, which shows the app version and buttons for fast login, account
 * login, conference-ID login, the settings screen, and a link that switches the stored server
 * addresses. On creation it lays out the views, runs the base login setup, and then checks
 * auto-login. That check first makes sure a device id is stored, read from the phone or generated
 * when the phone-state permission is refused. It then either shows a logged-in-elsewhere notice or
 * logs in with saved credentials. Login screens opened with request code 1 report success with
 * RESULT_OK, which leads to MeetBeforeActivity and closes this screen.
 */
package com.welrobex.meeting.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.meeting.util.DeviceUtils;
import com.rensabex.WebUrlInfo;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.SystemUtils;

/**
 * Entry screen offering the different ways to log in.
 */
public  class  LoginActivity extends BaseLoginActivity {
    /**
     * Request code for the settings screen, kept apart from the code 1 used by the three login
     * screens so onActivityResult can tell their results apart.
     */
    public static final int settingRequestCode = 3;
    private View changeVersionView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Settings is handled before the connection check, so it still opens when
            // checkConnection() fails.
            if (v.getId() == R.id.loginSettingBtn) {
                startForResult(settingRequestCode, LoginSetting2Activity.class);
                return;
            }
            // Every other button, including the server-switch link, does nothing unless
            // checkConnection() passes.
            if (!checkConnection()) {
                return;
            }
            switch (v.getId()) {
            case R.id.loginDemoBtn:
                startForResult(1, FastLoginActivity.class);
                break;
            case R.id.tv_account_login:
                startForResult(1, AccountLoginActivity.class);
                break;
            case R.id.tv_conf_id_login:
                startForResult(1, ConfIdLoginActivity.class);
                break;
            case R.id.tvChangeVersion:
                switchToDefaultServer();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login2);
        initViews();
        initLoginBase();
        checkAutoLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        // Code 1 covers the fast, account and conference-ID screens; any of them returning
        // RESULT_OK means the user is logged in.
        case 1: {
            if (resultCode == RESULT_OK) {
                gotoMeetBefore();
            }
        }
            break;
        // After settings, the screen moves to web login only if the result is OK and
        // SessionManager now holds a non-empty web URL; otherwise it stays here.
        case settingRequestCode: {
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
                startActivity(LoginWebActivity.class);
                finish();
                return;
            }
            return;
        }
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PrefsStore settings = PrefsStore.getInstance();
        // The switch link shows only when the have_change_server flag is true and both stored
        // addresses still equal default_address1 and default_address2. If either stored address
        // differs, for example after switchToDefaultServer saved another pair, the link is hidden.
        if (getResources().getBoolean(R.bool.have_change_server) && TextUtils.equals(settings.getString("Address1"),
                getString(R.string.default_address1)) && TextUtils.equals(settings.getString("Address2"),
                        getString(R.string.default_address2))) {
            changeVersionView.setVisibility(View.VISIBLE);
        } else {
            changeVersionView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        TextView versionText = (TextView) findViewById(R.id.txtVersion);
        String version = AppManager.getVersionName(getApplicationContext());

        // The version resource is a format string whose placeholder receives the version name from
        // AppManager.
        String versionTitle = String.format(getResources().getString(R.string.version), version);
        versionText.setText(versionTitle);

        changeVersionView = findViewById(R.id.tvChangeVersion);

        findViewById(R.id.tv_account_login).setOnClickListener(clickListener);
        findViewById(R.id.tv_conf_id_login).setOnClickListener(clickListener);
        findViewById(R.id.loginDemoBtn).setOnClickListener(clickListener);
        findViewById(R.id.loginSettingBtn).setOnClickListener(clickListener);
        changeVersionView.setOnClickListener(clickListener);
    }

    /**
     * Auto-login is skipped silently when the connection check fails or auto-login is turned off.
     * A failed login leaves this screen open with no message.
     */
    private void autoLogin() {
        if (!checkConnection()) {
            return;
        }
        PrefsStore settings = PrefsStore.getInstance();
        if (settings.isAutoLogin()) {
            startLoginAsync(settings.getUserName(), settings.getUserPwd(), settings.getConfId(), settings.getServer(), settings.getMode(), new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object result) {
                    if (success) {
                        gotoMeetBefore();
                    }
                }
            });

        }
    }

    /**
     * Closing the login screen after starting MeetBeforeActivity keeps it out of the back stack.
     */
    private void gotoMeetBefore() {
        startActivity(MeetBeforeActivity.class);
        finish();
    }

    private void checkOtherDeviceLogin() {
        // The flag is cleared before the notice is shown, so the notice appears once and
        // auto-login is skipped for this launch only.
        if (ContactState.getInstance().getLoggedInElsewhere()) {
            ContactState.getInstance().setLoggedInElsewhere(false); // reset
            new TipsDialog(this, getString(R.string.alreaady_login_in_other_device), false, null, null, true, getString(R.string.i_already_know), null).show();
        } else {
            autoLogin();
        }
    }

    /**
     * A stored device id skips the permission request entirely. When
     * requestPhoneStatePermission(this, 1) returns false, the flow continues in
     * onRequestPermissionsResult under request code 1.
     */
    private void checkAutoLogin() {
        if (!TextUtils.isEmpty(PrefsStore.getInstance().getDeviceId())) {
            checkOtherDeviceLogin();
            return;
        }

        if (SystemUtils.requestPhoneStatePermission(this, 1)) {
            String deviceId = PhoneUtils.getDeviceId(this);
            PrefsStore.getInstance().setDeviceId(deviceId);
            checkOtherDeviceLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // When the permission is granted, checkAutoLogin runs again and can now read the
                // real id. When it is refused or the results array is empty, a generated name is
                // stored, so later launches find a non-empty id and never ask again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAutoLogin();
                } else {
                    String deviceId = PageNavigator.generateNoPermissionName();
                    PrefsStore.getInstance().setDeviceId(deviceId);
                    checkOtherDeviceLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the default_address_2019 pair, which is separate from the default_address1 and
     * default_address2 pair that onResume compares against.
     */
    private void switchToDefaultServer() {
        connectServer(getString(R.string.default_address_2019_1), getString(R.string.default_address_2019_2));
    }

    /**
     * Needs a live network before doing anything. The loading dialog gets a CancelKeyListener that
     * holds the pending web-URL request, so cancelling the dialog can reach that request.
     */
    private void connectServer(final String address1, final String address2) {
        if (!DeviceUtils.isNetworkConnected(this)) {
            showToast(R.string.connect_error);
            return;
        }
        final CancelKeyListener cancelKeyListener = new CancelKeyListener();
        showLoadingData(cancelKeyListener);

        cancelKeyListener.setRequest(ConferenceController.getInstance().requestWebUrl(address1, address2, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, WebUrlInfo result) {
                hideLoading();
                // The response can arrive after the screen has started finishing; in that case the
                // loading dialog is hidden but nothing else runs.
                if (isFinishing()) {
                    return;
                }
                // A missing URL covers both failure and success with a null result or empty URL.
                // Failure shows the message ErrorMessages maps from errorCode; success without a
                // URL shows the generic server error.
                String szWebUrl = success && result != null ? result.getSzWebURL() : null;
                if (TextUtils.isEmpty(szWebUrl)) {
                    if (!success) {
                        String errorMessage = ErrorMessages.getErrorMessage(getApplicationContext(), errorCode);
                        showToast(errorMessage);
                    } else {
                        showToast(R.string.server_conn_error);
                    }
                    return;
                }

                // Addresses are persisted only once a usable web URL came back. Saving them also
                // turns auto-login off, so the next autoLogin() call will not start a login with
                // the old credentials.
                saveServerAddress(address1, address2);
                MeetingApi.getInstance().loadSystemValue(result != null ? result.getSzWebURL() : null);
                startActivity(LoginWebActivity.class);
                finish();
            }
        }));
    }

    private void saveServerAddress(String address1, String address2) {
        PrefsStore settings = PrefsStore.getInstance();
        settings.setAutoLogin(false);
        settings.putString("Address1", address1);
        settings.putString("Address2", address2);
    }
}
