/*
 * Shows a bottom-anchored, screen-wide list of TypeItem names with a cancel button and reports the
 * outcome to a TypeSelectListener. setItems feeds the inner adapter, while setCancelText and
 * setCancelVisible adjust the cancel button. A row tap dismisses the dialog and then calls
 * onTypeSelected with the tapped item. The cancel button dismisses and then calls onCancel. When
 * no listener is set, both callbacks are skipped but the dialog is still dismissed.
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
import com.jalvavik.display.DensityUtil;

import java.util.List;

/**
 * 底部类型列表选择对话框，带取消按钮
 */
public class TypeListDialog extends Dialog {

    private Context context;

    private ListView listView;
    private TypeListAdapter adapter;
    private TextView cancelButton;

    private TypeSelectListener typeListener;

    public TypeListDialog(Context context) {
        this(context, R.style.CustomButtonDialogCorners12);
    }

    public TypeListDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_select_type_list2);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window width is forced to the full screen width, so the bottom dialog spans the
        // screen.
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new TypeListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        cancelButton = (TextView) findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setItems(List<TypeItem> items) {
        adapter.setItems(items);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * GONE removes the button from layout, so hiding it frees its space instead of leaving a blank
     * gap as INVISIBLE would.
     */
    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnTypeSelectListener(TypeSelectListener typeListener) {
        this.typeListener = typeListener;
    }

    /**
     * dismiss runs for any view this listener is attached to; only a view with the tvCancel id
     * goes on to notify onCancel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {
                case R.id.tvCancel:
                    if (typeListener != null) {
                        typeListener.onCancel();
                    }
                    break;
            }
        }
    };

    /**
     * The dialog is closed before reporting, so onTypeSelected runs after dismiss has been
     * requested. position indexes the list last passed to setItems.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            TypeItem item = (TypeItem) adapter.getItem(position);
            if (typeListener != null) {
                typeListener.onTypeSelected(item);
            }
        }
    };

    /**
     * Through the shown listeners, a row tap leads only to onTypeSelected and the cancel button
     * only to onCancel.
     */
    public interface TypeSelectListener {
        void onTypeSelected(TypeItem item);

        void onCancel();
    }

    private class TypeViewHolder {
        TextView label;
    }

    /**
     * Implements BaseListAdapter's hooks for the row layout and holder. Each row shows only the
     * item name with no icon, unlike TopRightTypeListDialog's rows.
     */
    private class TypeListAdapter extends BaseListAdapter<TypeItem> {

        public TypeListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutId(int position) {
            return R.layout.item_select_type2;
        }

        @Override
        protected Object createViewHolder(int position, View view) {
            TypeViewHolder holder = new TypeViewHolder();
            holder.label = (TextView) view.findViewById(R.id.textView);
            return holder;
        }

        @Override
        protected void bindViewHolder(int position, Object holder) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            TypeItem item = (TypeItem) getItem(position);
            viewHolder.label.setText(item.getName());
        }

    }

}
