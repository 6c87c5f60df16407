/*
 * Builds the home screen as a pager of three fragments switched by a radio-group tab bar. On
 * creation it shows loading, builds the views, asks the update manager to check for updates, may
 * show a one-time settings prompt, and handles the launch intent. Later intents arrive through
 * onNewIntent. A stored IM server address decides two things: whether the tab bar and swiping are
 * enabled, and whether the settings prompt can appear at all. Leaving the screen with the back key
 * takes two presses within two seconds.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.mng.update.UpdateManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.fragment.ConfListFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.MailListFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.MyHomeFragment;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.display.SystemUtils;

/**
 * 会议预备界面（首页）
 */

public class MeetBeforeActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private CustomViewPager viewPager;
    private BaseFragmentPagerAdapter pagerAdapter;

    private ConfListFragment confMngFragment;
    private MailListFragment mailListFragment;
    private MyHomeFragment myFragment;

    private ConferenceInfo conferenceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_before);

        showLoading();

        initViews();

        UpdateManager.getInstance().checkUpdate(false);

        //检测是否需要提示跳转到对应的app设置界面
        showSettingTipsDialog();

        // Skipping this on a restored instance keeps a recreated activity from opening
        // MeetActivity again for the same launch intent.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewOf(R.id.mRadioGroup);
        viewPager = (CustomViewPager) findViewOf(R.id.mViewPager);

        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new BaseFragmentPagerAdapter<>(getSupportFragmentManager());
        {
            confMngFragment = new ConfListFragment();
            mailListFragment = new MailListFragment();
            myFragment = new MyHomeFragment();

            // The order of these calls sets the page indexes 0, 1 and 2 that checkedChangeListener
            // relies on.
            pagerAdapter.addItem(confMngFragment);
            pagerAdapter.addItem(mailListFragment);
            pagerAdapter.addItem(myFragment);

            viewPager.setAdapter(pagerAdapter);
        }

        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // With no server address, neither the tab bar nor swiping is available, so the pager stays
        // on its first page unless checkTab is called.
        if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
            radioGroup.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(true);
        }
    }

    //检测是否需要提示跳转到对应的app设置界面
    private void showSettingTipsDialog() {
        if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
            return;
        }
        //为0才算第一次
        boolean isFirst = 0 == PrefsStore.getInstance().getInt("setting_tips");
        // Both buttons store 1 under "setting_tips", so the prompt is shown once. Dismissing it
        // without a button leaves 0, and it appears again on the next creation.
        if (isFirst) {
            new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.setting_tips, AppManager.getAppName(this), AppManager.getAppName(this)))
                .setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.openAppSettings(getApplicationContext());
                        PrefsStore.getInstance().putInt("setting_tips", 1);
                    }
                }).setNegativeButton(R.string.invite_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefsStore.getInstance().putInt("setting_tips", 1);
                        }
                    }).create().show();
        }
    }

    private void handleIntent(Intent intent) {
        // Runs for the launch intent on first creation and for each new one; an intent with a
        // "Parcelable" extra goes straight on to MeetActivity.
        conferenceInfo = intent.getParcelableExtra("Parcelable");

        if (conferenceInfo != null) {
            startActivity(MeetActivity.class, conferenceInfo);
        }
    }

    /**
     * Checking the button fires checkedChangeListener, which moves the pager to that button's
     * page.
     */
    public void checkTab(int index) {
        ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Maps each button id to its page, so checking mailListRb shows page 1. Any other id
            // leaves the pager where it is.
            switch (checkedId) {
                case R.id.confMngRb: {
                    viewPager.setCurrentItem(0);
                }
                break;

                case R.id.mailListRb: {
                    viewPager.setCurrentItem(1);
                }
                break;

                case R.id.myRb: {
                    viewPager.setCurrentItem(2);
                }
                break;
            }
        }
    };

    /**
     * Starting at 0 makes the first back press always count as outside the two-second window.
     */
    private long lastExitClickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 shows the toast and records that time. A press at 11500
            // is 1500 ms later, so it calls onBackPressed. A press at 12500 would instead show the
            // toast again and reset the timer.
            if (System.currentTimeMillis() - lastExitClickTime > 2000) {
                showToast(R.string.confirm_exit);
                lastExitClickTime = System.currentTimeMillis();
            } else {
                onBackPressed();
            }
            // The back key is consumed here without calling super, so the base class never sees
            // it.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
