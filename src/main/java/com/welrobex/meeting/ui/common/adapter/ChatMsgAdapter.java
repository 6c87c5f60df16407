/*
 * Binds chat messages into rows of four kinds, chosen from each item's type. Date rows reuse the
 * receive layout but show only the date. createViewHolder attaches one shared click listener to
 * the avatar and the request area. bindViewHolder stores the row position in their tags, so the
 * listener can look up the item and pass it to ChatMsgListener.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class ChatMsgAdapter extends BaseListAdapter<ChatMsgItem> implements ChatItemType{
    private ChatMsgListener listener;

    public ChatMsgAdapter(Context context, ChatMsgListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type must be 0 to 3, because ListView requires view types in the range 0 to
        // getViewTypeCount() - 1.
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ChatItemType constants.
        return 4;
    }

    @Override
    protected int getItemLayoutId(int position) {
        // A type outside the four cases leaves the layout id at 0.
        int layoutResId = 0;
        switch (getItemViewType(position)){
            case TYPE_SEND:
                layoutResId = R.layout.item_chat_msg_send;
                break;
            case TYPE_RECEIVE:
                layoutResId = R.layout.item_chat_msg_receive;
                break;
            case TYPE_REQUEST:
                layoutResId = R.layout.item_chat_msg_request;
                break;
            case TYPE_DATE:
                // Date rows share the receive layout; bindViewHolder hides its message body and
                // shows only the date.
                layoutResId = R.layout.item_chat_msg_receive;
                break;
        }
        return layoutResId;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        ChatViewHolder holder  = new ChatViewHolder();
        holder.dateTv = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
        holder.fromTv = (TextView) convertView.findViewById(R.id.fromTv);
        holder.sayTv = (TextView) convertView.findViewById(R.id.sayTv);
        holder.toTv = (TextView) convertView.findViewById(R.id.toTv);
        holder.messageText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
        holder.avatarIv = (ImageView) convertView.findViewById(R.id.ivImage);
        // Every row layout must contain ivImage and llRequest, because listeners are set on them
        // with no null check.
        holder.requestLayout = convertView.findViewById(R.id.llRequest);
        holder.messageBody = convertView.findViewById(R.id.messageBodyLL);
        holder.avatarIv.setOnClickListener(clickListener);
        holder.requestLayout.setOnClickListener(clickListener);
        return holder;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                // The tag holds the position set in bindViewHolder. When listener is null, clicks
                // are ignored.
                int pos = (int) v.getTag();
                ChatMsgItem item = getItem(pos);
                switch (v.getId()) {
                    // 点击申请请求
                    case R.id.llRequest:
                        // A tap on the request area is forwarded only for request-type rows.
                        if(item.getItemType() == TYPE_REQUEST) {
                            listener.onRequestClick(item);
                        }
                        break;
                    // 点击头像
                    case R.id.ivImage:
                        listener.onImageClick(item);
                        break;
                }
            }
        }
    };

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
        // Tags are reset on every bind because a recycled row may now show a different position.
        chatViewHolder.avatarIv.setTag(position);
        chatViewHolder.requestLayout.setTag(position);
        ChatMsgItem chatMsg = getItem(position);
        int type = getItemViewType(position);
        if(type == TYPE_DATE){
            chatViewHolder.dateTv.setVisibility(View.VISIBLE);
            chatViewHolder.messageBody.setVisibility(View.GONE);
            chatViewHolder.dateTv.setText(chatMsg.getDate());
        }else {
            chatViewHolder.messageBody.setVisibility(View.VISIBLE);
            // Non-date rows show the date line only when the item's date is non-empty.
            if (TextUtils.isEmpty(chatMsg.getDate())) {
                chatViewHolder.dateTv.setVisibility(View.GONE);
            } else {
                chatViewHolder.dateTv.setVisibility(View.VISIBLE);
                chatViewHolder.dateTv.setText(chatMsg.getDate());
            }
            // A null sender, or one who is not chairman, gets the default avatar.
            if(chatMsg.getFromUser() != null && chatMsg.getFromUser().isChairman()){
                chatViewHolder.avatarIv.setImageResource(R.drawable.admin);
            }else {
                chatViewHolder.avatarIv.setImageResource(R.drawable.preson);
            }

            if (TextUtils.isEmpty(chatMsg.getFromStr())) {
                // An empty or null sender string shows the literal NoName.
                chatViewHolder.fromTv.setText("NoName");
            } else {
                chatViewHolder.fromTv.setText(chatMsg.getFromStr());
            }


            // The recipient part is hidden for request rows and for messages whose getTo() is 0.
            // Any other message shows sayTv and its recipient string.
            if (type == TYPE_REQUEST) {
                chatViewHolder.sayTv.setVisibility(View.GONE);
                chatViewHolder.toTv.setVisibility(View.GONE);
            } else {
                if (chatMsg.getTo() == 0) {
                    chatViewHolder.sayTv.setVisibility(View.GONE);
                    chatViewHolder.toTv.setVisibility(View.GONE);
                } else {
                    chatViewHolder.sayTv.setVisibility(View.VISIBLE);
                    chatViewHolder.toTv.setVisibility(View.VISIBLE);
                    chatViewHolder.toTv.setText(chatMsg.getToStr());
                }
            }

            chatViewHolder.messageText.setText(chatMsg.getText());
        }

    }

    public interface ChatMsgListener{
        void onRequestClick(ChatMsgItem item);
        void onImageClick(ChatMsgItem item);
    }

    private class ChatViewHolder{
        TextView dateTv;
        TextView fromTv;
        TextView sayTv;
        TextView toTv;
        TextView messageText;
        ImageView avatarIv;
        View requestLayout;
        View messageBody;
    }
}
