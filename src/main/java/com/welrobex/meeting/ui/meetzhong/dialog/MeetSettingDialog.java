/*
 * A dialog with five toggles for meeting permissions: recording, public chat, private chat,
 * episode right and room lock. A tap does not change a toggle directly; it sends the opposite of
 * the current MeetingState value through ConferenceController. The toggles change only when
 * refreshState reads MeetingState again, which happens at registration and on each settings
 * message. The listener is added in onActivityCreated and removed in onDestroyView, and
 * meeting-level messages close the dialog.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;

public class MeetSettingDialog extends BaseDialogFragment {

    private View recordView, publicChatView, privateChatView, interposeView, lockView;

    @Override
    protected int getLayoutId() {
        // The 2019 layout is used when the context implements AccusationCallback; initView makes
        // the matching status bar choice.
        return getContext() instanceof AccusationCallback ?
                R.layout.dialog_fragment_meet_setting_2019 : R.layout.dialog_fragment_meet_setting;
    }

    @Override
    protected void initView() {
        if (activity instanceof AccusationCallback) {
            setStatusBarMainColor();
        } else {
            initStatusBar();
        }

        setTitle(R.string.conf_manager_setting);

        recordView = findViewById(R.id.rbMeetRecord);
        publicChatView = findViewById(R.id.rbPublicChat);
        privateChatView = findViewById(R.id.rbPrivateChat);
        interposeView = findViewById(R.id.rbInterpose);
        lockView = findViewById(R.id.rbLockMeetRoom);

        recordView.setOnClickListener(clickListener);
        publicChatView.setOnClickListener(clickListener);
        privateChatView.setOnClickListener(clickListener);
        interposeView.setOnClickListener(clickListener);
        lockView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // State is read at tap time, so each tap asks for the opposite of the current value,
            // even if an earlier request has not yet been confirmed.
            MeetingState state = MeetingState.getInstance();
            switch (v.getId()) {
                case R.id.rbMeetRecord:
                    ConferenceController.getInstance().setRecordRight(!state.isRecordAllowed());
                    break;
                case R.id.rbPublicChat:
                    ConferenceController.getInstance().setPublicChat(!state.isPublicChatAllowed());
                    break;
                case R.id.rbPrivateChat:
                    ConferenceController.getInstance().setPrivateChat(!state.isPrivateChatAllowed());
                    break;
                case R.id.rbInterpose:
                    // Sends 1 when the episode right is not 1, which is the opposite of the selected
                    // state shown for an episode right of 1.
                    ConferenceController.getInstance().setEpisodeRight(state.getEpisodeRight() != 1 ? 1 : 0);
                    break;
                case R.id.rbLockMeetRoom:
                    // Lock requests follow the same rule: the negated room-lock flag is sent.
                    ConferenceController.getInstance().lockMeeting(!state.isRoomLocked());
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the listener here stops state updates and dismiss calls from reaching a dialog
        // whose views are gone.
        unregisterListener();
    }

    private void registerListener() {
        // Refreshing before subscribing makes the toggles show the current state even if no
        // settings message arrives.
        refreshState();
        ConferenceController.getInstance().addListener(meetingListener);
    }

    private void unregisterListener() {
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    private void refreshState() {
        MeetingState state = MeetingState.getInstance();
        recordView.setSelected(state.isRecordAllowed());
        publicChatView.setSelected(state.isPublicChatAllowed());
        privateChatView.setSelected(state.isPrivateChatAllowed());
        // Only an episode right of exactly 1 shows as selected; any other value shows as
        // unselected.
        interposeView.setSelected(state.getEpisodeRight() == 1);
        lockView.setSelected(state.isRoomLocked());
    }

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean hasError, Message message, int srcType, int param1, int param2, int param3, int param4) {
            switch (srcType) {
                // messages that close this dialog
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                // messages that change the meeting settings
                case 5:
                case 9:
                    refreshState();
                    break;
            }
        }
    };
}
