/*
 * Lists conferences for selection, each row showing the name and an id line made of the label, a
 * full-width colon and the id. The rows set no click handling of their own.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class ConfSelectAdapter extends BaseListAdapter<ConfInfoBean> {
	private final static int TYPE_FIRST = 0;
	private final static int TYPE_SECOND = 1;

	public ConfSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	protected int getItemLayoutId(int position) {
		return R.layout.item_conf_select;
	}

	@Override
	protected Object createViewHolder(int position, View convertView) {
		// Views are looked up once per inflated row and kept in the holder for later binds.
		ConfSelectHolder holder = new ConfSelectHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.tvConfName);
		holder.idText = (TextView) convertView.findViewById(R.id.tvConfId);
		return holder;
	}

	@Override
	protected void bindViewHolder(int position, Object holder) {
		ConfSelectHolder vh = (ConfSelectHolder) holder;
		ConfInfoBean conf = getItem(position);
		vh.nameText.setText(conf.getConfName());
		vh.idText.setText(context.getString(R.string.conf_id2) + "：" + conf.getConfId());
	}

	private class ConfSelectHolder {
		TextView nameText, idText;
	}

}
