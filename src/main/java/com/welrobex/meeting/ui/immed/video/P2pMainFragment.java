/*
 * Drives the main screen of a one-to-one meeting. It hosts a P2PVideoFragment, switches between an
 * audio panel and a video waiting panel, shows the peer's photo and name, shows control buttons by
 * orientation and meeting state, and runs a call timer. onAttach caches the host activity and
 * pixel margins, and initView binds views and hides every optional button. onLazyLoad picks the
 * portrait or landscape layout and then calls updateOperationButtons. Messages from
 * ConferenceController trigger later refreshes and start the timer. Peer details come from
 * setUserInfo or from one MeetingApi query at a time.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.TickCounter;
import com.jalvavik.helper.TickCounter.TickListener;

public class P2pMainFragment extends BaseFragment {

    //用户信息
    private UserInfoBean userInfo;

    //容器
    private FrameLayout videoContainer;
    /**
     * Audio-mode views: audioLayout is the whole panel, audioInfoLayout holds the peer photo and
     * name, and audioWaitView shows while the peer has not joined.
     */
    private View audioLayout;
    private View audioInfoLayout;
    private ImageView audioHisPhoto;
    private TextView audioHisName;
    private View audioWaitView;
    private TextView timingText;
    private View videoWaitLayout;
    private ImageView videoWaitHisPhoto;
    private TextView videoWaitHisName;
    private View videoWaitTalkingMode;
    /**
     * Each control exists twice, with suffix L in the landscape row and P in the portrait row;
     * onLazyLoad shows only one row, while updateOperationButtons sets visibility and selection on
     * both so either row is current.
     */
    private View landscapeOperation;
    private View handsFreeL;
    private View talkingModeL;
    private View muteL;
    private View calldownL;
    private View turnL;
    private View portraitOperation;
    private View handsFreeP;
    private View talkingModeP;
    private View muteP;
    private View calldownP;
    private View turnP;

    //尺寸
    private int landscapeAudioInfoMargin;   //音频模式头像到底的间距（横屏）
    /**
     * Pixel values filled once in onAttach from dp; in landscape this one margin is shared by the
     * timing text and the video-wait talking-mode button.
     */
    private int landscapeBottomMargin;      //等待提示和计时（横屏）
    private int portraitAudioInfoMargin;    //音频模式头像到底的间距（竖屏）
    /**
     * Used as both target width and height when the peer photo is loaded and resized.
     */
    private int avatarSize;
    private int portraitTimingMargin;
    private int portraitTalkingModeMargin;

    //其他变量
    private P2PMeetActivity activity;
    /**
     * Starts at 0, so the first camera-turn tap always passes the 1000 ms check in the click
     * listener.
     */
    private long lastTurnClickTime = 0;
    /**
     * Created only in startTimer, so it stays null if no start message arrived; onDestroyView
     * checks for null before stopping it.
     */
    private TickCounter timer;
    /**
     * Set while a user lookup is in flight so repeated refreshes do not send duplicate queries;
     * cleared in the callback whatever the result.
     */
    private boolean requestingUserInfo = false;

    public P2pMainFragment() {
    }

    /**
     * When set before the first refresh, updateUserInfoViews uses it directly and no lookup is
     * sent.
     */
    public void setUserInfo(UserInfoBean info) {
        this.userInfo = info;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a P2PMeetActivity; any other host throws
        // ClassCastException here.
        this.activity = (P2PMeetActivity) context;
        DensityUtil dp = DensityUtil.get(context);
        landscapeAudioInfoMargin = dp.dp(30.0F);
        landscapeBottomMargin = dp.dp(50.0F);
        portraitAudioInfoMargin = dp.dp(80.0F);
        avatarSize = dp.dp(120.0F);
        portraitTimingMargin = dp.dp(170.0F);
        portraitTalkingModeMargin = dp.dp(180.0F);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeListener in onDestroyView, so meeting messages reach this fragment
        // only while its views exist.
        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(meetingListener);
        // Stops further ticks after the views are gone.
        if (timer != null)
            timer.stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_p2p_main;
    }

    @Override
    protected void initView() {
        //容器
        videoContainer = (FrameLayout) findViewById(R.id.flVideo);
        // videoFragment is created at field declaration, so it is already available when it is
        // added into the video container here.
        addFragment(R.id.flVideo, videoFragment);
        audioLayout = findViewById(R.id.flAudio);
        audioInfoLayout = findViewById(R.id.flAudioInfo);
        audioHisPhoto = findView(R.id.ivAudioHisPhoto);
        audioHisName = findView(R.id.tvAudioHisName);
        audioWaitView = findViewById(R.id.tvAudioWait);
        timingText = (TextView) findViewById(R.id.tvTiming);
        videoWaitLayout = findViewById(R.id.flVideoWait);
        videoWaitHisPhoto = findView(R.id.ivVideoWaitHisPhoto);
        videoWaitHisName = findView(R.id.tvVideoWaitHisName);
        videoWaitTalkingMode = findViewById(R.id.tvVideoWaitTalkingMode);
        landscapeOperation = findViewById(R.id.llLandscapeOperation);
        handsFreeL = findViewById(R.id.tvHandsFreeL);
        talkingModeL = findViewById(R.id.tvTalkingModeL);
        muteL = findViewById(R.id.tvMuteL);
        calldownL = findViewById(R.id.ivCalldownL);
        turnL = findViewById(R.id.ivTurnL);
        portraitOperation = findViewById(R.id.llPortraitOperation);
        handsFreeP = findViewById(R.id.tvHandsFreeP);
        talkingModeP = findViewById(R.id.tvTalkingModeP);
        muteP = findViewById(R.id.tvMuteP);
        calldownP = findViewById(R.id.ivCalldownP);
        turnP = findViewById(R.id.ivTurnP);
        //设置点击监听
        videoWaitTalkingMode.setOnClickListener(clickListener);
        handsFreeL.setOnClickListener(clickListener);
        talkingModeL.setOnClickListener(clickListener);
        muteL.setOnClickListener(clickListener);
        calldownL.setOnClickListener(clickListener);
        turnL.setOnClickListener(clickListener);
        handsFreeP.setOnClickListener(clickListener);
        talkingModeP.setOnClickListener(clickListener);
        muteP.setOnClickListener(clickListener);
        calldownP.setOnClickListener(clickListener);
        turnP.setOnClickListener(clickListener);
        // The test button runs toggleTalkingMode, which flips between the two P2P modes.
        findViewById(R.id.btnTest).setOnClickListener(clickListener);

        // All optional buttons start hidden; updateOperationButtons reveals them only once the
        // meeting is connected and the peer is present.
        handsFreeL.setVisibility(View.GONE);
        turnL.setVisibility(View.GONE);
        talkingModeL.setVisibility(View.GONE);
        muteL.setVisibility(View.GONE);
        handsFreeP.setVisibility(View.GONE);
        turnP.setVisibility(View.GONE);
        talkingModeP.setVisibility(View.GONE);
        muteP.setVisibility(View.GONE);
    }

    /**
     * Forwards rotation to the video child; the null check guards the call although the field is
     * set at construction.
     */
    public void setRotation(int rotation) {
        if (videoFragment != null)
            videoFragment.setRotation(rotation);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Whenever this page becomes visible, the activity's first tab is selected.
        activity.selectTab(0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs the same layout pass as a lazy load, so both entry points end in
        // updateOperationButtons.
        onLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        DensityUtil dp = DensityUtil.get(getContext());
        int width = dp.getScreenWidth();
        int height = dp.getScreenHeight();
        // Height greater than width means portrait; a square screen falls to landscape. For
        // example, 1080 by 1920 picks portrait margins and the portrait button row.
        if (height > width) {
            landscapeOperation.setVisibility(View.GONE);
            portraitOperation.setVisibility(View.VISIBLE);
            // Margins are set on every pass, not only at creation, so a later pass in the other
            // orientation replaces the old values; setLayoutParams applies the change.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) audioInfoLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, portraitAudioInfoMargin);
            audioInfoLayout.setLayoutParams(lp);
            lp = (FrameLayout.LayoutParams) timingText.getLayoutParams();
            lp.setMargins(0, 0, 0, portraitTimingMargin);
            timingText.setLayoutParams(lp);
            lp = (FrameLayout.LayoutParams) videoWaitTalkingMode.getLayoutParams();
            lp.setMargins(0, 0, 0, portraitTalkingModeMargin);
            videoWaitTalkingMode.setLayoutParams(lp);
        } else {
            landscapeOperation.setVisibility(View.VISIBLE);
            portraitOperation.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) audioInfoLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, landscapeAudioInfoMargin);
            audioInfoLayout.setLayoutParams(lp);
            lp = (FrameLayout.LayoutParams) timingText.getLayoutParams();
            lp.setMargins(0, 0, 0, landscapeBottomMargin);
            timingText.setLayoutParams(lp);
            lp = (FrameLayout.LayoutParams) videoWaitTalkingMode.getLayoutParams();
            lp.setMargins(0, 0, 0, landscapeBottomMargin);
            videoWaitTalkingMode.setLayoutParams(lp);
        }
        updateOperationButtons();
    }

    //更新底部按钮
    private void updateOperationButtons() {
        // Before the connection is up nothing is changed, so the buttons stay as initView or the
        // last refresh left them.
        if (MeetingState.getInstance().isConnected()) {
            // A video mode of 0 is treated as audio-only; any other value is treated as video.
            boolean isAudioMode = MeetingState.getInstance().getVideoMode() == 0;
            boolean waitingForPeer = MeetingState.getInstance().isWaitingForPeer();
            if (isAudioMode) {
                audioLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the wait text's space in the audio layout, while the video wait
                // panel is removed with GONE.
                audioWaitView.setVisibility(waitingForPeer ? View.VISIBLE : View.INVISIBLE);
                videoWaitLayout.setVisibility(View.GONE);
            } else {
                audioLayout.setVisibility(View.GONE);
                audioWaitView.setVisibility(View.INVISIBLE);
                videoWaitLayout.setVisibility(waitingForPeer ? View.VISIBLE : View.GONE);
            }
            //通话模式按钮
            talkingModeP.setVisibility(!waitingForPeer && !isAudioMode ? View.VISIBLE : View.GONE);
            talkingModeL.setVisibility(!waitingForPeer && !isAudioMode ? View.VISIBLE : View.GONE);
            //免提模式按钮
            handsFreeP.setVisibility(!waitingForPeer && isAudioMode ? View.VISIBLE : View.GONE);
            handsFreeL.setVisibility(!waitingForPeer && isAudioMode ? View.VISIBLE : View.GONE);
            //翻转按钮
            turnP.setVisibility(!waitingForPeer && !isAudioMode ? View.VISIBLE : View.GONE);
            turnL.setVisibility(!waitingForPeer && !isAudioMode ? View.VISIBLE : View.GONE);
            //静音
            muteP.setVisibility(waitingForPeer ? View.GONE : View.VISIBLE);
            muteL.setVisibility(waitingForPeer ? View.GONE : View.VISIBLE);

            // Selection mirrors global flags: hands-free is selected when the speakerphone is on,
            // and mute is selected when the mic is disabled.
            boolean selected = StateFlags.getInstance().isSpeakerphoneOn();
            handsFreeP.setSelected(selected);
            handsFreeL.setSelected(selected);
            selected = !StateFlags.getInstance().isMicEnabled();
            muteP.setSelected(selected);
            muteL.setSelected(selected);

            updateUserInfoViews();
        }
    }

    //更新用户信息
    private void updateUserInfoViews() {
        if (userInfo != null) {
            String photoUrl = userInfo.getLogo();
            // Only the photo for the current mode is loaded, but the name is written into both
            // panels so a mode switch shows it at once.
            boolean isAudio = MeetingState.getInstance().getVideoMode() == 0;
            if (TextUtils.isEmpty(photoUrl)) {
                if (isAudio)
                    audioHisPhoto.setImageResource(R.drawable.select_user_photo);
                else
                    videoWaitHisPhoto.setImageResource(R.drawable.select_user_photo);
            } else {
                if (isAudio) {
                    ImageLoader.getInstance(getContext())
                            .displayResizedWithPlaceholder(audioHisPhoto, photoUrl, R.drawable.select_user_photo,
                                    avatarSize, avatarSize, null);
                } else {
                    ImageLoader.getInstance(getContext())
                            .displayResizedWithPlaceholder(videoWaitHisPhoto, photoUrl, R.drawable.select_user_photo,
                                    avatarSize, avatarSize, null);
                }
            }
            audioHisName.setText(userInfo.getDisplayName());
            videoWaitHisName.setText(userInfo.getDisplayName());
        } else {
            // Without cached user info, the activity is asked for the peer. A null answer loads
            // nothing, and the lookup runs again on the next refresh.
            UserInfo u = activity.getPeerUser();
            if (u != null)
                loadUserInfo(u);
        }
    }

    /**
     * One query at a time, keyed by the peer's DbUserID turned into a string. A null result leaves
     * userInfo null, so the next refresh asks again.
     */
    private void loadUserInfo(UserInfo u) {
        if (!requestingUserInfo) {
            requestingUserInfo = true;
            MeetingApi.getInstance().queryUserById(u.DbUserID + "", new Callback<UserInfoBean>() {
                @Override
                public void onResult(UserInfoBean o) {
                    requestingUserInfo = false;
                    if (o != null) {
                        userInfo = o;
                        // A successful result is cached in userInfo, so later refreshes skip the
                        // lookup.
                        updateUserInfoViews();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button is ignored until the meeting knows the local user.
            if (MeetingState.getInstance().getSelfUser() == null) return;
            switch (v.getId()) {
                case R.id.tvHandsFreeL:
                case R.id.tvHandsFreeP:
                    // The new speakerphone state is not redrawn here; the hands-free selection
                    // changes on the next updateOperationButtons call.
                    activity.setSpeakerphoneEnabled(!StateFlags.getInstance().isSpeakerphoneOn());
                    break;
                case R.id.tvTalkingModeL:
                case R.id.tvTalkingModeP:
                case R.id.tvVideoWaitTalkingMode:
                    // Passes 0, the value updateOperationButtons reads as audio mode, then calls
                    // lazyLoad.
                    ConferenceController.getInstance().setP2PMode(0);
                    lazyLoad();
                    break;
                case R.id.tvMuteL:
                case R.id.tvMuteP:
                    // Flips the mic and redraws at once so the mute button's selection matches the
                    // new flag.
                    AudioController.getInstance().setAudioEnabled(!StateFlags.getInstance().isMicEnabled());
                    updateOperationButtons();
                    break;
                case R.id.ivCalldownL:
                case R.id.ivCalldownP:
                    activity.hangUp();
                    break;
                case R.id.ivTurnL:
                case R.id.ivTurnP:
                    // Within 1000 ms of the previous turn tap, switchCamera is skipped. The timestamp
                    // below is updated on every tap, even a skipped one, so steady tapping keeps
                    // extending the lockout.
                    if (System.currentTimeMillis() - lastTurnClickTime >= 1000)
                        videoFragment.switchCamera();
                    lastTurnClickTime = System.currentTimeMillis();
                    break;
                case R.id.btnTest:
                    toggleTalkingMode();
                    break;
            }
        }
    };

    //调试用方法
    private void toggleTalkingMode() {
        // Mode 0 becomes 1 and any other mode becomes 0, using the same numbers that
        // updateOperationButtons reads.
        int mode = MeetingState.getInstance().getVideoMode() == 0 ? 1 : 0;
        ConferenceController.getInstance().setP2PMode(mode);
    }

    private boolean timerStarted = false;
    //计时依据
    private int minutes = 0;
    private int seconds = 0;
    private P2PVideoFragment videoFragment = new P2PVideoFragment();

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean meetingMsg, Message event, int what, int result,
                              int param1, int param2, int param3) {
            // Message 14 may start the timer; messages 9 and 1016 only redraw the controls. Other
            // codes are ignored.
            switch (what) {
                case 14:
                    startTimer();
                    break;
                case 9:
                case 1016:
                    updateOperationButtons();
                    break;
            }
        }
    };

    private void startTimer() {
        // Starts at most once per fragment instance and only with more than one user. A list of
        // one user does nothing; with two users the first call starts it and later calls are
        // ignored.
        if (MeetingState.getInstance().getUsers().size() > 1 && !timerStarted) {
            timerStarted = true;
            timingText.setVisibility(View.VISIBLE);
            // Ticks every 1000 ms; the count is kept in this fragment's minutes and seconds
            // fields, not taken from the onTick argument.
            timer = new TickCounter(true, 1000, activity, new TickListener() {
                @Override
                public void onTick(int seconds) {
                    P2pMainFragment.this.seconds++;
                    // Seconds roll over at 60: after 59 the next tick sets seconds to 0 and adds
                    // one minute, so 0:59 becomes 1:00.
                    if (P2pMainFragment.this.seconds == 60) {
                        P2pMainFragment.this.seconds = 0;
                        minutes++;
                    }
                    updateTimerText();
                }
            });
            timer.start();
        }
    }

    //更新计时
    private void updateTimerText() {
        // Each part is padded to two digits. For example, 5 minutes and 7 seconds shows 05:07, and
        // minutes have no upper limit, so 125 minutes shows as 125:00.
        if (timingText != null) {
            StringBuilder sb = new StringBuilder();
            if (minutes == 0)
                sb.append("00");
            else if (minutes < 10)
                sb.append("0").append(minutes);
            else
                sb.append(minutes);
            sb.append(":");
            if (seconds == 0)
                sb.append("00");
            else if (seconds < 10)
                sb.append("0").append(seconds);
            else
                sb.append(seconds);
            timingText.setText(sb.toString());
        }
    }
}
