/*
 * List adapter for the attendee filter spinner. Each row shows the filter name and, when the
 * filter's count is non-zero, a count badge.
 */
package com.welrobex.meeting.ui.meetcontrol.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.SortInfo;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class SortAdapter extends BaseListAdapter<SortInfo> {
    public SortAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_spinner_sort_list;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        ViewHolder hodler = new ViewHolder();
        hodler.name = (TextView) convertView.findViewById(R.id.tvName);
        hodler.count = (TextView) convertView.findViewById(R.id.tvCount);
        return hodler;
    }

    @Override
    protected void bindViewHolder(int position, Object object) {
        ViewHolder hodler = (ViewHolder) object;
        SortInfo list = getItem(position);
        hodler.name.setText(list.getName());
        // A zero count hides the badge. It is set to visible again explicitly, because recycled
        // rows keep their earlier visibility.
        if (list.getCount() == 0) {
            hodler.count.setVisibility(View.GONE);
        } else {
            hodler.count.setVisibility(View.VISIBLE);
            // The badge is capped at 99; a count of 150 shows "99".
            hodler.count.setText(Math.min(list.getCount(), 99) + "");
        }
    }

    private class ViewHolder {
        TextView name;
        TextView count;
    }
}
