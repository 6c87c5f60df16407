/*
 * Lists conferences, each row showing the name, an id line, a start description and a
 * "current/max" user count, with an optional more button. Which of these are visible depends on
 * the conference's reserved-type code and on the showMore flag. Taps on the whole row and on the
 * more button share one listener, which reads the position tag and calls onItemClick or
 * onMoreClick on the ConfInfoListener.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseListAdapter;

import java.util.ArrayList;

public class ConfInfoAdapter extends BaseListAdapter<ConfInfoBean>{
    /**
     * Read only in bind, so a change appears once the list is redrawn; setting it does not refresh
     * the list.
     */
    private boolean showMore = false;
    /**
     * Null until setListener is called, and taps are ignored while it stays null.
     */
    private ConfInfoListener listener;

    public ConfInfoAdapter(Context context) {
        super(context);
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setListener(ConfInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_conf_info;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new ConfInfoHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ((ConfInfoHolder) holder).bind(position);
    }

    private class ConfInfoHolder {
        View rootView, moreButton;
        TextView idText, nameText, startText, personText;

        ConfInfoHolder(View convertView) {
            rootView = convertView.findViewById(R.id.llRoot);
            moreButton = convertView.findViewById(R.id.ivMore);
            nameText = (TextView) convertView.findViewById(R.id.tvConfName);
            idText = (TextView) convertView.findViewById(R.id.tvConfId);
            startText = (TextView) convertView.findViewById(R.id.tvStartTime);
            personText = (TextView) convertView.findViewById(R.id.tvPerson);

            rootView.setOnClickListener(clickListener);
            moreButton.setOnClickListener(clickListener);
        }

        void bind(int position) {
            rootView.setTag(position);
            moreButton.setTag(position);

            ConfInfoBean conf = getItem(position);
            // The more button is offered only when the caller enabled it and the conference is not
            // a demo one; types "3" and "4" hide it regardless.
            boolean hasMore = showMore && !conf.isAndroidIsDemoConf();
            nameText.setText(conf.getConfName());
            idText.setText(context.getString(R.string.conf_id2) + "：" + conf.getConfId());
            // Type "1" shows the stored start time.
            if ("1".equals(conf.getIsReservedConf())) {
                setViewsVisible(true, hasMore);
                startText.setText(conf.getStartTime());
            } else if ("2".equals(conf.getIsReservedConf())) {
                setViewsVisible(true, hasMore);
                ArrayList cycles = SessionManager.getInstance().parseCycleItems(conf.getPlan());
                startText.setText(SessionManager.getInstance().describeCycles(cycles) + " " + conf.getBeginTime());
            } else if ("3".equals(conf.getIsReservedConf())) { //即时会议
                setViewsVisible(true, false);
                startText.setText(conf.getStartTime());
                // Replaces the id line set above, so this type shows no conference id.
                idText.setText(R.string.immed_conf);
            } else if ("4".equals(conf.getIsReservedConf())) { //点对点
                setViewsVisible(false, false);
                idText.setText(R.string.immed_p2p);
            } else {
                setViewsVisible(false, hasMore);
            }

            // For example, 3 current users and 10 maximum users gives "3/10".
            personText.setText(conf.getCurUserCount() + "/" + conf.getMaxUserCount());
        }

        private void setViewsVisible(boolean startVisible, boolean moreVisible) {
            startText.setVisibility(startVisible? View.VISIBLE: View.GONE);
            moreButton.setVisibility(moreVisible? View.VISIBLE: View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position comes from the tag that bind puts on both the row root and the more
                // button.
                int pos = (int) view.getTag();
                switch(view.getId()) {
                    case R.id.ivMore:
                        listener.onMoreClick(pos);
                        break;
                    case R.id.llRoot:
                        listener.onItemClick(pos);
                        break;
                }
            }
        }
    };

    public interface ConfInfoListener {
        void onItemClick(int position);
        void onMoreClick(int position);
    }
}
