/*
 * Runs a one-to-one call screen. After audio permission it registers two listeners, builds a
 * two-page pager, reads the conference and peer from the intent, forces camera quality level 4 and
 * starts login. When onLoggedIn receives false, the creator invites the peer and waits while a
 * looping ringtone plays. refreshViews recomputes paging, fragment loading and ringing after
 * user-list events and rotation. Conference events lead to exit or hangUp, exitAndCall runs
 * teardown once (dismissing the conference first when connected), and finish resets shared session
 * singletons and restores the saved quality level.
 */
package com.welrobex.meeting.ui.immed;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.control.conferenceMng.IMUserList;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.connect.error.ErrorMessages;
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
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.immed.video.DocFragment;
import com.welrobex.meeting.ui.immed.video.P2pMainFragment;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.display.LogUtils;

/**
 * 端对端会议
 */
public class P2PMeetActivity extends BaseImmedMeetActivity {

    /**
     * Intent extra keys read in loadData; EXTRA_HIS_INFO carries the peer's UserInfoBean, and the
     * two boolean extras default to false when absent.
     */
    public static final String EXTRA_HIS_INFO = "hisInfo";
    public static final String EXTRA_IS_CREATER = "isCreater";
    public static final String EXTRA_IS_VIDEO = "isVideo";

    private P2pMainFragment meetingFragment;
    private DocFragment docFragment;
    private BaseFragmentPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private RadioGroup tabGroup;
    private UserInfoBean hisInfo;

    private boolean isVideo;
    private boolean isCreator;
    /**
     * Quality level put back in finish; loadData reads it again just before forcing level 4, so
     * finish restores the value seen at that moment.
     */
    private int savedMode = CameraSettings.getInstance().getQualityLevel();
    /**
     * Set when exitAndCall asks to dismiss the conference, so a later event 23 exits without the
     * hang-up toast.
     */
    private boolean dismissing;
    private ProximityScreenManager deviceController;
    /**
     * Keeps a second looping player from starting while waitingForPeer stays set across repeated
     * refreshViews calls.
     */
    private boolean ringing = false;
    /**
     * Makes showGuide run at most once, the first time more than one user is listed.
     */
    private boolean multiUserHandled = false;
    /**
     * Guards exitAndCall so teardown starts only once; later calls just run their callback.
     */
    private boolean exiting = false;
    /**
     * Set by event 23 so that a following event 13 with no peer left clears it instead of showing
     * the disconnect toast.
     */
    private boolean peerLeaving = false;

    /**
     * Non-null only between its creation in updateRingtone and its release in stopRingtone.
     */
    private MediaPlayer ringPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_p2p_meet);
        // Proximity manager whose enabled state is kept opposite to the speakerphone; released in
        // onDestroy.
        deviceController = new ProximityScreenManager(getApplicationContext());

        // Further setup continues in onAudioPermissionGranted, so the pager, fragments and
        // listeners stay unset until permission arrives.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed here as well as in finish, covering a destroy that does not pass
        // through finish.
        ConferenceController.getInstance().removeListener(confListener);
        MediaManager2.getInstance().removeListener(imListener);
        deviceController.release();
    }

    /**
     * Passing false turns the speakerphone off and enables the proximity manager; passing true
     * does the reverse.
     */
    public void setSpeakerphoneEnabled(boolean enabled) {
        AudioController.getInstance().setSpeakerphone(enabled);
        deviceController.setEnabled(!enabled);
    }

    public UserInfoBean getHisInfo() {
        return hisInfo;
    }

    @Override
    protected void onAudioPermissionGranted() {
        super.onAudioPermissionGranted();

        // Listeners are added only after audio permission is granted and are removed in finish()
        // and onDestroy().
        ConferenceController.getInstance().addListener(confListener);
        MediaManager2.getInstance().addListener(imListener);

        initPager();
        loadData();
    }

    private void initPager() {
        tabGroup = (RadioGroup) findViewOf(R.id.mRadioGroup);
        viewPager = (CustomViewPager) findViewOf(R.id.mViewPager);
        // With only two pages, a limit of 1 keeps the page that is not shown alive as well.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        meetingFragment = new P2pMainFragment();
        docFragment = new DocFragment();
        // Page 0 is the meeting fragment and page 1 the document fragment.
        pagerAdapter.addItem(meetingFragment);
        pagerAdapter.addItem(docFragment);
        viewPager.setAdapter(pagerAdapter);
        updateDisplayRotation(1);
        startOrientationListener();
    }

    @Override
    public void selectTab(int state) {
        ((RadioButton)tabGroup.getChildAt(state)).setChecked(true);
    }

    @Override
    protected void applyRotation(int orientation, int rotation) {
        LogUtils.info(orientation == Configuration.ORIENTATION_PORTRAIT ? "setOrientation:竖屏" : "setOrientation:横屏");
        meetingFragment.setRotation(rotation);
        // Re-runs refreshViews so paging, fragment loading and ringing follow the new layout.
        refreshViews();
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    public void updatePagingEnabled() {
        // Swiping between pages is blocked while pen mode or waitingForPeer is on.
        viewPager.setPagingEnabled(!DocumentState.getInstance().getPenMode() &&
                !MeetingState.getInstance().isWaitingForPeer());
    }

    private void updateRingtone() {
        // While waitingForPeer is set a looping ringtone plays; once it is cleared the ringtone stops on
        // the next call here.
        if (MeetingState.getInstance().isWaitingForPeer()) {
            if (!ringing) {
                ringing = true;
                // A new player is created on each ring start because stopRingtone releases and
                // drops the previous one.
                ringPlayer = MediaPlayer.create(this, R.raw.call2);
                ringPlayer.setLooping(true);
                ringPlayer.start();

                // After 40000 ms (40 s), if it still rings and waitingForPeer is still set, the call ends
                // through hangUp.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task is never removed, so it checks both flags: if
                        // stopRingtone ran or waiting ended within the 40 s, it does nothing.
                        if (ringing && MeetingState.getInstance().isWaitingForPeer()) {
                            stopRingtone();
                            hangUp();
                        }
                    }
                }, 40000L);
            }
        } else {
            if (ringing) {
                stopRingtone();
            }
        }
    }

    private void stopRingtone() {
        // Cleared first so a pending timeout sees ringing as false; calling this with no player,
        // as finish may, only resets the flag.
        ringing = false;
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Maps conference event codes to actions; codes not listed are ignored.
     */
    private MessageListener confListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int event, int param1, int param2, int param3, int param4) {
            switch (event) {
                case 0:
                    // Event 0 hangs up only while isRunning is set.
                    if (isRunning) {
                        hangUp();
                    }
                    break;

                case 2:
                    showKickedDialog(param1);
                    break;

                case 9:
                    // Only event 9 with param1 equal to 275 while video mode is 0 turns the
                    // speakerphone off.
                    if (param1 == 275 && MeetingState.getInstance().getVideoMode() == 0) {
                        setSpeakerphoneEnabled(false);
                    }
                    break;

                case 13:
                    // Event 13 exits only when no user other than self remains; if event 23
                    // already set peerLeaving, the flag is cleared and the toast skipped.
                    if (getPeerUser() == null) {
                        if (peerLeaving) {
                            peerLeaving = false;
                        } else {
                            showToast(R.string.he_disconnect);
                        }
                        exit();
                    }
                    break;

                case 14:
                    // With more than one user the wait is over: clearing waitingForPeer lets
                    // updateRingtone stop the ringtone during refreshViews.
                    if (MeetingState.getInstance().getUsers().size() > 1) {
                        ContactState.getInstance().setOutgoingCallPending(false);
                        MeetingState.getInstance().setWaitingForPeer(false);
                    }
                    refreshViews();
                    break;

                case 23:
                    // The toast is suppressed when this side started dismissing the conference.
                    peerLeaving = true;
                    if (!dismissing) {
                        showToast(R.string.he_calldown);
                    }
                    exit();
                    break;

                case 1001:
                    // The failure toast appears only if SelectionState reports the camera as not
                    // opened.
                    if (!SelectionState.getInstance().getCameraOpened()) {
                        showToast(R.string.camera_open_fail);
                    }
                    break;

                case 1008:
                    updatePagingEnabled();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only callback 0 is handled; with param2 equal to 1 it calls onMediaConnected and then
     * startCall, any other value does nothing.
     */
    private MessageListener imListener = new MessageListener() {

        @Override
        public void onMessage(boolean success, Message msg, int callback, int param2, int param3, int lParam3, int lParam4) {
            switch (callback) {
                case 0: {
                    boolean agree = param2 == 1;
                    if (agree) {
                        onMediaConnected();
                        startCall();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void loadData() {
        // Conference info comes from the "Parcelable" extra; if it is missing the activity
        // finishes at once.
        conferenceInfo = getIntent().getParcelableExtra("Parcelable");
        isCreator = getIntent().getBooleanExtra(EXTRA_IS_CREATER, false);
        isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        hisInfo = getIntent().getParcelableExtra(EXTRA_HIS_INFO);
        if (hisInfo != null) {
            // A null hisInfo leaves the fragment without peer info and makes invitePeer and the
            // cancel notice in exitAndCall do nothing.
            meetingFragment.setUserInfo(hisInfo); // 设置对方用户信息
        }
        if (conferenceInfo == null) {
            LogUtils.info("loadData:mConfInfo == null");
            finish();
        } else {
            MeetingState.getInstance().setCurrentConference(conferenceInfo);
            setTitleText(conferenceInfo.ConfName);
            MeetingState.getInstance().setAudioMode(1);
            // Saved just before forcing level 4, so finish can restore the earlier level.
            savedMode = CameraSettings.getInstance().getQualityLevel();
            if (savedMode != 4) {
                CameraSettings.getInstance().setQualityLevel(4);
            }
            // Login proceeds in the base class, which reports back through onLoggedIn.
            prepareLogin();
        }
    }

    @Override
    protected void onLoggedIn(boolean success) {
        super.onLoggedIn(success);
        if (!success) {
            invitePeer();
            applyCallMode();
            // Checked after applyCallMode, so a creator switched to audio (mode 0) starts with the
            // speakerphone off.
            if (MeetingState.getInstance().getVideoMode() == 0) {
                setSpeakerphoneEnabled(false);
            }
        }
    }

    private void invitePeer() {
        // Only the creator with a known peer sends an invite; the peer's user id must parse as an
        // int or Integer.parseInt throws NumberFormatException.
        if (isCreator && hisInfo != null) {
            IMUserList[] users = new IMUserList[1];
            users[0] = new IMUserList();
            users[0].dwDstUserID = Integer.parseInt(hisInfo.getUserId());
            ImManager.getInstance().sendUserList(conferenceInfo.ConfID, users,
                    new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int result, Object data) {
                            if (!success) {
                                // On failure the result code is appended to the toast text and the
                                // call is hung up.
                                showToast((CharSequence) (getString(R.string.invite_send_fail) + " : " + result));
                                hangUp();
                            }
                        }
                    });
        }
    }

    private void applyCallMode() {
        // A non-creator leaves waitingForPeer and the video mode unchanged here.
        boolean video = isVideo;
        if (isCreator) {
            // The creator starts waiting for the peer; the mode is sent only when it differs, e.g.
            // video true needs 1, audio needs 0.
            MeetingState.getInstance().setWaitingForPeer(true);
            if (MeetingState.getInstance().getVideoMode() != (video ? 1 : 0)) {
                int mode = video ? 1 : 0;
                ConferenceController.getInstance().setP2PMode(mode);
                MeetingState.getInstance().setVideoMode(mode);
            }
        }
    }

    @Override
    protected void refreshViews() {
        // The guide is shown once the list first holds more than one user.
        if (!multiUserHandled && MeetingState.getInstance().getUsers().size() > 1) {
            showGuide();
            multiUserHandled = true;
        }

        updatePagingEnabled();
        meetingFragment.lazyLoad();
        docFragment.lazyLoad();
        updateRingtone();
    }

    /**
     * Hanging up is an exit with no callback.
     */
    public void hangUp() {
        exitAndCall(null);
    }

    public void exitAndCall(final CallbackHolder.Callback callback) {
        // A repeat call skips teardown but still runs the given callback, so every caller hears
        // back.
        if (exiting) {
            if (callback != null) {
                callback.onResult();
            }
            return;
        }

        exiting = true;
        LogUtils.info("exitAndCall:" + callback);

        // While still waiting for a known peer, the peer is sent a notice built from
        // what_already_cancel, labelled audio or video by video mode 0 or not.
        if (MeetingState.getInstance().isWaitingForPeer() && hisInfo != null) {
            String media = getString(MeetingState.getInstance().getVideoMode() == 0 ? R.string.p2p_audio_meeting : R.string.p2p_video_meeting);
            String message = getString(R.string.what_already_cancel, media);
            ImManager.getInstance().inviteUser(109, 1, conferenceInfo.ConfID + "", message, hisInfo.getUserId(), null);
        }

        if (MeetingState.getInstance().isConnected()) {
            // Set before the dismiss request so event 23 arriving meanwhile skips its toast.
            dismissing = true;
            ConferenceController.getInstance().dismissConf(new ResultCallback() {
                @Override
                public void onResult(boolean success, int result, Object data) {
                    LogUtils.logPrefixC("ConfController.getInstance().dismissConf, success:" + success + ", code:" + result);
                    // Exit waits for the dismiss result, whether it succeeded or not.
                    exitWithCallback(callback);
                }
            });
        } else {
            exitWithCallback(callback);
        }
    }

    @Override
    public void setCallback(CallbackHolder.Callback callback) {
        exitAndCall(callback);
    }

    @Override
    public void finish() {
        // Resets the shared session singletons so the next call starts clean; listeners are
        // removed here too, so no events reach a finishing activity.
        ContactState.getInstance().setOutgoingCallPending(false);
        stopRingtone();
        ConferenceController.getInstance().removeListener(confListener);
        MediaManager2.getInstance().removeListener(imListener);
        MeetingState.getInstance().setCurrentConference((ConferenceInfo) null);
        SelectionState.getInstance().reset();
        ContactState.getInstance().clearSelectedUsers();
        // The level is written back only when it differs from the current one.
        if (savedMode != CameraSettings.getInstance().getQualityLevel()) {
            CameraSettings.getInstance().setQualityLevel(savedMode);
        }
        super.finish();
    }

    private void startCall() {
        // Requests to speak; a failure toast shows only while running, a generic one for result 0,
        // otherwise the message mapped from the code.
        ConferenceController.getInstance().speak(true, new ResultCallback() {
            @Override
            public void onResult(boolean success, int result, Object data) {
                if (!success && isRunning) {
                    if (result == 0) {
                        showToast(R.string.result_fail);
                    } else {
                        showToast((CharSequence) ErrorMessages.getErrorMessage(getApplicationContext(), result));
                    }
                }
            }
        });
    }

    public UserInfo getPeerUser() {
        // Returns the first listed user whose id differs from the own id, or null when the list is
        // empty or holds only self.
        for (UserInfo userInfo : MeetingState.getInstance().getUsers()) {
            if (userInfo.UserID != MeetingState.getInstance().getSelfUserId()) {
                return userInfo;
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With the speakerphone off the volume keys step AudioController by +1 or -1 and
                // are consumed; otherwise the default handling applies.
                if (!StateFlags.getInstance().isSpeakerphoneOn()) {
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

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
