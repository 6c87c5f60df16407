/*
 * Multi-choice list of TypeItem rows keyed by their byte type. A tap toggles the row's type in
 * selectedItems, redraws the rows and then tells the listener the position, so the listener
 * already sees the new selection. Callers seed the selection with setSelectedItems and read it
 * back with getSelectedItems.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TypeItemSelectAdapter extends BaseListAdapter<TypeItem> {
	private OnPositionChangedListener listener;

	/**
	 * Selected items keyed by type. The TreeMap keeps keys in ascending order, and two items with
	 * the same type count as one selection.
	 */
	private Map<Byte, TypeItem> selectedItems = new TreeMap<Byte, TypeItem>();

	public TypeItemSelectAdapter(Context context) {
		super(context);
	}

	public void setOnItemClickListener(OnPositionChangedListener listener) {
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
		holder.rootView.setOnClickListener(itemClickListener);
		return holder;
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		viewHolder.rootView.setTag(position);
		TypeItem item = getItem(position);
		viewHolder.nameView.setText(item.getName());
		// The check mark follows the item's type, not the item instance.
		viewHolder.checkBox.setSelected(selectedItems.containsKey(item.getType()));
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			TypeItem item = getItem(position);
			if (selectedItems.containsKey(item.getType())) {
				selectedItems.remove(item.getType());
			} else {
				selectedItems.put(item.getType(), item);
			}
			// Redraw before the callback so the check mark is current by the time the listener
			// runs.
			TypeItemSelectAdapter.this.notifyDataSetChanged();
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

	public void setSelectedItems(List<TypeItem> list) {
		// Replaces the whole selection, and a null list just clears it. A later item with a
		// duplicate type overwrites an earlier one. Unlike clearSelection, this method does not
		// redraw.
		selectedItems.clear();
		if (list != null) {
			for (TypeItem item : list) {
				selectedItems.put(item.getType(), item);
			}
		}
	}

	public void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public ArrayList<TypeItem> getSelectedItems() {
		// Builds a new list in ascending signed byte order of type, e.g. types 3, -1, 0 come back
		// as -1, 0, 3.
		ArrayList<TypeItem> list = new ArrayList<TypeItem>();
		for (byte type : selectedItems.keySet()) {
			list.add(selectedItems.get(type));
		}
		return list;
	}
}
