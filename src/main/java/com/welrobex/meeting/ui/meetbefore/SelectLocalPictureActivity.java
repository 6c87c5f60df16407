/*
 * Grid picker for local images, working either as a single-pick screen that goes through a preview
 * page or as a multi-pick screen with checkboxes and a confirm button. Intent extras set the
 * selection cap ("Mode", default 1), the mode, an optional button label and any earlier selection,
 * which is preloaded into the adapter. ImageFolderLoader delivers folders asynchronously; the
 * first one becomes current, and the folder button opens a dialog to switch. Both paths end in
 * returnSelected, which puts an ArrayList of ImageItem under "Serializable" with RESULT_OK and
 * finishes: multi-select returns the adapter's selection, single-select returns the one item the
 * preview page sends back for request code 1.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.gallery.ImageFolder;
import com.welrobex.meeting.gallery.ImageFolderLoader;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
import com.welrobex.meeting.ui.meetzhong.adapter.LocalPictureAdapter;
import com.welrobex.meeting.ui.meetzhong.dialog.SelectFolderDialog;
import com.jalvavik.image.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalPictureActivity extends BaseActivity {
    public static final String EXTRA_MULTI_SELECT = "multiSelect";
    public static final String EXTRA_BTN_TXT = "btnTxt";

    private RecyclerView recyclerView;
    private LocalPictureAdapter imageAdapter;

    /**
     * Cap on how many images may be checked; also shown as the denominator on the share button.
     */
    private int maxCount = 1;
    private TextView shareButton;
    private TextView dirButton;

    private ImageFolderLoader dirLoader;
    /**
     * Stays null until the loader callback runs, which is why showDirDialog checks it.
     */
    private List<ImageFolder> dirs;
    /**
     * Compared by identity in showDir to skip reloading the folder already shown.
     */
    private ImageFolder currentDir;
    private Dialog dirDialog;

    private String btnText;
    private ArrayList<ImageItem> selectedImages;
    private boolean multiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_picture);
        applyThemeStatusBar();
        readExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dirLoader is assigned in initViews during onCreate, so it is set by the time this runs.
        dirLoader.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 pairs with the single-select preview launch; the one item is wrapped in a
        // list so the result has the same shape as a multi-select result.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                ImageItem imageItem = (ImageItem) data.getSerializableExtra("Serializable");
                if (imageItem != null) {
                    ArrayList<ImageItem> items = new ArrayList<>();
                    items.add(imageItem);
                    returnSelected(items);
                }
            }
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("Mode", 1);
        multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, false);
        btnText = intent.getStringExtra(EXTRA_BTN_TXT);
        // Null when the caller sent no earlier selection, in which case nothing is preselected.
        selectedImages = (ArrayList<ImageItem>) intent.getSerializableExtra("Serializable");
    }

    private void initViews() {
        setTitleResource(R.string.local_a_picture);
        recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new LocalPictureAdapter(this, imageListener);
        // Earlier picks are copied into the adapter's own selection list, which is the list the
        // check handler and share button read from then on.
        if (selectedImages != null) {
            for (ImageItem item : selectedImages) {
                imageAdapter.getSelectedItems().add(item);
            }
        }
        recyclerView.setAdapter(imageAdapter);

        shareButton = findViewById(R.id.btnShare);
        // The label is set right away so a preloaded selection shows its count before any tap.
        updateShareButton(imageAdapter.getSelectedItems().size());
        dirButton = findViewById(R.id.btnDir);

        shareButton.setOnClickListener(clickListener);
        dirButton.setOnClickListener(clickListener);

        // Folders arrive later through dirsCallback, not from this constructor call.
        dirLoader = new ImageFolderLoader(this, null, dirsCallback);
        imageAdapter.setShowCheck(multiSelect);
        shareButton.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
    }

    private LocalPictureAdapter.OnPictureActionListener imageListener = new LocalPictureAdapter.OnPictureActionListener() {
        @Override
        public void onPictureClick(ImageItem item) {
            String cacheKey;
            // A stored thumbnail path is used as the cache key when present; otherwise the key is
            // built from the image path with the adapter's thumb size as both width and height.
            if (item.getThumbnailPath() != null) {
                cacheKey = item.getThumbnailPath();
            } else {
                cacheKey = BitmapCache.buildCacheKey(item.path, imageAdapter.getThumbSize(), imageAdapter.getThumbSize());

            }
            if(multiSelect) {
                //多选模式：弹窗预览
                new PreviewLocalImageDialog(self(), item, cacheKey).show();
            } else {
                //单选模式：进入预览页面
                Bundle args = new Bundle();
                args.putSerializable("Serializable", item);
                args.putString("String", cacheKey);
                args.putString(EXTRA_BTN_TXT, btnText);
                // Request code 1 is what onActivityResult checks before accepting the returned
                // item.
                startActivityForResult7(1, PreviewLocalPictureActivity.class, args);
            }

        }

        @Override
        public void onPictureCheck(int position, ImageItem item) {
            List<ImageItem> selectedImages = imageAdapter.getSelectedItems();
            // Unchecking is always allowed; checking is refused at the cap. With maxCount 3 and
            // three checked, a fourth tap shows the select_limit toast and changes nothing, yet
            // the cell is still redrawn.
            if (selectedImages.contains(item)) {
                selectedImages.remove(item);
            } else if (selectedImages.size() >= maxCount) {
                String content = getResources().getString(R.string.select_limit, maxCount);
                showToast(content);
            } else {
                selectedImages.add(item);
            }
            imageAdapter.notifyItemChanged(position);
            updateShareButton(selectedImages.size());
        }
    };

    private ImageFolderLoader.ImageFolderCallback dirsCallback = new ImageFolderLoader.ImageFolderCallback() {
        @Override
        public void onFoldersLoaded(List<ImageFolder> folders) {
            dirs = folders;
            // An empty or null folder list leads to showDir(null), which shows the
            // have_not_document text and leaves currentDir null.
            ImageFolder selectedDir = folders != null && folders.size() > 0 ? folders.get(0) : null;
            showDir(selectedDir);
        }
    };

    private void updateShareButton(int selectedCount) {
        if (selectedCount > 0) {
            if (btnText == null) {
                // With no custom label, 2 of 9 selected formats upload_complete with 2 and 9; with
                // label "Send" the text becomes "Send(2/9)".
                shareButton.setText(getString(R.string.upload_complete, selectedCount, maxCount));
            } else {
                shareButton.setText(btnText + "(" + selectedCount + "/" + maxCount + ")");
            }

        } else {
            if (btnText == null) {
                shareButton.setText(R.string.upload);
            } else {
                shareButton.setText(btnText);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDir:
                    showDirDialog();
                    break;
                case R.id.btnShare:
                    // Returns the adapter's own list, which may be empty if nothing is checked.
                    ArrayList<ImageItem> selectedImages = imageAdapter.getSelectedItems();
                    returnSelected(selectedImages);
                    break;
            }
        }
    };

    private void showDirDialog() {
        // Before folders load, or when none exist, the button does nothing.
        if (dirs == null || dirs.size() == 0 || currentDir == null) {
            return;
        }

        dirDialog = new SelectFolderDialog(this, dirs, currentDir, dirSelectListener);
        dirDialog.show();
    }

    private SelectFolderDialog.FolderSelectListener dirSelectListener = new SelectFolderDialog.FolderSelectListener() {
        @Override
        public void onFolderSelected(ImageFolder folder) {
            showDir(folder);
        }
    };

    private void showDir(ImageFolder dir) {
        if (dir == null) {
            dirButton.setText(R.string.have_not_document);
        } else if (dir != currentDir) {
            currentDir = dir;
            imageAdapter.setItems(currentDir.images);
            dirButton.setText(currentDir.name);
            // A new folder starts at the top of the grid.
            recyclerView.scrollToPosition(0);
        }
    }

    private void returnSelected(ArrayList<ImageItem> imageItems) {
        Intent data = new Intent();
        data.putExtra("Serializable", imageItems);
        setResult(RESULT_OK, data);
        finish();
    }
}
