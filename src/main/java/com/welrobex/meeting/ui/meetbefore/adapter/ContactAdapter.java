/*
 * Adapts UserInfo contacts to rows that show a display name, with a letter header above the first
 * row of each run of equal sort letters. The base adapter asks for the row layout, gets a holder
 * of the row's text views from createViewHolder, then passes each position and that holder to
 * bindViewHolder.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.UserInfo;

public class ContactAdapter extends BaseListAdapter<UserInfo> {
    private class ContactHolder {
        TextView catalogView;
        TextView nameView;
        TextView onlineView;
    }

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_mail_list;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        ContactHolder holder = new ContactHolder();
        holder.catalogView = (TextView) convertView.findViewById(R.id.catalogTv);
        holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
        holder.onlineView = (TextView) convertView.findViewById(R.id.onlineTv);
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        ContactHolder holder = (ContactHolder) viewHolder;

        UserInfo item = getItem(position);

        // 是否显示目录
        boolean showCatalog;
        // No header when the sort letters are null or empty. Otherwise the first row always gets
        // one, and later rows get one only when their letters differ from the row above. Sorted
        // letters A, A, B put header "A" at position 0 and "B" at position 2. An unsorted list
        // repeats headers.
        if (TextUtils.isEmpty(item.getSortLetters())) {
            showCatalog = false;
        } else {
            if (position > 0) {
                UserInfo prev = getItem(position - 1);
                showCatalog = !TextUtils.equals(item.getSortLetters(), prev.getSortLetters());
            } else {
                showCatalog = true;
            }
        }
        // Both branches set visibility, so a holder bound again never keeps the header state of an
        // earlier row.
        if (showCatalog) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(item.getSortLetters());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }

        holder.nameView.setText(item.displayName);
    }
}
