/*
 * Shows the signed-in user's profile (avatar, display name, user name, phone) and lets the user
 * change the avatar, edit the name, bind or change the phone, view a QR dialog, or see
 * account-deletion tips. loadUserInfo fetches the user into userInfo, and bindUserInfo copies it
 * into the views. Each edit starts another activity for a result. onActivityResult routes by
 * request code and ends in a reload, a crop-and-upload step or a phone bind. For the avatar, the
 * path goes picker or camera, then cropper, then upload, then reload. The temporary photo paths
 * are saved in the instance state because the activity can be recreated while the camera or
 * cropper runs.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.login.InputPhoneActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.PersonalInvitePresenter;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.cache.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;

public class MyInfoWebActivity extends BaseActivity {

    /**
     * REQUEST_SELECT_PICTURE is also the storage permission request code and REQUEST_TAKE_PHOTO
     * the camera one, so onRequestPermissionsResult switches on the same constants. The literal
     * code 1 is shared by the name and change-phone screens.
     */
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_CLIP_PHOTO = 4;
    private static final int REQUEST_CHANGE_PHONE = 5;

    /**
     * Set just before the camera starts and read when its result returns.
     */
    private String takePhotoPath;
    /**
     * Set just before the cropper starts. The REQUEST_CLIP_PHOTO result uploads this file.
     */
    private String clipPhotoPath;

    private UserInfoBean userInfo;
    /**
     * Pixel size of 50dp, used as both width and height when loading the avatar.
     */
    private int avatarSize;
    private ImageView logoImage;
    private View userNameLayout;
    private View userNameLine;
    private TextView nameText;
    private TextView userNameText;
    private TextView phoneText;
    /**
     * Stays null until the QR row is tapped. It is kept so permission results can be forwarded to
     * the dialog.
     */
    private QrCodeDialog qrCodeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_web);
        applyThemeStatusBar();
        initViews();
        // The first load neither forces a refresh nor touches the friend cache.
        loadUserInfo(false, false);
        // Paths are restored after the load starts. They are only needed once a camera or crop
        // result arrives.
        restorePaths(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restorePaths.
        bundle.putString("TakePhotoPath", takePhotoPath);
        bundle.putString("ClipPhotoPath", clipPhotoPath);
    }

    private void restorePaths(Bundle bundle) {
        if (bundle != null) {
            takePhotoPath = bundle.getString("TakePhotoPath");
            clipPhotoPath = bundle.getString("ClipPhotoPath");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Code 1 returns from ModifyUserNameActivity or BindPhoneInfoActivity. A successful
            // return reloads with refresh and marks the user for the friend cache.
            case 1:
                if (resultCode == RESULT_OK) {
                    loadUserInfo(true, true);
                }
                break;
            case REQUEST_SELECT_PICTURE:
                if (resultCode == RESULT_OK && intent != null) {
                    Serializable serializable = intent.getSerializableExtra("Serializable");
                    // Only the first picked image is used, and an empty list does nothing.
                    if (serializable != null && serializable instanceof ArrayList) {
                        ArrayList<ImageItem> itemList = (ArrayList<ImageItem>) serializable;
                        if (itemList.size() > 0) {
                            // Passing REQUEST_SELECT_PICTURE makes cropAndUpload start the cropper
                            // rather than upload directly.
                            cropAndUpload(itemList.get(0).path, requestCode);
                        }
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // After a recreation, takePhotoPath comes from the saved bundle.
                    cropAndUpload(takePhotoPath, requestCode);
                }
                break;
            case REQUEST_CLIP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The cropped file is uploaded. This request code skips the crop step.
                    cropAndUpload(clipPhotoPath, requestCode);
                }
                break;
            case REQUEST_CHANGE_PHONE:
                if (resultCode == RESULT_OK && intent != null) {
                    String newPhone = intent.getStringExtra("telePhone");
                    String code = intent.getStringExtra("code");
                    // Both extras are required. Without either one the screen logs and closes
                    // instead of binding.
                    if (newPhone != null && code != null) {
                        bindNewPhone(newPhone, code);
                    } else {
                        LogUtils.info("newPhone == null || code == null");
                        finish();
                    }
                }
                break;
        }
    }

    private void initViews() {
        avatarSize = DensityUtil.dp2px(getApplicationContext(), 50f);
        setTitleResource(R.string.user_info);

        logoImage = findViewOf(R.id.ivLogo);
        userNameLayout = findViewById(R.id.llUserName);
        userNameLine = findViewById(R.id.lineUserName);
        nameText = findViewOf(R.id.tvName);
        userNameText = findViewOf(R.id.tvUserName);
        phoneText = findViewOf(R.id.tvPhone);
        findViewById(R.id.llLogo).setOnClickListener(clickListener);
        findViewById(R.id.llName).setOnClickListener(clickListener);
        findViewById(R.id.llPhone).setOnClickListener(clickListener);
        findViewById(R.id.llMyQrcode).setOnClickListener(clickListener);

        View btnAccountDelete = findViewById(R.id.btnAccountDelete);
        // The delete button is hidden when isActive() is true. Otherwise it is shown and wired to
        // the admin tips.
        if (isActive()) {
            btnAccountDelete.setVisibility(View.GONE);
        } else {
            btnAccountDelete.setVisibility(View.VISIBLE);
            btnAccountDelete.setOnClickListener(clickListener);
        }

        // INVISIBLE keeps the arrow's space in the layout. The click handler checks the same
        // boolean resources, so a row without an arrow ignores taps.
        findViewById(R.id.ivLogoArraw).setVisibility(getResources().getBoolean(R.bool.update_photoable) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ivNameArraw).setVisibility(getResources().getBoolean(R.bool.update_nicknameable) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * refreshSetting is passed to getCurrentUser. When joinChannel is true, the loaded user is
     * tagged with channel "company" and pushed into the friend cache. A null user closes the
     * screen.
     */
    private void loadUserInfo(boolean refreshSetting, final boolean joinChannel) {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(refreshSetting, new Callback<UserInfoBean>() {

            @Override
            public void onResult(UserInfoBean userInfoBean) {
                hideLoading();
                if (userInfoBean != null) {
                    userInfo = userInfoBean;
                    bindUserInfo();
                    if (joinChannel) {
                        userInfoBean.setJoinChannel("company");
                        MeetingApi.getInstance().updateFriendCache(userInfoBean, false, false);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void bindUserInfo() {
        String logo = userInfo.getLogo();
        // A null or empty logo shows the default drawable. Otherwise the image is loaded at
        // avatarSize with a placeholder.
        if (TextUtils.isEmpty(logo)) {
            logoImage.setImageResource(R.drawable.select_user_logo);
        } else {
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(logoImage, logo, R.drawable.select_user_photo,
                    avatarSize, avatarSize, null);
        }
        nameText.setText(userInfo.getDisplayName());
        // The user-name row and its divider are shown only when the join mode is exactly "2". A
        // null mode hides them.
        boolean invisibleName = !"2".equals(userInfo.getJoinMode());
        userNameLayout.setVisibility(invisibleName ? View.GONE : View.VISIBLE);
        userNameLine.setVisibility(invisibleName ? View.GONE : View.VISIBLE);
        userNameText.setText(userInfo.getUserName());
        // The click handler uses the same emptiness test to choose between binding a new phone and
        // changing the current one.
        if(TextUtils.isEmpty(userInfo.getUserPhone())){
            phoneText.setText(R.string.no_bind);
        }else{
            phoneText.setText(userInfo.getUserPhone());
        }
    }


    private void gotoBindPhone(){
        Bundle bundle=new Bundle();
        // The result comes back under REQUEST_CHANGE_PHONE with "telePhone" and "code" extras,
        // which onActivityResult passes to bindNewPhone.
        bundle.putInt("Mode",4);
        bundle.putString("title",getString(R.string.bind_phone));
        startActivityForResultWithBundle(REQUEST_CHANGE_PHONE, InputPhoneActivity.class,bundle);
    }

    /**
     * On success this shows a toast and reloads with refresh. When have_free_traffic is set, it
     * also writes the new phone into the session's user before running the free-traffic check
     * behind its own loading indicator. On failure it only hides the loading.
     */
    private void bindNewPhone(final String phone, String code) {
        showLoadingData();
        MeetingApi.getInstance().bindPhone(phone, code, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                hideLoading();
                if (aBoolean) {
                    showToast(R.string.operation_success);
                    loadUserInfo(true, true);
                    if (getResources().getBoolean(R.bool.have_free_traffic)) {
                        if (SessionManager.getInstance().getUserInfo() != null) {
                            SessionManager.getInstance().getUserInfo().setUserPhone(phone);
                        }
                        showLoadingData();
                        FreeTrafficManager.getInstance().checkOpenFreeTraffic(false, self(), false, new Callback() {
                            @Override
                            public void onResult(Object o) {
                                hideLoading();
                            }
                        });
                    }
                }
            }
        });
    }

    private void gotoChangePhone() {
        // The result returns under request code 1 and triggers a refreshing reload.
        startActivityForResultWithData(1, BindPhoneInfoActivity.class,userInfo);
    }

    private void showPhotoChoiceDialog() {
        // The dialog opens only when this call returns true. A grant later delivered under
        // REQUEST_SELECT_PICTURE reopens it from onRequestPermissionsResult.
        if (SystemUtils.requestWriteStoragePermission(this, REQUEST_SELECT_PICTURE)) {
            String[] choiceArray = {getString(R.string.take_picture), getString(R.string.select_from_album),
                    getString(R.string.cancel)};
            new AlertDialog.Builder(this).setItems(choiceArray, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the camera, 1 is the album, and 2 (cancel) falls through with no
                    // action.
                    if (which == 0) {
                        if (PhoneUtils.hasCamera(getApplicationContext())) {
                            startCamera();
                        } else {
                            showToast(R.string.no_camera);
                        }
                    } else if (which == 1) {
                        openAlbum(REQUEST_SELECT_PICTURE);
                    }
                }
            }).show();
        }
    }

    private void startCamera() {
        // A fixed cache key means every capture writes to the same file.
        takePhotoPath = CacheManager.getInstance(getApplicationContext()).getFilePathByKey("tmp.jpg");
        SystemUtils.takePicture(this, REQUEST_TAKE_PHOTO, takePhotoPath);
    }

    private void openAlbum(int requestCode) {
        Bundle bundle = new Bundle();
        // Single selection, which matches the result handler reading only the first item.
        bundle.putBoolean("multiSelect", false);
        bundle.putString("btnTxt", getString(R.string.select));
        startActivityForResultWithBundle(requestCode, SelectLocalPictureActivity.class, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog gets every permission result, whatever the code, before this activity handles
        // its own codes.
        if (qrCodeDialog != null) {
            qrCodeDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Only the first grant entry is checked. A storage grant resets the cache path and reopens
        // the chooser, and a camera grant retries startCamera. Any other granted code does nothing
        // here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();
                    showPhotoChoiceDialog();
                    break;
                case REQUEST_TAKE_PHOTO:
                    startCamera();
                    break;
            }
        } else {
            // Denial starts from a generic message and switches to the storage or camera text for
            // those codes. The dialog is not cancelable, so the user must choose settings or
            // cancel.
            String tips = getResources().getString(R.string.agree_permission_tips);
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    tips = getString(R.string.sd_permission_tips);
                    break;
                case REQUEST_TAKE_PHOTO:
                    tips = getString(R.string.meeting_need_camera_permission_tips);
                    break;
            }
            TipsDialog dialog = new TipsDialog(this, tips, getString(R.string.to_setting), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SystemUtils.openAppSettings(getApplicationContext());
                }
            }, getString(R.string.cancel), null);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    //裁剪图片
    private void cropAndUpload(String path, int requestCode) {
        // For picked or captured images the cropper writes to clip_cache.jpg and the method
        // returns. The cropped result then re-enters here as REQUEST_CLIP_PHOTO and is uploaded.
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE:
            case REQUEST_TAKE_PHOTO:
                clipPhotoPath = CacheManager.getInstance(getApplicationContext()).getFilePathByKey("clip_cache.jpg");
                if (SystemUtils.cropImage(this, REQUEST_CLIP_PHOTO, path, clipPhotoPath, 1, 1, 200, 200)) {
                    return;
                }
                //裁剪无法启动时直接上传原图
            case REQUEST_CLIP_PHOTO:
                // Upload failure is silent. Success reloads the user with refresh so the new
                // avatar is bound.
                MeetingApi.getInstance().uploadFile(this, "3", path, new Callback<Boolean>() {

                    @Override
                    public void onResult(Boolean aBoolean) {
                        if (aBoolean) {
                            loadUserInfo(true, true);
                        }
                    }
                });
                break;
        }
    }

    private void showAdminDeleteTips() {
        new TipsDialog(this, getString(R.string.please_call_admin_delete), null).show();
    }

    /**
     * One listener serves every clickable row and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llLogo:
                    if (getResources().getBoolean(R.bool.update_photoable)) {
                        showPhotoChoiceDialog();
                    }
                    break;
                case R.id.llName:
                    if (getResources().getBoolean(R.bool.update_nicknameable)) {
                        // The name screen receives userInfo, and its result returns under request
                        // code 1.
                        startActivityForResultWithData(1, ModifyUserNameActivity.class, userInfo);
                    }
                    break;
                case R.id.llPhone:
                    if(TextUtils.isEmpty(userInfo.getUserPhone())){
                        gotoBindPhone();
                    }else{
                        gotoChangePhone();
                    }
                    break;
                case R.id.llMyQrcode:
                    // The dialog is kept in a field so later permission results reach it.
                    qrCodeDialog = PersonalInvitePresenter.createPersonalQrDialog(getBaseActivity(), userInfo);
                    break;
                case R.id.btnAccountDelete:
                    showAdminDeleteTips();
                    break;
            }
        }
    };
}
