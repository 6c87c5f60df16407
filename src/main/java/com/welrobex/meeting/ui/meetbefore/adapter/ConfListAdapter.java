/*
 * Lists conferences from ConferenceInfo records, each row showing the name, an id line and an
 * online-user count.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.ConferenceInfo;

/**
 * 会议列表
 */
public class ConfListAdapter extends BaseListAdapter<ConferenceInfo>{

    public ConfListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_conf_list;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        ConfListHolder holder = new ConfListHolder();
        holder.titleText = (TextView) convertView.findViewById(R.id.meetingTitleTv);
        holder.idText = (TextView) convertView.findViewById(R.id.meetingIdTv);
        holder.countText = (TextView) convertView.findViewById(R.id.meetingCountTv);
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ConfListHolder vh = (ConfListHolder) holder;

        ConferenceInfo confInfo = getItem(position);
        vh.titleText.setText(confInfo.ConfName);
        // The meet_id label becomes the prefix of the format string, so ConfID must be an integer
        // type for "%d". A ConfID of 42 shows as the label followed by "42".
        vh.idText.setText(String.format(context.getString(R.string.meet_id)+"%d", confInfo.ConfID));
        // CurCount and MaxUser fill the two placeholders of the online_count_user string, in that
        // order.
        vh.countText.setText(context.getResources().getString(R.string.online_count_user,
                confInfo.CurCount, confInfo.MaxUser));
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ConfListHolder {
        TextView titleText;
        TextView idText;
        TextView countText;
    }
}
