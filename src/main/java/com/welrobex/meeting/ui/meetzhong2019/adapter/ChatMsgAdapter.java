/*
 * Renders chat message rows in a list. It picks one of three layouts from each item's type and
 * forwards taps on the image and on the request area to a ChatMsgListener. getItemLayoutId and
 * createViewHolder build a ChatMsgHolder for each inflated row, and bind fills it from the
 * ChatMsgItem at that position. The shared itemClickListener reads the row position back from the
 * view tag that bind writes. Type 3 rows show only a date line, while the other types show a body
 * with avatar, sender, optional recipient and text.
 */
package com.welrobex.meeting.ui.meetzhong2019.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

@Deprecated
public class ChatMsgAdapter extends BaseListAdapter<ChatMsgItem> {

    public interface ChatMsgListener {
        /**
         * 点击图片
         */
        void onImageClick(ChatMsgItem item);

        /**
         * 点击申请消息
         */
        void onRequestClick(ChatMsgItem item);
    }

    private ChatMsgListener listener;

    private ImageLoader imageLoader;
    private int avatarSize;

    /**
     * The avatar size is worked out once, as 50dp converted to pixels, and is reused as both the
     * width and the height of every resized avatar load.
     */
    public ChatMsgAdapter(Context c, ChatMsgListener l) {
        super(c);
        listener = l;
        imageLoader = ImageLoader.getInstance(c.getApplicationContext());
        avatarSize = DensityUtil.dp2px(c, 50);
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type, so it has to stay within 0 to 3 to match the
        // count of 4 returned by getViewTypeCount.
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    protected int getItemLayoutId(int position) {
        int layoutId = 0;
        // Types 1 and 3 share the receive layout; for a type-3 row, bind then hides the body and
        // shows only the date.
        switch (getItemViewType(position)) {
            case 0:
                layoutId = R.layout.item_chat_msg_send_2019;
                break;
            case 2:
                layoutId = R.layout.item_chat_msg_request_2019;
                break;
            case 1:
            case 3:
                layoutId = R.layout.item_chat_msg_receive_2019;
                break;
            default:
                break;
        }
        return layoutId;
    }

    @Override
    protected Object createViewHolder(int position, View view) {
        return new ChatMsgHolder(view);
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ((ChatMsgHolder) holder).bind(position);
    }

    /**
     * One listener serves every row and does nothing when no ChatMsgListener was given. It relies
     * on bind having stored the row position as the clicked view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (int) v.getTag();
                ChatMsgItem item = getItem(position);
                switch (v.getId()) {
                    case R.id.ivImage:
                        listener.onImageClick(item);
                        break;
                    case R.id.llRequest:
                        // Taps on the request area are forwarded only for type-2 items; for any
                        // other type they are ignored.
                        if (item.getItemType() == 2) {
                            listener.onRequestClick(item);
                        }
                        break;
                }
            }
        }
    };

    private class ChatMsgHolder {
        View bodyLayout;
        TextView dateText;
        TextView fromText;
        TextView toText;
        TextView contentText;
        ImageView imageView;
        View requestLayout;

        /**
         * Looks up every child view once per inflated row. The two clickable views get the shared
         * listener here, and bind only updates their tags.
         */
        ChatMsgHolder(View view) {
            bodyLayout = view.findViewById(R.id.messageBodyLL);
            dateText = (TextView) view.findViewById(R.id.messagedetail_row_date);
            fromText = (TextView) view.findViewById(R.id.fromTv);
            toText = (TextView) view.findViewById(R.id.toTv);
            contentText = (TextView) view.findViewById(R.id.messagedetail_row_text);
            imageView = (ImageView) view.findViewById(R.id.ivImage);
            requestLayout = view.findViewById(R.id.llRequest);
            // 设置监听器
            imageView.setOnClickListener(itemClickListener);
            requestLayout.setOnClickListener(itemClickListener);
        }

        void bind(int position) {
            // Tags are refreshed on every bind because a reused row can now stand for a different
            // position.
            imageView.setTag(position);
            requestLayout.setTag(position);
            // 数据
            ChatMsgItem item = getItem(position);
            int itemType = getItemViewType(position);
            // 日期
            if (itemType == 3) {
                dateText.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.GONE);
                dateText.setText(item.getDate());
            } else {
                bodyLayout.setVisibility(View.VISIBLE);
                // Other rows show the date line only when the item carries a non-empty date.
                if (TextUtils.isEmpty(item.getDate())) {
                    dateText.setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(item.getDate());
                }
                // 头像
                String url = MeetingState.getUserAvatarUrl(item.getFromUser());
                // When the sender has no known avatar URL, the default user picture is set
                // directly. Otherwise the loader shows that picture as a placeholder while it
                // fetches the avatar at avatarSize.
                if (url == null) {
                    imageView.setImageResource(R.drawable.select_user_photo);
                } else {
                    imageLoader.displayResizedWithPlaceholder(imageView, url,
                            R.drawable.select_user_photo, avatarSize, avatarSize, null);
                }
                // 发言者
                if (TextUtils.isEmpty(item.getFromStr())) {
                    // An empty sender label is replaced by the literal NoName.
                    fromText.setText("NoName");
                } else {
                    fromText.setText(item.getFromStr());
                }

                // Request rows never show a recipient. Other rows show one only when getTo() is
                // non-zero, as the chat_say string followed by the recipient name.
                if (itemType == 2) {
                    toText.setVisibility(View.GONE);
                } else {
                    // 发给谁
                    if (item.getTo() == 0) {
                        toText.setVisibility(View.GONE);
                    } else {
                        toText.setVisibility(View.VISIBLE);
                        toText.setText("" + context.getResources().getString(R.string.chat_say)+item.getToStr() + "");
                    }
                }

                contentText.setText(item.getText());
            }
        }
    }
}
