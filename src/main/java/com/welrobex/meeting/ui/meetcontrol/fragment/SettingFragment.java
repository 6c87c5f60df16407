/*
 * Shows and edits meeting-wide settings: free or main-control mode, recording and chat rights, the
 * interpose right, room lock, server recording and dissolving the meeting. refreshState paints
 * every control from MeetingState when the tab becomes visible and when the conference sends
 * message 4, 5 or 9. Clicks never change a control directly. They send the inverse of the current
 * MeetingState value through ConferenceController, and the control changes only when a later
 * refresh reads the new state. Recording and dissolving go through confirm dialogs whose callbacks
 * report failures as toasts or messages.
 */
package com.welrobex.meeting.ui.meetcontrol.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.util.UiUtils;
import com.rensabex.ConferenceLicense;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.view.BottomDialog;

/**
 * 会议管理
 */
public class SettingFragment extends BaseFragment {

    /**
     * Set in onAttach, and the cast requires the host to be a MeetControlActivity.
     */
    private MeetControlActivity activity;

    private TextView modelText;
    private View recordView;
    private View publicChatView;
    private View privateChatView;
    private View interposeView;
    private View lockView;
    private TextView recordText;
    private View recordRow;
    private View dissolveView;

    /**
     * Loaded from R.array.arr_is_record. refreshRecordRow uses index 0 when not recording and
     * index 1 when recording, so the array needs at least two entries.
     */
    private String[] recordStates;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetControlActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_control_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(messageListener);
    }

    @Override
    protected void initView() {
        // Loaded first because refreshRecordRow indexes into it.
        loadRecordStates();
        modelText = (TextView) findView(R.id.tvMeetModel);
        recordView = findViewById(R.id.rbMeetRecord);
        publicChatView = findViewById(R.id.rbPublicChat);
        privateChatView = findViewById(R.id.rbPrivateChat);
        interposeView = findViewById(R.id.rbInterpose);
        lockView = findViewById(R.id.rbLockMeetRoom);
        recordRow = findViewById(R.id.rlMeetRecord);
        recordText = (TextView) findView(R.id.tvMeetRecord);
        dissolveView = findViewById(R.id.rlMeetDiss);

        // One shared listener serves every row and switch and dispatches on view ID.
        findViewById(R.id.rlMeetModeSet).setOnClickListener(clickListener);
        recordView.setOnClickListener(clickListener);
        publicChatView.setOnClickListener(clickListener);
        privateChatView.setOnClickListener(clickListener);
        interposeView.setOnClickListener(clickListener);
        lockView.setOnClickListener(clickListener);
        recordRow.setOnClickListener(clickListener);
        dissolveView.setOnClickListener(clickListener);
    }

    private void loadRecordStates() {
        recordStates=getResources().getStringArray(R.array.arr_is_record);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.checkTab(3);
        // MeetingState is re-read each time the tab shows, in addition to the message-driven
        // refreshes.
        refreshState();
    }

    private void refreshState() {
        MeetingState state = MeetingState.getInstance();
        modelText.setText(state.isFreeMode() ?
                getResources().getString(R.string.free_meet_model) :
                getResources().getString(R.string.main_control_meet_model));
        recordView.setSelected(state.isRecordAllowed());
        publicChatView.setSelected(state.isPublicChatAllowed());
        privateChatView.setSelected(state.isPrivateChatAllowed());
        // Interpose shows selected only for an episode right of exactly 1; any other value shows
        // unselected.
        interposeView.setSelected(state.getEpisodeRight() == 1);
        lockView.setSelected(state.isRoomLocked());
        refreshRecordRow();
    }

    private void refreshRecordRow() {
        MeetingState state = MeetingState.getInstance();
        ConferenceLicense cLice=state.getLicense();
        // With no license, neither branch runs and the row keeps whatever visibility it had.
        if (cLice != null) {
            if (state.isLeaderGranted() && cLice.mAutoServerRecord!= 1 && cLice.mServerRecord) {//管理者并且非自动录制
                recordRow.setVisibility(View.VISIBLE);
                // The text follows isOnlineRecording, the same flag showRecordDialog treats as
                // recording.
                if (state.isOnlineRecording()) {
                    recordText.setText(recordStates[1]);
                } else {
                    recordText.setText(recordStates[0]);
                }
            }else{
                recordRow.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingState state = MeetingState.getInstance();
            switch (v.getId()) {
                case R.id.rlMeetModeSet:
                    showMeetModelDialog();
                    break;
                case R.id.rbMeetRecord:
                    // Each toggle sends the opposite of MeetingState's current value; for example,
                    // recording allowed true sends setRecordRight(false). The view's selected flag
                    // is left for refreshState to update.
                    ConferenceController.getInstance().setRecordRight(!state.isRecordAllowed());
                    break;
                case R.id.rlMeetRecord:
                    showRecordDialog();
                    break;
                case R.id.rbPublicChat:
                    ConferenceController.getInstance().setPublicChat(!state.isPublicChatAllowed());
                    break;
                case R.id.rbPrivateChat:
                    ConferenceController.getInstance().setPrivateChat(!state.isPrivateChatAllowed());
                    break;
                case R.id.rbInterpose:
                    // An episode right of 1 sends 0, and 0 or any other value sends 1.
                    ConferenceController.getInstance().setEpisodeRight(state.getEpisodeRight() != 1 ? 1 : 0);
                    break;
                case R.id.rbLockMeetRoom:
                    // false == isRoomLocked() is the negation, so a locked room sends
                    // lockMeeting(false).
                    ConferenceController.getInstance().lockMeeting(false == state.isRoomLocked());
                    break;
                case R.id.rlMeetDiss:
                    showDissolveDialog();
                    break;
            }
        }
    };
    
    private void showMeetModelDialog() {
        final BottomDialog dialog = new BottomDialog(activity, R.layout.pop_window_meet_model);
        View freeView = dialog.findViewById(R.id.rbFreeMeetModel);
        View mainView = dialog.findViewById(R.id.rbMainControlMeetModel);
        View cancelView = dialog.findViewById(R.id.rbCancel);
        // The two options mirror the current mode, so exactly one is selected when the dialog
        // opens.
        freeView.setSelected(MeetingState.getInstance().isFreeMode());
        mainView.setSelected(!MeetingState.getInstance().isFreeMode());
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every button, including cancel, dismisses the dialog first. Cancel matches no
                // case, so nothing is sent. Choosing the mode that is already active still calls
                // setFreeMode.
                dialog.dismiss();
                switch (view.getId()) {
                    case R.id.rbFreeMeetModel:
                        setFreeMode(true);
                        break;
                    case R.id.rbMainControlMeetModel:
                        setFreeMode(false);
                        break;
                }
            }
        };
        freeView.setOnClickListener(clickListener);
        mainView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        dialog.show();
    }

    private void setFreeMode(boolean free) {
        ConferenceController.getInstance().setFreeMode(free);
    }

    private void showRecordDialog() {
        // Captured when the dialog is built. The confirm sends record(!recording) and picks the
        // failure text from this value, even if the recording state changes while the dialog is
        // open.
        final boolean recording = MeetingState.getInstance().isOnlineRecording();
        int titleId;
        int okId;
        final int failRes;
        if (recording) {
            titleId = R.string.conf_manager_record_stop_tips;
            okId = R.string.conf_manager_record_online_stop;
            failRes = R.string.conf_manager_record_stop_failure;
        } else {
            titleId = R.string.conf_manager_record_tips;
            okId = R.string.conf_manager_record_start;
            failRes = R.string.conf_manager_record_failure;
        }
        UiUtils.showDialogByResIds(activity, titleId,0, okId, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ConferenceController.getInstance().record(!recording, new ResultCallback() {

                    @Override
                    public void onResult(boolean success, int error, Object arg2) {
                        if (!success) {
                            // Success shows nothing here; the record row's text changes only after
                            // a later refreshState.
                            showToast(failRes);
                        }
                    }
                });
            }
        });
    }

    private void showDissolveDialog() {
        UiUtils.showDialogByResIds(activity, R.string.conf_manager_dissolve_tip,0,
                R.string.conf_manager_disolve_, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The result handler exits the meeting whether or not dissolving
                        // succeeded. On failure the error text is shown instead of the tip.
                        ConferenceController.getInstance().dismissConf(new ResultCallback() {

                            @Override
                            public void onResult(boolean success, int error, Object arg2) {
                                if (!success) {
                                    showMessage(ErrorMessages.getErrorMessage(activity, error));
                                } else {
                                    showToast(R.string.dismiss_tip);
                                }
                                activity.exitMeeting();
                            }
                        });
                    }
                });
    }

    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(boolean success, Message message, int what, int param1, int
                param2, int param3, int param4) {
            // Only messages 4, 5 and 9 repaint the controls; all other codes are ignored.
            switch (what){
                case 4:
                case 5:
                case 9:
                    refreshState();
                    break;
            }
        }
    };

}
