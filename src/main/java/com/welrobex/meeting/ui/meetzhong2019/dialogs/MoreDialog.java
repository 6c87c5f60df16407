/*
 * Builds the in-meeting "more" menu: speak, leader and chair requests, bullet chat, voice mode and
 * speaker toggles, recording, sign-in, settings dialogs, local loop test, meeting dissolve and the
 * accusation list. initView finds the views and sends every click to one listener.
 * onActivityCreated registers eventListener on ConferenceController and draws the initial state
 * through refreshAllStates, and onDestroyView removes the listener. Clicks send requests through
 * ConferenceController, ParticipantManager or AudioController, and buttons are redrawn from
 * MeetingState, SelectionState and StateFlags when the matching event type arrives. The speaker
 * toggle is the exception and redraws at once. Failed requests are shown as toasts.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.ErrorCodes;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.common.dialog.InputPasswordDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.MeetSettingDialog;
import com.welrobex.meeting.ui.meetzhong.dialog.SeniorSettingDialog;
import com.welrobex.meeting.ui.meetzhong2019.AccusationListActivity;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.util.UiUtils;
import com.rensabex.ConferenceLicense;
import com.rensabex.UserInfo;

public class MoreDialog extends BaseDialogFragment {

    /**
     * Cast from the host context in onAttach; a host that is not a Meet2019Activity throws a
     * ClassCastException there.
     */
    private Meet2019Activity meetActivity;

    private TextView speakText;
    private TextView leaderText;
    private TextView adminText;
    private View chatBulletView;
    private View soundView;
    private View voiceModelView;
    private View adminShowLayout;
    private View meetDissLayout;
    private View meetRecordLayout;
    private View meetRecordLine;
    private View meetRecordView;
    private View signInLine;
    private View signInLayout;
    private TextView signInText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        meetActivity = (Meet2019Activity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_more_2019;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(eventListener);
        // Called after the listener is added, so events from then on keep the buttons current.
        // Sign-in is not part of this refresh; initView handles it.
        refreshAllStates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(eventListener);
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.more);
        speakText = (TextView) findViewById(R.id.tvSpeak);
        leaderText = (TextView) findViewById(R.id.tvLeader);
        adminText = (TextView) findViewById(R.id.tvAdmin);
        chatBulletView = findViewById(R.id.ivChatBullet);
        soundView = findViewById(R.id.ivSound);
        voiceModelView = findViewById(R.id.ivVoiceModel);
        adminShowLayout = findViewById(R.id.llAdminShow);
        meetDissLayout = findViewById(R.id.llMeetDiss);
        meetRecordLayout = findViewById(R.id.llMeetRecord);
        meetRecordLine = findViewById(R.id.lineMeetRecord);
        meetRecordView = findViewById(R.id.ivMeetRecord);

        //签到
        signInLine = findViewById(R.id.lineSignIn);
        signInLayout = findViewById(R.id.llSignIn);
        signInText = (TextView) findViewById(R.id.tvSignIn);

        speakText.setOnClickListener(clickListener);
        leaderText.setOnClickListener(clickListener);
        adminText.setOnClickListener(clickListener);
        chatBulletView.setOnClickListener(clickListener);
        soundView.setOnClickListener(clickListener);
        voiceModelView.setOnClickListener(clickListener);
        findViewById(R.id.llSeniorSet).setOnClickListener(clickListener);
        meetRecordView.setOnClickListener(clickListener);
        findViewById(R.id.llMeetSet).setOnClickListener(clickListener);
        meetDissLayout.setOnClickListener(clickListener);
        findViewById(R.id.llLocalLoop).setOnClickListener(clickListener);
        signInLayout.setOnClickListener(clickListener);
        findViewById(R.id.btnTestPreviewSign).setOnClickListener(clickListener);
        findViewById(R.id.llAccusation).setOnClickListener(clickListener);
        // After this first call, sign-in is redrawn only on event type 1019.
        refreshSignInState();
    }

    private void refreshSignInState() {
        final MeetingState meetingState = MeetingState.getInstance();
        // The sign-in row and its divider appear only when isSignInEnabled returns true. This
        // is re-evaluated only when refreshSignInState runs.
        boolean isShowSignButton = meetActivity.isSignInEnabled();
        signInLine.setVisibility(isShowSignButton ? View.VISIBLE : View.GONE);
        signInLayout.setVisibility(isShowSignButton ? View.VISIBLE : View.GONE);
        if (isShowSignButton) {
            // A bSign of exactly 1 shows "signed". Any other value shows "unsign", and so does a
            // null self user.
            signInText.setText(meetingState.getSelfUser() != null && meetingState.getSelfUser().bSign == 1 ? R.string.signed : R.string.unsign);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTestPreviewSign:
                    // Opens page 10, the same page onSignInClicked picks for a user who has
                    // already signed in.
                    meetActivity.showPageInPortrait(10);
                    break;
                case R.id.ivChatBullet:
                    // Sends the opposite of the current bullet-chat selection. The toggle redraws
                    // only when event 1010 or 1013 triggers refreshToggleStates.
                    ParticipantManager.getInstance().setBulletChatOn(!SelectionState.getInstance().getBulletChatOn());//弹幕申请/取消
                    break;
                case R.id.ivSound:
                    // The current flag is read before the call, so the request is its negation.
                    // For example, true sends setSpeakerEnabled(false).
                    boolean speakerEnabled = StateFlags.getInstance().isSpeakerEnabled();
                    // The sound toggle refreshes right after the call instead of waiting for an
                    // event. soundView's selected state mirrors isSpeakerEnabled.
                    AudioController.getInstance().setSpeakerEnabled(!speakerEnabled);
                    refreshToggleStates();
                    break;
                case R.id.ivVoiceModel:
                    // The voice model toggle pairs with getVoiceMode and the chat bullet with
                    // getBulletChatOn. refreshToggleStates uses the same pairing, so keep both in step.
                    ParticipantManager.getInstance().setVoiceMode(!SelectionState.getInstance().getVoiceMode());//声音申请/取消
                    break;
                case R.id.ivMeetRecord:
                    showRecordDialog();
                    break;
                case R.id.tvAdmin:
                    // The same isLeaderGranted check drives refreshAdminButton's label. A granted
                    // user is asked to confirm giving up the chair; any other user is asked for
                    // the chair password.
                    if (MeetingState.getInstance().isLeaderGranted()) {
                        showGiveUpChairDialog();
                    } else {
                        showAdminPasswordDialog();
                    }
                    break;
                case R.id.tvSpeak:
                    onSpeakClicked();
                    break;
                case R.id.tvLeader:
                    onLeaderClicked();
                    break;
                case R.id.llSeniorSet:
                    activity.showDialogFragment(SeniorSettingDialog.class);
                    break;
                case R.id.llMeetSet:
                    activity.showDialogFragment(MeetSettingDialog.class);
                    break;
                case R.id.llMeetDiss:
                    showDissolveDialog();
                    break;
                case R.id.llLocalLoop:
                    activity.showDialogFragment(LocalLoopFragment.class);
                    break;
                case R.id.llSignIn:
                    onSignInClicked();
                    break;
                case R.id.llAccusation:
                    // getDialog() and its window can both be null, so the animation style is
                    // changed only when both exist. It is set before the activity opens.
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        getDialog().getWindow().setWindowAnimations(R.style.AnimInNullOutFix);
                    }
                    // Passes the current conference's ConfID to AccusationListActivity.
                    openActivity(AccusationListActivity.class, MeetingState.getInstance().getCurrentConference().ConfID);
                    break;
            }
        }
    };

    private MessageListener eventListener = new MessageListener() {

        @Override
        public void onMessage(boolean isUi, Message message, int type, int subType, int nParam1, int nParam2, int nParam3) {
            //按事件类型刷新对应的按钮
            switch (type) {
                case 1019:
                    refreshSignInState();
                    break;
                case 8:
                    refreshSpeakButton();
                    break;
                case 9:
                    refreshRecordVisibility();
                    break;
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                case 16:
                    refreshAdminButton();
                    break;
                case 15:
                    refreshLeaderButton();
                    break;
                case 1010:
                case 1013:
                    refreshToggleStates();
                    break;
            }
        }
    };

    /**
     * Redraws every button group except sign-in, which is refreshed separately.
     */
    private void refreshAllStates() {
        refreshToggleStates();
        refreshSpeakButton();
        refreshLeaderButton();
        refreshAdminButton();
        refreshRecordVisibility();
    }

    /**
     * Shared by the speak and leading requests, and reports failures only. A result code of 0
     * shows the generic result_fail text; any other code is looked up through ErrorMessages.
     */
    private ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(boolean ok, int resultCode, Object tag) {
            if (!ok) {
                if (resultCode == 0) {
                    activity.showToast(R.string.result_fail);
                } else {
                    activity.showToast(ErrorMessages.getErrorMessage(activity, resultCode));
                }
            }
        }
    };


    private void showDissolveDialog() {
        UiUtils.showDialogByResIds(activity, R.string.conf_manager_dissolve_tip, 0, R.string.conf_manager_disolve_, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both outcomes show a toast and then clear the activity's callback. That cast
                // needs the activity to implement CallbackHolder.
                ConferenceController.getInstance().dismissConf(new ResultCallback() {

                    @Override
                    public void onResult(boolean arg0, int arg1, Object arg2) {
                        if (!arg0) {
                            activity.showToast(ErrorMessages.getErrorMessage(activity, arg1));
                        } else {
                            activity.showToast(R.string.dismiss_tip);
                        }
                        ((CallbackHolder) activity).setCallback(null);
                    }
                });
            }
        });
    }

    //签到按钮
    private void onSignInClicked() {
        // A user with bSign equal to 1 goes to page 10. Everyone else, including a null self user,
        // goes to the page number returned by getMediaType.
        byte page = MeetingState.getInstance().getSelfUser() != null
                && MeetingState.getInstance().getSelfUser().bSign == 1 ? (byte) 10
                : MeetingState.getInstance().getMediaType();
        // This local variable hides the inherited activity field and casts that same field to
        // Meet2019Activity.
        Meet2019Activity activity = (Meet2019Activity) this.activity;
        activity.showPageInPortrait(page);
    }

    /**
     * Refresh the selected state of the bullet chat, voice model and sound toggles.
     */
    private void refreshToggleStates() {
        SelectionState selectionState = SelectionState.getInstance();
        chatBulletView.setSelected(selectionState.getBulletChatOn());
        voiceModelView.setSelected(selectionState.getVoiceMode());
        soundView.setSelected(StateFlags.getInstance().isSpeakerEnabled());
    }

    /**
     * Speak states 0, 1 and 2 each set their own text and icon; state 1, for example, gives
     * cancel_apply_speek with the waiting icon. Any other value leaves the text as it was and uses
     * the nullimage icon.
     */
    public void refreshSpeakButton() {
        int speakState = MeetingState.getInstance().getSelfSpeakState();
        Drawable drawable = null;
        int id = R.drawable.nullimage;
        if (speakState == 0) {
            speakText.setText(R.string.apply_speek);
            id = R.drawable.meet_more_apply_speak;
        } else if (speakState == 1) {
            speakText.setText(R.string.cancel_apply_speek);
            id = R.drawable.meet_more_wait_speak;
        } else if (speakState == 2) {
            speakText.setText(R.string.cancel_speek);
            id = R.drawable.meet_more_cancel_speak;
        }
        drawable = getResources().getDrawable(id);
        speakText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Uses the same 0, 1, 2 mapping as the speak button, keyed on self.LeadingStatus. With no self
     * user nothing changes and the previous label stays.
     */
    public void refreshLeaderButton() {
        UserInfo self = MeetingState.getInstance().getSelfUser();
        if (self != null) {
            Drawable drawable = null;
            int id = R.drawable.nullimage;
            if (self.LeadingStatus == 0) {
                leaderText.setText(R.string.apply_leader);
                id = R.drawable.meet_more_apply_leader;
            } else if (self.LeadingStatus == 1) {
                leaderText.setText(R.string.cancel_apply_leader);
                id = R.drawable.meet_more_wait_leader;
            } else if (self.LeadingStatus == 2) {
                leaderText.setText(R.string.cancel_leader);
                id = R.drawable.meet_more_cancel_leader;
            }
            drawable = getResources().getDrawable(id);
            leaderText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * Being granted also shows the admin-only layout and the dissolve row. Otherwise both are
     * hidden and the label offers to apply.
     */
    public void refreshAdminButton() {
        Drawable drawable = null;
        int id;
        if (MeetingState.getInstance().isLeaderGranted()) {
            id = R.drawable.meet_more_cancel_manager;
            adminText.setText(R.string.cancel_admin);
            adminShowLayout.setVisibility(View.VISIBLE);
            meetDissLayout.setVisibility(View.VISIBLE);
        } else {
            id = R.drawable.meet_more_apply_manager;
            adminText.setText(R.string.apply_admin);
            adminShowLayout.setVisibility(View.GONE);
            meetDissLayout.setVisibility(View.GONE);
        }
        drawable = getResources().getDrawable(id);
        adminText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * The record row and its divider show only when the license has mServerRecord set and
     * mAutoServerRecord is not 1. For example, mAutoServerRecord 1 with mServerRecord true hides
     * them. A null license leaves their visibility unchanged.
     */
    private void refreshRecordVisibility() {
        // 录像
        ConferenceLicense cl = MeetingState.getInstance().getLicense();
        if (cl != null) {
            if (cl.mAutoServerRecord != 1 && cl.mServerRecord) {
                meetRecordLayout.setVisibility(View.VISIBLE);
                meetRecordLine.setVisibility(View.VISIBLE);
            } else {
                meetRecordLayout.setVisibility(View.GONE);
                meetRecordLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes true when UserSpeek is 0 and false for any other value. The button label comes from
     * getSelfSpeakState instead.
     */
    private void onSpeakClicked() {
        UserInfo self = MeetingState.getInstance().getSelfUser();
        if (self != null) {
            ConferenceController.getInstance().speak(self.UserSpeek == 0, resultCallback);
        }
    }

    /**
     * Only LeadingStatus 0 calls obtainLeading. Statuses 1 and 2, and any other nonzero value,
     * call abandonLeading, which matches the "cancel" labels refreshLeaderButton shows for 1 and
     * 2.
     */
    private void onLeaderClicked() {
        UserInfo self = MeetingState.getInstance().getSelfUser();
        if (self != null) {
            if (self.LeadingStatus == 0) {
                ConferenceController.getInstance().obtainLeading(resultCallback);
            } else {
                ConferenceController.getInstance().abandonLeading(resultCallback);
            }
        }
    }

    /**
     * turnOn holds whether recording is running now, and record receives its negation. While
     * recording, turnOn is true: the dialog shows the stop texts and confirming sends
     * record(false).
     */
    private void showRecordDialog() {
        final boolean turnOn = MeetingState.getInstance().isOnlineRecording();
        int promptResId = turnOn ? R.string.conf_manager_record_stop_tips : R.string.conf_manager_record_tips;
        int okResId = turnOn ? R.string.conf_manager_record_online_stop : R.string.conf_manager_record_start;
        final int failResId = turnOn ? R.string.conf_manager_record_stop_failure : R.string.conf_manager_record_failure;
        UiUtils.showDialogByResIds(activity, promptResId, 0, okResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConferenceController.getInstance().record(!turnOn, new ResultCallback() {

                    @Override
                    public void onResult(boolean arg0, int arg1, Object arg2) {
                        if (!arg0) {
                            // Only failures are reported. On success the record row stays the same
                            // until event 9 calls refreshRecordVisibility.
                            activity.showToast(failResId);
                        }
                    }
                });
            }
        });
    }

    private void showAdminPasswordDialog() {
        final InputPasswordDialog inputDialog = new InputPasswordDialog(activity);
        // The dialog cannot be cancelled by the user. It closes once the request has gone out;
        // the outcome comes back as the chair change (Meet2019Activity.showChairmanTip).
        inputDialog.setCancelable(false);
        inputDialog.setTitleText(R.string.chair_pwd_title);
        inputDialog.setListener(new InputPasswordDialog.InputPasswordListener() { //密码错误逻辑处理

            @Override
            public void onConfirm(String password) {
                // An empty password shows a prompt and sends no request, so the dialog stays open.
                if (TextUtils.isEmpty(password)) {
                    activity.showToast(R.string.please_input_password);
                } else {
                    ConferenceController.getInstance().obtainChair(password, new ResultCallback() {

                        @Override
                        public void onResult(boolean ok, int resultCode, Object arg2) {
                            // The dialog is dismissed only when obtainChair reports ok. On failure
                            // the ErrorCodes description is toasted and the prompt stays open for
                            // another try.
                            if (ok) {
                                inputDialog.dismiss();
                            } else {
                                activity.showToast(ErrorCodes.getErrorDesc(activity, resultCode));
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
        inputDialog.show();
    }

    private void showGiveUpChairDialog() {
        // Confirming sends abandonChair. Only a failure is toasted, and the admin label changes
        // when event 16 calls refreshAdminButton.
        UiUtils.showDialogByResIds(activity, R.string.conf_manager_chairman_tip, 0, R.string.conf_manager_give_up, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConferenceController.getInstance().abandonChair(new ResultCallback() {

                    @Override
                    public void onResult(boolean arg0, int arg1, Object arg2) {
                        if (!arg0) {
                            activity.showToast(ErrorCodes.getErrorDesc(activity, arg1));
                        }
                    }
                });
            }
        });
    }
}
