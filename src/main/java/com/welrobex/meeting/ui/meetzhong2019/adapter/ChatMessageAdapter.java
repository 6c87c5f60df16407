/*
 * Binds chat messages to a RecyclerView and picks a layout from each item's type: 0 uses the send
 * layout, 1 and 3 the receive layout, and 2 the request layout. One holder class serves all three
 * layouts. Type 3 rows show only their date. Other rows show the date when present, the sender's
 * avatar and name, an optional recipient and the text. Clicks on the avatar image and the request
 * area share one listener, which reads the row position from the view tag and forwards the item to
 * ChatMessageListener.
 */
package com.welrobex.meeting.ui.meetzhong2019.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseRecyclerAdapter;
import com.welrobex.meeting.ui.common.adapter.ChatItemType;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

public class ChatMessageAdapter extends BaseRecyclerAdapter<ChatMsgItem> implements ChatItemType {


    private ImageLoader imageLoader;

    /**
     * 50dp in pixels, used as both the width and the height of resized avatars.
     */
    private int photoSizePx;

    /**
     * May be null, in which case clicks are dropped.
     */
    private ChatMessageListener listener;

    public ChatMessageAdapter(Context context, ChatMessageListener listener) {
        super(context);
        this.listener = listener;

        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        photoSizePx = DensityUtil.dp2px(context, 50);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is also the view type, so it must be one of the values getItemLayoutId
        // maps.
        return getItem(position).getItemType();
    }

    @Override
    protected int getItemLayoutId(int viewType) {

        int itemId = 0;

        switch (viewType) {
            case 0:
                itemId = R.layout.item_chat_msg_send_2019;
                break;
            case 1:
            // Type 3 shares the receive layout; bind hides its body and shows only the date.
            case 3:
                itemId = R.layout.item_chat_msg_receive_2019;
                break;
            case 2:
                itemId = R.layout.item_chat_msg_request_2019;
                break;
        }

        return itemId;
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        View bodyLayout;
        TextView dateView;
        TextView fromView;
        TextView toView;
        TextView textView;
        ImageView imageView;
        View requestView;

        /**
         * Every layout used must contain all these ids, because listeners are set on imageView and
         * requestView unconditionally.
         */
        public MessageViewHolder(View view) {
            super(view);
            bodyLayout = view.findViewById(R.id.messageBodyLL);
            dateView = view.findViewById(R.id.messagedetail_row_date);
            fromView = view.findViewById(R.id.fromTv);
            toView = view.findViewById(R.id.toTv);
            textView = view.findViewById(R.id.messagedetail_row_text);
            imageView = view.findViewById(R.id.ivImage);
            requestView = view.findViewById(R.id.llRequest);

            imageView.setOnClickListener(clickListener);
            requestView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            // Tags are refreshed on each bind so recycled holders report their current position.
            imageView.setTag(position);
            requestView.setTag(position);

            ChatMsgItem item = getItem(position);
            int type = ChatMessageAdapter.this.getItemViewType(position);

            if (type == 3) { //只显示日期的条目
                dateView.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.GONE);

                dateView.setText(item.getDate());
            } else {     //聊天条目
                bodyLayout.setVisibility(View.VISIBLE);

                // A null or empty date hides the date line for ordinary messages.
                if (TextUtils.isEmpty(item.getDate())) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(item.getDate());
                }

                // imageView shows the sender's avatar; with no URL, the placeholder is set
                // directly without the loader.
                String url = MeetingState.getUserAvatarUrl(item.getFromUser());
                if (url == null) {
                    imageView.setImageResource(R.drawable.select_user_photo);
                } else {
                    imageLoader.displayResizedWithPlaceholder(imageView, url, R.drawable.select_user_photo, photoSizePx, photoSizePx, null);
                }

                // A null or empty sender name shows the literal NoName.
                if (TextUtils.isEmpty(item.getFromStr())) {
                    fromView.setText("NoName");
                } else {
                    fromView.setText(item.getFromStr());
                }

                // Request items never show a recipient; other items show one only when getTo is
                // non-zero, as the chat_say string plus the name inside full-width parentheses.
                if (type == 2) {
                    toView.setVisibility(View.GONE);
                } else if (item.getTo() == 0) {
                    toView.setVisibility(View.GONE);
                } else {
                    toView.setVisibility(View.VISIBLE);
                    toView.setText("（" + context.getResources().getString(R.string.chat_say) + item.getToStr() + "）");
                }

                textView.setText(item.getText());
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int position) {
        return new MessageViewHolder(itemView);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder) holder).bind(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            // Unboxes the position tag set in bind.
            int position = (int) v.getTag();

            ChatMsgItem item = getItem(position);

            switch (v.getId()) {
                case R.id.ivImage: // 点击图片
                    listener.onImageClick(item);
                    break;
                case R.id.llRequest: // 点击申请
                    // Request clicks are forwarded only for type 2 items.
                    if (item.getItemType() == 2)
                        listener.onRequestClick(item);
                    break;

            }
        }
    };

    public interface ChatMessageListener {

        void onImageClick(ChatMsgItem item);

        void onRequestClick(ChatMsgItem item);
    }
}
