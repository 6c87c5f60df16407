/*
 * Runs the launch sequence from the first screen to the login page. On the first run (agreement
 * flag 0), it asks the server for a web URL, finds a base URL and shows the agreement dialog.
 * Accepting the dialog, or any later run, goes through initDefaults, which sets default addresses
 * and a device id and then checks for an update. With no update, or after the update-click
 * broadcast, scheduleEnter starts a web URL fetch and an 800 ms timer in parallel. The shared
 * flags splashTimeUp, webUrlLoading and navigating make enterApp run once, after both have
 * finished.
 */
package com.welrobex.meeting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.App;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.mng.update.UpdateManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.login.BaseLoginWebActivity;
import com.rensabex.WebUrlInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.view.ScreenSizedDialog;

public class SplashActivity extends BaseLoginWebActivity {

    /**
     * Request code passed to requestPhoneStatePermission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_PHONE_PERMISSION = 3;
    /**
     * Posts the 800 ms splash timer; onDestroy sets it to null, which turns later scheduleEnter
     * calls into no-ops.
     */
    private Handler handler = new Handler();
    /**
     * Besides a no-update result, the update-click broadcast is the only trigger for
     * scheduleEnter. checkAppUpdate does not continue the flow by itself when an update exists.
     */
    private BroadcastReceiver updateClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrobex.action.ACTION_UPDATE_CLICK".equals(intent.getAction())) {
                scheduleEnter();
            }
        }
    };
    /**
     * Set by the timer, so a fetch that returns late knows it may enter the app.
     */
    private boolean splashTimeUp = false;
    /**
     * True from the start of fetchWebUrl's request until its callback clears it. While true, the
     * timer does not enter the app.
     */
    private boolean webUrlLoading = false;
    /**
     * Makes enterApp one-shot, so the timer and the fetch callback cannot both navigate.
     */
    private boolean navigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes BaseActivity.onResume skip showPendingInvite for this screen.
        this.refreshOnResume = false;
        // A launcher MAIN intent reaching a non-root instance means the app's task already exists.
        // Finishing returns the user to that task instead of starting a second splash. This
        // returns before the receiver is registered, which is why onDestroy guards
        // unregisterReceiver.
        if(!isTaskRoot()) {
            Intent intent = getIntent();
            if(intent != null) {
                String action = intent.getAction();
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrobex.action.ACTION_UPDATE_CLICK");
        registerReceiver(updateClickReceiver, filter);
        setContentView(R.layout.activity_spash);

        showLoading();
        checkAgreementTips();
    }

    /**
     * A stored value of 0 means the agreement has not been accepted, so the web URL is loaded to
     * build the dialog's links. Any other value skips straight to initDefaults.
     */
    private void checkAgreementTips() {
        PrefsStore store = PrefsStore.getInstance();
        int hasTips = store.getInt("read_agreement_tips_");
        if(hasTips == 0) {
            loadWebUrl();
        } else {
            initDefaults();
        }
    }

    /**
     * url is a base address; each link appends its own path to it. When the custom-dialog boolean
     * resource is true, the layout's own text is left untouched and only the two buttons are
     * wired.
     */
    private void showAgreementDialog(final String url) {
        final ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_read_agreement_tips);
        if(!getResources().getBoolean(R.bool.use_custom_user_agreement_dialog)) {
            TextView tvContent = dialog.findViewById(R.id.tvContent);
            String content = getString(R.string.what_red_what_agreement_tips, AppManager.getAppName(this), getString(R.string.user_agreement), getString(R.string.privacy_policies));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            String agreementText = getString(R.string.user_agreement);
            // Each span's range comes from locating the link text inside the formatted message, so
            // the span covers exactly that phrase.
            int pos = content.indexOf(agreementText);
            spannableStringBuilder.setSpan(new LinkSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    PageNavigator.openWebPage(self(), url + "/privacyProtocol/yfwtk", self().getString(R.string.user_agreement_2));
                }
            }, pos, pos + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String privacyPoliciesText = getString(R.string.privacy_policies);
            pos = content.indexOf(privacyPoliciesText);
            spannableStringBuilder.setSpan(new LinkSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    PageNavigator.openWebPage(self(), url + "/privacyProtocol/yszc", self().getString(R.string.privacy_policies_2));
                }
            }, pos, pos + privacyPoliciesText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(spannableStringBuilder);
            // A transparent highlight keeps the tapped link from flashing a background colour.
            tvContent.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod, the ClickableSpans would never receive clicks.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing 1 makes checkAgreementTips skip the dialog on later launches. The
                // third-party SDK is only initialised after this consent.
                PrefsStore.getInstance().putInt("read_agreement_tips_", 1);
                App app = (App) App.getAppContext();
                app.initThirdPartySdk();
                initDefaults();
            }
        });
        // Not cancelable, so the user must choose one of the two buttons. onBackPressed is also
        // ignored.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shared look for both agreement links: the app's blue colour, no underline and a transparent
     * background.
     */
    abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.main_button_blue_1));
            // 去除超链接的下划线
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }


    /**
     * Has a single button, which closes the splash. It is shown when the agreement's web URL
     * cannot be obtained.
     */
    private void showErrorDialog(int resId) {
        final ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_error);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        tvContent.setText(resId);
        dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Addresses are filled in first because the later steps read server addresses. ensureDeviceId
     * then continues into checkAppUpdate.
     */
    private void initDefaults() {
        ensureDefaultAddress();
        ensureDeviceId();
    }

    /**
     * A stored id goes straight to the update check. Otherwise, when requestPhoneStatePermission
     * returns true, the id is read, stored and the flow continues. When it returns false, nothing
     * continues here and the flow resumes from onRequestPermissionsResult.
     */
    private void ensureDeviceId() {
        String deviceId = PrefsStore.getInstance().getDeviceId();
        if(!TextUtils.isEmpty(deviceId)) {
            LogUtils.info("deviceId:" + PrefsStore.getInstance().getDeviceId());
            checkAppUpdate();
        } else {
            if(SystemUtils.requestPhoneStatePermission(this, REQUEST_PHONE_PERMISSION)) {
                deviceId = PhoneUtils.getDeviceId2(this);
                LogUtils.info("deviceId:" + deviceId);
                PrefsStore.getInstance().setDeviceId(deviceId);
                checkAppUpdate();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSION:
                // On a grant, ensureDeviceId is retried and now takes the permitted branch. A
                // denial or an empty result stores a generated name as the device id, so the
                // splash still reaches the update check.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureDeviceId();
                } else {
                    String deviceId = PageNavigator.generateNoPermissionName();
                    PrefsStore.getInstance().setDeviceId(deviceId);
                    checkAppUpdate();
                }
                break;
        }
    }

    /**
     * Left empty without calling super, so Back cannot close the splash during startup.
     */
    @Override
    public void onBackPressed() {
    }

    private void checkAppUpdate() {
        UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.checkUpdate(false, null, new UpdateManager.CheckResultListener() {
            @Override
            public void onCheckFinished(boolean hasUpdate) {
                if(!hasUpdate) {
                    scheduleEnter();
                }
            }
        });
    }

    /**
     * Runs the fetch and the timer together, and whichever finishes second enters the app.
     * Example: the fetch returns at 300 ms while the user is logged out, so it waits; at 800 ms
     * the timer sees webUrlLoading false and calls enterApp. If the fetch returns at 1500 ms
     * instead, the timer does nothing and the callback sees splashTimeUp. A logged-in session
     * enters as soon as the fetch returns.
     */
    private void scheduleEnter() {
        if(handler == null) {
            return;
        }
        fetchWebUrl(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashTimeUp = true;
                if(!webUrlLoading) {
                    enterApp();
                }
            }
        }, 800);
    }

    /**
     * The address is the session's web URL address if the session has a web URL. Otherwise it is
     * the saved server when auto-login is on, and null in any other case.
     */
    private void loadWebUrl() {
        ensureDefaultAddress();
        String address = null;
        SessionManager sessionManager = SessionManager.getInstance();
        if (!TextUtils.isEmpty(sessionManager.getWebUrl())) {
            address = sessionManager.getWebUrlAddress();
        } else {
            PrefsStore store = PrefsStore.getInstance();
            if(store.isAutoLogin()) {
                address = store.getServer();
            }
        }
        ConferenceController.getInstance().requestWebUrl(address, null, false, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int error, final WebUrlInfo value) {
                // A system URL from the system values is preferred. Otherwise the web URL is cut
                // before "/app/", so "X/app/Y" becomes "X", giving the base for the agreement
                // paths.
                if(success && value != null && !TextUtils.isEmpty(value.getSzWebURL())) {
                    MeetingApi.getInstance().loadSystemValue(value.getSzWebURL(), false, new Callback<SystemValueBean>() {
                        @Override
                        public void onResult(SystemValueBean result) {
                            if(result != null && !TextUtils.isEmpty(result.getSystemUrl())) {
                                showAgreementDialog(result.getSystemUrl());
                            } else {
                                String url = value.getSzWebURL();
                                if(!TextUtils.isEmpty(url)) {
                                    if(url.indexOf("/app/") != -1) {
                                        url = url.substring(0, url.indexOf("/app/"));
                                    }
                                }
                                showAgreementDialog(url);
                            }
                        }
                    });
                    return;
                }
                // Reached on failure, a null value or an empty web URL; the dialog then closes the
                // splash.
                showErrorDialog(R.string.load_error);
            }
        });
    }

    private void fetchWebUrl(final boolean useCache) {
        String address = null;
        SessionManager sessionManager = SessionManager.getInstance();
        if (!TextUtils.isEmpty(sessionManager.getWebUrl())) {
            address = sessionManager.getWebUrlAddress();
        } else {
            PrefsStore store = PrefsStore.getInstance();
            if(store.isAutoLogin()) {
                address = store.getServer();
            }
        }
        // Set before the request so the timer cannot enter the app while it is in flight.
        webUrlLoading = true;
        ConferenceController.getInstance().requestWebUrl(address, null, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean success, int error, WebUrlInfo value) {
                if(!useCache) {
                    hideLoading();
                }
                SessionManager sessionManager = SessionManager.getInstance();
                // A failed cached fetch when the session already has a web URL shows the fail
                // dialog and returns. webUrlLoading stays true, so the timer never enters the app
                // and only the dialog's buttons can move on.
                if(useCache && (!success || value == null) && !TextUtils.isEmpty(sessionManager.getWebUrl())) {
                    showWebUrlFailDialog();
                    return;
                }
                webUrlLoading = false;
                MeetingApi.getInstance().loadSystemValue(value != null ? value.getSzWebURL() : null);
                // A logged-in session does not wait for the 800 ms timer.
                if(splashTimeUp || isLoggedIn()) {
                    enterApp();
                }
            }
        });
    }

    /**
     * Exit finishes the splash. Re-login resets both addresses to their defaults and goes to the
     * login page.
     */
    private void showWebUrlFailDialog() {
        TipsDialog dialog = new TipsDialog(this,
                getString(R.string.get_web_url_fail_tips),
                true, getString(R.string.update_cancel_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        },
                true, getString(R.string.re_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore.getInstance().putString("Address1", getString(R.string.default_address_2019_1));
                PrefsStore.getInstance().putString("Address2", getString(R.string.default_address_2019_2));
                launchMain();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Both a web URL and a token must be present.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(SessionManager.getInstance().getWebUrl())
                && !TextUtils.isEmpty(SessionManager.getInstance().getToken());
    }

    /**
     * When logged in, the login flow runs and only a false result falls back to the login page. A
     * true result leaves navigation to loginFlow.
     */
    private void enterApp() {
        if(navigating) {
            return;
        }
        navigating = true;
        if(isLoggedIn()) {
            loginFlow(false, false, false, false, false, false, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if(!result) {
                        launchMain();
                    }
                }
            });
        } else {
            launchMain();
        }
    }

    /**
     * Finishing removes the splash from the back stack after the login page opens.
     */
    private void launchMain() {
        ConferenceController.getInstance();
        PageNavigator.openLoginPage(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks keeps the 800 ms timer from calling enterApp on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        try {
            unregisterReceiver(updateClickReceiver);
        } catch (Exception e) {
            // the receiver is not registered when onCreate finished early
        }
    }
}
