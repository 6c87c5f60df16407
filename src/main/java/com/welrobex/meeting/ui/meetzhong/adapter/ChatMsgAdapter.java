/*
 * Renders chat messages in a list, picking one of two row layouts by item type. Type 2 rows show
 * the sender and text inside a clickable request area that passes the item to a registered
 * OnRequestClickListener. Every other type shows the sender, an optional recipient line and the
 * text. The localized "say" and "me" strings are read once in the constructor and reused on every
 * bind. Each request row's position is stored as a view tag, so a single shared click listener can
 * find its item.
 */
package com.welrobex.meeting.ui.meetzhong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.adapter.ChatItemType;

public class ChatMsgAdapter extends BaseListAdapter<ChatMsgItem> implements ChatItemType {

    private String sayText;
    private String meText;

    public ChatMsgAdapter(Context context) {
        super(context);

        // sayText is placed before the recipient name, and meText is added in parentheses after
        // the sender name of type 0 messages.
        sayText = context.getResources().getString(R.string.chat_say);
        meText = context.getResources().getString(R.string.chat_dialog_me);
    }

    public void setRequestListener(OnRequestClickListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Android list adapters need every value from getItemViewType to lie between 0 and this
        // count minus one, so item types must stay within 0 to 3 for row recycling to work.
        return 4;
    }

    // item type 2 is a request message
    @Override
    protected int getItemLayoutId(int position) {
        // This type test must match the ones in createViewHolder and bindViewHolder, because the
        // holder cast below relies on each row type having its own layout and holder class.
        return getItemViewType(position) == 2 ?
                R.layout.item_chat_msg_top_request : R.layout.item_chat_msg_top;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return getItemViewType(position) == 2
                ? new RequestViewHolder(convertView) : new ChatViewHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        // The cast only holds because the list reuses a row only for items that report the same
        // view type.
        if (getItemViewType(position) == 2) {
            ((RequestViewHolder) viewHolder).bind(position);
        } else {
            ((ChatViewHolder) viewHolder).bind(position);
        }
    }

    private class ChatViewHolder {
        TextView fromView, sayView, msgView;

        ChatViewHolder(View convertView) {
            fromView = (TextView) convertView.findViewById(R.id.fromTv);
            sayView = (TextView) convertView.findViewById(R.id.sayTv);
            msgView = (TextView) convertView.findViewById(R.id.tvMsg);
        }

        void bind(int position) {
            ChatMsgItem item = getItem(position);
            // An empty or null sender shows "NoName" even for type 0, so the "me" suffix only
            // appears when a name is present.
            if (TextUtils.isEmpty(item.getFromStr())) {
                fromView.setText("NoName");
            } else if (item.getItemType() == 0) {
                // For example, sender "A" with meText "me" displays "A(me)".
                fromView.setText(item.getFromStr() + "(" + meText + ")");
            } else {
                fromView.setText(item.getFromStr());
            }
            // A recipient id of 0 hides the say line; any other id shows sayText followed by the
            // recipient string.
            if (item.getTo() == 0) {
                sayView.setVisibility(View.GONE);
            } else {
                sayView.setVisibility(View.VISIBLE);
                sayView.setText(sayText + item.getToStr());
            }
            msgView.setText(item.getText());
        }
    }

    private class RequestViewHolder {
        View requestLayout;
        TextView fromView, msgView;

        RequestViewHolder(View convertView) {
            requestLayout = convertView.findViewById(R.id.llRequest);
            fromView = (TextView) convertView.findViewById(R.id.fromTv);
            msgView = (TextView) convertView.findViewById(R.id.tvMsg);

            // One listener is shared by all request rows, and the position tag set in bind tells
            // it which item was clicked.
            requestLayout.setOnClickListener(itemClickListener);
        }

        void bind(int position) {
            // The tag is reset on every bind because a recycled row may now show a different
            // position.
            requestLayout.setTag(position);

            ChatMsgItem item = getItem(position);
            if (TextUtils.isEmpty(item.getFromStr())) {
                fromView.setText("NoName");
            } else {
                fromView.setText(item.getFromStr());
            }
            msgView.setText(item.getText());
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until setRequestListener has been called with a listener.
            if (requestListener == null) {
                return;
            }
            int position = (int) v.getTag();
            ChatMsgItem item = getItem(position);
            switch (v.getId()) {
                case R.id.llRequest:
                    // The type is checked again so that only request items are reported.
                    if (item.getItemType() == 2) {
                        requestListener.onRequestClick(item);
                    }
                    break;
            }
        }
    };

    private OnRequestClickListener requestListener;

    public interface OnRequestClickListener {
        void onRequestClick(ChatMsgItem item);
    }
}
