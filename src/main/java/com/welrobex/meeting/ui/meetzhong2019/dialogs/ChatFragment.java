/*
 * Shows the meeting chat and lets the user send text to the user focused in SelectionState, with a
 * panel of four sound-effect buttons. Messages come from MeetingState and are refreshed when
 * ConferenceController reports chat events. Three triggers call updateSendState, which chooses
 * between the add and send buttons and between single-line and multi-line input: text edits,
 * global layout passes and hint changes. Its inputs are the text, the keyboard state and the
 * leader grant. Listeners are added in onActivityCreated after refreshAll and removed in
 * onDestroyView, which also clears the chat count.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.adapter.ChatMessageAdapter;
import com.rensabex.UserInfo;
import com.jalvavik.helper.EditTextHelper;

/**
 * 聊天
 */
public class ChatFragment extends BaseDialogFragment {
    private RecyclerView         messageList;
    private ChatMessageAdapter   messageAdapter;
    private EditText             inputEdit;
    private View                 sendBtn;
    private View                 addBtn;
    private View                 morePanel;
    private View                 broadcastBtn;
    private View                 musicBtn;
    private View                 applauseBtn;
    private View                 cheerBtn;
    /**
     * Hint for the empty input, rebuilt by updateHint from the focused user; updateSendState
     * applies it only while the input is empty.
     */
    private String               hintText;
    /**
     * Runs on every global layout of the root view, so updateSendState also reacts when the
     * keyboard shows or hides without any text change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateSendState();
        }
    };
    /**
     * Re-evaluates buttons and line mode after every edit, including the setText("") done after a
     * successful send.
     */
    private TextWatcher           inputWatcher   = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateSendState();
        }
    };
    private View.OnClickListener  clickListener  = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The four effect buttons map to sound types 0 to 3 in the order broadcast, music,
            // applause, cheer; updatePlayButtons uses the same numbering.
            switch (v.getId()) {
                case R.id.ivSelectPeople:
                    activity.showDialogFragment(SelectChatUserDialog.class);
                    break;
                case R.id.btnSend:
                    sendMessage();
                    break;
                case R.id.ivAdd:
                    // Toggles the effect panel; updateSendState hides it again whenever the
                    // keyboard is hidden or the leader grant is missing.
                    if (morePanel.getVisibility() == View.VISIBLE) {
                        morePanel.setVisibility(View.GONE);
                    } else {
                        morePanel.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tvPlayBroadcast:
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
            }
        }
    };
    private ChatMessageAdapter.ChatMessageListener messageListener = new ChatMessageAdapter.ChatMessageListener() {
        @Override
        public void onImageClick(ChatMsgItem item) {
            // Item type 0 focuses the message's recipient: to 0 selects the all-users entry, to 1
            // the chairman entry, and any other value looks the user up by toDbId. Other item
            // types focus the sender, or null when the item has no sender.
            if (item.getItemType() == 0) {
                int to = item.getTo();
                if (to == 0) {
                    SelectionState.getInstance().setFocusedUser(SelectionState.getAllUser());
                } else if (to == 1) {
                    SelectionState.getInstance().setFocusedUser(SelectionState.getChairmanUser());
                } else {
                    SelectionState.getInstance()
                            .setFocusedUser(MeetingState.getInstance().getUserByDbId(item.getToDbId()));
                }
            } else {
                SelectionState.getInstance().setFocusedUser(item.getFromUser() == null ? null :
                                MeetingState.getInstance().getUserByDbId(item.getFromUser().DbUserID));
            }
            // Rebuilds the hint so the input shows who the next message goes to.
            updateHint();
        }

        @Override
        public void onRequestClick(ChatMsgItem item) {
            activity.showDialogFragment(AttenderFragment.class);
        }
    };
    private MessageListener       connectListener =
            new MessageListener() {

                @Override
                public void onMessage(boolean success, Message msg,
                                      int msgCmd, int cmdType, int lparam, int hparam, int wparam) {
                    // Codes 0, 2 and 23 close the dialog; the others refresh only the part of the
                    // screen they affect.
                    switch (msgCmd) {
                        case 0:
                        case 2:
                        case 23:
                            dismiss();
                            break;

                        case 16:
                            // Code 16 only matters when cmdType equals the own user id;
                            // updateSendState then re-reads the leader grant that decides between
                            // the add and send buttons.
                            if (cmdType == MeetingState.getInstance().getSelfUserId()) {
                                updateSendState();
                            }
                            break;

                        // Codes 19 and 1009 reload the message list, keeping the bottom in view
                        // only if it already was.
                        case 19:
                        case 1009:
                            refreshMessages();
                            break;

                        case 24:
                            updatePlayButtons();
                            break;

                        case 1000:
                            updateHint();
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
        // Builds the first state straight from MeetingState before the listeners are added; their
        // callbacks then keep it current.
        refreshAll();
        // Listens on the root view's tree, so layout changes caused by the soft keyboard reach
        // updateSendState.
        getView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both listeners added in onActivityCreated, so ConferenceController events and
        // layout passes no longer call into this fragment.
        getView().getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ConferenceController.getInstance().removeListener(connectListener);
        ConferenceController.getInstance().clearChatCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_chat_2019;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.chat);
        messageList = findView(R.id.mRecyclerView);
        messageAdapter = new ChatMessageAdapter(activity, messageListener);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(activity));
        inputEdit = findView(R.id.etMsg);
        // Caps the input at 1024 bytes as encoded in the meeting's charset, so the limit in
        // characters depends on that charset.
        EditTextHelper.addMaxBytesWatcher(inputEdit, 1024, MeetingState.getInstance().getCharset());
        sendBtn = findViewById(R.id.btnSend);
        addBtn = findViewById(R.id.ivAdd);
        morePanel = findViewById(R.id.llMoreFunction);
        //默认隐藏所有功能
        addBtn.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);

        broadcastBtn = findViewById(R.id.tvPlayBroadcast);
        musicBtn = findViewById(R.id.tvPlayMusic);
        applauseBtn = findViewById(R.id.tvPlayApplause);
        cheerBtn = findViewById(R.id.tvPlayCheer);

        inputEdit.addTextChangedListener(inputWatcher);
        findViewById(R.id.ivSelectPeople).setOnClickListener(clickListener);
        findViewById(R.id.btnSend).setOnClickListener(clickListener);
        findViewById(R.id.ivAdd).setOnClickListener(clickListener);

        broadcastBtn.setOnClickListener(clickListener);
        musicBtn.setOnClickListener(clickListener);
        applauseBtn.setOnClickListener(clickListener);
        cheerBtn.setOnClickListener(clickListener);

        // Losing focus, as when hideKeyboard moves focus to the title, also hides the soft
        // keyboard.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard();
            }
        });
    }

    /**
     * Asks ConferenceController to play the sound effect of the given type (0 to 3).
     */
    private void playEffect(int type) {
        ConferenceController.getInstance().clapping(type, new ResultCallback() {
            @Override
            public void onResult(boolean success, int resultCode, Object data) {
                // Runs on success and failure alike. The panel closes and the button selection is
                // re-read from MeetingState. A failure also shows the error text for resultCode.
                morePanel.setVisibility(View.GONE);
                updatePlayButtons();
                if (!success) {
                    activity.showToast(ErrorMessages.getErrorMessage(getContext(), resultCode));
                }
            }
        });
    }

    private void sendMessage() {
        // The keyboard is hidden first, whether or not the send succeeds.
        hideKeyboard();
        String msg = inputEdit.getText().toString().trim();
        // The input is cleared only when sendChatMessage returns true, so text that failed to send
        // stays for another try. Whitespace-only input enables the button but reaches
        // sendChatMessage as an empty string after trim.
        if (ConferenceController.getInstance().sendChatMessage(SelectionState.getInstance().getFocusedUser(),
                msg)) {
            inputEdit.setText("");
        }
    }

    private void hideKeyboard() {
        // Moves focus to the title so the input loses it, then hides the soft keyboard using the
        // title's window token.
        View view = findViewById(R.id.titleTv);
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void refreshAll() {
        refreshMessages();
        // Opening always jumps to the newest message; later refreshes only follow new messages
        // when the list was already at the bottom.
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        updatePlayButtons();
        updateHint();
    }

    private void refreshMessages() {
        // Measured before setItems, because once new items arrive the old scroll position would no
        // longer reach the end.
        boolean atBottom = isAtBottom(messageList);
        messageAdapter.setItems(MeetingState.getInstance().getChatMessages());
        if (atBottom) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * True when the visible extent plus the scroll offset reaches the full range. Example: range
     * 2000, extent 800, offset 1200 gives 2000 >= 2000, so true; with offset 1100 it is false. A
     * null view gives false.
     */
    public static boolean isAtBottom(RecyclerView recyclerView) {
        return recyclerView != null
                && (recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange());
    }

    /**
     * Derives everything from the current text, the keyboard state and the leader grant, so
     * repeated calls give the same result. Example: a granted leader with the keyboard up and
     * empty text sees the add button; typing one character swaps it for an enabled send button.
     */
    public void updateSendState() {
        boolean isEmpty = TextUtils.isEmpty(inputEdit.getText().toString());
        // Assumes the host activity is a BaseMeetActivity; any other host fails this cast.
        boolean keyboardHidden = ((BaseMeetActivity) activity).isKeyboardHidden();
        //领导者授权
        if (MeetingState.getInstance().isLeaderGranted() && !keyboardHidden && isEmpty) {
            //显示加号,隐藏发送
            addBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        } else {
            //显示发送,隐藏加号
            addBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
            //内容是否为空的发送按钮可用状态
            if (isEmpty) {
                sendBtn.setEnabled(false);
            } else {
                sendBtn.setEnabled(true);
            }
        }

        //是否重置视图
        if (!MeetingState.getInstance().isLeaderGranted() || keyboardHidden) {
            // The effect panel may stay open only while the leader grant holds and the keyboard is
            // showing.
            morePanel.setVisibility(View.GONE);
        }

        //reset hint
        if (isEmpty) {
            // The max-lines check makes the single-line/multi-line switch happen once per change
            // between empty and non-empty, not on every keystroke.
            if (inputEdit.getMaxLines() != 1) {
                inputEdit.setSingleLine(true);
                inputEdit.setMaxLines(1);
            }
            inputEdit.setHint(hintText);
        } else {
            if (inputEdit.getMaxLines() != 5) {
                inputEdit.setSingleLine(false);
                inputEdit.setMaxLines(5);
                // After leaving single-line mode the cursor is placed after the last character.
                inputEdit.setSelection(inputEdit.getText().toString().length());
            }
            inputEdit.setHint(null);
        }
    }

    /**
     * At most one effect button is selected; a sound-effect value outside 0 to 3 selects none.
     */
    private void updatePlayButtons() {
        int type = MeetingState.getInstance().getSoundEffect();
        broadcastBtn.setSelected(type == 0);
        musicBtn.setSelected(type == 1);
        applauseBtn.setSelected(type == 2);
        cheerBtn.setSelected(type == 3);
    }

    private void updateHint() {
        UserInfo user = SelectionState.getInstance().getFocusedUser();
        // A null focused user or UserID 0 gives the to-all hint, and UserID 1 gives the chairman
        // hint. Any other user gives a hint formatted with their UserName.
        if (user == null || user.UserID == 0) {
            hintText = getContext().getString(R.string.to_all_people);
        } else if (user.UserID == 1) {
            hintText = getContext().getString(R.string.to_chairman);
        } else {
            hintText = getContext().getString(R.string.msg_to, user.UserName);
        }

        // Calls updateSendState so the new hint appears at once if the input is empty.
        updateSendState();
    }
}
