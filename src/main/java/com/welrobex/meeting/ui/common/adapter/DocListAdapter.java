/*
 * Lists document items, picking each row's icon and arrow from its dir type, and highlights the
 * item the meeting is showing now. On every bind, that current item is worked out again from the
 * RenderState, MeetingState and TextureState singletons. The adapter also tells the swipe-menu
 * list which rows may swipe and what title to show. selectionMode and currentDir are only stored
 * here, and they feed those two swipe answers.
 */
package com.welrobex.meeting.ui.common.adapter;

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

public class DocListAdapter extends BaseListAdapter<DocItem> implements com.baoyz.swipemenulistview.SwipeEnableAdapter,
        com.baoyz.swipemenulistview.SwipeTitleAdapter {
    private boolean selectionMode = false;
    /**
     * The shared DocumentState instance is taken once, at construction.
     */
    private DocumentState docManager = DocumentState.getInstance();
    private String currentDir;

    public DocListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_meet_data;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        DocViewHolder viewHolder = new DocViewHolder();
        viewHolder.logoIv = (ImageView) convertView.findViewById(R.id.logoIV);
        viewHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTV);
        viewHolder.arrowIv = convertView.findViewById(R.id.arrowIV);
        return viewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        DocViewHolder viewHolder = (DocViewHolder) holder;
        DocItem docItem = getItem(position);
        DocItem currentDocItem;
        // Type 1 gets the folder icon and an arrow; type 2 a file icon; 13 a video icon; 14 a
        // screen-share icon. Types 2, 13 and 14 hide the arrow. Any other type matches no case, so
        // the icon and arrow keep what the recycled row last showed.
        switch (docItem.getDirType()) {
            case 1:
                viewHolder.logoIv.setImageResource(R.drawable.group);
                viewHolder.arrowIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                // A type-2 file uses the file_c icon when DocumentState finds an item with its
                // file ID.
                if(docManager.findDocItemByFileId(docItem.getFileID()) != null){
                    viewHolder.logoIv.setImageResource(R.drawable.file_c);
                }else {
                    viewHolder.logoIv.setImageResource(R.drawable.file);
                }
                viewHolder.arrowIv.setVisibility(View.GONE);
                break;
            case 13:
                viewHolder.logoIv.setImageResource(R.drawable.video_file_c);
                viewHolder.arrowIv.setVisibility(View.GONE);
                break;
            case 14:
                viewHolder.logoIv.setImageResource(R.drawable.sharescreen_c);
                viewHolder.arrowIv.setVisibility(View.GONE);
                break;
        }
        viewHolder.nameTv.setText(docItem.getName());
        // Looked up again for every row, so the highlight follows the shared meeting state each
        // time the list redraws.
        currentDocItem = getCurrentDocItem();
        // 当前展示文档颜色特色显示
        if(currentDocItem != null &&  currentDocItem.getDirType() == docItem.getDirType() && Arrays.equals(docItem.getFileID(), currentDocItem.getFileID())){
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.main_button_blue_1));
        }else {
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.main_bg_4));
        }
    }

    private class DocViewHolder {
        ImageView logoIv;
        TextView nameTv;
        View arrowIv;
    }

    /**
     * Priority: the bottom doc when a screen is shared; otherwise the top doc in meeting
     * mode 8 while media is shared; otherwise the selected doc.
     */
    private DocItem getCurrentDocItem() {
        DocItem docItem;
        if(RenderState.getInstance().getShareUserId() != 0){
            docItem =docManager.getBottomDoc();
        }else {
            if (MeetingState.getInstance().getMeetingMode() == 8
                    && TextureState.getInstance().getShareUserId() != 0) {
                docItem = docManager.getTopDoc();
            } else {
                docItem = docManager.getSelectedDoc();
            }
        }
        return docItem;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(String currentDir) {
        this.currentDir = currentDir;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        DocItem docItem = getItem(position);
        if(docItem.getDirType() == 1){
            return false;
        }
        return selectionMode;
    }

    @Override
    public String getSwipeTitleByPosition(int position) {
        return currentDir;
    }
}
