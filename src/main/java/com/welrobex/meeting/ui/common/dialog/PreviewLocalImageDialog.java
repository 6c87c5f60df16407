/*
 * Shows a local image file full screen in a zoomable TouchImageView and closes on a single
 * confirmed tap.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.jalvavik.image.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.ScreenSizedDialog;
import com.jalvavik.view.image.TouchImageView;

public class PreviewLocalImageDialog extends ScreenSizedDialog {
    private TouchImageView imageView;

    public PreviewLocalImageDialog(Context context, ImageItem item, String requestKey) {
        super(context, R.layout.dialog_preview_local_image);
        fillScreen();
        DensityUtil densityUtil = DensityUtil.getInstance(context.getApplicationContext());
        this.imageView = (TouchImageView) findViewById(R.id.mImageView);
        // Screen width and height are passed as the target size; requestKey is passed through to
        // the loader unchanged.
        ImageLoader.getInstance().loadImage(imageView, item.path, null, R.drawable.edge_shape_transparent, requestKey, densityUtil.getScreenWidth(), densityUtil.getScreenHeight(), null);
        this.imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // GestureDetector confirms a single tap only when no second tap follows, so double
                // taps on the zoomable view do not close the dialog.
                dismiss();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
    }
}
