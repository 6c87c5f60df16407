/*
 * Hosts the main tabbed screen shown before a meeting. A RadioGroup drives a CustomViewPager, and
 * the is_wstdj resource flag decides whether two extra pages sit between the mail list and the
 * personal page. Each resume fetches the current user through MeetingApi, caches it in currentUser
 * and asks the fragments to lazyLoad; scanning, inviting, creating meetings and the QR dialog need
 * that cached user and otherwise start a reload. Creating an instant meeting chains callbacks:
 * save the meeting, distribute attendees, find the conference, enter it, then open
 * ImmedMeetActivity. Creation is also gated by a per-account agreement dialog that leads into a
 * free-traffic check, and a phone-binding result feeds back into that check.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.LoadingView;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.welrobex.meeting.ui.login.InputPhoneActivity;
import com.welrobex.meeting.ui.meetbefore.fragment.HomeIndexFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.HomeInfoFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.MailListFragment2;
import com.welrobex.meeting.ui.meetbefore.fragment.MeetBeforeHomeFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.MyHomeWebFragment;
import com.welrobex.meeting.ui.meetbefore.userlist.PersonalInvitePresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.WechatInviter;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.view.ScreenSizedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MeetBeforeWebActivity extends BaseActivity implements LoadingView{
    public static final String FROM_REGISTER_KEY = "fromRegister";
    private final static int REQUEST_BIND_PHONE = 5;
    public final static int RESULT_OK_CODE = -1;
    public static final int REQUEST_SCAN = 2;
    public static final int REQUEST_SELECT_USERS = 3;
    private RadioGroup tabGroup;
    private RadioButton indexRadio, liveRadio;
    private CustomViewPager viewPager;
    private BaseFragmentPagerAdapter pagerAdapter;
    private MeetBeforeHomeFragment confMngFragment;
    private MailListFragment2 mailListFragment;
    private HomeIndexFragment wstdjFragment;
    private HomeInfoFragment liveFragment;
    private MyHomeWebFragment myFragment;
    private UserInfoBean currentUser;
    // Tab to show on the next resume; -1 keeps the current one
    public static int pendingTabIndex = -1;
    /**
     * Static, so other screens can set it; when true, loadUserInfo shows the loading view even
     * with a cached user, and every completed fetch clears it.
     */
    public static boolean forceReload = false;
    /**
     * Guards loadUserInfo so that only one user fetch is in flight; cleared in the fetch callback.
     */
    private boolean loadingUser = false;
    /**
     * Kept so permission results can be forwarded to whichever QR dialog was last opened.
     */
    private QrCodeDialog currentDialog;
    private WechatInviter wechatInviter;
    /**
     * Passed to getCurrentUser. It is set on every pause and cleared only when a fetch returns a
     * non-null user.
     */
    public boolean paused = false;
    /**
     * Maps radio ids to pager positions. Without is_wstdj the pages are 0 meetings, 1 mail list, 2
     * personal; with it they are 0 meetings, 1 mail list, 2 index, 3 live, 4 personal, so myRb
     * picks 4 or 2 to match.
     */
    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.confMngRb:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.mailListRb:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.liveRb:
                    viewPager.setCurrentItem(3);
                    break;
                case R.id.myRb:
                    if (getResources().getBoolean(R.bool.is_wstdj)) {
                        viewPager.setCurrentItem(4);
                    } else {
                        viewPager.setCurrentItem(2);
                    }
                    break;
                case R.id.indexRb:
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the first onResume, which uses wechatInviter and viewPager.
        setContentView(R.layout.activity_meet_before_web);
        applyThemeStatusBar();
        initViews();
        showAgreementDialog();
        checkRegisterFlow(getIntent());
        // A restored user lets the first loadUserInfo skip the loading view, since that view is
        // shown only when currentUser is null or forceReload is set.
        restoreState(savedInstanceState);
    }
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key as onSaveInstanceState; a missing entry leaves currentUser null.
            currentUser = savedInstanceState.getParcelable("Parcelable");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Parcelable", currentUser);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN:
                // RESULT_OK_CODE is -1, the value of Activity.RESULT_OK; the scanner returns its
                // text under the "result" extra.
                if (resultCode == RESULT_OK_CODE && data != null) {
                    MeetingApi.handleQrCodeScan(1, this, data.getStringExtra("result"), MeetingApi.SupportType.SUPPORT_TYPE_ALL);
                }
                break;
            case REQUEST_SELECT_USERS:
                if (resultCode == RESULT_OK_CODE) {
                    // The selection lives in SessionManager, seeded in openSelectUsers; it is read
                    // and then cleared so a later picker starts empty.
                    ArrayList<UserInfoBean> attendList = SessionManager.getInstance().getSelectedUserList();
                    SessionManager.getInstance().clearSelectedUsers();
                    createMeetingWithAttendees(attendList);
                }
                break;
            case REQUEST_BIND_PHONE:
                if (resultCode == RESULT_OK_CODE && data != null) {
                    String newPhone = data.getStringExtra("telePhone");
                    String code = data.getStringExtra("code");
                    // Both the phone and the verification code are needed to bind; if either is
                    // missing the whole activity finishes.
                    if (newPhone != null && code != null) {
                        bindPhone(newPhone, code);
                    } else {
                        LogUtils.info(("newPhone == null || code == null"));
                        finish();
                    }
                }
                break;
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the registration check here too, because onCreate does not run
        // again.
        checkRegisterFlow(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Any share progress left from WechatInviter is dismissed when the user comes back to this
        // screen.
        wechatInviter.hideProgress();
        loadUserInfo();
        // Only indexes 0 to 4 move the pager, without animation; -1 or any other value leaves the
        // current page.
        switch (pendingTabIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                viewPager.setCurrentItem(pendingTabIndex, false);
        }
        // Reset every time, so a requested tab is applied on one resume only.
        pendingTabIndex = -1;
    }
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
    private void initViews() {
        wechatInviter = new WechatInviter(MeetBeforeWebActivity.this);
        tabGroup = (RadioGroup) findViewOf(R.id.mRadioGroup);
        indexRadio = (RadioButton) findViewOf(R.id.indexRb);
        liveRadio = (RadioButton) findViewOf(R.id.liveRb);
        viewPager = (CustomViewPager) findViewOf(R.id.mViewPager);
        // A limit of 4 keeps up to five pages alive, so switching tabs does not recreate
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        confMngFragment = new MeetBeforeHomeFragment();
        mailListFragment = new MailListFragment2();
        myFragment = new MyHomeWebFragment();
        pagerAdapter.addItem(confMngFragment);
        pagerAdapter.addItem(mailListFragment);
        // The order of addItem calls fixes the pager positions that tabChangeListener and onResume
        // rely on.
        if (getResources().getBoolean(R.bool.is_wstdj)) {
            wstdjFragment = new HomeIndexFragment();
            liveFragment = new HomeInfoFragment();
            Bundle bundle = new Bundle();
            UserInfoBean userInfoBean = SessionManager.getInstance().getUserInfo();
            // The live page gets its URL, title and hidden back button only if a user is already
            // in the session; otherwise its arguments are an empty bundle.
            if (userInfoBean != null) {
                String url = MeetingApi.getLiveUrl(userInfoBean);
                bundle.putString("linkUrl", url);
                bundle.putString("title", getString(R.string.live_title));
                bundle.putBoolean("showBack", false);
            }
            liveFragment.setArguments(bundle);
            pagerAdapter.addItem(wstdjFragment);
            pagerAdapter.addItem(liveFragment);
            indexRadio.setVisibility(View.VISIBLE);
            liveRadio.setVisibility(View.VISIBLE);
        } else {
            indexRadio.setVisibility(View.GONE);
            liveRadio.setVisibility(View.GONE);
        }
        pagerAdapter.addItem(myFragment);
        viewPager.setAdapter(pagerAdapter);
        tabGroup.setOnCheckedChangeListener(tabChangeListener);
        // With the extra pages present the screen opens on the index page at position 2. The radio
        // group's checked button is not changed here.
        if (getResources().getBoolean(R.bool.is_wstdj)) {
            viewPager.setCurrentItem(2);
        }
    }
    private void checkRegisterFlow(Intent intent) {
        // Only launches opened with the fromRegister extra set to true are checked; a signed-in
        // user not yet in a company is sent to the enterprise guide.
        if (intent.getBooleanExtra(FROM_REGISTER_KEY, false)) {
            UserInfoBean user = SessionManager.getInstance().getUserInfo();
            if (user != null && !user.isInComp()) {
                startActivity(EnterpriseGuideActivity.class);
            }
        }
    }
    public void selectTab(int index) {
        // The index is a child position in the RadioGroup layout, not a pager position. Checking
        // the button fires tabChangeListener, which then moves the pager.
        RadioButton button = (RadioButton) tabGroup.getChildAt(index);
        button.setChecked(true);
    }
    public void loadUserInfo() {
        if (!loadingUser) {
            // With a cached user and no forced reload the fetch runs silently; the same condition
            // is re-evaluated in the callback to decide whether to hide the loading view.
            if (forceReload || currentUser == null) {
                showLoadingData();
            }
            loadingUser = true;
            MeetingApi.getInstance().getCurrentUser(paused, new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean data) {
                    loadingUser = false;
                    if (forceReload || currentUser == null) {
                        hideLoading();
                    }
                    forceReload = false;
                    // A null result keeps the old user and leaves paused set, but refreshFragments
                    // still runs so the pages can react to a failed load.
                    if (data != null) {
                        paused = false;
                        currentUser = data;
                    }
                    refreshFragments();
                }
            });
        }
    }
    public UserInfoBean getCurrentUser() {
        return currentUser;
    }
    public boolean isLoadingUser() {
        return loadingUser;
    }
    /**
     * The meetings, mail list and personal pages are refreshed, plus the index page when it
     * exists; the live page is not included.
     */
    private void refreshFragments() {
        confMngFragment.lazyLoad();
        mailListFragment.lazyLoad();
        myFragment.lazyLoad();
        if (wstdjFragment != null) {
            wstdjFragment.lazyLoad();
        }
    }
    public void startCaptureScan() {
        // Without a user the call only starts a reload, and the user must tap again.
        if (currentUser == null) {
            loadUserInfo();
        } else {
            // REQUEST_SCAN is the code that onRequestPermissionsResult checks to retry this method
            // after the camera permission is granted.
            if (SystemUtils.requestCameraPermission(this, REQUEST_SCAN)) {
                startActivityForResult8(REQUEST_SCAN, MyCaprureActivity.class);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The open QR dialog gets every permission result first, whatever the request code.
        if (currentDialog != null) {
            currentDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Only the first grant result is checked. A denied or empty result for the scan request
        // offers a jump to the app settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_SCAN) {
                startCaptureScan();
            }
        } else {
            if (requestCode == REQUEST_SCAN) {
                new TipsDialog(this,
                        getString(R.string.meeting_need_camera_permission_tips),
                        null, null, getString(R.string.to_setting),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemUtils.openAppSettings(
                                        getApplicationContext());
                            }
                        }
                ).show();
            }
        }
    }
    public void openSelectUsers() {
        if (currentUser != null) {
            // Creating meetings is allowed only when the flag is exactly the string "1"; null or
            // any other value shows the permission tip.
            if (!"1".equals(currentUser.getIsCreateMeeting())) {
                showToast(R.string.doc_auth_tip);
            } else {
                SessionManager.getInstance().clearSelectedUsers();
                // The current user is pre-selected so that, unless removed in the picker,
                // joinIfHost finds the owner and enters the new meeting.
                SessionManager.getInstance().updateSelectedUser(currentUser, true);
                startActivityForResult2(REQUEST_SELECT_USERS, ConfSelectUser2Activity.class,
                        ConfSelectUser2Activity.MODE_CREATE_MULTI_CHAT);
            }
        }
    }
    public void openCreateConf() {
        if (currentUser != null) {
            if (!"1".equals(currentUser.getIsCreateMeeting())) {
                showToast(R.string.doc_auth_tip);
            } else {
                startActivity(ConfCreateActivity.class);
            }
        }
    }
    private void createMeetingWithAttendees(final ArrayList<UserInfoBean> attendList) {
        if (currentUser != null) {
            // The owner is captured now, so later callbacks use this user even if currentUser is
            // replaced by a reload meanwhile.
            final UserInfoBean owner = currentUser;
            String subject = getString(R.string.who_create_meet_now, currentUser.getDisplayName());
            showLoadingData();
            MeetingApi.getInstance().saveMeeting(null, subject, "8888",
                    "123456", true, "", null,
                    null, null, "3",
                    "1", attendList.size(), "0", new Callback<ConfInfoBean>() {
                        @Override
                        public void onResult(final ConfInfoBean data) {
                            hideLoading();
                            if (data != null) {
                                inviteAttendees(data, attendList, owner);
                            }
                        }
                    });
        }
    }
    private void inviteAttendees(final ConfInfoBean data, final ArrayList<UserInfoBean> attendList, final UserInfoBean owner) {
        // An empty list skips the distribution call. joinIfHost then finds no owner in it, so no
        // meeting is entered.
        if (attendList == null || attendList.size() == 0) {
            joinIfHost(data, attendList, owner);
        } else {
            showLoadingData();
            MeetingApi.getInstance().distributeAttendees(data.getConfId(), attendList, "1", new Callback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    hideLoading();
                    // Entry goes ahead only when the server reports success; on failure the
                    // meeting exists but nobody is sent into it.
                    if (success) {
                        joinIfHost(data, attendList, owner);
                    }
                }
            });
        }
    }
    // Enters the new meeting only when the owner is among the attendees
    private void joinIfHost(ConfInfoBean data, ArrayList<UserInfoBean> attendList, UserInfoBean owner) {
        if (attendList != null) {
            UserInfoBean attendBean = null;
            for (UserInfoBean attend : attendList) {
                if (TextUtils.equals(attend.getUserId(), owner.getUserId())) {
                    attendBean = attend;
                    break;
                }
            }
            if (attendBean != null) {
                joinConfById(data.getConfId(), owner, attendList);
            }
        }
    }
    private void joinConfById(final String confId, final UserInfoBean user, final ArrayList<UserInfoBean> attendList) {
        // A conference already in the session's list is used directly; otherwise it is fetched and
        // marked as this user's own before entering.
        ConfInfoBean dupBean = SessionManager.findConfById(SessionManager.getInstance().getConfList(), confId);
        if (dupBean != null) {
            launchImmedMeet(dupBean, user, attendList);
        } else {
            showLoadingData();
            MeetingApi.getInstance().queryMeetingById(confId, new Callback<ConfInfoBean>() {
                @Override
                public void onResult(ConfInfoBean data) {
                    hideLoading();
                    if (data != null) {
                        data.setAndroidIsMyConf(true);
                        launchImmedMeet(data, user, attendList);
                    }
                }
            });
        }
    }
    private void launchImmedMeet(ConfInfoBean dupBean, UserInfoBean user, final ArrayList<UserInfoBean> attendList) {
        // ImmedMeetActivity starts only if entering yields conference info. It receives that info
        // under "Parcelable" and the attendees under "attendList".
        MeetingApi.enterConference(user, dupBean, this, new Callback<ConferenceInfo>() {
            @Override
            public void onResult(ConferenceInfo data) {
                if (data != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Parcelable", data);
                    bundle.putParcelableArrayList("attendList", attendList);
                    startActivity(ImmedMeetActivity.class, bundle);
                }
            }
        });
    }
    public void showInviteDialog() {
        if (currentUser == null) {
            loadUserInfo();
        } else {
            // The dialog is kept in currentDialog so it receives forwarded permission results.
            currentDialog = PersonalInvitePresenter.createPersonalQrDialog(this, currentUser);
        }
    }
    public void showQrCodeDialog() {
        if (currentUser == null) {
            loadUserInfo();
        } else {
            // Nothing is shown when the user has no value for getSystemHWShow; that value is
            // handed to the dialog.
            if (currentUser.getSystemHWShow() != null) {
                currentDialog = new QrCodeDialog(MeetBeforeWebActivity.this,
                        getString(R.string.scan_qrcode_download), getString(R.string.app_name), null,
                        currentUser.getSystemHWShow(), new QrCodeDialog.SaveListener() {
                    @Override
                    public String getSavePath() {
                        // Saves to the public DCIM folder as qrcode_ followed by the app name and
                        // .png, so each save overwrites the same file.
                        String filePath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath();
                        String fileName = "qrcode_" + SystemUtils.getAppName(
                                getApplicationContext()) + ".png";
                        return filePath + File.separator + fileName;
                    }
                    @Override
                    public void onSaved(String path, boolean success) {
                        if (success) {
                            showToast(R.string.qr_save_success);
                        } else {
                            showToast(R.string.qr_save_fail);
                        }
                    }
                });
                // This cast requires the view returned by getNameView to sit inside a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)currentDialog.getNameView().getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                currentDialog.show();
            }
        }
    }
    public void shareToWechat(String link, String title, String description) {
        wechatInviter.shareText(link, title, description);
    }
    /**
     * Set once the first free-traffic check has completed; until then showLoading2 does nothing.
     */
    private boolean freeTrafficChecked = false;
    // Asks once per account to accept the user agreement and privacy policy
    private void showAgreementDialog() {
        LoginBean loginBean = SessionManager.getInstance().getLoginBean();
        if (loginBean != null) {
            // The flag is stored per uid, so each account sees the dialog once; any nonzero value
            // counts as accepted. With no login bean neither the dialog nor the free-traffic check
            // runs.
            String prefKey = "read_agreement_tips_" + loginBean.getUid();
            if (PrefsStore.getInstance().getInt(prefKey) != 0) {
                checkFreeTraffic(true);
            } else {
                final ScreenSizedDialog dialog = new ScreenSizedDialog(this, R.layout.dialog_read_agreement_tips);
                // When the custom-dialog resource is true, the layout's own text is used and no
                // link spans are built.
                if (!getResources().getBoolean(R.bool.use_custom_user_agreement_dialog)) {
                    TextView contentTextView = (TextView) dialog.findViewById(R.id.tvContent);
                    String appName = AppManager.getAppName(this);
                    String userAgreement = getString(R.string.user_agreement);
                    String privacyPolicies = getString(R.string.privacy_policies);
                    String contentText = getString(R.string.what_red_what_agreement_tips,
                            appName, userAgreement, privacyPolicies);
                    // Each link span covers the first place its label appears in the formatted
                    // text, from indexOf to indexOf plus the label's length.
                    SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                    int index1 = contentText.indexOf(userAgreement);
                    builder.setSpan(new LinkSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            PageNavigator.openUserAgreement(self());
                        }
                    }, index1, index1 + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int index2 = contentText.indexOf(privacyPolicies);
                    builder.setSpan(new LinkSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            PageNavigator.openPrivacyPolicy(self());
                        }
                    }, index2, index2 + privacyPolicies.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentTextView.setText(builder);
                    // LinkMovementMethod is what delivers taps to the ClickableSpans; the
                    // transparent highlight hides the press colour on the links.
                    contentTextView.setHighlightColor(Color.TRANSPARENT);
                    contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Declining closes the dialog and finishes the activity, so the screen cannot be
                // used without accepting.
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
                        // Accepting stores 1 under the account key and then runs the forced
                        // free-traffic check, the same path taken when the flag was already set.
                        PrefsStore.getInstance().putInt(prefKey, 1);
                        checkFreeTraffic(true);
                    }
                });
                // Not cancelable, so back or outside taps cannot skip the choice.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
    /**
     * Shared styling for the agreement links: the app's blue text, no underline and a transparent
     * background.
     */
    abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.main_button_blue_1));
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }
    /**
     * This activity is passed to FreeTrafficManager as the view, so this callback can trigger a
     * later check. Only checks after the first forced one are non-forced.
     */
    @Override
    public void showLoading2() {
        if (freeTrafficChecked) {
            checkFreeTraffic(false);
        }
    }
    private void checkFreeTraffic(boolean forced) {
        FreeTrafficManager.getInstance().checkOpenFreeTraffic(forced, this, true, new Callback() {
            @Override
            public void onResult(Object data) {
                freeTrafficChecked = true;
            }
        });
    }
    @Override
    public void showMessage2(String message) {
        // An empty message means no phone is available, so the bind prompt is shown. A non-empty
        // message is treated as the phone to open free traffic for, as bindPhone does on success.
        if (TextUtils.isEmpty(message)) {
            showFreeTrafficDialog();
        } else {
            showLoadingData();
            FreeTrafficManager.getInstance().openFreeTraffic(message, false, this, new Callback() {
                @Override
                public void onResult(Object data) {
                    hideLoading();
                }
            });
        }
    }
    /**
     * Tapping "next time" suppresses the bind prompt for the rest of this activity instance only.
     */
    private boolean freeTrafficDismissed = false;
    private void showFreeTrafficDialog() {
        if (!freeTrafficDismissed) {
            new TipsDialog(this, getString(R.string.free_traffic_open_tips),
                    getString(R.string.next_time), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    freeTrafficDismissed = true;
                }
            }, getString(R.string.to_bind), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Mode 4 and the bind title configure the phone input screen; its result
                    // returns through REQUEST_BIND_PHONE with the telePhone and code extras.
                    bundle.putInt("Mode", 4);
                    bundle.putString("title", getString(R.string.bind_phone));
                    startActivityForResult7(REQUEST_BIND_PHONE, InputPhoneActivity.class, bundle);
                }
            }).show();
        }
    }
    private void bindPhone(final String phone, String verifyCode) {
        showLoadingData();
        MeetingApi.getInstance().bindPhone(phone, verifyCode, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                hideLoading();
                // After a successful bind the new phone goes back through showMessage2, which then
                // opens free traffic for it.
                if (data) {
                    showMessage2(phone);
                }
            }
        });
    }
    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The live page may consume back first; otherwise a second press within 2s exits
            if (getResources().getBoolean(R.bool.is_wstdj) && viewPager.getCurrentItem() == 3
                    && liveFragment != null && liveFragment.handleBackPressed()) {
                return true;
            }
            // Example: a press at time t shows the toast; a second at t+1500 ms is within 2000 ms
            // and exits; one at t+2500 ms shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(R.string.confirm_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                onBackPressed();
            }
            // Both the toast and exit branches return false, so the key is not reported as
            // consumed.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The session is reset with false only after the default back handling has run.
        SessionManager.getInstance().reset(false);
    }
}
