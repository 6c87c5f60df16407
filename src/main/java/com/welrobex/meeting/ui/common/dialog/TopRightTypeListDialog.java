/*
 * Shows a list of TypeItem entries in a dialog pinned to the top-right corner; each row shows the
 * item's name with its icon drawn on the left. Callers fill the list with setItems, which hands it
 * to the inner adapter, and may set the list's width with setListWidth. Tapping a row first
 * dismisses the dialog, then passes the tapped item to the TopRightTypeSelectListener if one is
 * set.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;

import java.util.List;

public class TopRightTypeListDialog extends Dialog {

    private Context context;

    private ListView listView;
    private TopRightTypeListAdapter adapter;

    private TopRightTypeSelectListener typeListener;

    public TopRightTypeListDialog(Context context) {
        this(context, R.style.CustomTopRightDialog);
    }

    public TopRightTypeListDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_select_type_list3);
        // Combining TOP and RIGHT anchors the window to the top-right corner. Unlike the bottom
        // dialogs, no window width is forced here.
        getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new TopRightTypeListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The width is written only when the list already has layout params; otherwise the call has no
     * effect.
     */
    public void setListWidth(int width) {
        if (listView.getLayoutParams() != null) {
            listView.getLayoutParams().width = width;
        }
    }

    public void setItems(List<TypeItem> items) {
        adapter.setItems(items);
    }

    public void setOnTypeSelectListener(TopRightTypeSelectListener typeListener) {
        this.typeListener = typeListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissal comes before the lookup and the callback, so the listener runs after
            // dismiss has been requested. position indexes the items last given to setItems.
            dismiss();
            TypeItem item = (TypeItem) adapter.getItem(position);
            if (typeListener != null) {
                typeListener.onTypeSelected(item);
            }
        }
    };

    public interface TopRightTypeSelectListener {
        void onTypeSelected(TypeItem item);
    }

    private class TopRightViewHolder {
        TextView label;
    }

    /**
     * Implements BaseListAdapter's hooks: the row layout, a holder that caches the row's TextView,
     * and binding each item into that holder.
     */
    private class TopRightTypeListAdapter extends BaseListAdapter<TypeItem> {

        public TopRightTypeListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutId(int position) {
            return R.layout.item_select_type3;
        }

        @Override
        protected Object createViewHolder(int position, View view) {
            TopRightViewHolder holder = new TopRightViewHolder();
            holder.label = (TextView) view.findViewById(R.id.textView);
            return holder;
        }

        @Override
        protected void bindViewHolder(int position, Object holder) {
            TopRightViewHolder viewHolder = (TopRightViewHolder) holder;
            TypeItem item = (TypeItem) getItem(position);
            viewHolder.label.setText(item.getName());
            // The icon resource goes in the left drawable slot; the top, right and bottom slots
            // get 0, so they show no drawable.
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        }

    }

}
