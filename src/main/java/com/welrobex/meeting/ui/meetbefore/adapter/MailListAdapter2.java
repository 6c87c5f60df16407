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
import com.jalvavik.view.titlelistview.TitleListAdapter;
import com.jalvavik.view.titlelistview.TitleListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists users under a fixed operation row. Position 0 is always that row, so the data item for
 * position p is items[p - 1]. With 3 items, getCount() is 4 and position 3 shows items[2].
 */
public class MailListAdapter2 extends TitleListAdapter<MailListUserItem> implements MailListPresenter.MailListAdapterContract {
	/**
	 * ListView needs every view type to be below getViewTypeCount(), which is
	 * super.getViewTypeCount() + 1. So this value only fits when the parent reports at least 2
	 * types.
	 */
	protected static final int VIEW_TYPE_OPERATION = 2;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int avatarSize;
    private String footerText;
	private List<MailListUserItem> items = new LinkedList<MailListUserItem>();
	private OnPositionChangedListener callback;
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (callback != null) {
				// The tag is the adapter position set in bind, so it already includes the +1 shift
				// for the operation row.
				int position = (Integer) view.getTag();
				switch (view.getId()) {
					case R.id.llRoot:
						callback.onPositionChanged(position);
						break;
				}
			}
		}
	};

	private View.OnClickListener operationClickListener;
    private int unreadCount;// 未读入会申请的数量

	private class OperationHolder {
		View enterpriseButton;
		View personalButton;
		View newApplyButton;
		View newApplyDot;

		/**
		 * Click handlers are wired once per inflated view. bind only refreshes the dot, so
		 * operationClickListener must be assigned before the first operation row is inflated.
		 */
		OperationHolder(View rootView) {
			enterpriseButton = rootView.findViewById(R.id.llEnterpriseMailList);
			personalButton = rootView.findViewById(R.id.llPersonalMailList);
			newApplyButton = rootView.findViewById(R.id.llNewApply);
			newApplyDot = rootView.findViewById(R.id.dotNewApply);

			enterpriseButton.setOnClickListener(operationClickListener);
			personalButton.setOnClickListener(operationClickListener);
			newApplyButton.setOnClickListener(operationClickListener);
		}

		void bind(int position) {
			// The dot shows only for a positive count; zero or a negative value hides it.
			newApplyDot.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class UserItemHolder {
		View divider;
		View rootView;
		ImageView avatarView;
		TextView nameView;
		View labelView;
        TextView tipsView;

		UserItemHolder(View rootView) {
			divider = rootView.findViewById(R.id.line);
			this.rootView = rootView.findViewById(R.id.llRoot);
			avatarView = (ImageView) rootView.findViewById(R.id.ivPhoto);
			nameView = (TextView) rootView.findViewById(R.id.tvName);
			labelView = rootView.findViewById(R.id.tvLable);
            tipsView = (TextView) rootView.findViewById(R.id.tvNumTips);

			// The holder lives as long as the recycled view, so the row position travels in the
			// view tag rather than being captured here.
			this.rootView.setOnClickListener(rowClickListener);
		}

		void bind(int position) {
			// Re-tagged on every bind because a recycled view can land at a different position.
			avatarView.setTag(position);
			rootView.setTag(position);
			// The divider appears only when the row above is not a title item.
			divider.setVisibility(position > 0 && !getItem(position - 1).isTitle() ? View.VISIBLE : View.GONE);
            // The footer text goes only on the last row, and a null footerText hides it there too.
            if (position == getCount() - 1 && footerText != null) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(footerText);
            } else {
                tipsView.setVisibility(View.GONE);
            }

			MailListUserItem item = getItem(position);
			UserInfoBean userInfo = item.getUserInfo();
			// 加载图片
			String logo = userInfo.getLogo();
			// A null or empty logo shows the default drawable without going through the loader.
			if (TextUtils.isEmpty(logo)) {
				avatarView.setImageResource(R.drawable.select_user_photo);
			} else {
				imageLoader.displayResizedWithPlaceholder(avatarView, userInfo.getLogo(), R.drawable.select_user_photo,
						avatarSize, avatarSize, null);
			}
			nameView.setText(item.getName());
			labelView.setVisibility(userInfo.isPersonal() ? View.VISIBLE : View.GONE);
		}
	}

	public MailListAdapter2(Context context, TitleListView listView, View.OnClickListener operationListener) {
		super(context, listView);

		this.operationClickListener = operationListener;

		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context.getApplicationContext());
		// 50dp is converted to pixels once. At density 3 that is 150 px, used as both width and
		// height.
		avatarSize = DensityUtil.dp2px(context, 50.0F);
	}

    @Override
    public MailListUserItem getTitleItem(int position) {
        return getItem(position);
    }

	@Override
	public void addItem(MailListUserItem item) {
		items.add(item);
	}

	@Override
	public void clearItems() {
		items.clear();
	}

	public void addItems(List<MailListUserItem> l) {
		items.addAll(l);
	}

	/**
	 * addItem, addItems and clearItems only change the local list and do not notify anything. This
	 * passes that list to setItems.
	 */
	public void reloadItems() {
		setItems(items, MailListUserItem.class);
	}

	/**
	 * This is the live backing list, so callers that change it change the adapter's data.
	 */
	public List<MailListUserItem> getItems() {
		return items;
	}

    @Override
    public void setEmptyInfo(String emptyInfo) {
        this.footerText = emptyInfo;
    }

    @Override
	public int getItemViewType(int position) {
		// Position 0 is the operation row even when there are no data items.
		if (position == 0) {
			return VIEW_TYPE_OPERATION;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getCount() {
		// The +1 is the operation row, so an empty list still gives a count of 1.
		return items.size() + 1;
	}

	public int getDataCount() {
		return items.size();
	}

	@Override
	public MailListUserItem getItem(int position) {
		MailListUserItem item = null;
		// Position 0 and positions past the data give null. With 2 items, positions 1 and 2 map to
		// indices 0 and 1, and position 3 gives null.
		if (position != 0) {
			int dataIndex = position - 1;
			if (dataIndex < items.size()) {
				item = items.get(dataIndex);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // ListView recycles views only within the same view type, so the tag's holder class always
        // matches the branch taken here.
        if (position == 0) {
            OperationHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mail_list_operation, parent, false);
                holder = new OperationHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OperationHolder) convertView.getTag();
            }
            holder.bind(position);
        } else {
            UserItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mail_list3, parent, false);
                holder = new UserItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserItemHolder) convertView.getTag();
            }
            holder.bind(position);
        }
        return convertView;
    }

	@Override
	public void setItemClickListener(OnPositionChangedListener l) {
		callback = l;
	}

	public void setUnreadCount(int count) {
		unreadCount = count;
		// Refreshes the whole list so the operation row's dot picks up the new count.
		notifyDataSetChanged();
	}
}
