/*
 * Shows meeting file items as rows of a type icon and a file name. Being an inner class, the
 * holder keeps the row's two views and reads the adapter's items itself when bound.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.FileItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class MeetFileAdapter extends BaseListAdapter<FileItem> {
    private class FileHolder {
        ImageView fileTypeIcon;
        TextView fileNameView;

        FileHolder(View convertView) {
            fileTypeIcon = (ImageView) convertView.findViewById(R.id.ivFileType);
            fileNameView = (TextView) convertView.findViewById(R.id.tvFileName);
        }

        void bind(int position) {
            FileItem item = getItem(position);
            // 设置文件类型图标
            int iconId;
            // Type 1 gets the word icon. Every other type, including 0 or unknown values, falls
            // back to the video icon.
            if (item.getType() == 1) {  // word
                iconId = R.drawable.word;
            } else {
                iconId = R.drawable.video_;
            }
            fileTypeIcon.setImageResource(iconId);
            fileNameView.setText(item.getName());
        }
    }

    public MeetFileAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_meet_log_file;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        // The object returned here is the one bindViewHolder later casts to FileHolder, so both
        // methods must agree on the type.
        return new FileHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        FileHolder holder = (FileHolder) viewHolder;
        holder.bind(position);
    }
}
