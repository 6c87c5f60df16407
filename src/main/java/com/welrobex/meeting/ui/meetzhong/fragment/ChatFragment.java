/*
 * Runs the chat tab of the meeting screen: the message list, a text input with a send button, the
 * speak controls and a leader-only panel of sound effects. Every view is filled from MeetingState,
 * SelectionState and StateFlags. refreshAll pulls everything in onActivityCreated and loadData,
 * and messageListener reruns only the refresh tied to each ConferenceController code. Sending goes
 * to the user focused in SelectionState, and tapping a message's image changes that focus and the
 * input hint. refreshInputState decides whether the send button or the effects button shows.
 */
package com.welrobex.meeting.ui.meetzhong.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.common.adapter.ChatMsgAdapter;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.welrobex.meeting.ui.meetzhong.dialog.FindAttenderDialog2;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.helper.EditTextHelper;

public class ChatFragment extends BaseFragment
{
    private MeetActivity activity;

    private ListView chatListView;
    private ChatMsgAdapter chatAdapter;

    private ImageView speakButton;
    private ImageView speakToggleButton;
    private EditText inputEdit;
    private View sendButton;

    private View moreButton;
    private View moreFunctionLayout;

    private View broadcastView;
    private View musicView;
    private View applauseView;
    private View cheerView;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a MeetActivity; speaking, dialogs, tab
        // selection and keyboard state all go through it.
        activity = (MeetActivity) context;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_meet_chat;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        refreshAll();

        ConferenceController.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        ConferenceController.getInstance().removeListener(messageListener);
    }

    @Override
    protected void initView()
    {
        chatListView = (ListView) findView(R.id.mListView);
        chatAdapter = new ChatMsgAdapter(activity, chatItemListener);
        chatListView.setAdapter(chatAdapter);

        speakButton = (ImageView) findView(R.id.ivSpeak);
        speakToggleButton = (ImageView) findView(R.id.ivSpeak2);

        // Touches on the speak button go to the activity's own touch listener.
        speakButton.setOnTouchListener(activity.getSpeakTouchListener());

        inputEdit = (EditText) findView(R.id.etMsg);
        EditTextHelper.addMaxBytesWatcher(inputEdit, 1024, MeetingState.getInstance().getCharset());

        sendButton = findViewById(R.id.btnSend);
        moreButton = findViewById(R.id.ivAdd);
        moreFunctionLayout = findViewById(R.id.llMoreFunction);

        //初始隐藏效果播放功能
        moreButton.setVisibility(View.GONE);
        // refreshInputState later shows moreButton when its conditions hold; the panel itself
        // opens only through a moreButton tap.
        moreFunctionLayout.setVisibility(View.GONE);

        broadcastView = findViewById(R.id.tvPlayBroadcast);
        musicView = findViewById(R.id.tvPlayMusic);
        applauseView = findViewById(R.id.tvPlayApplause);
        cheerView = findViewById(R.id.tvPlayCheer);

        inputEdit.addTextChangedListener(inputWatcher);
        speakToggleButton.setOnClickListener(clickListener);
        findViewById(R.id.ivSelectPeople).setOnClickListener(clickListener);
        findViewById(R.id.btnSend).setOnClickListener(clickListener);
        findViewById(R.id.ivAdd).setOnClickListener(clickListener);
        broadcastView.setOnClickListener(clickListener);
        musicView.setOnClickListener(clickListener);
        applauseView.setOnClickListener(clickListener);
        cheerView.setOnClickListener(clickListener);
    }

    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Every edit reruns refreshInputState. For a leader with the keyboard shown, typing
            // the first character swaps the effects button for send, and clearing the text swaps
            // it back.
            refreshInputState();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ivSpeak2:
                    activity.toggleSpeak();
                    break;

                case R.id.ivSelectPeople:
                    activity.showDialogFragment(FindAttenderDialog2.class);
                    break;

                case R.id.tvPlayBroadcast:
                    // Effect types 0 to 3 match the values refreshEffectState uses to mark the
                    // selected view.
                    playEffect(0);
                    break;

                case R.id.tvPlayMusic:
                    playEffect(1);
                    break;

                case R.id.tvPlayApplause:
                    playEffect(2);
                    break;

                case R.id.tvPlayCheer:
                    playEffect(3);
                    break;

                case R.id.btnSend:
                    sendMessage();
                    break;

                case R.id.ivAdd:
                    if (moreFunctionLayout.getVisibility() == View.VISIBLE)
                        moreFunctionLayout.setVisibility(View.GONE);
                    else
                        moreFunctionLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void playEffect(int type)
    {
        // The panel closes and the selection is resynced from MeetingState whether or not clapping
        // succeeds; only a failure adds an error toast built from errorCode.
        ConferenceController.getInstance().clapping(type, new ResultCallback()
        {
            @Override
            public void onResult(boolean success, int errorCode, Object data)
            {
                moreFunctionLayout.setVisibility(View.GONE);
                refreshEffectState();

                if (!success)
                {
                    String error = ErrorMessages.getErrorMessage(getContext(), errorCode);
                    showToast(error);
                }
            }
        });
    }

    private void sendMessage()
    {
        // The text is trimmed and sent to the focused user from SelectionState. The input is
        // cleared only when sendChatMessage returns true, so a rejected message stays in the box.
        String msg = inputEdit.getText().toString().trim();
        UserInfo toUser = SelectionState.getInstance().getFocusedUser();

        if (ConferenceController.getInstance().sendChatMessage(toUser, msg))
        {
            inputEdit.setText("");
            activity.resetTitleFocus();
        }
    }

    private ChatMsgAdapter.ChatMsgListener chatItemListener = new ChatMsgAdapter.ChatMsgListener()
    {
        @Override
        public void onImageClick(ChatMsgItem item)
        {
            // For itemType 0 the tap focuses the message's recipient: to 0 picks the all-users
            // entry, 1 the chairman entry, and any other value the user found by getToDbId. Any
            // other item type focuses its sender, or null when it has none.
            if (item.getItemType() == 0)
            {
                int to = item.getTo();

                if (to == 0)
                    SelectionState.getInstance().setFocusedUser(SelectionState.getAllUser());
                else if (to == 1)
                    SelectionState.getInstance().setFocusedUser(SelectionState.getChairmanUser());
                else
                    SelectionState.getInstance().setFocusedUser(MeetingState.getInstance().getUserByDbId(item.getToDbId()));
            }
            else
            {
                SelectionState.getInstance().setFocusedUser(item.getFromUser() == null ? null : MeetingState.getInstance().getUserByDbId(item.getFromUser().DbUserID));
            }

            // Updates the hint so it names the newly focused recipient.
            refreshHint();
        }

        @Override
        public void onRequestClick(ChatMsgItem item)
        {
            activity.showFindAttenderDialog();
        }
    };

    private MessageListener messageListener = new MessageListener()
    {
        @Override
        public void onMessage(boolean first, Message msg, int what, int arg1, int arg2, int arg3, int arg4)
        {
            // Each code reruns only what it affects. Codes 8, 9, 14 and 1002 refresh the speak
            // buttons. Code 16 refreshes the input state when arg1 is this user, and also redraws
            // the chat rows. Codes 19 and 1009 refresh the message list, 24 the effect selection
            // and 1000 the hint.
            switch (what)
            {
                case 8:
                case 9:
                case 14:
                case 1002:
                    refreshSpeakState();
                    break;

                case 16:
                    if (arg1 == MeetingState.getInstance().getSelfUserId())
                        refreshInputState();
                    if (chatAdapter != null)
                        chatAdapter.notifyDataSetChanged();
                    break;

                case 19:
                case 1009:
                    refreshChatList();
                    break;

                case 24:
                    refreshEffectState();
                    break;

                case 1000:
                    refreshHint();
                    break;
            }
        }
    };

    @Override
    protected void onVisible()
    {
        super.onVisible();
        // Tells the host that tab 0 is showing.
        activity.selectTab(0);
    }

    @Override
    protected void loadData()
    {
        super.loadData();

        refreshAll();
    }

    @Override
    public void lazyLoad()
    {
        super.lazyLoad();
    }

    /**
     * Runs from both onActivityCreated and loadData, so the tab is filled when it is created and
     * again whenever the base class loads data.
     */
    private void refreshAll()
    {
        refreshChatList();
        refreshInputState();
        refreshEffectState();
        refreshSpeakState();
        refreshHint();
    }

    private void refreshChatList()
    {
        chatAdapter.setItems(MeetingState.getInstance().getChatMessages());
    }

    public void refreshInputState()
    {
        // Public and called from the message listener; it returns early until the base class
        // reports the views created, because it reads inputEdit and the buttons.
        if (!viewCreated) return;

        String msg = inputEdit.getText().toString();
        boolean keyboardHidden = activity.isKeyboardHidden();

        // The effects button takes the place of send only for a leader whose keyboard shows and who
        // has typed nothing.
        boolean showEffect = MeetingState.getInstance().isLeaderGranted() && !keyboardHidden && TextUtils.isEmpty(msg);

        if (showEffect)
        {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
        else
        {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);

            // Send is enabled on untrimmed text. For example, "  " enables it, but sendMessage
            // trims that to an empty string before calling sendChatMessage.
            if (TextUtils.isEmpty(msg))
                sendButton.setEnabled(false);
            else
                sendButton.setEnabled(true);
        }

        // Closes an open effects panel once leadership is lost or the keyboard hides.
        if (!MeetingState.getInstance().isLeaderGranted() || keyboardHidden)
            moreFunctionLayout.setVisibility(View.GONE);
    }

    private void refreshEffectState()
    {
        // Exactly one view is selected for types 0 to 3; any other value clears all four.
        int type = MeetingState.getInstance().getSoundEffect();

        broadcastView.setSelected(type == 0);
        musicView.setSelected(type == 1);
        applauseView.setSelected(type == 2);
        cheerView.setSelected(type == 3);
    }

    private void refreshHint()
    {
        UserInfo targetUser = SelectionState.getInstance().getFocusedUser();

        // A null focus or UserID 0 gets the to-all hint, and UserID 1 the to-chairman hint. Any
        // other user is named in the hint.
        if (targetUser == null || targetUser.UserID == 0)
            inputEdit.setHint(R.string.to_all_people);
        else if (targetUser.UserID == 1)
            inputEdit.setHint(R.string.to_chairman);
        else
            inputEdit.setHint(getString(R.string.msg_to, targetUser.UserName));
    }

    /**
     * Branches are checked in order. With no self user both buttons hide. With the mic disabled
     * only the toggle shows, with the open-mic icon, whatever UserSpeek is. Otherwise UserSpeek 0,
     * 1 and 2 pick the buttons and icon. A UserSpeek outside 0 to 2 leaves both buttons as they
     * were.
     */
    private void refreshSpeakState()
    {
        UserInfo selfUser = MeetingState.getInstance().getSelfUser();

        if (selfUser == null)
        {
            setSpeakButtonsVisible(false, false);
        }
        else if (!StateFlags.getInstance().isMicEnabled())
        {
            setSpeakButtonsVisible(false, true);
            speakToggleButton.setImageResource(R.drawable.speak_logo_open_mic);
        }
        else if (selfUser.UserSpeek == 0)
        {
            // When interposing is allowed (episode right 1), the plain speak button shows instead
            // of the hand-raise toggle.
            if (MeetingState.getInstance().getEpisodeRight() == 1)
            {
                setSpeakButtonsVisible(true, false);
            }
            else
            {
                setSpeakButtonsVisible(false, true);
                speakToggleButton.setImageResource(R.drawable.speak_logo_hand);
            }
        }
        else if (selfUser.UserSpeek == 1)
        {
            setSpeakButtonsVisible(false, true);
            speakToggleButton.setImageResource(R.drawable.speak_logo_unhand);
        }
        else if (selfUser.UserSpeek == 2)
        {
            setSpeakButtonsVisible(false, true);
            speakToggleButton.setImageResource(R.drawable.speak_logo_close_mic);
        }
    }

    /**
     * Each flag maps to VISIBLE or GONE, never INVISIBLE, so a hidden button takes no layout
     * space.
     */
    private void setSpeakButtonsVisible(boolean speakVisible, boolean toggleVisible)
    {
        speakButton.setVisibility(speakVisible ? View.VISIBLE : View.GONE);
        speakToggleButton.setVisibility(toggleVisible ? View.VISIBLE : View.GONE);
    }
}
