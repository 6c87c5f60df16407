/*
 * Feeds MailListUserItem rows, a mix of title and user items, to a TitleListView, and keeps the
 * set of chosen user ids separate from the rows. Items are filled through addItem and clearItems,
 * and getItem, getTitleItem and getItem2 all read them by position. getItemView inflates
 * item_select_user once per recycled view, stores a holder in its tag, and binds the row's photo,
 * name and check mark. A tap on the row root goes to the OnPositionChangedListener with that row's
 * position. Each bound row shows whether its user id is in the selection set, which
 * setUserSelected changes.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.MailListUserItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter.MailListAdapterContract;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.titlelistview.TitleListAdapter;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectUserAdapter extends TitleListAdapter<MailListUserItem> implements MailListAdapterContract {

    private LayoutInflater inflater;

    private int photoSize;

    private ImageLoader imageLoader;

    private List<MailListUserItem> items = new ArrayList<MailListUserItem>();

    /**
     * Keyed by user id rather than row position, so selections survive clearItems and refills of
     * the list.
     */
    private Set<String> selectedUserIds = new HashSet<String>();

    private OnPositionChangedListener listener;

    @Override
    public void addItem(MailListUserItem item) {
        items.add(item);
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public MailListUserItem getTitleItem(int position) {
        return getItem2(position);
    }

    @Override
    public MailListUserItem getItem2(int position) {
        // Positions past the end give null instead of an exception; a negative position still
        // throws from the list.
        return position >= items.size()? null: items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setEmptyInfo(String info) {
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SelectUserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_user, parent, false);
            holder = new SelectUserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectUserViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    @Override
    public void setItemClickListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public MailListUserItem getItem(int i) {
        return getItem2(i);
    }

    private class SelectUserViewHolder {

        View rootView;

        View checkView;

        ImageView photoView;

        TextView nameView;

        View lineView;

        /**
         * Reads the outer listener at click time, so setItemClickListener also takes effect on
         * rows already built. It does nothing until a listener is set.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = (Integer) v.getTag();
                    switch (v.getId()) {
                        case R.id.llRoot:
                            listener.onPositionChanged(position);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        SelectUserViewHolder(View view) {
            lineView = view.findViewById(R.id.line);
            rootView = view.findViewById(R.id.llRoot);
            photoView = (ImageView) view.findViewById(R.id.ivPhoto);
            nameView = (TextView) view.findViewById(R.id.tvName);
            checkView = view.findViewById(R.id.ivCheck);
            rootView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            photoView.setTag(position);
            rootView.setTag(position);
            // The separator line shows only below another user row. It is hidden on row 0 and on
            // the row right after a title: for example, row 3 when row 2 is a title.
            lineView.setVisibility(position > 0 && !getItem2(position - 1).isTitle()? View.VISIBLE: View.GONE);
            MailListUserItem item = getItem2(position);
            UserInfoBean userInfoBean = item.getUserInfo();
            // Users without a logo get the default photo directly. Otherwise the logo is loaded,
            // resized to a photoSize square, with the same drawable as placeholder.
            if (TextUtils.isEmpty(userInfoBean.getLogo())) {
                photoView.setImageResource(R.drawable.select_user_photo);
            } else {
                imageLoader.displayResizedWithPlaceholder(photoView, userInfoBean.getLogo(),
                        R.drawable.select_user_photo, photoSize, photoSize, null);
            }
            nameView.setText(item.getName());
            checkView.setSelected(selectedUserIds.contains(userInfoBean.getUserId()));
        }
    }

    public SelectUserAdapter(Context context, TitleListView listView) {
        super(context, listView);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        // Square edge in pixels for loaded photos, converted from 50 dp for this context's screen.
        photoSize = DensityUtil.dip2px(context, 50.0f);
    }

    /**
     * Returns a new list holding the ids; its order follows HashSet iteration, not the order in
     * which users were selected.
     */
    public List<String> getSelectedUserIds() {
        List<String> users = new ArrayList<String>();
        for (String item : selectedUserIds) {
            users.add(item);
        }
        return users;
    }

    /**
     * Returns the set itself, so changes made through it alter the selection that rows display.
     */
    public Set<String> getSelectedUserIdSet() {
        return selectedUserIds;
    }

    public boolean isUserSelected(String userId) {
        return selectedUserIds.contains(userId);
    }

    /**
     * Adding an id already present or removing one that is absent leaves the set unchanged. Only
     * the set changes; rows show the new state once they are bound again.
     */
    public void setUserSelected(String userId, boolean selected) {
        if (selected) {
            selectedUserIds.add(userId);
        } else {
            selectedUserIds.remove(userId);
        }
    }

    public List<MailListUserItem> getUsers() {
        return items;
    }
}
