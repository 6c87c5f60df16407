/*
 * Previews one local picture passed in the arguments and offers a single button. The button is
 * labeled complete or upload depending on isShare, and tapping it passes the picture and rootId to
 * a DocUploader. Two listeners are active from onActivityCreated until onDestroyView: the
 * ConferenceController one closes the dialog on meeting-level messages, and the DocConnectManager
 * one closes it on srcType 1007.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.helpers.DocUploader;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;
import com.jalvavik.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PreviewPictureDialog extends BaseDialogFragment {

    private boolean isShare;
    /**
     * rootId is passed unchanged to DocUploader.upload together with the isShare flag.
     */
    private byte[] rootId;

    private ImageView pictureView;
    private TextView shareButton;
    private DocUploader uploader;

    private ImageItem pictureItem;

    @Override
    protected int getLayoutId() {
        return activity instanceof AccusationCallback ?
                R.layout.dialog_fragment_preview_local_picture_2019 : R.layout.dialog_fragment_preview_local_picture;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(meetingExitListener);
        DocConnectManager.getInstance().addListener(pictureExitListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(meetingExitListener);
        DocConnectManager.getInstance().removeListener(pictureExitListener);
    }

    @Override
    protected void initView() {
        if (activity instanceof AccusationCallback) {
            setStatusBarMainColor();
        } else {
            initStatusBar();
        }

        // The arguments must carry the picture under "Serializable", because pictureItem.path is
        // read below without a null check. When isShare or rootId is missing, they default to
        // false and null.
        Bundle args = getArguments();
        if (args != null) {
            isShare = args.getBoolean("isShare");
            rootId = args.getByteArray("rootId");
            pictureItem = (ImageItem) args.getSerializable("Serializable");
        }

        setTitle(R.string.picture_preview);

        pictureView = (ImageView) findViewById(R.id.mImageView);
        shareButton = (TextView) findViewById(R.id.btnShare);
        shareButton.setText(isShare ? R.string.complete : R.string.upload);

        // The full picture is loaded with bounds of 1600 x 1600, default_image as the placeholder
        // and no completion callback.
        ImageLoader.getInstance().loadImage(
                pictureView,
                pictureItem.path,
                null,
                R.drawable.default_image,
                null,
                1600, 1600,
                null
        );

        findViewById(R.id.llShare).setOnClickListener(shareClickListener);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The uploader is created on the first tap and reused for later taps.
            if (uploader == null) {
                uploader = new DocUploader(activity);
            }
            List<ImageItem> files = new ArrayList<>();
            files.add(pictureItem);
            // The single picture is wrapped in a one-item list, and isShare and rootId are passed
            // exactly as read from the arguments.
            uploader.upload(isShare, files, rootId, null);
        }
    };

    private MessageListener meetingExitListener = new MessageListener() {
        @Override
        public void onMessage(boolean hasError, Message message, int srcType, int param1, int param2, int param3, int param4) {
            switch (srcType) {
                // messages that close this dialog
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

    private MessageListener pictureExitListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int srcType, int param1, int param2, int param3, int param4) {
            // Only srcType 1007 is handled, and the success flag is not checked, so the dialog
            // closes whether or not the operation succeeded.
            switch (srcType) {
                case 1007:
                    dismiss();
                    break;
            }
        }
    };
}
