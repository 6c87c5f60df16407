/*
 * Mixes users and departments in one list. An item counts as a department when it carries
 * department info, and as a user otherwise. That single test picks the view type, the layout, the
 * holder class and the way the row is bound, so a recycled row is only reused for an item of its
 * own kind.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.DepatmentUserItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;

public class MailListAdapter extends BaseListAdapter<DepatmentUserItem> {
	private final static int VIEW_TYPE_USER = 0;
	private final static int VIEW_TYPE_DEPARTMENT = 1;

	public MailListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// An item that has both user and department info is shown as a department.
		return getItem(position).getDepartmentInfo() != null ? VIEW_TYPE_DEPARTMENT : VIEW_TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView keep separate recycle pools for user rows and department
		// rows.
		return 2;
	}

	@Override
	protected int getItemLayoutId(int position) {
		return getItemViewType(position) == VIEW_TYPE_USER ? R.layout.item_mail_list : R.layout.item_department_list;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		if (getItemViewType(position) == VIEW_TYPE_USER) {
			UserHolder holder = new UserHolder();
			holder.portraitView = (ImageView) convertView.findViewById(R.id.portraitIv);
			holder.catalogText = (TextView) convertView.findViewById(R.id.catalogTv);
			// The catalog text is hidden once, when the row is created, and bind never shows it
			// again.
			holder.catalogText.setVisibility(View.GONE);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
			holder.onlineText = (TextView) convertView.findViewById(R.id.onlineTv);
			return holder;
		} else {
			DepartmentHolder holder = new DepartmentHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
			return holder;
		}
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		if (getItemViewType(position) == VIEW_TYPE_USER) {
			UserHolder vh = (UserHolder) holder;
			UserInfo userInfo = getItem(position).getUserInfo();
			// Only the display name is set for a user row.
			vh.nameText.setText(userInfo.displayName);
		} else {
			DepartmentHolder vh = (DepartmentHolder) holder;
			DepartmentInfo departInfo = getItem(position).getDepartmentInfo();
			vh.nameText.setText(departInfo.name);
		}
	}

	private class UserHolder {
		ImageView portraitView;
		TextView catalogText, nameText, onlineText;
	}

	private class DepartmentHolder {
		TextView nameText;
	}

}
