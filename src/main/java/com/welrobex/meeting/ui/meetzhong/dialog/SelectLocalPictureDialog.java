/*
 * Shows the local pictures of one folder in a grid and lets the user check up to maxSelect of
 * them. DocUploader receives the checked items together with the isShare flag and rootId from the
 * fragment arguments. ImageFolderLoader, created in onActivityCreated, reports the folders; the
 * first one is shown, and the folder button opens SelectFolderDialog to switch folders. Tapping a
 * picture opens PreviewPictureDialog with the same arguments. Certain conference and document
 * messages close both the folder sheet and this dialog; the loader and listeners are released in
 * onDestroyView.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.gallery.ImageFolder;
import com.welrobex.meeting.gallery.ImageFolderLoader;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.helpers.DocUploader;
import com.welrobex.meeting.ui.meetzhong.adapter.LocalPictureAdapter;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;
import com.jalvavik.display.DensityUtil;

import java.util.List;

public class SelectLocalPictureDialog extends BaseDialogFragment {

    private RecyclerView pictureList;
    private LocalPictureAdapter pictureAdapter;

    private TextView shareButton;
    private TextView dirButton;

    private Dialog folderDialog;
    private DocUploader uploader;
    private ImageFolderLoader folderLoader;

    private boolean isShare;
    /**
     * Passed unchanged to both the preview and the uploader; stays null when the fragment has no
     * arguments.
     */
    private byte[] rootId;

    private List<ImageFolder> folders;
    /**
     * Compared by reference in showFolder, so choosing the folder already shown skips reloading
     * it.
     */
    private ImageFolder selectedFolder;

    /**
     * Upper bound on checked pictures; it also fills the limit toast and the share button's count
     * text.
     */
    private int maxSelect = 9;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column count depends on screen width, so a rotation rebuilds the grid and resizes
        // the thumbnails.
        updateGridLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        folderLoader = new ImageFolderLoader(activity, null, folderCallback);

        ConferenceController.getInstance().addListener(eventListener);
        DocConnectManager.getInstance().addListener(docEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // folderLoader is created in onActivityCreated; it is released here together with the
        // listener removals.
        folderLoader.release();

        ConferenceController.getInstance().removeListener(eventListener);
        DocConnectManager.getInstance().removeListener(docEventListener);
    }

    @Override
    protected int getLayoutId() {
        // Hosts implementing AccusationCallback get the 2019 layout, and initView uses the same
        // check to pick the status bar style.
        return (activity instanceof AccusationCallback) ? R.layout.dialog_fragment_select_local_picture_2019 : R.layout.dialog_fragment_select_local_picture;
    }

    @Override
    protected void initView() {
        if (activity instanceof AccusationCallback) {
            setStatusBarMainColor();
        } else {
            initStatusBar();
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, isShare stays false and rootId stays null, so the share button
            // shows the upload texts.
            isShare = arguments.getBoolean("isShare");
            rootId = arguments.getByteArray("rootId");
        }

        setTitle(R.string.local_a_picture);

        pictureList = (RecyclerView) findViewById(R.id.mRecyclerView);
        pictureAdapter = new LocalPictureAdapter(activity, pictureClickListener);
        pictureList.setAdapter(pictureAdapter);
        // pictureAdapter must already exist here, because updateGridLayout sets its thumbnail
        // size.
        updateGridLayout();

        shareButton = (TextView) findViewById(R.id.btnShare);
        updateShareButton(0);
        dirButton = (TextView) findViewById(R.id.btnDir);
        shareButton.setOnClickListener(buttonClickListener);
        dirButton.setOnClickListener(buttonClickListener);
    }

    private void updateGridLayout() {
        DensityUtil.init();
        DensityUtil density = DensityUtil.from(getContext());
        int screenWidth = density.getScreenWidth();
        // Integer division: on a 1080 px wide screen where 100dp is 300 px, this gives 1080 / 300
        // = 3 columns, each 1080 / 3 = 360 px wide.
        int columnCount = screenWidth / density.toPx(100.0F);// 调整列数使宽度约为100dp
        int childWidth = screenWidth / columnCount;
        pictureList.setLayoutManager(new GridLayoutManager(activity, columnCount));
        pictureAdapter.setThumbSize(childWidth);
        pictureAdapter.notifyDataSetChanged();
    }

    private LocalPictureAdapter.OnPictureActionListener pictureClickListener = new LocalPictureAdapter.OnPictureActionListener() {
        @Override
        public void onPictureClick(ImageItem item) {
            // 进入预览
            Bundle arguments = new Bundle();
            arguments.putBoolean("isShare", isShare);
            arguments.putByteArray("rootId", rootId);
            arguments.putSerializable("Serializable", item);
            activity.startActivity(PreviewPictureDialog.class, arguments);
        }

        @Override
        public void onPictureCheck(int position, ImageItem item) {
            // Checking toggles the item. One already selected is removed; otherwise it is added,
            // unless maxSelect items are already chosen, in which case only a toast appears.
            List<ImageItem> selected = pictureAdapter.getSelectedItems();
            if (selected.contains(item)) {
                selected.remove(item);
            } else {
                if (selected.size() >= maxSelect) {
                    activity.showToast(activity.getResources().getString(R.string.select_limit, maxSelect));
                } else {
                    selected.add(item);
                }
            }

            // Only the tapped cell is redrawn, then the button text shows the new count.
            pictureAdapter.notifyItemChanged(position);
            updateShareButton(selected.size());
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnShare:
                    // With an empty selection the press does nothing.
                    if (pictureAdapter.getSelectedItems().size() == 0)
                        return;

                    // The uploader is created on the first press and reused for later ones.
                    if (uploader == null)
                        uploader = new DocUploader(activity);

                    uploader.upload(isShare, pictureAdapter.getSelectedItems(), rootId, null);
                    break;
                case R.id.btnDir:
                    showFolderDialog();
                    break;
            }
        }
    };

    private ImageFolderLoader.ImageFolderCallback folderCallback = new ImageFolderLoader.ImageFolderCallback() {
        @Override
        public void onFoldersLoaded(List<ImageFolder> folders) {
            SelectLocalPictureDialog.this.folders = folders;

            // A null or empty folder list passes null, so the folder button shows the no-document
            // text. selectedFolder then stays null, which makes showFolderDialog return early.
            ImageFolder imageFolder = folders != null && folders.size() > 0 ? folders.get(0) : null;
            showFolder(imageFolder);
        }
    };

    private void updateShareButton(int count) {
        if (count > 0) {
            // The format receives the count and maxSelect, for example 2 and 9.
            shareButton.setText(activity.getString(isShare ? R.string.select_complete : R.string.upload_complete, count, maxSelect));
        } else {
            shareButton.setText(isShare ? R.string.complete : R.string.upload);
        }
    }

    private void showFolder(ImageFolder folder) {
        if (folder == null) {
            dirButton.setText(R.string.have_not_document);
        } else if (folder != selectedFolder) {
            selectedFolder = folder;
            pictureAdapter.setItems(selectedFolder.images);
            dirButton.setText(selectedFolder.name);
            pictureList.scrollToPosition(0);
        }
    }

    private SelectFolderDialog.FolderSelectListener folderSelectListener = new SelectFolderDialog.FolderSelectListener() {
        @Override
        public void onFolderSelected(ImageFolder selected) {
            showFolder(selected);
        }
    };

    private void showFolderDialog() {
        // There is nothing to choose from until folders have loaded and one is shown.
        if (folders == null || folders.size() == 0 || selectedFolder == null)
            return;

        folderDialog = new SelectFolderDialog(activity, folders, selectedFolder, folderSelectListener);
        folderDialog.show();
    }

    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean isFirstHandle, Message message, int messageId, int wParam, int lParam, int param1, int param2) {
            switch (messageId) {
                case 0:
                case 2:
                case 23:
                    // The folder sheet is a separate Dialog, not part of this fragment, so it is
                    // dismissed explicitly before the fragment closes.
                    if (null != folderDialog && folderDialog.isShowing()) {
                        folderDialog.dismiss();
                    }
                    dismiss();
                    break;
            }
        }
    };

    private MessageListener docEventListener = new MessageListener() {
        @Override
        public void onMessage(boolean isFirstHandle, Message message, int messageId, int info1, int info2, int param1, int param2) {
            switch (messageId) {
                case 1007:
                    // Document message 1007 closes the same two windows as the conference messages
                    // above.
                    if (null != folderDialog && folderDialog.isShowing()) {
                        folderDialog.dismiss();
                    }
                    dismiss();
                    break;
            }
        }
    };

}
