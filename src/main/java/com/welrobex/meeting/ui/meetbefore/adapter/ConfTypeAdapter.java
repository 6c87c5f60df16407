/*
 * Shows conference types with a check icon. The selection lives in each ConfType's own selected
 * flag, not in the adapter. Callers choose a type by position or by id, read the choice back with
 * getSelectedType, or clear it, and each of these changes redraws the list.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.util.DebugLog;

public class ConfTypeAdapter extends BaseListAdapter<ConfType> {
	private final static int TYPE_FIRST = 0;
	private final static int TYPE_SECOND = 1;

	public ConfTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Selects only the item at the given position and clears all others; a position outside
	 * 0..count-1 clears every item.
	 */
	public void setSelectedPosition(int position) {
		for (int i = 0; i < getCount(); i++) {
			if (i == position) {
				getItem(i).setSelected(true);
			} else
				getItem(i).setSelected(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Matches by id, so every item that shares the given type's id becomes selected. Item ids must
	 * be non-null because equals is called on them. A null argument changes nothing and skips the
	 * redraw.
	 */
	public void setSelectedType(ConfType confType) {
		if (confType != null) {
			for (int i = 0; i < getCount(); i++) {
				ConfType c = getItem(i);
				DebugLog.debug("c.getId():" + c.getId() + "confType.getId():" + confType.getId());
				if (c.getId().equals(confType.getId())) {
					c.setSelected(true);
				} else {
					c.setSelected(false);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears only the first selected item found, which covers all of them when at most one is
	 * selected.
	 */
	public void clearSelection() {
		ConfType selected = getSelectedType();
		if (selected != null) selected.setSelected(false);
		notifyDataSetChanged();
	}

	/**
	 * Returns the first selected item in list order, or null when none is selected or the list is
	 * empty.
	 */
	public ConfType getSelectedType() {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).isSelected()) {
				return getItem(i);
			}
		}
		return null;
	}

	@Override
	protected int getItemLayoutId(int position) {
		return R.layout.item_conf_type_select;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		ConfTypeHolder holder = new ConfTypeHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
		holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
		return holder;
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		ConfTypeHolder vh = (ConfTypeHolder) holder;
		ConfType confType = getItem(position);
		vh.nameText.setText(confType.getTypeName());
		vh.checkIcon.setImageResource(confType.isSelected()?
				R.drawable.check_box_3_checked: R.drawable.check_box_3_unchecked);
	}

	private class ConfTypeHolder {
		TextView nameText;
		ImageView checkIcon;
	}

}
