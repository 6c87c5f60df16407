/*
 * Binds document items into rows, showing each name and marking the row whose file ID matches the
 * document selected in DocumentState. The row root and the close view of every row share one click
 * listener. It reads the position stored as a tag during bind and passes the item to the callback
 * as a start or a stop. Rows are re-bound through the base adapter, so tags and selection state
 * are refreshed on each bind.
 */
package com.welrobex.meeting.ui.immed.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.immed.doclist.DocListDialog;
import com.rensabex.doc.entity.DocItem;

import java.util.Arrays;

public class DocListAdapter extends BaseListAdapter<DocItem> {

    /**
     * May be null, in which case clicks are ignored.
     */
    private DocListDialog.DocListCallback actionListener;
    public void setActionListener(DocListDialog.DocListCallback actionListener) {
        this.actionListener = actionListener;
    }

    public DocListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_immed_doc_list;
    }

    @Override
    protected Object createViewHolder(int position, View item) {
        return new DocViewHolder(item);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        DocViewHolder holder = (DocViewHolder)viewHolder;
        holder.bind(position);
    }

    /**
     * Shared by all rows; the item comes from the position tag written in bind, so reused rows
     * report their current position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                // Unboxes the Integer tag that bind stored on the clicked view.
                int position = (int)v.getTag();
                DocItem item = getItem(position);
                switch (v.getId()) {
                    case R.id.llRoot: {
                        actionListener.onDocStart(item);
                        break;
                    }

                    case R.id.ivClose: {
                        actionListener.onDocStop(item);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created once per row view, attaching the listeners a single time; bind refreshes only tags
     * and content.
     */
    private class DocViewHolder {
        View rootView;
        View logoView;
        TextView nameView;
        View closeView;

        DocViewHolder(View root) {
            rootView = root.findViewById(R.id.llRoot);
            logoView = root.findViewById(R.id.ivLogo);
            nameView = (TextView)root.findViewById(R.id.tvName);
            closeView = root.findViewById(R.id.ivClose);
            rootView.setOnClickListener(clickListener);
            closeView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            rootView.setTag(position);
            closeView.setTag(position);
            DocItem doc = getItem(position);
            nameView.setText(doc.getName());
            DocItem selected = DocumentState.getInstance().getSelectedDoc();
            // File IDs are compared element by element; with no selected document no row is
            // marked.
            boolean isSelected = selected != null && Arrays.equals(doc.getFileID(), selected.getFileID());
            logoView.setSelected(isSelected);
            nameView.setSelected(isSelected);
            // Close shows only when the document's view ID equals the own DB user id.
            closeView.setVisibility(doc.getViewId() == MeetingState.getInstance().getDbUserId() ? View.VISIBLE : View.GONE);
        }
    }
}
