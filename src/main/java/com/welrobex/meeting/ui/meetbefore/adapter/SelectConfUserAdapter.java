/*
 * Shows selected conference users and, depending on mode, appends action cells after them. In both
 * button modes getCount adds two extra positions, and getItemViewType maps each position of that
 * padded count to a user, add, remove or more cell. bind and the click listener both re-derive the
 * type from the position, so the two must stay in step with getCount. In MODE_ADD_REMOVE the total
 * is capped at MAX_ITEMS, and an overflowing list gives up its last visible user slot to a more
 * cell. Add and remove taps go to the OnUserActionListener.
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

public class SelectConfUserAdapter extends BaseListAdapter<UserInfoBean> {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ADD_REMOVE = 1;
	public static final int MODE_ADD_ONLY = 2;

	/**
	 * Upper bound on visible cells in MODE_ADD_REMOVE, action cells included.
	 */
	public static final int MAX_ITEMS = 10;

	private static final int VIEW_TYPE_NORMAL = 0;
	private static final int VIEW_TYPE_ADD = 1;
	private static final int VIEW_TYPE_REMOVE = 2;
	private static final int VIEW_TYPE_MORE = 3;

	private ImageLoader imageLoader;
	private int photoSize;

	private int mode = MODE_DEFAULT;

	private OnUserActionListener actionListener;

	public SelectConfUserAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance(context.getApplicationContext());
		photoSize = DensityUtil.dpToPx(context, 50.0F);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setActionListener(OnUserActionListener listener) {
		actionListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// In MODE_DEFAULT, or any mode not matched below, every position stays VIEW_TYPE_NORMAL.
		int type = 0;
		int count = 0;
		switch (mode) {
		case MODE_ADD_ONLY:
			count = getCount();
			// With 3 users the count is 5: positions 0 to 2 are users, 3 is add and 4 is remove.
			if (position < count - 1) {//not the last one
				if (position == count - 2) {//the second last
					type = VIEW_TYPE_ADD;
				} else {
					type = VIEW_TYPE_NORMAL;
				}
			} else {
				type = VIEW_TYPE_REMOVE;
			}
			break;
		case MODE_ADD_REMOVE:
			count = getCount();
			if (position < count - 1) {
				if (position == count - 2) {
					type = VIEW_TYPE_ADD;
				} else {
					// The more cell takes the third-to-last slot only when users plus two buttons
					// exceed MAX_ITEMS: with 12 users the count is capped at 10, positions 0 to 6
					// are users, 7 is more, 8 add and 9 remove.
					if (super.getCount() + 2 > MAX_ITEMS && position == count - 3) {
						type = VIEW_TYPE_MORE;
					} else {
						type = VIEW_TYPE_NORMAL;
					}
				}
			} else {
				type = VIEW_TYPE_REMOVE;
			}
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Four types match the four VIEW_TYPE constants, so recycled views are reused only for the
		// same cell kind.
		return 4;
	}

	@Override
	protected int getItemLayoutId(int position) {
		// All cell kinds share one layout; bind toggles which parts show.
		return R.layout.item_select_conf_user;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		switch (mode) {
		case MODE_ADD_REMOVE:
			count += 2;
			count = Math.min(count, MAX_ITEMS);
			break;
		case MODE_ADD_ONLY:
			count += 2;
			break;
		}
		return count;
	}

	/**
	 * Number of real users, without the action cells or the cap that getCount applies.
	 */
	public int getBaseCount() {
		return super.getCount();
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		return new UserViewHolder(convertView);
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		((UserViewHolder) holder).bind(position);
	}

	private class UserViewHolder {
		View userLayout;
		ImageView photoView;
		ImageView moreButton;
		TextView nameView;

		UserViewHolder(View root) {
			userLayout = root.findViewById(R.id.llUser);
			photoView = (ImageView) root.findViewById(R.id.ivPhoto);
			moreButton = (ImageView) root.findViewById(R.id.ivMore);
			nameView = (TextView) root.findViewById(R.id.tvName);
			// The same image view serves as the add, remove and more button; bind sets its
			// position tag.
			moreButton.setOnClickListener(moreClickListener);
		}

		void bind(int position) {
			photoView.setTag(position);
			moreButton.setTag(position);
			switch (getItemViewType(position)) {
			case VIEW_TYPE_ADD:
				updateButtons(false, true, R.drawable.select_user_add);
				break;
			case VIEW_TYPE_REMOVE:
				updateButtons(false, true, R.drawable.select_user_remove);
				break;
			case VIEW_TYPE_MORE:
				updateButtons(false, true, R.drawable.select_user_more);
				break;
			case VIEW_TYPE_NORMAL:
			// Normal cells index the user list directly, because action cells occupy only the
			// positions after the users.
			default: {
				updateButtons(true, false, 0);
				UserInfoBean user = getItem(position);
				// Only a null logo falls back to the default photo; an empty string is still
				// passed to the image loader.
				if (user.getLogo() != null) {
					imageLoader.displayResizedWithPlaceholder(photoView, user.getLogo(),
							R.drawable.select_user_photo, photoSize, photoSize, null);
				} else {
					photoView.setImageResource(R.drawable.select_user_photo);
				}
				nameView.setText(user.getDisplayName());
				break;
			}
			}
		}

		void updateButtons(boolean showUser, boolean showButton, int iconResourceId) {
			// INVISIBLE rather than GONE keeps the user part's space reserved in action cells.
			userLayout.setVisibility(showUser ? View.VISIBLE : View.INVISIBLE);
			moreButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
			if (showButton) {
				moreButton.setImageResource(iconResourceId);
			}
		}
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (actionListener != null) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.ivMore:
					// Only add and remove cells raise callbacks; a tap on the more cell, which
					// uses the same button, does nothing here.
					int viewType = getItemViewType(position);
					if (viewType == VIEW_TYPE_ADD) {
						actionListener.onAddClick();
					} else if (viewType == VIEW_TYPE_REMOVE) {
						actionListener.onRemoveClick();
					}
					break;
				}
			}
		}
	};

	public interface OnUserActionListener {
		void onRemoveClick();

		void onAddClick();
	}
}
