/*
 * Drives the web-account login screen. It checks the account, password and optional image code,
 * calls MeetingApi.login, and then either hands off to the inherited loginFlow or, when login
 * checks are configured, loads the user record and walks through password reset, phone binding or
 * SMS verification before completeLogin stores the session. Sub-screens are opened with
 * startForResult, and their outcomes come back through onActivityResult, which may log in or
 * reopen registration or retrieval. On creation it also tries to resume a stored session, which
 * first needs a device ID from PrefsStore or the phone-state permission.
 */
package com.welrobex.meeting.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.analytics.AnalyticsLogger;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.web.WebErrorMessages;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VerificatPhoneBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.MeetNumberInitiateActivity;
import com.welrobex.meeting.util.DeviceUtils;
import com.welrobex.meeting.util.ImageCodeManager;
import com.rensabex.WebUrlInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.EditTextHelper;

public class LoginWebActivity extends BaseLoginWebActivity implements LoginBundleFactory {
    /**
     * Request and result codes shared with the sub-screens. Result values repeat across flows
     * (RESULT_REGISTER_OK and RESULT_RETRIEVE_OK are both -2, RESULT_GO_RETRIEVE_PASSWORD and
     * RESULT_GO_REGISTER are both -3), so onActivityResult must branch on the request code before
     * it reads a result code.
     */
    public static final int REQUEST_REGISTER = 2;
    public static final int RESULT_REGISTER_OK = -2;
    public static final int RESULT_GO_RETRIEVE_PASSWORD = -3;
    public static final int RESULT_LOGIN = -4;

    public static final int REQUEST_RETRIEVE_PASSWORD = 3;
    public static final int RESULT_RETRIEVE_OK = -2;
    public static final int RESULT_GO_REGISTER = -3;

    /**
     * Request codes for server settings and the post-login check screens; REQUEST_BIND_PHONE and
     * REQUEST_PHONE_CODE share one handler in onActivityResult.
     */
    public static final int REQUEST_SERVER_SETTING = 4;
    public static final int REQUEST_FIRST_LOGIN_RESET_PWD = 5;
    public static final int REQUEST_BIND_PHONE = 6;
    public static final int REQUEST_PHONE_CODE = 7;

    private EditText accountInput;
    private EditText passwordInput;
    private View loginButton;
    private View clearButton;
    private View changeVersionView;
    private View imageCodeLayout;
    private EditText imageCodeInput;
    private ImageView imageCodeView;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String account = accountInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            // Enables login only when neither field is empty. The text is not trimmed here, so a
            // spaces-only account enables the button and is then rejected by validateAndLogin.
            loginButton.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd));
            updateClearButton();
        }
    };

    /**
     * Runs on focus changes of the account field, so the clear button also hides when the field
     * loses focus, not only when its text changes.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            updateClearButton();
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvServerSetting:
                    startForResult(REQUEST_SERVER_SETTING, LoginSetting2Activity.class);
                    break;
                case R.id.ivClose:
                    // Clearing the text fires inputWatcher, which disables login and hides this
                    // clear button.
                    accountInput.setText("");
                    break;
                case R.id.tvChangeVersion:
                    // Reachable only when onResume has made this view visible.
                    connectDefaultServer();
                    break;
                case R.id.btnLogin:
                    validateAndLogin();
                    break;
                case R.id.tvForgetPassword:
                    startRetrievePassword();
                    break;
                case R.id.tvImmediatelyRegister:
                    //立即注册
                    startRegister();
                    break;
                case R.id.tvConfIdLogin:
                    startActivity(MeetNumberInitiateActivity.class);
                    break;
                case R.id.ivImageCode:
                    refreshImageCode();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshOnResume = false;
        setContentView(R.layout.activity_login_web);
        applyThemeStatusBar();
        // The views must exist before tryAutoLogin and refreshImageCode, which read and update
        // them; initLoginBase is inherited.
        initViews();
        initLoginBase();
        // May pause for the phone-state permission prompt, in which case the flow continues in
        // onRequestPermissionsResult.
        tryAutoLogin();
        refreshImageCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info("LoginWebActivity:requestCode:" + requestCode + ", resultCode:" + resultCode);
        switch (requestCode) {
            //注册
            case REQUEST_REGISTER:
                // After a successful registration, logs straight in with the returned phone and
                // password, passing gotoMain true; needCheckBlackList is false, so the post-login
                // checks are skipped.
                if (resultCode == RESULT_REGISTER_OK) {
                    showToast(R.string.register_success);
                    if (data != null) {
                        performLogin(data.getStringExtra("telePhone"), data.getStringExtra("userPassword"), false, true, false);
                    }
                } else if (resultCode == RESULT_GO_RETRIEVE_PASSWORD) {
                    startRetrievePassword();
                }
                break;
            //忘记密码
            case REQUEST_RETRIEVE_PASSWORD:
                if (resultCode == RESULT_RETRIEVE_OK) {
                    showToast(R.string.retrieve_password_success);
                    if (data != null) {
                        // Same as the registration case, except gotoMain is false, so loginFlow
                        // receives false for it.
                        performLogin(data.getStringExtra("telePhone"), data.getStringExtra("userPassword"), false, false, false);
                    }
                } else if (resultCode == RESULT_GO_REGISTER) {
                    startRegister();
                }
                break;
            //服务器设置
            case REQUEST_SERVER_SETTING:
                // If the settings screen left no web URL, this screen is replaced by
                // LoginActivity.
                if (resultCode == Activity.RESULT_OK) {
                    if (TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())) {
                        startActivity(LoginActivity.class);
                        finish();
                    }
                }
                break;
            //首次登陆，重置密码
            case REQUEST_FIRST_LOGIN_RESET_PWD:
                // The reset screen returns the beans it was given through buildBundle. Routing
                // then continues, so the phone check still applies after a password reset.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    LoginBean loginBean = data.getParcelableExtra("LoginBean");
                    UserInfoBean userInfo = data.getParcelableExtra("UserInfoBean");
                    routeAfterLogin(loginBean, userInfo);
                }
                break;
            //首次登陆，绑定手机号
            case REQUEST_BIND_PHONE:
            case REQUEST_PHONE_CODE:
                // Binding or verifying the phone is the last check, so the session is committed
                // directly.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    LoginBean loginBean = data.getParcelableExtra("LoginBean");
                    UserInfoBean userInfo = data.getParcelableExtra("UserInfoBean");
                    completeLogin(loginBean, userInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PrefsStore ps = PrefsStore.getInstance();
        // The change-version link appears only when the build allows server changes and both
        // stored addresses still equal the 2019 default pair. It is checked again on every resume
        // because the server-setting screen can change those addresses.
        if (getResources().getBoolean(R.bool.have_change_server)
                && TextUtils.equals(ps.getString("Address1"), this.getString(R.string.default_address_2019_1))
                && TextUtils.equals(ps.getString("Address2"), this.getString(R.string.default_address_2019_2))) {
            changeVersionView.setVisibility(View.VISIBLE);
        } else {
            this.changeVersionView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        TextView versionView = (TextView) findViewById(R.id.txtVersion);
        versionView.setText(String.format(getResources().getString(R.string.version), AppManager.getVersionName(getApplicationContext())));
        accountInput = (EditText) findViewOf(R.id.etPhoneAccount);
        EditTextHelper.setChineseAlphanumericOnly(accountInput);
        passwordInput = (EditText) findViewOf(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        clearButton = findViewById(R.id.ivClose);
        changeVersionView = findViewById(R.id.tvChangeVersion);
        imageCodeLayout = findViewOf(R.id.llImageCode);
        imageCodeInput = (EditText) findViewOf(R.id.etImageCode);
        imageCodeView = (ImageView) findViewOf(R.id.ivImageCode);

        // Prefills the last account that logged in successfully; performLogin writes this key. The
        // text watcher is attached afterwards, so this prefill does not recompute the login or
        // clear buttons.
        String account = PrefsStore.getInstance().getString("saveUserName");
        this.accountInput.setText(account);
        findViewById(R.id.tvForgetPassword).setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        findViewById(R.id.tvImmediatelyRegister).setOnClickListener(clickListener);
        findViewById(R.id.tvConfIdLogin).setOnClickListener(clickListener);
        findViewById(R.id.tvServerSetting).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        this.changeVersionView.setOnClickListener(clickListener);
        accountInput.setOnFocusChangeListener(focusListener);
        accountInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        // The register link depends on the inherited isActive(); performLogin checks the same call
        // before it offers registration.
        if (isActive()) {
            findViewById(R.id.tvImmediatelyRegister).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvImmediatelyRegister).setVisibility(View.GONE);
        }
        findViewById(R.id.tvConfIdLogin).setVisibility(getResources().getBoolean(R.bool.have_conf_id_login) ? View.VISIBLE : View.GONE);

        // The image-code row and its tap-to-refresh listener are set up only when check_image_code
        // is set. refreshImageCode and validateAndLogin test the same flag before they use the
        // code views.
        if (getResources().getBoolean(R.bool.check_image_code)) {
            imageCodeLayout.setVisibility(View.VISIBLE);
            imageCodeView.setOnClickListener(clickListener);
        } else {
            imageCodeLayout.setVisibility(View.GONE);
        }
    }

    private void refreshImageCode() {
        // Shows the bitmap from ImageCodeManager and empties the typed code, so an old entry is
        // not compared against a new image. Called on create, on tap, after a wrong code and after
        // a failed login.
        if (getResources().getBoolean(R.bool.check_image_code)) {
            Bitmap bitmap = ImageCodeManager.getInstance().getCodeBitmap();
            imageCodeView.setImageBitmap(bitmap);
            imageCodeInput.setText("");
        }
    }

    private void updateClearButton() {
        // Visible only while the account field has focus and holds at least one character.
        boolean showClearButton = accountInput.isFocused() && accountInput.getText().toString().length() > 0;
        clearButton.setVisibility(showClearButton ? View.VISIBLE : View.GONE);
    }

    private void startRetrievePassword() {
        Bundle bundle = new Bundle();
        // Mode 2 is passed for retrieval and Mode 1 for registration to the same
        // InputPhoneActivity; this result returns under REQUEST_RETRIEVE_PASSWORD.
        bundle.putInt("Mode", 2);
        bundle.putString("title", getString(R.string.retrieve_password));
        startForResult(REQUEST_RETRIEVE_PASSWORD, InputPhoneActivity.class, bundle);
    }

    private void startRegister() {
        // Logs the analytics event every time registration starts, including starts from the
        // dialog or from a redirect in onActivityResult.
        AnalyticsLogger.logEvent(getApplicationContext(), "register");
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", 1);
        bundle.putString("title", getString(R.string.new_user_register));
        startForResult(REQUEST_REGISTER, InputPhoneActivity.class, bundle);
    }

    private void validateAndLogin() {
        // Nothing happens if the inherited checkConnection returns false.
        if (checkConnection()) {
            // The account is trimmed but the password is not, so leading or trailing spaces in a
            // password are sent as typed.
            String account = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.account_empty);
                return;
            }
            String pwd = passwordInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showToast(R.string.pwd_empty);
                return;
            }

            if (getResources().getBoolean(R.bool.check_image_code)) {
                String imageCode = ImageCodeManager.getInstance().getCodeText();
                String input = imageCodeInput.getText().toString();
                // A null stored code always fails. The comparison ignores case, so "aB3" matches
                // "Ab3". Any failure loads a fresh image.
                if (imageCode == null || !imageCode.equalsIgnoreCase(input)) {
                    showToast(R.string.image_code_fail);
                    refreshImageCode();
                    return;
                }
            }

            //清除缓存的横幅和悬浮按钮信息
            PrefsStore.getInstance().remove("bannerUptdate");
            PrefsStore.getInstance().remove("buttonUpdate");

            // Manual login passes loginWeb true, gotoMain false and needCheckBlackList true, so
            // the configured reset and phone checks run only on this path.
            performLogin(account, pwd, true, false, true);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and opens it through a chooser only when some
     * activity resolves it; otherwise it shows a toast.
     */
    public void openWebUrl(final Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            showToast("链接错误或无浏览器");
        }
    }

    private boolean needsLoginCheck() {
        Resources re = getResources();
        // True when either post-login check is enabled; performLogin then loads the user info
        // before it finishes login.
        return re.getBoolean(R.bool.need_login_reset_pass) || re.getBoolean(R.bool.need_login_check_phone);
    }

    private void performLogin(final String account, final String pwd, final boolean loginWeb, final boolean gotoMain, boolean needCheckBlackList) {
        // Example: from validateAndLogin with need_login_check_phone true, checkPhone is true,
        // login receives false as its third argument, and a non-null bean goes to fetchUserInfo.
        // From the registration result, needCheckBlackList is false, so checkPhone is false and
        // loginFlow(true, false, true) runs.
        final boolean checkPhone = needCheckBlackList && needsLoginCheck();

        showLoadingData();
        MeetingApi.getInstance().login(account, pwd, !checkPhone, new Callback<LoginBean>() {
            @Override
            public void onResult(LoginBean loginBean) {//登录网络请求完成
                if (loginBean != null) {
                    // Account and password are cached only after a non-null bean, before either
                    // branch. The loading indicator stays up here; fetchUserInfo hides it in its
                    // own callback.
                    PrefsStore.getInstance().putString("saveUserName", account);
                    //cache user locally
                    PrefsStore.getInstance().putString("userPwd", pwd);

                    if (checkPhone) {
                        fetchUserInfo(loginBean);
                    } else {
                        loginFlow(true, loginWeb, gotoMain);
                    }
                } else {
                    // On failure the error code is read from SessionManager's mode. Mode 35
                    // together with isActive() offers registration through a dialog; any other
                    // value is mapped to a message by WebErrorMessages. The image code is
                    // refreshed, so a retry needs the new one.
                    hideLoading();
                    refreshImageCode();
                    int mode = SessionManager.getInstance().getMode();
                    if (mode == 35 && isActive()) {
                        showRegisterDialog();
                    } else {
                        String errorMsg = WebErrorMessages.getErrorMessage(getApplicationContext(), mode);
                        showToast(errorMsg);
                    }
                }
            }
        });
    }

    private void showRegisterDialog() {
        TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.register_tips), null, null, getString(R.string.to_register), new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegister();
            }
        });
        tipsDialog.show();
    }

    private void resumeStoredSession() {
        // Resumes only when a token is already stored, calling the inherited loginFlow with false,
        // true, false.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getToken())) {
            loginFlow(false, true, false);
        }
    }

    private void checkOtherDeviceLogin() {
        // The flag is cleared before the notice, so the notice shows once. When it shows, no
        // session resume is attempted on this launch.
        if (ContactState.getInstance().getLoggedInElsewhere()) {
            ContactState.getInstance().setLoggedInElsewhere(false);
            TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.alreaady_login_in_other_device), false, null, null, true, getString(R.string.i_already_know), null);
            tipsDialog.show();
        } else {
            resumeStoredSession();
        }
    }

    //登录
    private void tryAutoLogin() {
        // A stored device ID lets the flow continue at once. Otherwise requestPhoneStatePermission
        // is called with request code 1: when it returns true, the ID is read and stored now; when
        // it returns false, the flow waits for onRequestPermissionsResult.
        if (!TextUtils.isEmpty(PrefsStore.getInstance().getDeviceId())) {
            checkOtherDeviceLogin();
        } else if (SystemUtils.requestPhoneStatePermission(this, 1)) {
            String deviceId = PhoneUtils.getDeviceId2(this);
            PrefsStore.getInstance().setDeviceId(deviceId);
            checkOtherDeviceLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If the permission is granted, retries tryAutoLogin, which can now read the
                // device ID. If it is denied or no result comes back, stores a name generated by
                // PageNavigator as the device ID and continues.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryAutoLogin();
                } else {
                    String noPermissionName = PageNavigator.generateNoPermissionName();
                    PrefsStore.getInstance().setDeviceId(noPermissionName);
                    checkOtherDeviceLogin();
                }
                return;
            }
        }
    }

    /**
     * 连接默认服务器
     */
    private void connectDefaultServer() {
        String address1 = getString(R.string.default_address1);
        String address2 = getString(R.string.default_address2);
        switchServer(address1, address2);
    }

    private void switchServer(final String address1, final String address2) {
        // Without a network, only a toast is shown and the stored addresses stay unchanged.
        if (!DeviceUtils.isNetworkConnected(this)) {
            showToast(R.string.connect_error);
        } else {
            // The cancel listener is passed to the loading indicator and then bound to the
            // returned request, which links the indicator to this request.
            CancelKeyListener cancel = new CancelKeyListener();
            showLoadingData(cancel);
            cancel.setRequest(ConferenceController.getInstance().requestWebUrl(address1, address2, true, new ResultCallback<WebUrlInfo>() {
                @Override
                public void onResult(boolean ok, int errCode, WebUrlInfo content) {
                    hideLoading();
                    // The callback can arrive after the activity has started finishing; in that
                    // case nothing is saved or started.
                    if (!isFinishing()) {
                        String webUrl = (ok && content != null) ? content.getSzWebURL() : null;
                        boolean useUtf8 = false;
                        // An empty web URL can come from a failed request, null content or an
                        // empty field. In that case the session and stored server are cleared, the
                        // version and UTF-8 flag are taken from content when it is present, the
                        // addresses are saved and LoginActivity takes over. With a URL, only the
                        // addresses are saved and this screen stays.
                        if (TextUtils.isEmpty(webUrl)) {
                            SessionManager.getInstance().clearSession();
                            PrefsStore.getInstance().putString("server", "");
                            SessionManager.getInstance().setDsSzVer(content != null ? content.getSzVer() : null);
                            useUtf8 = content != null ? SessionManager.isLanAddress(content.getSzVer()) : false;
                            ConferenceController.getInstance().setUseUtf8(useUtf8);
                            saveServerAddress(address1, address2);
                            startActivity(LoginActivity.class);
                            finish();
                        } else {
                            saveServerAddress(address1, address2);
                        }
                    }
                }
            }));
        }
    }

    private void saveServerAddress(String address1, String address2) {
        // Every server switch also turns auto-login off before it stores the pair that onResume
        // compares with the default addresses.
        PrefsStore.getInstance().setAutoLogin(false);
        PrefsStore.getInstance().putString("Address1", address1);
        PrefsStore.getInstance().putString("Address2", address2);
    }

    /**
     * True only for the five exact strings listed; null returns false. fetchUserInfo passes the
     * user name here, and a match skips the reset and phone checks.
     */
    private boolean isSupportedAgreement(String version) {
        if (version != null) {
            switch (version) {
                case "ysyh1":
                case "ysyh2":
                case "ysyh3":
                case "ysyh4":
                case "ysyh5":
                    return true;
            }
        }
        return false;
    }

    private void fetchUserInfo(final LoginBean loginBean) {
        // A null result only hides the loading indicator, and login stops without a message.
        MeetingApi.getInstance().loadLoginUser(loginBean, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();
                if (result != null) {
                    if (isSupportedAgreement(result.getUserName())) {
                        completeLogin(loginBean, result);
                        return;
                    }
                    boolean newLogin = false;
                    if (getResources().getBoolean(R.bool.need_login_reset_pass)) {
                        // Only the exact string "0" from getResetPasswords forces a reset, and
                        // only when need_login_reset_pass is set; other values, including null, go
                        // straight to routing.
                        if ("0".equals(result.getResetPasswords())) {
                            newLogin = true;
                        }
                    }

                    if (newLogin) {
                        startResetPassword(loginBean, result);
                    } else {
                        routeAfterLogin(loginBean, result);
                    }
                }
            }
        });
    }

    private void startResetPassword(final LoginBean loginBean, final UserInfoBean userInfo) {
        showToast(R.string.first_login_reset_password_tips);
        // The reset screen's result returns under REQUEST_FIRST_LOGIN_RESET_PWD with the beans
        // from buildBundle.
        startForResult(REQUEST_FIRST_LOGIN_RESET_PWD, LoginResetPwdActivity.class, buildBundle(loginBean, userInfo));
    }

    private void routeAfterLogin(final LoginBean loginBean, final UserInfoBean userInfo) {
        // With need_login_check_phone set, an empty phone sends the user to bind one and a stored
        // phone triggers an SMS code. Both results return to onActivityResult, which calls
        // completeLogin.
        if (getResources().getBoolean(R.bool.need_login_check_phone)) {
            if (TextUtils.isEmpty(userInfo.getUserPhone())) {
                startBindPhone(loginBean, userInfo);
            } else {
                startPhoneVerification(loginBean, userInfo);
            }
        } else {
            completeLogin(loginBean, userInfo);
        }
    }

    private void startBindPhone(final LoginBean loginBean, final UserInfoBean userInfo) {
        startForResult(REQUEST_BIND_PHONE, LoginBindPhoneActivity.class, buildBundle(loginBean, userInfo));
    }

    private void startPhoneVerification(final LoginBean loginBean, final UserInfoBean userInfo) {
        showLoadingData();
        final String phone = userInfo.getUserPhone();
        // The code type is passed as the string "5", and the same value goes into the bundle as
        // Mode. The code screen opens only after the server confirms the send. A null result only
        // hides the loading indicator; an unsuccessful one shows the mapped error.
        MeetingApi.getInstance().requestPhoneCode(phone, 5 + "", new Callback<VerificatPhoneBean>() {
            @Override
            public void onResult(VerificatPhoneBean result) {
                hideLoading();
                if (result != null && result.isSuccess()) {
                    Bundle bundle = buildBundle(loginBean, userInfo);
                    bundle.putInt("Mode", 5);
                    bundle.putString("String", phone);
                    startForResult(REQUEST_PHONE_CODE, LoginPhoneCodeActivity.class, bundle);
                } else if (result != null) {
                    String errorMsg = WebErrorMessages.getErrorMessage(getApplicationContext(), result.getError_code());
                    showToast(errorMsg);
                }
            }
        });
    }

    private void completeLogin(LoginBean loginBean, UserInfoBean userInfo) {
        SessionManager sm = SessionManager.getInstance();
        // Commits the session: both beans are stored, the user is marked logged in and loaded is
        // reset to false. The user name is then cached before the inherited connectImServer
        // continues.
        sm.setLoginBean(loginBean);
        sm.setLoggedIn(true);
        sm.setUserInfo(userInfo);
        sm.setLoaded(false);
        PrefsStore.getInstance().putString("userName", userInfo.getUserName());

        connectImServer(true, false, true, null);
    }

    @Override
    public Bundle buildBundle(LoginBean bean, UserInfoBean userInfo) {
        return LoginBundleHelper.createLoginBundle(this, bean, userInfo);
    }
}
