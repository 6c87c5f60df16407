/*
 * Lists UserInfo contacts under letter headers with a selection mark, using item_one_key_call2
 * rows. bindViewHolder compares each row's sort letters with the row before to decide whether to
 * show the catalog header, and shows the select icon from each user's isSelect flag.
 * getPositionForSection maps an index letter to the first row of that section. getSelectedUsers
 * collects, in list order, the users whose flag is set.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OneKeyCallAdapter extends BaseListAdapter<UserInfo> {
    public OneKeyCallAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_one_key_call2;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        OneKeyCallViewHolder oneKeyCallViewHolder = new OneKeyCallViewHolder();
        oneKeyCallViewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
        oneKeyCallViewHolder.headView = (ImageView) convertView.findViewById(R.id.ivHeadPortrait);
        oneKeyCallViewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
        oneKeyCallViewHolder.selectView = (ImageView) convertView.findViewById(R.id.ivSelect);
        return oneKeyCallViewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        OneKeyCallViewHolder holder = (OneKeyCallViewHolder) viewHolder;
        UserInfo userInfo = getItem(position);
        // A header appears on row 0 and wherever the sort letters change. For rows with letters A,
        // A, B, rows 0 and 2 show a header and row 1 hides it. This relies on the items already
        // being grouped by sort letters.
        if (position != 0 && TextUtils.equals(userInfo.getSortLetters(), getItem(position - 1).getSortLetters())) {
            holder.catalogView.setVisibility(View.GONE);
        } else {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(userInfo.getSortLetters());
        }
        holder.nameView.setText(userInfo.displayName);
        if (userInfo.isSelect) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the section as a character code with the upper-cased first letter of each user's
     * sort letters and returns the first matching index. So section 'B' finds a user whose letters
     * start with b. Users with empty letters are skipped, and -1 means no match.
     */
    public int getPositionForSection(int section) {
        int position = -1;
        List<UserInfo> userInfos = getItems();
        for (int i = 0; i < userInfos.size(); i++) {
            String sortLetters = userInfos.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortLetters)) {
                if (sortLetters.toUpperCase().charAt(0) == section) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public List<UserInfo> getSelectedUsers() {
        List<UserInfo> userInfos = new ArrayList<>();
        List<UserInfo> userInfoList = getItems();
        for (UserInfo userInfo : userInfoList) {
            if (userInfo.isSelect) {
                userInfos.add(userInfo);
            }
        }
        return userInfos;
    }

    private class OneKeyCallViewHolder {
        TextView catalogView;

        ImageView headView;

        TextView nameView;

        ImageView selectView;
    }
}
