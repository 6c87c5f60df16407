/*
 * Lists past conferences, each row showing the conference id with its label, the name, and the
 * start and end times as stored text. containsConf lets a caller check whether an entry with the
 * same conference id is already present before adding another.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class ConfHistoryAdapter extends BaseListAdapter<ConfInfoBean>{

    public ConfHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_conf_history;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new ConfHistoryHolder(convertView);
    }

    /**
     * Scans the items in order and compares ids with TextUtils.equals, so two null ids also count
     * as a match. It returns false when there are no items.
     */
    public boolean containsConf(ConfInfoBean conf) {
        for (ConfInfoBean c: getItems()) {
            if (TextUtils.equals(conf.getConfId(), c.getConfId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ((ConfHistoryHolder) holder).bind(position);
    }

    private class ConfHistoryHolder {
        TextView idText, nameText, startText, endText;

        ConfHistoryHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tvConfName);
            idText = (TextView) convertView.findViewById(R.id.tvConfId);
            startText = (TextView) convertView.findViewById(R.id.tvStartTime);
            endText = (TextView) convertView.findViewById(R.id.tvEndTime);
        }

        void bind(int position) {
            ConfInfoBean conf = getItem(position);
            // The id line is the label, then a full-width colon, then the raw id.
            idText.setText(context.getString(R.string.conf_id2) + "：" + conf.getConfId());
            nameText.setText(conf.getConfName());
            startText.setText(conf.getStartTime());
            endText.setText(conf.getEndTime());
        }
    }
}
