/*
 * Chat page for the current conference. It lists the chat messages held in MeetingState and labels
 * the recipient of the next message from SelectionState's focused user. Messages are sent through
 * ConferenceController. Tapping a message's icon moves the focus to that message's recipient or
 * sender. Tapping the target label opens an attendee picker dialog. A conference listener added in
 * onCreate refreshes the list and the target and closes the page on certain event codes; the
 * listener is removed in both finish and onDestroy.
 */
package com.welrobex.meeting.ui.meetcontrol;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.common.adapter.ChatMsgAdapter;
import com.welrobex.meeting.ui.meetzhong.dialog.FindAttenderDialog2;
import com.rensabex.UserInfo;
import com.jalvavik.helper.EditTextHelper;

import java.util.List;

/**
 * 聊天室页面
 */
public class ChatRoomActivity extends BaseActivity implements CallbackHolder {

    private ListView listView;
    private ChatMsgAdapter adapter;
    private TextView toUserText;
    private EditText msgInput;
    private View sendButton;

    /**
     * 内容输入监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            String msg = msgInput.getText().toString();
            // Only the raw text is checked for emptiness here, so whitespace-only input enables
            // the button. sendMessage trims the text and leaves it to sendChatMessage's result
            // whether the input is cleared.
            sendButton.setEnabled(!TextUtils.isEmpty(msg));
        }
    };

    /**
     * 图标点击监听
     */
    private ChatMsgAdapter.ChatMsgListener msgListener = new ChatMsgAdapter.ChatMsgListener() {
        @Override
        public void onImageClick(ChatMsgItem msg) {
            // For type 0 items the message's recipient becomes the target. A to value of 0 maps to
            // the shared all-users entry and 1 to the chairman entry; any other value is looked up
            // by the recipient's database id.
            if (msg.getItemType() == 0) {
                // 消息发给谁
                int to = msg.getTo();
                if (to == 0) {
                    SelectionState.getInstance().setFocusedUser(SelectionState.getAllUser());
                } else if (to == 1) {
                    SelectionState.getInstance().setFocusedUser(SelectionState.getChairmanUser());
                } else {
                    SelectionState.getInstance().setFocusedUser(MeetingState.getInstance().getUserByDbId(msg.getToDbId()));
                }
            } else {
                // Other item types target the sender instead. A message with no sender clears the
                // focus, which updateTarget shows as the everyone label.
                SelectionState.getInstance().setFocusedUser(msg.getFromUser() == null ? null : MeetingState.getInstance().getUserByDbId(msg.getFromUser().DbUserID));
            }
            updateTarget();
        }

        @Override
        public void onRequestClick(ChatMsgItem msg) {
        }
    };

    /**
     * UI点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSend:
                    sendMessage();
                    break;
                case R.id.tvChatToUser:
                    showDialogFragment(FindAttenderDialog2.class);
                    break;
            }
        }
    };

    /**
     * 会议事件监听
     */
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean isSucc, Message msg, int code, int arg1, int arg2, int arg3, int arg4) {
            switch (code) {
                case 0:
                case 2:
                case 23:
                    // 断开连接、被踢出或会议解散时关闭页面
                    finish();
                    break;
                // Code 16 only redraws the items already in the adapter, while code 19 rebuilds
                // the whole list from MeetingState.
                case 16:
                    // 刷新消息列表
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1000:
                    // 更新发送对象
                    updateTarget();
                    break;
                case 19:
                    // 刷新聊天记录
                    refreshMessages();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room2);
        // 显示加载页面
        showLoading();
        // 初始化视图
        initViews();
        // 添加监听
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void finish() {
        super.finish();
        // The listener is removed here and again in onDestroy, so events stop as soon as the page
        // starts closing, not only once it is destroyed.
        ConferenceController.getInstance().removeListener(connectListener);
    }

    @Override
    protected void onDestroy() {
        ConferenceController.getInstance().removeListener(connectListener);
        super.onDestroy();
    }

    /**
     * 初始化视图，并加载数据
     */
    private void initViews() {
        // 标题
        setTitleResource(R.string.chat_title);
        // 列表
        listView = (ListView) findView(R.id.mListView);
        // The adapter has to exist before the updateTarget and refreshMessages calls at the end of
        // initViews, because both write into it and into the views.
        adapter = new ChatMsgAdapter(this, msgListener);
        listView.setAdapter(adapter);
        // 消息输入
        toUserText = (TextView) findView(R.id.tvChatToUser);
        // The byte watcher caps the input at 1024 bytes in the conference charset rather than 1024
        // characters, so a character that encodes to three bytes uses three of the allowed bytes.
        msgInput = (EditText) findView(R.id.etMsg);
        // 限制输入长度
        EditTextHelper.addMaxBytesWatcher(msgInput, 1024, MeetingState.getInstance().getCharset());
        // 发送消息
        sendButton = findViewById(R.id.btnSend);
        // 设置监听
        msgInput.addTextChangedListener(inputWatcher);
        toUserText.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        // 加载数据
        updateTarget();
        refreshMessages();
    }

    /**
     * 更新目标
     */
    private void updateTarget() {
        UserInfo user = SelectionState.getInstance().getFocusedUser();
        // A null focus or UserID 0 shows the everyone label and UserID 1 the chairman label. Any
        // other user gets the msg_to text formatted with their UserName.
        if (user == null || user.UserID == 0) {
            toUserText.setText(R.string.to_all_people);
        } else {
            if (user.UserID == 1) {
                toUserText.setText(R.string.to_chairman);
            } else {
                toUserText.setText(getString(R.string.msg_to, user.UserName));
            }
        }
    }

    /**
     * 刷新所有消息
     */
    private void refreshMessages() {
        // The adapter is emptied and refilled from MeetingState on every call, so the list mirrors
        // the stored messages. Only item types 0 and 1 are added; other types never appear on this
        // page.
        adapter.clearItems(false);
        List<ChatMsgItem> messages = MeetingState.getInstance().getChatMessages();
        for (ChatMsgItem msg : messages) {
            if (msg.getItemType() == 0 || msg.getItemType() == 1) {
                adapter.addItem(msg);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        String content = msgInput.getText().toString().trim();
        // The message goes to the current focused user, which may be null. If sendChatMessage
        // returns false, the typed text is kept and the list is not refreshed.
        if (ConferenceController.getInstance().sendChatMessage(SelectionState.getInstance().getFocusedUser(), content)) {
            // 清空内容
            msgInput.setText("");
            // 重新显示消息列表
            refreshMessages();
        }
    }

    @Override
    public void setCallback(Callback callback) {
        // The page is finished before the callback runs.
        finish();
        callback.onResult();
    }
}
