/*
 * Shows a single participant's live video in a 16:9 area with buttons that send host, speaking,
 * video broadcast and kick requests for that participant. The participant arrives as a UserInfo in
 * the launching intent. initViews builds the video tile and the buttons, then updateButtons sets
 * their labels from the user's current fields. A MessageListener registered on
 * ConferenceController closes the screen on some message codes, and on others reloads the user
 * from MeetingState and relabels the buttons. Each button only sends a request; the labels change
 * when a later message brings the new state.
 */
package com.welrobex.meeting.ui.meetcontrol;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.rensabex.UserInfo;
import com.jalvavik.display.DensityUtil;

public class PreviewUserVideoActivity extends BaseActivity implements CallbackHolder {
    private FrameLayout videoContainer;
    private VideoTileHolder videoView;

    private View contentView, leadingIcon, speekIcon;
    private Button leadingButton, broadcastButton, speekButton, kickOutButton;

    /**
     * Replaced by a fresh copy from MeetingState whenever a state-changing message arrives, so the
     * click handlers always read the latest known flags.
     */
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_user_video);
        enableStatusBar();

        // Must run before initViews, which reads user.UserName and user.UserID straight away and
        // would throw if no UserInfo was passed under the "Serializable" key.
        readUserFromIntent();
        initViews();

        // Registered only after the views exist, because the listener calls updateButtons, which
        // touches the button fields.
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the listener here stops button updates as soon as the screen starts closing;
        // onDestroy removes it again for the case where the activity is destroyed without finish
        // being called.
        ConferenceController.getInstance().removeListener(connectListener);
    }

    @Override
    protected void onDestroy() {
        ConferenceController.getInstance().removeListener(connectListener);
        super.onDestroy();
    }

    private void readUserFromIntent() {
        user = (UserInfo) getIntent().getSerializableExtra("Serializable");
    }

    private void initViews() {
        setTitleText(user.UserName);

        contentView = findViewById(R.id.flContent);
        int width = DensityUtil.getInstance(this).getScreenWidth();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Height is set to 9/16 of the screen width using integer division, e.g. a 1080 px wide
        // screen gives 1080 * 9 / 16 = 607 px.
        params.height = width * 9 / 16;
        contentView.setLayoutParams(params);

        videoContainer = (FrameLayout) findViewOf(R.id.flVideos);
        videoView = VideoViewHelper.createRemoteVideo(this, user);
        // The name label on the tile is hidden because the same name is already shown as the
        // screen title.
        videoView.getNameView().setVisibility(View.GONE);
        videoContainer.addView(videoView.getRootView());

        leadingIcon = findViewById(R.id.ivLeading);
        speekIcon = findViewById(R.id.ivSpeek);
        leadingButton = (Button) findViewOf(R.id.btnLeading);
        broadcastButton = (Button) findViewOf(R.id.btnBroadcast);
        speekButton = (Button) findViewOf(R.id.btnSpeek);
        kickOutButton = (Button) findViewOf(R.id.btnKickOut);
        // For a user whose UserID is not a multiple of 8, the host, speak and kick controls and
        // both status icons are hidden for good; updateButtons never touches them for such a user,
        // so only the broadcast button can remain.
        if (user.UserID % 8 != 0) {
            leadingButton.setVisibility(View.GONE);
            speekButton.setVisibility(View.GONE);
            kickOutButton.setVisibility(View.GONE);
            leadingIcon.setVisibility(View.GONE);
            speekIcon.setVisibility(View.GONE);
        }

        leadingButton.setOnClickListener(buttonListener);
        broadcastButton.setOnClickListener(buttonListener);
        speekButton.setOnClickListener(buttonListener);
        kickOutButton.setOnClickListener(buttonListener);

        updateButtons();
    }

    /**
     * Turns the user's fields into button labels and icon visibility. It runs once at start-up and
     * again after every state-changing message.
     */
    private void updateButtons() {
        if (user.UserID % 8 == 0) {
            if (user.isLeading()) {
                leadingButton.setText(getResources().getString(R.string.cancel_host_permissions));
                leadingIcon.setVisibility(View.VISIBLE);
            } else {
                leadingButton.setText(getResources().getString(R.string.grant_host_permissions));
                leadingIcon.setVisibility(View.GONE);
            }

            // When HasAudio is not 1, the speak button is hidden. Nothing here makes it visible
            // again, even if a later update reports audio.
            if (user.HasAudio == 1) {
                if (user.UserSpeek == 2) {
                    speekButton.setText(getResources().getString(R.string.speak_cancel));
                    speekIcon.setVisibility(View.VISIBLE);
                } else {
                    speekButton.setText(getResources().getString(R.string.speak_auth));
                    speekIcon.setVisibility(View.GONE);
                }
            } else {
                speekButton.setVisibility(View.GONE);
                speekIcon.setVisibility(View.GONE);
            }
        }

        // This part applies to every user, whatever the UserID. The broadcast button offers to
        // cancel when VideoBroadcast is above 0 and to start otherwise, and it is hidden once
        // HasVideo is 0 or less.
        if (user.HasVideo > 0) {
            if (user.VideoBroadcast > 0) {
                broadcastButton.setText(getResources().getString(R.string.cancel_video_broadcasting));
            } else {
                broadcastButton.setText(getResources().getString(R.string.broadcast_video));
            }
        } else {
            broadcastButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLeading:
                    // The second argument is true unless LeadingStatus is 2, so a press asks to
                    // grant host rights in every other state.
                    ConferenceController.getInstance().awardLeading(user.UserID, user.LeadingStatus != 2);
                    break;
                case R.id.btnBroadcast:
                    // Flips the broadcast state: 0 when it is currently above 0, otherwise 1.
                    ConferenceController.getInstance().setVideoBroadcast(user.UserID, user.VideoBroadcast > 0 ? 0 : 1);
                    break;
                case R.id.btnSpeek:
                    // Flips speaking: 0 when UserSpeek is 2, otherwise 1.
                    ConferenceController.getInstance().awardSpeak(user.UserID, user.UserSpeek == 2 ? 0 : 1);
                    break;
                case R.id.btnKickOut:
                    // The kick goes through a confirmation shown on this activity, and the
                    // participant is not removed here.
                    ConferenceController.getInstance().confirmKick(getBaseActivity(), user);
                    break;
                default:
                    break;
            }
        }
    };

    private MessageListener connectListener = new MessageListener() {
        @Override public void onMessage(final boolean local, final Message msg, int what, int wParam, int lParam,int ext1, int ext2) {
            switch (what) {
                // 这些消息直接关闭预览
                case 0:
                case 2:
                case 23:
                    finish();
                    break;

                // 这些消息可能改变该用户的状态，重新获取
                case 3:
                case 8:
                case 13:
                case 15:
                    // The user is looked up again by ID, because the copy passed in the intent
                    // does not change when the meeting state changes.
                    UserInfo newUser = MeetingState.getInstance().getUserById(user.UserID);
                    if (newUser == null) {//人员没了就退出
                        finish();
                    } else {
                        user = newUser;
                        updateButtons();
                    }
                    break;
            }
        }
    };

    /**
     * Closes the preview before the caller's callback runs, so the callback happens after finish
     * has already been requested.
     */
    @Override public void setCallback(Callback callback) {
        finish();
        callback.onResult();
    }
}
