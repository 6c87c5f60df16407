/*
 * Shows a QR code built from qrContent, with a title and optional name and id rows. Saving
 * captures the dialog's root view as an image at a path supplied by SaveListener, then reports the
 * outcome to the listener. Saving needs write-storage permission under request code 41. The host
 * activity must forward permission results to onRequestPermissionsResult, which retries the save
 * when permission is granted or offers the app settings when it is refused.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.view.ScreenSizedDialog;
import com.qrcode.util.QrCodeUtil;

public class QrCodeDialog extends ScreenSizedDialog {

    private TextView titleView;
    private ImageView qrImageView;
    private TextView saveView;
    private View rootView;
    private SaveListener saveListener;
    private Activity activity;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveQrCode();
        }
    };
    private TextView nameView;
    private TextView idView;

    public QrCodeDialog(Context context, String title, String userName, String userId, String qrContent, SaveListener saveListener) {
        super(context, R.layout.dialog_qrcode, R.style.CustomDialogCorners5);

        // The context is cast to Activity, so any other kind of context throws ClassCastException
        // here.
        this.activity = (Activity) context;
        this.saveListener = saveListener;

        rootView = findViewById(R.id.llRoot);
        titleView = (TextView) findViewById(R.id.tvTitle);
        nameView = (TextView) findViewById(R.id.tvName);
        idView = (TextView) findViewById(R.id.tvId);
        qrImageView = (ImageView) findViewById(R.id.ivQrcode);
        saveView = (TextView) findViewById(R.id.tvSave);

        titleView.setText(title);
        nameView.setText(userName);
        // The name and id rows are hidden when their text is null or empty.
        nameView.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        idView.setText(userId);
        idView.setVisibility(TextUtils.isEmpty(userId) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // The code is a 165 dp square, for example 495 px on a density-3 screen.
        int length = DensityUtil.dpToPx(context, 165);
        Bitmap bitmap = QrCodeUtil.createQrCodeBitmap(qrContent, length, length);
        qrImageView.setImageBitmap(bitmap);

        saveView.setOnClickListener(saveClickListener);
    }

    public TextView getNameView(){
        return nameView;
    }

    private void saveQrCode() {
        // The save runs only when a listener is set and the permission call returns true.
        if (saveListener != null && SystemUtils.requestWriteStoragePermission(activity, 41)){
            // The save button is hidden during capture so it does not appear in the image, and it
            // is shown again afterwards.
            saveView.setVisibility(View.GONE);
            String path = saveListener.getSavePath();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            // The drawing cache is a bitmap of the root view, saved at quality 100 and destroyed
            // right after.
            boolean success = FileUtil2.saveBitmap(rootView.getDrawingCache(), path, 100);
            rootView.destroyDrawingCache();
            rootView.setDrawingCacheEnabled(false);
            if (success){
                // Only a successful save is passed to the media scanner; the listener is told the
                // result either way.
                MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, null);
            }
            saveListener.onSaved(path, success);
            saveView.setVisibility(View.VISIBLE);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 41 is handled. A grant retries the save, while a refusal or an empty
        // result shows a tip that can open the app settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == 41){
                saveQrCode();
            }
        } else {
            if (requestCode == 41){
                TipsDialog tipsDialog = new TipsDialog(activity, activity.getString(R.string.sd_permission_tips), null, null, activity.getString(R.string.to_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemUtils.openAppSettings(getContext());
                    }
                });
                tipsDialog.show();
            }
        }
    }

    public interface SaveListener {
        /**
         * 获取保存路径
         * @return 保存路径
         */
        String getSavePath();
        /**
         * 图片是否保存成功
         * @param path 路径
         * @param success 结果
         */
        void onSaved(String path, boolean success);
    }
}
