/*
 * Runs a meeting screen: once audio permission is granted it registers conference and media
 * listeners, builds a two-page pager with a tab bar, reads the conference and attendee list from
 * the intent and starts login. On a false login result it seeds the user list, invites attendees
 * in batches of at most 100 and shows the guide; for either result it then queries attendees from
 * the server, exiting after five consecutive failed queries. Server events drive reconnects, kick
 * and dismissal handling, attendee reloads and a countdown that rechecks invitees who haven't
 * joined. finish and onDestroy undo the camera, listener and session state set here.
 */
package com.welrobex.meeting.ui.immed;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.control.conferenceMng.IMUserList;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.device.sensor.ProximityScreenManager;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.base.callback.ExitCallback;
import com.welrobex.meeting.ui.immed.video.DocFragment;
import com.welrobex.meeting.ui.immed.video.ImmedMainFragment;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.InvUserItem;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.TickCounter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 即时会议页面
 */
public class ImmedMeetActivity extends BaseImmedMeetActivity {
    /**
     * Intent key for the ArrayList of UserInfoBean read in loadData.
     */
    public static final String EXTRA_ATTEND_LIST = "attendList";

    private BaseFragmentPagerAdapter pagerAdapter;
    private ImmedMainFragment meetingFragment;
    private DocFragment docFragment;
    private RadioGroup tabGroup;
    private ProximityScreenManager deviceController;
    private CustomViewPager viewPager;

    private ArrayList<UserInfoBean> attendList;
    /**
     * Set in onCreate and again in loadData before level 4 is forced, so if loadData finishes
     * early, finish compares against the onCreate value.
     */
    private int previousMode;
    private TickCounter countdownTimer;
    /**
     * Database user ids of invitees still inside their wait window; cleared and rebuilt on each
     * checkPendingInvitees pass.
     */
    private Set<Integer> pendingUserIds = new HashSet<>();
    /**
     * Wait already counted across countdown rounds, in the same unit as the 40 limit; reset to 0
     * by event 36 and raised by each round's timespan.
     */
    private int accumulatedDelay = 0;
    /**
     * Consecutive null attendee query results; reset on success, and the fifth in a row exits the
     * meeting.
     */
    private int failCount = 0;
    /**
     * True while an attendee query is in flight, so overlapping loadUserList calls are dropped.
     */
    private boolean loading = false;

    /**
     * 创建视图
     *
     * @param bundle 状态信息
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_immed_meet);
        // The capture rate set here is put back to its default in both finish and onDestroy.
        CameraSettings.getInstance().setCaptureRate(1);
        previousMode = CameraSettings.getInstance().getQualityLevel();
        deviceController = new ProximityScreenManager(getApplicationContext());
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraSettings.getInstance().applyDefaultCaptureRate();
        ConferenceController.getInstance().removeListener(serverListener);
        MediaManager2.getInstance().removeListener(sessionListener);
        deviceController.release();
        if (countdownTimer != null)
            countdownTimer.stop();
    }

    /**
     * 屏幕重力控制器
     *
     * @param enable true-启用, false-禁用
     */
    public void setSensorEnabled(boolean enable) {
        deviceController.setEnabled(enable);
    }

    @Override
    protected void onAudioPermissionGranted() {
        super.onAudioPermissionGranted();
        ConferenceController.getInstance().addListener(serverListener);
        MediaManager2.getInstance().addListener(sessionListener);
        // The pager and tabs must exist before login starts, because applyRotation and refreshViews
        // dereference meetingFragment, docFragment, viewPager and tabGroup.
        initPager();
        // If the intent has no conference, loadData finishes the activity and login never starts.
        loadData();
    }

    /**
     * 初始化标签栏与分页视图
     */
    private void initPager() {
        tabGroup = (RadioGroup) findView(R.id.mRadioGroup);
        viewPager = (CustomViewPager) findView(R.id.mViewPager);
        // With only two pages, an offscreen limit of 1 keeps both fragments alive while either is
        // shown.
        viewPager.setOffscreenPageLimit(1);

        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        meetingFragment = new ImmedMainFragment();
        docFragment = new DocFragment();
        pagerAdapter.addItem(meetingFragment);
        pagerAdapter.addItem(docFragment);
        viewPager.setAdapter(pagerAdapter);

        updateDisplayRotation(1);

        startOrientationListener();
    }

    /**
     * The child at position must be a RadioButton; an index past the last child makes getChildAt
     * return null and the call fails.
     */
    @Override
    public void selectTab(int position) {
        ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
    }

    /**
     * Orientation 1 is treated as portrait and anything else as landscape; both branches only log,
     * then the rotation goes to the meeting fragment and all views refresh.
     */
    @Override
    protected void applyRotation(int orientation, int rotation) {
        // 当前为竖屏
        if (orientation == 1) {
            LogUtils.info("setOrientation:竖屏");
        } else {
            LogUtils.info("setOrientation:横屏");
        }
        // meetingFragment is null until initPager runs.
        meetingFragment.setRotation(rotation);
        refreshViews();
    }

    /**
     * 画笔模式下禁止翻页并隐藏标签栏
     */
    private void applyPenMode() {
        // In pen mode paging is locked and the tab bar is set to GONE; otherwise both are
        // restored. The mode is read separately for each line.
        viewPager.setPagingEnabled(!DocumentState.getInstance().getPenMode());
        tabGroup.setVisibility(DocumentState.getInstance().getPenMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * 读取会议信息与参会列表，准备登录
     */
    private void loadData() {
        // Conference info is read under the key "Parcelable"; the attendee list may be null and is
        // checked wherever it is used.
        conferenceInfo = getIntent().getParcelableExtra("Parcelable");
        attendList = getIntent().getParcelableArrayListExtra(EXTRA_ATTEND_LIST);

        if (conferenceInfo == null) {
            LogUtils.info("loadData:mConfInfo == null");
            finish();
        } else {
            MeetingState.getInstance().setCurrentConference(conferenceInfo);
            setTitleText(conferenceInfo.ConfName);
            MeetingState.getInstance().setAudioMode(2);
            previousMode = CameraSettings.getInstance().getQualityLevel();
            // The current level is recorded first, and level 4 is applied only when it differs.
            if (previousMode != 4) {
                CameraSettings.getInstance().setQualityLevel(4);
            }
            prepareLogin();
        }
    }

    @Override
    protected void onLoggedIn(boolean success) {
        // super runs first, so a false result also starts the base class's idle timer.
        super.onLoggedIn(success);
        // The false branch seeds the controller with the intent's list, sends invitations and
        // shows the guide; loadUserList(true) then runs for either result and replaces the list
        // with server data.
        if (!success) {
            if (attendList != null) {
                ConferenceController.getInstance().setUserList(attendList);
            }
            inviteAttendees();
            showGuide();
        }
        loadUserList(true);
    }

    /**
     * 邀请参会列表中除自己以外的用户
     */
    private void inviteAttendees() {
        if (attendList != null) {
            // Works on a copy so removing the owner leaves attendList intact; inviteUsers later
            // empties this copy batch by batch.
            List<UserInfoBean> users = new ArrayList<>(attendList);
            UserInfoBean owner = null;
            for (UserInfoBean bean : users) {
                // Only the first entry whose id equals getDbUserId() is skipped.
                if (bean.getUserIdInt() == MeetingState.getInstance().getDbUserId()) {
                    owner = bean;
                    break;
                }
            }
            if (owner != null) {
                users.remove(owner);
            }
            inviteUsers(users);
        }
    }

    /**
     * 邀请用户参与会议
     *
     * @param users 被邀请的用户
     */
    private void inviteUsers(final List<UserInfoBean> users) {
        try {
            if (users == null || users.size() == 0) {
                return;
            }

            final List<UserInfoBean> addedUsers = new ArrayList<>();
            // At most 100 users go per request; for example 250 users are sent as 100, 100 and 50,
            // each batch from the previous batch's success callback.
            int size = Math.min(users.size(), 100);
            IMUserList[] userLists = new IMUserList[size];
            for (int i = 0; i < size; ++i) {
                UserInfoBean user = users.get(i);
                addedUsers.add(user);
                userLists[i] = new IMUserList();
                // getUserId must parse as an int; otherwise the exception is caught below and no
                // further users are invited.
                userLists[i].dwDstUserID = Integer.parseInt(user.getUserId());
            }
            ImManager.getInstance().sendUserListWithFlag(conferenceInfo.ConfID, userLists, 1, new ResultCallback() {
                @Override
                public void onResult(boolean result, int errorCode, Object data) {
                    // On success the sent users are removed from the shared list and the method
                    // recurses on the rest, ending when the list is empty; on failure the
                    // remaining users are dropped and the error is shown.
                    if (result) {
                        users.removeAll(addedUsers);
                        inviteUsers(users);
                    } else {
                        showToast(com.welrobex.meeting.connect.im.ErrorMessages.getErrorMessage(getContext(), errorCode));
                    }
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 如果当前没有参会用户信息或要求强制刷新，则加载与会者
     *
     * @param force 是否强制刷新的标志
     */
    private void loadUserList(final boolean force) {
        // && binds tighter than ||, so a running query always blocks, while force only bypasses
        // the check for already known users.
        if (loading || !force && MeetingState.getInstance().getUserBeans().size() > 0) {
            return;
        }
        loading = true;
        MeetingApi.getInstance().queryAttendees(conferenceInfo.ConfID + "", new com.jalvavik.callback.Callback<List<UserInfoBean>>() {
            @Override
            public void onResult(List<UserInfoBean> users) {
                // loading is cleared before the isRunning check, so a later call can proceed even
                // if the result arrives after the activity stopped.
                loading = false;
                if (isRunning) {
                    if (users != null) {
                        failCount = 0;
                        ConferenceController.getInstance().setUserList(users);
                    } else if (++failCount == 5) {
                        exit();
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadUserList(force);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    @Override
    protected void refreshViews() {
        // Needs tabGroup, viewPager and both fragments, so it must not run before initPager.
        applyPenMode();
        meetingFragment.lazyLoad();
        docFragment.lazyLoad();
    }

    @Override
    public void finish() {
        // Clears the per-meeting camera, listener, conference, selection and contact state before
        // the activity finishes.
        CameraSettings.getInstance().applyDefaultCaptureRate();
        ConferenceController.getInstance().removeListener(serverListener);
        MediaManager2.getInstance().removeListener(sessionListener);
        MeetingState.getInstance().setCurrentConference(null);
        SelectionState.getInstance().reset();
        ContactState.getInstance().clearSelectedUsers();
        // This restores the quality level saved in loadData.
        if (previousMode != CameraSettings.getInstance().getQualityLevel()) {
            CameraSettings.getInstance().setQualityLevel(previousMode);
        }
        super.finish();
    }

    /**
     * 会议服务器事件监听器
     */
    private MessageListener serverListener = new MessageListener() {
        @Override
        public void onMessage(boolean params, final Message msg, int i1, int i2, int i3, int i4, int i5) {

            // i1 carries the event code; codes not listed here are ignored.
            switch (i1) {
                case 0:
                    // Shows a disconnect message and reconnects after 5000 ms, only if the
                    // activity is running both when the event arrives and when the delay ends.
                    if (isRunning) {
                        showMessage(R.string.serverdisconnected);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRunning) {
                                    reconnect();
                                }
                            }
                        }, 5000);
                    }
                    break;

                case 2:
                    showKickedDialog(i2);
                    break;

                case 14:
                    // i2 is looked up as a session user; when that user has no UserInfoBean under
                    // its DbUserID yet, the attendee list is reloaded.
                    UserInfo user = MeetingState.getInstance().getUserById(i2);
                    if (user != null && MeetingState.getInstance().getUserBeanById(user.DbUserID) == null) {
                        loadUserList(true);
                    }
                    break;

                case 23:
                    showMessage(R.string.dismiss_tip);
                    exit();
                    break;

                case 36:
                    // Zeroing the accumulated wait before a fresh pass gives each invitee its full
                    // 40 again, less its own send span minus time span.
                    accumulatedDelay = 0;
                    checkPendingInvitees();
                    break;

                case 1001:
                    if (!SelectionState.getInstance().getCameraOpened()) {
                        showMessage(R.string.camera_open_fail);
                    }
                    break;

                case 1008:
                    // Re-reads pen mode so paging and the tab bar match it.
                    applyPenMode();
                    break;
            }
        }
    };

    /**
     * 媒体服务器事件监听器（媒体会话状态）
     */
    private MessageListener sessionListener = new MessageListener() {
        @Override
        public void onMessage(boolean b, Message message, int i, int i1, int i2, int i3, int i4) {

            switch (i) {
                case 0:
                    // i is the event code and i1 the state; only state 1 of event 0 marks the
                    // media as connected and asks to speak.
                    if (i1 == 1) {
                        onMediaConnected();
                        requestSpeak();
                    }
                    break;
            }
        }
    };

    /**
     * 统计尚未入会的被邀请用户，并在最短剩余等待时间后再次检查
     */
    private void checkPendingInvitees() {
        boolean updated = false;
        int timespan = 0;

        pendingUserIds.clear();
        InvUserItem[] items = MeetingState.getInstance().getInvUserItems();
        if (items != null) {
            for (InvUserItem item : items) {
                UserInfoBean bean = MeetingState.getInstance().getUserBeanById(item.getDwDBUserID());
                // Any invitee without a UserInfoBean triggers a single forced attendee reload
                // after the loop.
                if (bean == null) {
                    updated = true;
                }
                if (MeetingState.getInstance().getUserByDbId(item.getDwDBUserID()) == null) {
                    // Remaining wait is 40 minus earlier rounds minus (send span - span); for
                    // example accumulatedDelay 10, send span 25 and span 20 give 40-10-5 = 25, so
                    // the user stays pending.
                    int delay = (int) (40 - accumulatedDelay - (item.getDwSendTimeSpan() - item.getDwTimeSpan()));
                    if (delay > 0) {
                        pendingUserIds.add(item.getDwDBUserID());
                        // timespan ends as the smallest positive remaining wait, with 0 meaning no
                        // invitee is still waiting.
                        timespan = timespan == 0 ? delay : Math.min(timespan, delay);
                    }
                }
            }
        }

        if (updated) {
            loadUserList(true);
        }

        ConferenceController.getInstance().requestUserRefresh();

        // The next pass runs after the shortest wait, so that wait is added; with waits 25 and 12
        // the countdown is 12, and next pass the first user has 40-22-5 = 13 left.
        accumulatedDelay += timespan;
        // With no invitee still waiting, no countdown starts and rechecks stop until event 36
        // arrives again.
        if (timespan > 0) {
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            // Any earlier countdown is stopped first, so only one recheck is ever pending.
            countdownTimer = new TickCounter(1, timespan * 1000, this, new TickCounter.TickListener() {
                @Override
                public void onTick(int remaining) {
                    checkPendingInvitees();
                }
            });
            countdownTimer.start();
        }
    }

    /**
     * 获取仍在等待入会的被邀请用户
     *
     * @return 被邀请用户的ID集合
     */
    public Set<Integer> getPendingUserIds() {
        // This returns the live field, which is cleared and refilled on every pass of
        // checkPendingInvitees.
        return pendingUserIds;
    }

    @Override
    public void exitWithCallback(ExitCallback callback) {
        // Delegates to exitMeeting, passing the caller's callback through.
        exitMeeting(callback);
    }

    /**
     * 发起麦克风请求，失败时提示错误信息
     */
    private void requestSpeak() {
        // Failures are reported only while the activity runs; errorCode 0 gets a generic failure
        // message, and other codes are mapped to a text.
        ConferenceController.getInstance().speak(true, new ResultCallback() {
            @Override
            public void onResult(boolean result, int errorCode, Object data) {
                if (!result && isRunning) {
                    if (errorCode == 0) {
                        showMessage(R.string.result_fail);
                    } else {
                        showToast(com.welrobex.meeting.connect.error.ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                    }
                }
            }
        });
    }

    /**
     * 音量键按钮事件处理(仅针对音量上下键时处理)
     * @param keyCode 按下的键
     * @param event   事件
     * @return 是否拦截本事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are consumed here only while the speakerphone is off. Otherwise they
                // fall through to default handling.
                if (!StateFlags.getInstance().isSpeakerphoneOn()) {
                    // Steps the volume by +1 here and by -1 for the down key, through
                    // AudioController.
                    AudioController.getInstance().setVolume(1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!StateFlags.getInstance().isSpeakerphoneOn()) {
                    AudioController.getInstance().setVolume(-1);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
