package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.MessageBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;

import java.util.List;

/**
 * Messages interleaved with date-header rows (isAndroidIsDate). messageCount counts only the
 * message rows.
 */
public class MessageAdapter extends BaseListAdapter implements com.baoyz.swipemenulistview.SwipeEnableAdapter {
    private static final int VIEW_TYPE_MESSAGE = 0;
    private static final int VIEW_TYPE_DATE = 1;

    private OnPositionChangedListener selectionListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionListener != null) {
                final int tag = (Integer) v
                        .getTag();
                switch (v.getId()) {
                    case R.id.llRoot:
                        selectionListener
                                .onPositionChanged(tag);
                        break;
                }
            }
        }
    };

    /**
     * Kept in step with the list only through addMessage, removeMessage and clearItems.
     */
    private int messageCount = 0;

    private class MessageHolder {
        View rootView;
        View unreadDot;
        TextView timeView;
        TextView titleView;
        TextView noticeNameView;
        View confInfoView;
        TextView confIdView;
        TextView confTimeView;
        TextView noticeContentView;

        MessageHolder(View convertView) {
            rootView = convertView.findViewById(R.id.llRoot);
            unreadDot = convertView.findViewById(R.id.dotRead);
            timeView = (TextView) convertView.findViewById(R.id.tvMessageTime);
            titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            noticeNameView = (TextView) convertView.findViewById(R.id.tvNoticeName);

            confInfoView = convertView.findViewById(R.id.llConfInfo);
            confIdView = (TextView) convertView.findViewById(R.id.tvConfId);
            confTimeView = (TextView) convertView.findViewById(R.id.tvConfTime);

            noticeContentView = (TextView) convertView.findViewById(R.id.tvNoticeContent);
            rootView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            rootView.setTag(position);
            MessageBean item = (MessageBean) getItem(position);

            // The dot is visible only when the status is the string "0". A null or any other
            // status hides it.
            unreadDot.setVisibility("0".equals(item.getMsgStatus()) ? View.VISIBLE : View.GONE);
            timeView.setText(item.getMessageTime());
            titleView.setText(item.getNoticeName());

            // A null type hides the conference block and shows the content view instead.
            if (item.getType() != null) {
                switch (item.getType()) {
                    // Types "1", "2" and "5" show the conference block. Any other non-null type
                    // hides both the block and the content view and leaves only noticeNameView.
                    case "1":
                    case "2":
                    case "5":
                        setContentVisibility(true, false);

                        noticeNameView.setText(item.getNoticeContent());

                        // "3" and "4" replace the conference id line with fixed strings. Any other
                        // value, including null, shows the label followed by getConfID().
                        if ("3".equals(item.getIsReservedConf())) {
                            confIdView.setText(R.string.immed_conf);
                        } else if ("4".equals(item.getIsReservedConf())) {
                            confIdView.setText(R.string.immed_p2p);
                        } else {
                            confIdView.setText(context.getString(R.string.conf_id) + "：" + item.getConfID());
                        }

                        confTimeView.setText(context.getString(R.string.meet_time) + "：" + item.getStartTime()); // 开始时间
                        // The text is always set, but the line is hidden when the start time is
                        // null or empty.
                        confTimeView.setVisibility(!TextUtils.isEmpty(item.getStartTime()) ? View.VISIBLE : View.GONE);

                        break;

                    default:
                        setContentVisibility(false, false);
                        noticeNameView.setText(item.getNoticeContent());
                        break;
                }
            } else {
                setContentVisibility(false, true);
            }
        }

        void setContentVisibility(boolean showConfInfo, boolean showContent) {
            confInfoView.setVisibility(showConfInfo ? View.VISIBLE : View.GONE);
            noticeContentView.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }
    }

    private class MessageDateHolder {
        TextView dateView;

        MessageDateHolder(View convertView) {
            dateView = (TextView) convertView.findViewById(R.id.tvMessageDate);
        }

        void bind(int position) {
            MessageBean item = (MessageBean) getItem(position);
            dateView.setText(item.getAndroidDateStr());
        }
    }

    @Override
    public void addItem(Object item) {
		// Generic add and remove calls go through the counting methods so messageCount stays in
		// step.
		addMessage((MessageBean) item);
	}

	@Override
	public void removeItem(Object item) {
		removeMessage((MessageBean) item);
	}

	public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearItems(boolean notify) {
        super.clearItems(notify);
        // The count is reset together with the items.
        messageCount = 0;
    }

	public int getMessageCount() {
		return messageCount;
	}

    public void addMessage(MessageBean item) {
        super.addItem(item);
        // Date headers are not counted. Two headers and three messages give 5 items and a
        // messageCount of 3.
        if (!item.isAndroidIsDate()) {
            ++messageCount;
        }
    }

    public void removeMessage(MessageBean item) {
        super.removeItem(item);
        --messageCount;
    }

    /**
     * Date rows are skipped and messages match by snId. TextUtils.equals treats two null ids as
     * equal.
     */
    public boolean containsMessage(MessageBean item) {
        boolean result = false;

        List<MessageBean> items = getItems();
        for (MessageBean existItem : items) {
            if (!existItem.isAndroidIsDate() && TextUtils.equals(item.getSnId(), existItem.getSnId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void setSelectionListener(OnPositionChangedListener l) {
        selectionListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        MessageBean item = (MessageBean) getItem(position);
        return item.isAndroidIsDate() ? VIEW_TYPE_DATE : VIEW_TYPE_MESSAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected int getItemLayoutId(int position) {
        int itemViewType = getItemViewType(position);
        int layoutId;
        if (itemViewType == VIEW_TYPE_DATE) {
            layoutId = R.layout.item_message_date;
        } else {
            layoutId = R.layout.item_message;
        }
        return layoutId;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        Object holder;
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_DATE) {
            holder = new MessageDateHolder(convertView);
        } else {
            holder = new MessageHolder(convertView);
        }
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_DATE) {
            MessageDateHolder holder = (MessageDateHolder) viewHolder;
            holder.bind(position);
        } else {
            MessageHolder holder = (MessageHolder) viewHolder;
            holder.bind(position);
        }
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        return getItemViewType(position) == VIEW_TYPE_MESSAGE;
    }
}
