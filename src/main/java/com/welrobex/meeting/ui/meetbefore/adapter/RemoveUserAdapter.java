/*
 * Lists users with an avatar, a name and a remove control, and reports taps on the control as the
 * row position. The constructor sets up the image loader and avatar size. The layout type picks
 * one of two row layouts for all rows. Each bind tags the remove view with its position, and the
 * shared click listener reads that tag back.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

public class RemoveUserAdapter extends BaseListAdapter<UserInfoBean> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_COMPACT = 1;

    private class RemoveUserHolder {
        private ImageView avatarView;
        private TextView nameView;
        private View removeView;

        RemoveUserHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.ivPhoto);
            nameView = (TextView) convertView.findViewById(R.id.tvName);
            removeView = convertView.findViewById(R.id.tvRemove);

            // All rows share this listener. It reads removeListener at click time, so a listener
            // set later still works for rows already built.
            removeView.setOnClickListener(removeClickListener);
        }

        void bind(int position) {
            removeView.setTag(position);

            UserInfoBean item = getItem(position);

            avatarView.setTag(position);
            // Only a null logo skips the loader. Any other value, including an empty one, is
            // requested at avatarSize square with the default photo as placeholder.
            if (item.getLogo() != null) {
                imageLoader.displayResizedWithPlaceholder(avatarView, item.getLogo(),
                        R.drawable.select_user_photo, avatarSize, avatarSize, null);
            } else {
                avatarView.setImageResource(R.drawable.select_user_photo);
            }

            nameView.setText(item.getDisplayName());
        }
    }

    /**
     * Receives the position tagged on the tapped row at its last bind. Removing the item is left
     * to the implementer.
     */
    public interface OnRemoveListener {
        void onRemove(int position);
    }

    private ImageLoader imageLoader;
    private int avatarSize;

    private int layoutType = TYPE_NORMAL;

    private OnRemoveListener removeListener;
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (removeListener != null) {
                int position = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.tvRemove:
                        removeListener.onRemove(position);
                        break;
                }
            }
        }
    };

    public RemoveUserAdapter(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        avatarSize = DensityUtil.dp2px(context, 50.0F);
    }

    public RemoveUserAdapter(Context context, OnRemoveListener listener) {
        // Delegates first, so the loader and avatar size are set up before the listener is stored.
        this(context);
        removeListener = listener;
    }

    public void setRemoveListener(OnRemoveListener l) {
        removeListener = l;
    }

    /**
     * Only stores the type. Nothing here asks the list to redraw.
     */
    public void setLayoutType(int type) {
        layoutType = type;
    }

    @Override
    protected int getItemLayoutId(int position) {
        // TYPE_COMPACT selects the second layout. Any other value, not only TYPE_NORMAL, selects
        // the first.
        return layoutType == TYPE_COMPACT ? R.layout.item_remove_conf_user2 : R.layout.item_remove_conf_user1;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new RemoveUserHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        RemoveUserHolder holder = (RemoveUserHolder) viewHolder;
        holder.bind(position);
    }
}
