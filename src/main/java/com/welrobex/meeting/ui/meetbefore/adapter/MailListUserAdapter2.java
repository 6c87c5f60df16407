/*
 * Feeds a title-grouped contact list. Callers fill a private list with addItem or addItems, and
 * groupItems then hands that list to the base class's addGroupedItems; getView positions index
 * into the same list. Each row is filled by a UserViewHolder that shows the name, the photo and a
 * check mark. The check mark comes from the session's shared selected-user map, so it follows that
 * map rather than any state kept here. Row taps are not handled locally: the row's position goes
 * to the OnPositionChangedListener set through setListener.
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
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.titlelistview.TitleListAdapter;
import com.jalvavik.view.titlelistview.TitleListItem;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for mail list users shown in a {@link TitleListView}.
 */
public class MailListUserAdapter2 extends TitleListAdapter<MailListUserItem> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int photoSize;

	/**
	 * Backing rows in display order; getCount, getItemAt and the grouping step all read this same
	 * list.
	 */
	private List<MailListUserItem> items = new ArrayList<MailListUserItem>();
	private OnPositionChangedListener listener;

	@Override
	public TitleListItem getListItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	public MailListUserAdapter2(Context context, TitleListView titleListView) {
		super(context, titleListView);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context.getApplicationContext());
		// Edge length in pixels of the square the photo is resized to: 50dp converted for the
		// device density.
		photoSize = DensityUtil.dpToPx(context, 50.0F);
	}

	@Override
	public void addItem(MailListUserItem item) {
		items.add(item);
	}

	@Override
	public void clearItems() {
		items.clear();
	}

	public void addItems(List<MailListUserItem> items) {
		this.items.addAll(items);
	}

	public void groupItems() {
		addGroupedItems(items, MailListUserItem.class);
	}

	/**
	 * Returns the backing list itself, not a copy, so changes made by a caller alter what the
	 * adapter shows.
	 */
	public List<MailListUserItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public MailListUserItem getItemAt(int position) {
		// Positions at or past the end yield null instead of throwing; negative positions still
		// reach List.get.
		return position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;

		// A holder is inflated and cached only for a fresh view; recycled views reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_user, parent, false);
			holder = new UserViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		holder.bind(position);

		return convertView;
	}

	private boolean isSelected(UserInfoBean user) {
		// A user counts as selected when the session's selected-user map holds any value under the
		// user's id.
		return SessionManager.getInstance().getSelectedUsers().get(user.getUserId()) != null;
	}

	public void setListener(OnPositionChangedListener listener) {
		this.listener = listener;
	}

	private class UserViewHolder {
		View dividerView;
		View rootView;

		View checkView;
		ImageView photoView;
		TextView nameView;

		UserViewHolder(View root) {
			dividerView = root.findViewById(R.id.line);
			rootView = root.findViewById(R.id.llRoot);
			checkView = root.findViewById(R.id.ivCheck);
			photoView = (ImageView) root.findViewById(R.id.ivPhoto);
			nameView = (TextView) root.findViewById(R.id.tvName);

			// One shared listener serves every row; bind stores the row position in the root's tag
			// for it to read.
			rootView.setOnClickListener(itemClickListener);
		}

		void bind(int position) {
			photoView.setTag(position);
			rootView.setTag(position);

			// The divider is hidden on the first row and on any row that directly follows a title
			// row, e.g. row 3 after title row 2 gets no line.
			dividerView.setVisibility(
					position <= 0 || getItemAt(position - 1).isTitle() ? View.GONE : View.VISIBLE);

			MailListUserItem item = getItemAt(position);
			UserInfoBean user = item.getUserInfo();
			checkView.setSelected(isSelected(user));

			// A null or empty logo shows the bundled photo; otherwise the image is loaded at
			// photoSize square with the same drawable as placeholder.
			if (TextUtils.isEmpty(user.getLogo())) {
				photoView.setImageResource(R.drawable.select_user_photo);
			} else {
				imageLoader.displayResizedWithPlaceholder(photoView, user.getLogo(),
						R.drawable.select_user_photo, photoSize, photoSize, null);
			}
			nameView.setText(item.getName());
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				int position = (Integer) v.getTag();
				// Only taps on the row root are forwarded; other view ids are ignored.
				switch (v.getId()) {
				case R.id.llRoot:
					listener.onPositionChanged(position);
					break;
				}
			}
		}
	};
}
