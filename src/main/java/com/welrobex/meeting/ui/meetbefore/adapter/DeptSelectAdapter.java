/*
 * Lists departments with a checkbox each. Checking one clears the flag on the others, and
 * unchecking leaves none selected. Departments that have children get a grey arrow after the name.
 * The checked state is stored on each DeptInfoBean, and the list is redrawn after every change.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;

import java.util.List;

public class DeptSelectAdapter extends BaseListAdapter<DeptInfoBean> {
	private final static int TYPE_FIRST = 0;
	private final static int TYPE_SECOND = 1;

	public DeptSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	protected int getItemLayoutId(int position) {
		return R.layout.item_department_select;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		DeptSelectHolder holder = new DeptSelectHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
		return holder;
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		DeptSelectHolder vh = (DeptSelectHolder) holder;
		final DeptInfoBean dept = getItem(position);
		vh.nameText.setText(dept.getDeptName());
		// Detached before setChecked so that a listener left on a recycled checkbox for another
		// department does not fire and flip that department's flag.
		vh.checkBox.setOnCheckedChangeListener(null);
		vh.checkBox.setChecked(dept.isSelect());

		if (dept.isHasChild()) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.ic_into_grey);
			// setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be
			// set before the drawable is attached.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			vh.nameText.setCompoundDrawables(null, null, drawable, null);
		} else {
			vh.nameText.setCompoundDrawables(null, null, null, null);
		}

		vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean checked) {
				// Ignores events that already match the stored flag, so only a real change updates
				// items and redraws the list.
				if (dept.isSelect() != checked) {
					dept.setSelect(checked);
					if (checked) {
						List<DeptInfoBean> items = getItems();
						if (items != null) {
							for (DeptInfoBean i: items) {
								if (i.getDeptId() != dept.getDeptId()) {
									i.setSelect(false);
								}
							}
						}
					}
					notifyDataSetChanged();
				}
			}
		});

	}

	private class DeptSelectHolder {
		TextView nameText;
		CheckBox checkBox;
	}

}
