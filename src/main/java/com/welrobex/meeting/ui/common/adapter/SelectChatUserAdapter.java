/*
 * Lists UserInfo entries by user name under letter headers, using item_select_chat_user rows.
 * bindViewHolder shows a catalog header only when the user has sort letters and they differ from
 * the row above. getPositionForSection finds the first row for an index letter, but it stops at
 * the entry whose sort letters equal ParticipantManager's last record text.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.UserInfo;

import java.util.List;

public class SelectChatUserAdapter extends BaseListAdapter<UserInfo> {
    public SelectChatUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_select_chat_user;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        SelectChatUserViewHolder selectChatUserViewHolder = new SelectChatUserViewHolder();
        selectChatUserViewHolder.catalogView = (TextView) convertView.findViewById(R.id.tvCatalog);
        selectChatUserViewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
        return selectChatUserViewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        SelectChatUserViewHolder holder = (SelectChatUserViewHolder) viewHolder;
        UserInfo userInfo = getItem(position);
        // Users with empty sort letters never get a header, even on row 0.
        if (TextUtils.isEmpty(userInfo.getSortLetters()) ||
                (position != 0 && TextUtils.equals(userInfo.getSortLetters(), getItem(position - 1).getSortLetters()))) {
            holder.catalogView.setVisibility(View.GONE);
        } else {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(userInfo.getSortLetters());
        }
        holder.nameView.setText(userInfo.UserName);
    }

    /**
     * Scans in list order. If an entry matching the last record text comes before any row whose
     * upper-cased first letter equals the section, the result is -1: with letters A, that entry,
     * then C, looking up 'C' returns -1. The record text is read from the ParticipantManager
     * singleton for every entry that has letters.
     */
    public int getPositionForSection(int section) {
        List<UserInfo> userInfos = getItems();
        for (int i = 0; i < userInfos.size(); i++) {
            String sortLetters = userInfos.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortLetters)) {
                if (TextUtils.equals(sortLetters, ParticipantManager.getInstance().getLastRecordText())) {
                    return -1;
                } else if (sortLetters.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class SelectChatUserViewHolder {
        TextView catalogView;

        TextView nameView;
    }
}
