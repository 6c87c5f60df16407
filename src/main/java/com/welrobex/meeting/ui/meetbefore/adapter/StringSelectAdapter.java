/*
 * Single-choice list of strings. Each row shows a described label and a check mark on the one
 * value equal to selectedValue. Taps only report the position to the listener; the chosen value
 * changes only when the caller passes it back through setSelectedValue, which redraws the list.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;

public class StringSelectAdapter extends BaseListAdapter<String> {

	private OnPositionChangedListener listener;

	/**
	 * Compared with TextUtils.equals, so a null selection matches only a null item.
	 */
	private String selectedValue;

	public StringSelectAdapter(Context context) {
		super(context);
	}

	public void setSelectedValue(String value) {
		selectedValue = value;
		// Redraw so both the old and the new row update their check marks.
		notifyDataSetChanged();
	}

	public void setListener(OnPositionChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getItemLayoutId(int position) {
		return R.layout.item_select_list_common;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
		holder.rootView = convertView.findViewById(R.id.llRoot);
		holder.lineView = convertView.findViewById(R.id.line);
		holder.checkBox = convertView.findViewById(R.id.ivCheckbox);
		// One shared listener serves every row and reads the position from the root's tag.
		holder.rootView.setOnClickListener(itemClickListener);
		return holder;
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// The first row has no divider line.
		viewHolder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		viewHolder.rootView.setTag(position);
		String item = getItem(position);
		// The raw string is not shown; SessionManager.describeSignInType turns it into display
		// text.
		viewHolder.nameView.setText(SessionManager.describeSignInType(context, item));
		viewHolder.checkBox.setSelected(TextUtils.equals(item, selectedValue));
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the position that bindViewHolder stored in the root's tag.
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onPositionChanged(position);
			}
		}
	};

	private static class ViewHolder {
		TextView nameView;
		View rootView;
		View checkBox;
		View lineView;
	}
}
