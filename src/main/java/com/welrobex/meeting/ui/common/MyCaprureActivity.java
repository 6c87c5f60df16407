/*
 * Extends the zxing scanning screen with its own layout, a cancel link, and a way to decode a QR
 * code from a picture already on the device. Display density is adapted again on create, on
 * configuration change and on resume. Picking a picture needs storage permission:
 * openPictureSelector either starts the picture picker at once, or onRequestPermissionsResult
 * calls it again after the grant. The chosen image path goes to QrDecoder, and a decoded string is
 * returned to the caller under the "result" extra.
 */
package com.welrobex.meeting.ui.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qrcode.decode.QrDecoder;
import com.google.zxing.client.android.CaptureActivity;
import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetbefore.SelectLocalPictureActivity;
import com.welrobex.meeting.util.UiUtils;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫码页面
 */
public class MyCaprureActivity extends CaptureActivity {

    private TextView statusView;
    private View cancelView;

    @Override
    public void onCreate(Bundle bundle) {
        layoutId = R.layout.activyty_my_capture;
        super.onCreate(bundle);
        DensityUtil.adapt();
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DensityUtil.adapt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DensityUtil.adapt();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        statusView = (TextView) findViewById(R.id.status_view);
        cancelView = findViewById(R.id.tvCancel);
        DensityUtil densityUtil = DensityUtil.getInstance(getApplicationContext());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)statusView.getLayoutParams();
        // Places the status text below the centre: half the screen height, plus half of five
        // eighths of the screen width, plus 20dp. Example: on a 1920x1080 screen where dp2px(20)
        // is 60, this gives 960 + 1080*5/8/2 (integer 337) + 60 = 1357px.
        int margin = densityUtil.getScreenHeight()/2
                +densityUtil.getScreenWidth()*5/8/2+densityUtil.dp2px(20.0F);
        params.setMargins(0,margin,0,0);
        statusView.setLayoutParams(params);
        params = (FrameLayout.LayoutParams)cancelView.getLayoutParams();
        // The cancel link sits 40dp further down than the status text's top margin.
        params.setMargins(0,densityUtil.dp2px(40.0F)+margin,0,0);
        cancelView.setLayoutParams(params);

        cancelView.setOnClickListener(clickListener);
        findViewById(R.id.tvSelectPicture).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //取消
                case R.id.tvCancel:
                    onBackPressed();
                    break;
                case R.id.tvSelectPicture:
                    openPictureSelector();
                    break;
            }
        }
    };

    private void openPictureSelector() {
        // When this check does not pass, the picker is not opened here; onRequestPermissionsResult
        // with request code 1 opens it after a grant.
        if(SystemUtils.requestWriteStoragePermission(this, 1)) {
            Intent intent = new Intent(this, SelectLocalPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("multiSelect", false);
            bundle.putString("btnTxt", getString(R.string.select));
            intent.putExtras(bundle);
            // The same code 1 is used for the permission request, but results for the two come
            // through separate callbacks.
            startActivityForResult(intent,1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            switch (requestCode) {
                case 1:
                    // After the grant the cache path is reset, then the picker is tried again.
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();
                    openPictureSelector();
                    break;
            }
        } else {
            // Permission Denied
            String message = getResources().getString(R.string.agree_permission_tips);
            // Request code 1 swaps the generic permission text for the storage-specific one; other
            // codes keep the generic text.
            switch (requestCode) {
                case 1:
                    message = getString(R.string.sd_permission_tips);
                    break;
            }

            TipsDialog dialog = new TipsDialog(this,
                    message, getString(R.string.to_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.openAppSettings(getApplicationContext());
                }
            }, getString(R.string.cancel), null);
            // Not cancelable, so the user has to choose either settings or cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            Serializable serializable = data.getSerializableExtra("Serializable");
            // The single-select picker returns a list of ImageItem, and only the first entry is
            // decoded; an empty list leaves the scanner open.
            if(serializable != null && serializable instanceof ArrayList){
                List<ImageItem> list = (List<ImageItem>) serializable;
                if (list.size() > 0){
                    decodeImage(list.get(0));
                }
            }
        }
    }

    private void decodeImage(ImageItem item) {
        // Both outcomes close this screen: success returns the decoded text, while failure shows a
        // toast and finishes without setting a result.
        QrDecoder.decode(item.path, new QrDecoder.QrDecodeCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String result) {
                Intent intent = new Intent();
                intent.putExtra("result",result);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure() {
                UiUtils.showResToast(MyCaprureActivity.this,R.string.qrcode_analysis_fail);
                finish();
            }
        });
    }


}
