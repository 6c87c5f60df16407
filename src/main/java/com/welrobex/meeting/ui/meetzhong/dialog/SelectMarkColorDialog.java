/*
 * A right-aligned dialog listing each pen colour in DocumentState.colorStyles, in that order.
 * Tapping one closes the dialog and then passes the colour to the listener given to the
 * constructor, if that listener is not null.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.PenColor;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.ui.common.adapter.MarkColorAdapter;
import com.jalvavik.view.ScreenSizedDialog;

@Deprecated
public class SelectMarkColorDialog extends ScreenSizedDialog {

    private ColorSelectListener colorListener;
    private ListView listView;
    private MarkColorAdapter adapter;

    public interface ColorSelectListener {
        void onColorSelected(PenColor color);
    }

    public SelectMarkColorDialog(Context context, ColorSelectListener listener) {
        super(context, R.layout.dialog_select_mark_color);

        getWindow().setGravity(Gravity.RIGHT);

        colorListener = listener;

        setLayout();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setLayout() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new MarkColorAdapter(getContext());
        // Rows are added in colorStyles order, so a list position equals the index in that array.
        for (PenColor item : DocumentState.colorStyles) {
            adapter.addItem(item);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed first and then the tapped colour is reported; with a null
            // listener, the tap only closes the dialog.
            dismiss();
            if (colorListener != null)
                colorListener.onColorSelected((PenColor) adapter.getItem(position));
        }
    };

}
