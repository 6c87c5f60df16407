/*
 * Lists meeting documents with an icon chosen by directory type, the document name, and a close
 * button that shows only while the current user is leading. The row matching the document
 * currently in view, as picked by getCurrentDoc from RenderState, MeetingState and TextureState,
 * gets the highlight color. Row and close clicks pass the position stored in the view tags to
 * DocListener's onOpen or onClose.
 */
package com.welrobex.meeting.ui.meetzhong2019.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.doc.entity.DocItem;

import java.util.Arrays;

public class DocAdapter extends BaseListAdapter<DocItem> {

    /**
     * Singleton captured at construction; used for the opened-file lookup and for the top, bottom
     * and selected docs.
     */
    private DocumentState manager = DocumentState.getInstance();
    private DocListener listener;

    public DocAdapter(Context context, DocListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int position) {
        // Every row uses this one layout, so no view type override is needed.
        return R.layout.item_meet_data_2019;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        DocHolder holder = new DocHolder();
        holder.logoView = convertView.findViewById(R.id.logoIV);
        holder.nameView = convertView.findViewById(R.id.nameTV);
        holder.rootView = convertView.findViewById(R.id.llRoot);
        holder.closeView = convertView.findViewById(R.id.ivClose);

        // Listeners are attached once per holder; bindViewHolder keeps the position tags current.
        holder.rootView.setOnClickListener(clickListener);
        holder.closeView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, Object obj) {
        DocHolder holder = (DocHolder) obj;
        holder.rootView.setTag(position);
        holder.closeView.setTag(position);
        // Re-evaluated on each bind, so a change in leading state appears once the list is
        // redrawn.
        holder.closeView.setVisibility(MeetingState.getInstance().isSelfLeading() ? View.VISIBLE : View.GONE);

        DocItem item = getItem(position);
        // Dir types other than 1, 2, 13 and 14 leave the logo unchanged.
        switch (item.getDirType()) {
            case 1:
                holder.logoView.setImageResource(R.drawable.group);
                break;
            case 2:
                // Type 2 rows use the file_c icon when DocumentState finds an entry with the same
                // file id, and the plain file icon otherwise.
                boolean opened = manager.findDocItemByFileId(item.getFileID()) != null;
                if (opened) {
                    holder.logoView.setImageResource(R.drawable.file_c);
                } else {
                    holder.logoView.setImageResource(R.drawable.file);
                }
                break;
            case 13:
                holder.logoView.setImageResource(R.drawable.video_file_c);
                break;
            case 14:
                holder.logoView.setImageResource(R.drawable.sharescreen_c);
                break;
        }

        holder.nameView.setText(item.getName());

        // Computed again for each row, re-reading the singletons on every bind.
        DocItem curDoc = getCurrentDoc();

        // A match needs the same dir type and file id arrays with equal contents, so two separate
        // arrays holding the same bytes still match.
        boolean selected = curDoc != null && curDoc.getDirType() == item.getDirType() && Arrays.equals(item.getFileID(), curDoc.getFileID());
        if (selected) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.main_button_blue_1));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.main_bg_4));
        }
    }

    /**
     * Checked in order: a non-zero share user id uses the bottom doc. Otherwise meeting mode 8
     * while media is shared uses the top doc. Anything else uses the selected doc.
     */
    private DocItem getCurrentDoc() {
        DocItem curDoc;
        if (RenderState.getInstance().getShareUserId() != 0) {
            curDoc = manager.getBottomDoc();
        } else if (MeetingState.getInstance().getMeetingMode() == 8 && TextureState.getInstance().getShareUserId() != 0) {
            curDoc = manager.getTopDoc();
        } else {
            curDoc = manager.getSelectedDoc();
        }
        return curDoc;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) return;

            // The tag is the position set during bind.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.llRoot:
                    listener.onOpen(position);
                    break;
                case R.id.ivClose:
                    listener.onClose(position);
                    break;
            }
        }
    };

    public interface DocListener {

        void onOpen(int position);

        void onClose(int position);
    }

    private class DocHolder {

        ImageView logoView;
        TextView nameView;
        View rootView;
        View closeView;
    }
}
