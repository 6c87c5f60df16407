/*
 * A bottom sheet listing image folders, with the active one passed to the adapter; tapping a
 * folder hands it to the callback and closes the sheet. After the list's first layout, its height
 * is capped at five eighths of the screen height, so a long folder list scrolls inside the sheet.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.gallery.ImageFolder;
import com.welrobex.meeting.ui.meetzhong.adapter.FolderAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.BottomDialog;

import java.util.List;

public class SelectFolderDialog extends BottomDialog {

    private FolderSelectListener callback;
    private ListView listView;
    private FolderAdapter adapter;
    private int maxHeight;

    public interface FolderSelectListener {
        void onFolderSelected(ImageFolder selected);
    }

    public SelectFolderDialog(Context context, List<ImageFolder> folders, ImageFolder active, @NonNull FolderSelectListener callback) {
        super(context, R.layout.dialog_select_folder);

        // Integer arithmetic: on a 1920 px tall screen this is 1920 * 5 / 8 = 1200 px.
        maxHeight = DensityUtil.from(context.getApplicationContext()).getScreenHeight() * 5 / 8;

        this.callback = callback;

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new FolderAdapter(context);
        adapter.setFolders(folders, active);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, because setting the height below triggers another layout pass that
            // would otherwise run this listener again.
            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int listHeight = listView.getHeight();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Shorter lists keep their measured height. For example, a 1500 px list with a 1200 px
            // cap becomes 1200 px.
            params.height = listHeight > maxHeight ? maxHeight : listHeight;
            listView.setLayoutParams(params);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The callback is declared NonNull in the constructor and runs before the sheet is
            // dismissed.
            callback.onFolderSelected((ImageFolder) adapter.getItem(position));
            dismiss();
        }
    };
}
