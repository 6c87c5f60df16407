/*
 * Hosts the immediate-meeting call screen. It has a square video area, which holds an
 * ImmedVideoFragment2 child, and two copies of the control bar, one for portrait and one for
 * landscape; only one bar is shown at a time. Both bars share one click listener that toggles the
 * speaker, the microphone and the user's own video broadcast, opens the one-key call dialog,
 * leaves the meeting or switches camera. updateButtons recomputes button selection from StateFlags
 * and the self user after a mute click and on conference messages 3 and 1016. updateButtons and
 * onLazyLoad both use the views that initView looks up.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;

/**
 * 即时会议
 */
public class ImmedMainFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host context, so this fragment must be attached to an
     * ImmedMeetActivity.
     */
    private ImmedMeetActivity activity;
    private FrameLayout videoContainer;
    private View landscapeOperation;
    private View handsFreeLandscape;
    private View muteLandscape;
    private View openVideoLandscape;
    private View callJoinLandscape;
    private View callDownLandscape;
    private View turnLandscape;


    private View portraitOperation;
    private View handsFreePortrait;
    private View mutePortrait;
    private View openVideoPortrait;
    private View callJoinPortrait;
    private View callDownPortrait;
    private View turnPortrait;


    /**
     * Created with the fragment and placed into the flVideo container in initView; camera switches
     * and rotation are forwarded to it.
     */
    private ImmedVideoFragment2 videoFragment = new ImmedVideoFragment2();
    /**
     * Time in milliseconds of the last camera-turn click, whether or not that click switched the
     * camera; used to throttle switching.
     */
    private long lastTurnTime = 0;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button, including hang-up, does nothing while the meeting has no self user.
            UserInfo myInfo = MeetingState.getInstance().getSelfUser();
            if (myInfo != null) {
                switch (v.getId()) {
                    case R.id.tvHandsFreeL:
                    case R.id.tvHandsFreeP:
                        // set state
                        AudioController.getInstance().setSpeakerphone(!StateFlags.getInstance().isSpeakerphoneOn());
                        // StateFlags is read again after the speaker call, so the sensor setting
                        // follows whatever the flag reports at that point rather than the value
                        // negated above.
                        activity.setSensorEnabled(!StateFlags.getInstance().isSpeakerphoneOn());
                        break;
                    case R.id.tvMuteL:
                    case R.id.tvMuteP:
                        // set state
                        AudioController.getInstance().setAudioEnabled(!StateFlags.getInstance().isMicEnabled());
                        updateButtons();
                        break;
                    case R.id.tvOpenVideoL:
                    case R.id.tvOpenVideoP:
                        // set video
                        ConferenceController.getInstance().setVideoBroadcast(myInfo.UserID, myInfo.VideoBroadcast > 0 ? 0 : 1);
                        break;
                    case R.id.tvCallJoinL:
                    case R.id.tvCallJoinP:
                        activity.showDialogFragment(OneKeyCallDialog.class);
                        // show dialog
                        break;
                    case R.id.ivCalldownL:
                    case R.id.ivCalldownP:
                        activity.exit();
                        break;
                    case R.id.ivTurnL:
                    case R.id.ivTurnP:
                        // A switch happens only if a full second has passed since the previous
                        // tap. Because lastTurnTime is updated on every tap, taps 600 ms apart
                        // after a switch at time T (T+600, T+1200, ...) are all ignored, since
                        // each is measured against the tap before it.
                        if (System.currentTimeMillis() - lastTurnTime >= 1000) {
                            videoFragment.switchCamera();
                        }
                        lastTurnTime = System.currentTimeMillis();
                        break;

                }
            }
        }
    };

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean ret, Message msg, int what, int param1, int param2, int param3, int param4) {
            // Codes 3 and 1016 only refresh button selections; all other codes are ignored.
            switch (what) {
                case 3:
                case 1016:
                    updateButtons();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of any other type fails here with ClassCastException.
        activity = (ImmedMeetActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removal in onDestroyView, so message-driven button refreshes stop once the
        // view is torn down.
        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_immed_main;
    }

    @Override
    protected void initView() {
        videoContainer = (FrameLayout) findViewById(R.id.flVideo);
        // The child fragment fills flVideo, whose size onLazyLoad sets later.
        addFragment(R.id.flVideo, videoFragment);


        landscapeOperation = findViewById(R.id.llLandscapeOperation);
        handsFreeLandscape = findViewById(R.id.tvHandsFreeL);
        muteLandscape = findViewById(R.id.tvMuteL);
        openVideoLandscape = findViewById(R.id.tvOpenVideoL);
        callJoinLandscape = findViewById(R.id.tvCallJoinL);
        callDownLandscape = findViewById(R.id.ivCalldownL);
        turnLandscape = findViewById(R.id.ivTurnL);


        portraitOperation = findViewById(R.id.llPortraitOperation);
        handsFreePortrait = findViewById(R.id.tvHandsFreeP);
        mutePortrait = findViewById(R.id.tvMuteP);
        openVideoPortrait = findViewById(R.id.tvOpenVideoP);
        callJoinPortrait = findViewById(R.id.tvCallJoinP);
        callDownPortrait = findViewById(R.id.ivCalldownP);
        turnPortrait = findViewById(R.id.ivTurnP);


        handsFreeLandscape.setOnClickListener(clickListener);
        muteLandscape.setOnClickListener(clickListener);
        openVideoLandscape.setOnClickListener(clickListener);
        callJoinLandscape.setOnClickListener(clickListener);
        callDownLandscape.setOnClickListener(clickListener);
        turnLandscape.setOnClickListener(clickListener);

        handsFreePortrait.setOnClickListener(clickListener);
        mutePortrait.setOnClickListener(clickListener);
        openVideoPortrait.setOnClickListener(clickListener);
        callJoinPortrait.setOnClickListener(clickListener);
        callDownPortrait.setOnClickListener(clickListener);
        turnPortrait.setOnClickListener(clickListener);
    }

    public void setRotation(int currentRotation) {
        if (videoFragment != null) {
            videoFragment.setDisplayOrientation(currentRotation);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Keeps the activity's tab selection at index 0 whenever this page becomes visible.
        activity.selectTab(0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs the same sizing and button pass as lazy loading, so the layout is prepared on
        // either path.
        onLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Sizing uses the screen's width and height, not the container's current measured size.
        DensityUtil dpUtil = DensityUtil.getInstance(getContext());
        int width = dpUtil.getWidth();
        int height = dpUtil.getHeight();
        // The video area is a square whose side is the shorter screen dimension. For example, 1080
        // by 1920 gives 1080 by 1080 with the portrait bar, and 1920 by 1080 gives 1080 by 1080
        // with the landscape bar. Equal sides take the landscape branch.
        if (height > width) {
            ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
            lp.width = width;
            lp.height = width;
            videoContainer.setLayoutParams(lp);
            landscapeOperation.setVisibility(View.GONE);
            portraitOperation.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
            lp.width = height;
            lp.height = height;
            videoContainer.setLayoutParams(lp);
            landscapeOperation.setVisibility(View.VISIBLE);
            portraitOperation.setVisibility(View.GONE);
        }
        // Buttons are refreshed before videoFragment.lazyLoad runs.
        updateButtons();
        // Comes after the container size and bar visibility are set, so the child loads into the
        // resized area.
        videoFragment.lazyLoad();
    }

    /**
     * 根据音视频状态刷新按钮状态
     */
    private void updateButtons() {
        // Both orientation copies of each button get the same selection, so they stay in step
        // whichever bar is visible.
        boolean handsFreeReady = StateFlags.getInstance().isSpeakerphoneOn();
        handsFreePortrait.setSelected(handsFreeReady);
        handsFreeLandscape.setSelected(handsFreeReady);

        // Mute shows as selected when the mic is disabled.
        boolean muteReady = !StateFlags.getInstance().isMicEnabled();
        mutePortrait.setSelected(muteReady);
        muteLandscape.setSelected(muteReady);

        UserInfo selfInfo = MeetingState.getInstance().getSelfUser();
        // Without a self user, the video buttons keep their previous selection.
        if (selfInfo != null) {
            boolean openVideo = selfInfo.VideoBroadcast > 0;
            openVideoPortrait.setSelected(openVideo);
            openVideoLandscape.setSelected(openVideo);
        }
    }
}
