/*
 * Adapts a list of PenColor items into rows built from item_select_mark_color, and each row shows
 * only the drop image of its color. createViewHolder looks up that ImageView once in an inflated
 * row and keeps it in a small holder. bindViewHolder then sets the image resource taken from the
 * PenColor at the row's position.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.PenColor;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class MarkColorAdapter extends BaseListAdapter<PenColor> {
    public MarkColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_select_mark_color;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        MarkColorViewHolder markColorViewHolder = new MarkColorViewHolder();
        markColorViewHolder.dropView = (ImageView) convertView.findViewById(R.id.ivDrop);
        return markColorViewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        MarkColorViewHolder holder = (MarkColorViewHolder) viewHolder;
        PenColor penColor = getItem(position);
        holder.dropView.setImageResource(penColor.getImageResId());
    }

    private class MarkColorViewHolder {
        ImageView dropView;
    }
}
