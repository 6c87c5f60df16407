/*
 * Feeds the company address book list, whose section titles are handled by TitleListAdapter. The
 * adapter keeps items in its own list: addItem, addItems and clearItems only change that list, and
 * refreshItems passes it to setListItems. Each row shows a photo, a name and an optional label,
 * plus a divider when the row above is not a title, and the last row can show a footer text. Row
 * taps go through one shared listener to the OnPositionChangedListener set by
 * setItemClickListener.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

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
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.userlist.MailListPresenter;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.titlelistview.TitleItem;
import com.jalvavik.view.titlelistview.TitleListAdapter;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 企业通讯录
 */
public class MailListUserAdapter extends TitleListAdapter<MailListUserItem> implements MailListPresenter.MailListAdapterContract {
    /**
     * Null until setItemClickListener is called, and taps are ignored while it stays null.
     */
    private OnPositionChangedListener itemListener;
    /**
     * Set through setEmptyInfo; null means the last row shows no footer.
     */
    private String footerText;
    private LayoutInflater inflater;
    /**
     * Backing list for getCount and getItem2, kept apart from what setListItems last received.
     */
    private List<MailListUserItem> items = new LinkedList<>();
    private ImageLoader imageLoader;
    private int photoSize;

    /**
     * Both accessors go through getItem2, so positions past the end give null instead of throwing.
     */
    @Override
    public TitleItem getListItem(int position) {
        return getItem2(position);
    }

    @Override
    public Object getItem(int position) {
        return getItem2(position);
    }

    public MailListUserAdapter(Context context, TitleListView listView) {
        super(context, listView);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        photoSize = DensityUtil.dipToPx(context, 50.0F);
    }

    @Override
    public void addItem(MailListUserItem item) {
        items.add(item);
    }

    @Override public void clearItems() {
        items.clear();
    }

    /**
     * Appends in order; nothing new is shown until refreshItems runs.
     */
    public void addItems(List<MailListUserItem> items) {
        this.items.addAll(items);
    }

    public void refreshItems() {
        // Passes the element class along with the current list.
        setListItems(this.items, MailListUserItem.class);
    }

    public List<MailListUserItem> getItems() {
        return items;
    }

    @Override public void setEmptyInfo(String text) {
        this.footerText = text;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MailListUserItem getItem2(int position) {
        // Positions at or past the size return null; negative positions still throw from the list.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the row rather than the item after a
        // refresh.
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MailListUserHolder holder;
        // Inflates a new row and stores its holder in the tag, or reuses the holder already stored
        // on the recycled view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mail_list3, parent, false);
            holder = new MailListUserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MailListUserHolder)convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    @Override
    public void setItemClickListener(OnPositionChangedListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    private class MailListUserHolder {
        View divider, rootView;
        TextView nameText, numTipsText;
        ImageView photo;
        View labelView;

        MailListUserHolder(View convertView) {
            divider = convertView.findViewById(R.id.line);
            rootView = convertView.findViewById(R.id.llRoot);
            photo = (ImageView) convertView.findViewById(R.id.ivPhoto);
            nameText = (TextView) convertView.findViewById(R.id.tvName);
            labelView = convertView.findViewById(R.id.tvLable);
            numTipsText = (TextView) convertView.findViewById(R.id.tvNumTips);

            rootView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            photo.setTag(position);
            rootView.setTag(position);

            // For example, the first row hides its divider, and so does a row directly under a
            // title.
            divider.setVisibility(
                    position > 0 && !getItem2(position - 1).isTitle() ? View.VISIBLE : View.GONE);

            // The footer text goes only on the last row, and only once setEmptyInfo has given a
            // non-null value.
            if (position == getCount() - 1 && footerText != null) {
                numTipsText.setVisibility(View.VISIBLE);
                numTipsText.setText(footerText);
            } else {
                numTipsText.setVisibility(View.GONE);
            }

            MailListUserItem mailItem = getItem2(position);
            UserInfoBean user = mailItem.getUserInfo();
            // An empty or null logo shows the placeholder; otherwise the loader gets a photoSize
            // square request with the same placeholder.
            if (TextUtils.isEmpty(user.getLogo())) {
                photo.setImageResource(R.drawable.select_user_photo);
            } else {
                imageLoader.displayResizedWithPlaceholder(photo, user.getLogo(), R.drawable.select_user_photo, photoSize, photoSize, null);
            }

            nameText.setText(mailItem.getName());
            labelView.setVisibility(user.isPersonal() ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * The position comes from the tag that bind sets on the row root.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                int pos = (int) view.getTag();
                switch(view.getId()) {
                    case R.id.llRoot:
                        itemListener.onPositionChanged(pos);
                        break;
                }
            }
        }
    };
}
