/*
 * Displays an organization's profile (logo, business license with its verification state, name,
 * address, contact phone, mail, invoice title and tax number) and lets a super admin change it.
 * Loading is a fixed chain: loadCompInfo fetches the company, then loadUserInfo fetches the
 * current user, and only then does showCompInfo render, because edit rights depend on both. Edits,
 * album picks, photos, crops and leave requests are all started for a result and meet again in
 * onActivityResult, which uploads an image, reloads the data or closes the screen. The photo and
 * crop file paths are kept in fields and saved in the instance state, so a recreated screen can
 * still upload them.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TopRightTypeListDialog;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.callback.Callback;
import com.jalvavik.cache.CacheManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnterprisePerfectInfoActivity extends BaseActivity {
    /**
     * Value of the "Mode" intent extra; in this class the mode only picks the title, and both
     * modes show the same rows.
     */
    public static final int MODE_PERFECT = 0; // 提交完善信息
    public static final int MODE_VIEW    = 1; // 仅仅查看或编辑

    /**
     * Type id of the single entry in the top-right menu, matched in showMoreMenu's selection
     * listener.
     */
    private static final byte TYPE_LEAVE_ORGAN = 1; // 申请离开组织

    /**
     * The album codes double as storage-permission request codes, and they tell uploadImage
     * whether an image is a logo or a license.
     */
    private static final int REQUEST_LOGO_ALBUM     = 2; // 上传LOGO（从相册.）
    private static final int REQUEST_LOGO_CAMERA    = 3; // 上传LOGO（拍照）
    /**
     * Result of the 1:1 logo crop started by uploadImage; the cropped file lands at clipPhotoPath.
     */
    private static final int REQUEST_CLIP           = 4; // 剪切照片
    private static final int REQUEST_LICENSE_ALBUM  = 5; // 上传营业执照（从相册.）
    private static final int REQUEST_LICENSE_CAMERA = 6; // 上传营业执照（拍照）
    /**
     * Shared by all three leave screens started from startLeaveFlow; any success closes this
     * screen too.
     */
    private static final int REQUEST_LEAVE          = 7; // 申请离开单位

    /**
     * Read once from the intent before initViews, which needs it to choose the title.
     */
    private int mode;

    private View more;
    /**
     * Both beans must be loaded before showCompInfo or any click handler reads them; compInfo is
     * saved across recreation, but userInfo is always fetched again.
     */
    private CompInfoBean compInfo;
    private UserInfoBean userInfo;

    private ImageView logoImage;
    private ImageView licenseImage;
    private View emptyLicenseView;
    private View licenseTipsView;
    private TextView uploadLicenseText;
    private TextView licenseVerifyStateText;

    /**
     * Tappable rows whose enabled state is set by applyEditPermissions.
     */
    private View compTrueNameLayout;
    private View logoLayout;
    private View addressLayout;
    private View lianxrtelLayout;
    private View mailLayout;
    private View invoiceTitleLayout;
    private View taxNumberLayout;

    /**
     * Chevrons shown only beside rows the user may open.
     */
    private View arrowLogoView;
    private View arrowCompTrueNameView;
    private View arrowAddressView;
    private View arrowLianxrtelView;
    private View arrowMailView;
    private View arrowInvoiceTitleView;
    private View arrowTaxNumberView;

    private TextView compTrueNameText;
    private TextView addressText;
    private TextView lianxrtelText;
    private TextView mailText;
    private TextView invoiceTitleText;
    private TextView taxNumberText;

    /**
     * Pixel sizes for 60dp and 100dp, computed in initViews and passed to the image loader as
     * target sizes.
     */
    private int logoSize, licenseSize;
    /**
     * Camera output file, set in takePicture before the camera starts and read back when a camera
     * request code returns.
     */
    private String takePhotoPath;
    /**
     * Crop output file, set in uploadImage and read back when REQUEST_CLIP returns.
     */
    private String clipPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_perfect_info);
        applyThemeStatusBar();

        // Mode must be read before initViews chooses the title.
        readModeFromIntent();
        initViews();

        // A fresh start fetches everything; a recreated screen reuses the saved company data and
        // refetches only the user.
        if (savedInstanceState == null) {
            loadCompInfo();
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreState.
        outState.putParcelable("Parcelable", compInfo);
        outState.putString("TakePhotoPath", takePhotoPath);
        outState.putString("ClipPhotoPath", clipPhotoPath);
    }

    // 恢复状态
    private void restoreState(Bundle bundle) {
        // A missing key gives null here, which the check below turns into closing the screen.
        compInfo = bundle.getParcelable("Parcelable");
        takePhotoPath = bundle.getString("TakePhotoPath");
        clipPhotoPath = bundle.getString("ClipPhotoPath");

        // Without company data there is nothing to render, so the screen closes rather than
        // showing blank rows.
        if (compInfo == null) {
            finish(); // 异常退出
        } else {
            loadUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 comes from openEditActivity. A saved edit marks this screen's own
            // result as changed and reloads from the server, so the rows show the stored values.
            case 1: // 编辑单位信息
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    loadCompInfo();
                }
                break;

            case REQUEST_LOGO_ALBUM:
            case REQUEST_LICENSE_ALBUM:
                // The picker returns an ArrayList of ImageItem under the "Serializable" extra.
                // Only the first item is used, and a missing or empty list uploads nothing.
                if (resultCode == RESULT_OK && data != null) {
                    Serializable extra = data.getSerializableExtra("Serializable");
                    if (extra != null && (extra instanceof ArrayList)) {
                        ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) extra;
                        if (imageList.size() > 0) {
                            String path = imageList.get(0).path;
                            uploadImage(path, requestCode);
                        }
                    }
                }
                break;

            case REQUEST_LOGO_CAMERA:
            case REQUEST_LICENSE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera writes to the file chosen in takePicture, so the remembered path
                    // is uploaded, not anything from data.
                    uploadImage(takePhotoPath, requestCode);
                }
                break;

            case REQUEST_CLIP:
                if (resultCode == RESULT_OK) {
                    // The cropped logo is uploaded directly; uploadImage treats REQUEST_CLIP as a
                    // logo without cropping again.
                    uploadImage(clipPhotoPath, requestCode);
                }
                break;

            case REQUEST_LEAVE:
                // Leaving succeeded, so this organization screen no longer applies; RESULT_OK
                // passes that on to the caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private void readModeFromIntent() {
        Intent intent = getIntent();
        // A missing extra falls back to MODE_VIEW.
        mode = intent.getIntExtra("Mode", MODE_VIEW);
    }

    private void initViews() {
        more = findViewOf(R.id.ivThreeDot);

        switch (mode) {
            case MODE_PERFECT:
                setTitleResource(R.string.perfect_organ_info);
                break;
            case MODE_VIEW:
            default:
                setTitleResource(R.string.organ_info);
                break;
        }

        // Converted once here so showCompInfo can request both images at their display size.
        DensityUtil dp = DensityUtil.getInstance(getApplicationContext());
        logoSize = dp.toPx(60.0F);
        licenseSize = dp.toPx(100.0F);

        logoImage = findViewOf(R.id.ivLogo);
        licenseImage = findViewOf(R.id.ivLicense);
        licenseTipsView = findViewById(R.id.tvLicenseTips);
        emptyLicenseView = findViewById(R.id.tvEmpty);
        uploadLicenseText = findViewOf(R.id.tvUploadLicense);
        licenseVerifyStateText = findViewOf(R.id.tvLicenseVerifyState);

        compTrueNameText = findViewOf(R.id.tvCompTrueName);
        addressText = findViewOf(R.id.tvAddress);
        lianxrtelText = findViewOf(R.id.tvLianxrtel);
        mailText = findViewOf(R.id.tvMail);
        invoiceTitleText = findViewOf(R.id.tvInvoiceTitle);
        taxNumberText = findViewOf(R.id.tvTaxNumber);

        compTrueNameLayout = findViewById(R.id.llCompTrueName);
        logoLayout = findViewById(R.id.llLogo);
        addressLayout = findViewById(R.id.llAddress);
        lianxrtelLayout = findViewById(R.id.llLianxrtel);
        mailLayout = findViewById(R.id.llMail);
        invoiceTitleLayout = findViewById(R.id.llInvoiceTitle);
        taxNumberLayout = findViewById(R.id.llTaxNumber);

        arrowLogoView = findViewById(R.id.arrowLogo);
        arrowCompTrueNameView = findViewById(R.id.arrowCompTrueName);
        arrowAddressView = findViewById(R.id.arrowAddress);
        arrowLianxrtelView = findViewById(R.id.arrowLianxrtel);
        arrowMailView = findViewById(R.id.arrowMail);
        arrowInvoiceTitleView = findViewById(R.id.arrowInvoiceTitle);
        arrowTaxNumberView = findViewById(R.id.arrowTaxNumber);

        // Every row shares one listener that dispatches on view id; applyEditPermissions later
        // disables rows, and a disabled view delivers no clicks.
        more.setOnClickListener(itemClickListener);
        logoLayout.setOnClickListener(itemClickListener);
        uploadLicenseText.setOnClickListener(itemClickListener);
        compTrueNameLayout.setOnClickListener(itemClickListener);
        addressLayout.setOnClickListener(itemClickListener);
        lianxrtelLayout.setOnClickListener(itemClickListener);
        mailLayout.setOnClickListener(itemClickListener);
        invoiceTitleLayout.setOnClickListener(itemClickListener);
        taxNumberLayout.setOnClickListener(itemClickListener);
    }

    private void loadCompInfo() {
        // Also reused after any successful edit or upload to refresh the whole screen.
        showLoadingData();

        MeetingApi.getInstance().queryCompany(new Callback<CompInfoBean>() {
            @Override
            public void onResult(CompInfoBean compInfoBean) {
                hideLoading();
                // A null result closes the screen. On success the user is fetched next, because
                // edit rights depend on the user's super-admin flag.
                if (compInfoBean != null) {
                    compInfo = compInfoBean;
                    loadUserInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void loadUserInfo() {
        showLoadingData();

        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean bean) {
                hideLoading();
                if (bean != null) {
                    // Rendering waits for this second response, so showCompInfo can rely on both
                    // compInfo and userInfo being set.
                    userInfo = bean;
                    showCompInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void showCompInfo() {
        String logoUrl = compInfo.getHeadImagePath();
        // An empty URL shows the bundled default logo instead of asking the loader to fetch
        // nothing.
        if (TextUtils.isEmpty(logoUrl)) {
            logoImage.setImageResource(R.drawable.default_enterprise_logo);
        } else {
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(logoImage, logoUrl,
                    R.drawable.default_enterprise_logo, logoSize, logoSize, null);
        }

        String url = compInfo.getBusinessLicense();
        // Only a super admin may upload or edit, so this flag gates every permission set below.
        boolean canUpload = userInfo.isSuperAdmin();
        // If there is no license, an admin sees a placeholder image to upload over and anyone else
        // sees the empty view. If a URL exists, everyone sees the image.
        if (TextUtils.isEmpty(url)) {
            if (canUpload) {
                licenseImage.setVisibility(View.VISIBLE);
                licenseImage.setImageResource(R.drawable.default_image_2);
                emptyLicenseView.setVisibility(View.GONE);
            } else {
                licenseImage.setVisibility(View.GONE);
                emptyLicenseView.setVisibility(View.VISIBLE);
            }
        } else {
            licenseImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(licenseImage, url,
                    R.drawable.default_image_2, licenseSize, licenseSize, null);
            emptyLicenseView.setVisibility(View.GONE);
        }

        // Maps the license verification status to edit rights. A status other than "0" to "3"
        // applies no permissions, so the views stay as laid out, but the text rows are still
        // filled.
        String verifyStatus = compInfo.getAuthStatus();
        // With no status the screen cannot decide edit rights, so it stops here and the text rows
        // below stay unfilled.
        if (verifyStatus == null) {
            showToast(R.string.data_error);
            return;
        }

        // 营业执照验证状态
        switch (verifyStatus) {
            case "1": // 已验证
                // 单位名称与营业执照不可修改
                applyEditPermissions(false, false, canUpload, canUpload);

                // Even when the license is verified, an admin still sees the verified label (third
                // flag) and may change the logo and other fields, while the upload button and tips
                // are hidden.
                uploadLicenseText.setText(R.string.verified);
                licenseVerifyStateText.setText("\uff08" + getString(R.string.verified) + "\uff09");
                licenseVerifyStateText.setTextColor(getResources().getColor(R.color.main_button_blue_1));
                break;

            // The verify state is hidden for everyone; the name row, the upload button and the
            // other rows open only to an admin.
            case "3":
            case "0":
                // 全部可编辑，不显示验证状态
                applyEditPermissions(canUpload, canUpload, false, canUpload);

                if (TextUtils.isEmpty(url)) {
                    uploadLicenseText.setText(R.string.upload);
                } else {
                    uploadLicenseText.setText(R.string.reupload);
                }
                break;

            case "2": // 未通过
                // 全部可编辑
                applyEditPermissions(canUpload, canUpload, canUpload, canUpload);

                // Same rights as status "0" and "3", but the failure label is also shown to an
                // admin. Example: a non-admin passes four falses, so every row is disabled and
                // every arrow, the upload button and the label are hidden.
                uploadLicenseText.setText(R.string.reupload);
                licenseVerifyStateText.setText("\uff08" + getString(R.string.verify_fail) + "\uff09");
                licenseVerifyStateText.setTextColor(getResources().getColor(R.color.red_1));
                break;
        }

        // Text rows are filled for every non-null status, whether editable or not.
        compTrueNameText.setText(compInfo.getCompTrueName());
        addressText.setText(compInfo.getAddress());
        lianxrtelText.setText(compInfo.getLianxrtel());
        mailText.setText(compInfo.getMail());
        invoiceTitleText.setText(compInfo.getInvoiceTitle());
        taxNumberText.setText(compInfo.getTaxNumber());
    }

    // 应用编辑权限
    // @param nameAndLicenseEditable 「单位名称」与「上传营业执照」是否可操作
    // @param uploadLicenseVisible   「上传营业执照」按钮及提示是否显示
    // @param verifyStateVisible     验证状态是否显示
    // @param othersEditable         LOGO及其余信息是否可编辑
    private void applyEditPermissions(boolean nameAndLicenseEditable,
                                      boolean uploadLicenseVisible,
                                      boolean verifyStateVisible,
                                      boolean othersEditable) {
        compTrueNameLayout.setEnabled(nameAndLicenseEditable);
        uploadLicenseText.setEnabled(nameAndLicenseEditable);
        uploadLicenseText.setVisibility(uploadLicenseVisible ? View.VISIBLE : View.GONE);
        licenseTipsView.setVisibility(uploadLicenseVisible ? View.VISIBLE : View.GONE);
        licenseVerifyStateText.setVisibility(verifyStateVisible ? View.VISIBLE : View.GONE);

        logoLayout.setEnabled(othersEditable);
        addressLayout.setEnabled(othersEditable);
        lianxrtelLayout.setEnabled(othersEditable);
        mailLayout.setEnabled(othersEditable);
        invoiceTitleLayout.setEnabled(othersEditable);
        taxNumberLayout.setEnabled(othersEditable);

        // Each arrow mirrors its row's enabled flag, so a chevron appears exactly on rows that
        // respond to taps; the name arrow follows the first flag and all others follow the last.
        arrowLogoView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
        arrowCompTrueNameView.setVisibility(nameAndLicenseEditable ? View.VISIBLE : View.GONE);
        arrowAddressView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
        arrowLianxrtelView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
        arrowMailView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
        arrowInvoiceTitleView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
        arrowTaxNumberView.setVisibility(othersEditable ? View.VISIBLE : View.GONE);
    }

    // 打开编辑界面
    private void openEditActivity(int mode) {
        // The editor gets the current company data and which field to edit; it returns under
        // request code 1, which onActivityResult handles.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Parcelable", compInfo);
        bundle.putInt("Mode", mode);
        startForResultWithBundle(1,
                EnterpriseEditInfoActivity.class, bundle);
    }

    // 选择取照片方式（本地或拍摄）
    private void showImageSourceDialog(final int requestCode) {
        // requestCode is an album code here. Without storage permission this stops, and
        // onRequestPermissionsResult reopens the dialog when a grant for the same code comes back.
        if (!SystemUtils.checkStoragePermission(this, requestCode)) {
            return;
        }

        // Item order is fixed: 0 camera, 1 album, 2 cancel, matched by index in onClick; cancel
        // just closes the dialog.
        String[] elements = new String[3];
        elements[0] = getString(R.string.take_picture);
        elements[1] = getString(R.string.select_from_album);
        elements[2] = getString(R.string.cancel);

        AlertDialog dialog = new AlertDialog.Builder(this).setItems(
                elements, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { // 拍摄照片
                            if (PhoneUtils.hasCamera(getApplicationContext())) {
                                // The album code is swapped for its camera code, so the photo's
                                // result reaches the camera branch of onActivityResult while logo
                                // and license stay apart.
                                switch (requestCode) {
                                    case REQUEST_LOGO_ALBUM:
                                        takePicture(REQUEST_LOGO_CAMERA);
                                        break;
                                    case REQUEST_LICENSE_ALBUM:
                                        takePicture(REQUEST_LICENSE_CAMERA);
                                        break;
                                }
                            } else {
                                showToast(R.string.no_camera);
                            }
                        } else if (which == 1) { // 选择本地照片
                            pickLocalPicture(requestCode);
                        }
                    }
                }
        ).create();
        dialog.show();
    }

    // 从相册获取照片
    private void pickLocalPicture(int requestCode) {
        // Same gate and code as showImageSourceDialog, so a later grant reopens the source dialog.
        if (!SystemUtils.checkStoragePermission(this, requestCode)) {
            return;
        }
        Bundle bundle = new Bundle();
        // Asks the picker for one image; onActivityResult reads only the first item anyway.
        bundle.putBoolean("multiSelect", false);
        bundle.putString("btnTxt", getString(R.string.select));
        startForResultWithBundle(requestCode, SelectLocalPictureActivity.class, bundle);
    }

    // 拍摄照片
    private void takePicture(int requestCode) {
        String cacheDir = CacheManager.getInstance(getApplicationContext()).getCacheDirectory();
        // Each shot reuses tmp.jpg in the cache directory and overwrites the one before. The path
        // is stored before launching so onActivityResult can find the file.
        File file = FileUtil2.getFileInDir(cacheDir, "tmp.jpg");
        takePhotoPath = file.getPath();
        SystemUtils.takePicture(this, requestCode, cacheDir + File.separator + "tmp.jpg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of the grant results is checked.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 用户授权
            switch (requestCode) {
                case REQUEST_LOGO_ALBUM:
                case REQUEST_LICENSE_ALBUM:
                    // The cache path is reset before reopening the dialog, which checks permission
                    // again before offering sources.
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();
                    showImageSourceDialog(requestCode);
                    break;
                case REQUEST_LOGO_CAMERA:
                case REQUEST_LICENSE_CAMERA:
                    // A camera grant resumes the shot with the same code.
                    takePicture(requestCode);
                    break;
            }
        } else {
            // 用户拒绝授权
            String tips = getResources().getString(R.string.agree_permission_tips);
            // A generic tip applies to other codes; this switch swaps in a storage-specific or
            // camera-specific message.
            switch (requestCode) {
                case REQUEST_LOGO_ALBUM:
                case REQUEST_LICENSE_ALBUM:
                    tips = getString(R.string.sd_permission_tips);
                    break;
                case REQUEST_LOGO_CAMERA:
                case REQUEST_LICENSE_CAMERA:
                    tips = getString(R.string.meeting_need_camera_permission_tips);
                    break;
            }
            TipsDialog tipsDialog = new TipsDialog(this, tips, getString(R.string.to_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.openAppSettings(getApplicationContext());
                }
            }, getString(R.string.cancel), null);
            // Not cancelable, so the user must choose settings or cancel.
            tipsDialog.setCancelable(false);
            tipsDialog.show();
        }
    }

    // 上传图片
    private void uploadImage(String imgPath, int sourceRequestCode) {
        final String type;
        // Chooses the server upload type from where the image came from; logo images are cropped
        // first.
        switch (sourceRequestCode) {
            case REQUEST_LOGO_ALBUM:
            case REQUEST_LOGO_CAMERA:
                // 图片等比例裁剪为1:1
                String cacheDir =
                        CacheManager.getInstance(getApplicationContext()).getCacheDirectory();
                File file = FileUtil2.getFileInDir(cacheDir, "clip_cache.jpg");
                clipPhotoPath = file.getPath();
                // Crops to a 1:1 ratio at 200x200 into clip_cache.jpg. A true return means the
                // crop screen started, and the upload happens later when REQUEST_CLIP returns with
                // clipPhotoPath.
                if (SystemUtils.cropImage(this, REQUEST_CLIP,
                        imgPath, clipPhotoPath, 1, 1, 200, 200)) {
                    return;
                }
                // 无法裁剪时直接上传原图
            case REQUEST_CLIP:
                // Example: a REQUEST_LOGO_ALBUM image whose crop cannot start falls into this
                // case, and imgPath, the uncropped file, is uploaded as type "2".
                type = "2"; // LOGO
                break;

            // License images are uploaded as picked, without cropping.
            case REQUEST_LICENSE_ALBUM:
            case REQUEST_LICENSE_CAMERA:
                type = "1"; // 营业执照
                break;

            default:
                // Any other code uploads nothing.
                return;
        }

        MeetingApi.getInstance().uploadFile(this, type, imgPath, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // After a successful upload the caller is told the data changed and the screen
                // reloads to show the new image; a failed upload changes nothing.
                if (result) {
                    setResult(RESULT_OK);
                    loadCompInfo();
                }
            }
        });
    }

    private void showMoreMenu() {
        // Built fresh on each tap, with one entry for leaving the organization, 110dp wide.
        TopRightTypeListDialog dialog = new TopRightTypeListDialog(EnterprisePerfectInfoActivity.this);
        List<TypeItem> items = new ArrayList<>();
        items.add(new TypeItem(getString(R.string.leave_organ), TYPE_LEAVE_ORGAN));
        dialog.setItems(items);
        dialog.setListWidth(DensityUtil.dpToPx(EnterprisePerfectInfoActivity.this, 110.0F));
        dialog.setOnTypeSelectListener(new TopRightTypeListDialog.TopRightTypeSelectListener() {
            @Override
            public void onTypeSelected(TypeItem item) {
                switch (item.getType()) {
                    case TYPE_LEAVE_ORGAN:
                        // 申请离开单位
                        startLeaveFlow();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void startLeaveFlow() {
        // For a super admin the member count chooses the screen. Example: personSum "5" opens the
        // handover screen with compInfo, and "1" opens EnterpriseLeaveAdmin2Activity; a value that
        // does not parse is logged and nothing opens.
        if (userInfo.isSuperAdmin()) {
            try {
                int count = Integer.parseInt(compInfo.getPersonSum());
                if (count > 1) {
                    startForResultWithParcelable(REQUEST_LEAVE,
                            EnterpriseLeaveAdminHandoverActivity.class, compInfo);
                } else {
                    startForResult(REQUEST_LEAVE,
                            EnterpriseLeaveAdmin2Activity.class);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Other members go straight to the plain leave screen.
            startForResult(REQUEST_LEAVE,
                    EnterpriseLeaveActivity.class);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu is open to everyone. Every other row also requires super admin, on top of
            // the enabled state set by applyEditPermissions.
            if (view.getId() == R.id.ivThreeDot) { // 更多
                showMoreMenu();
            } else {
                if (userInfo.isSuperAdmin()) { // 仅管理员可修改
                    switch (view.getId()) {
                        case R.id.tvUploadLicense:
                            showImageSourceDialog(REQUEST_LICENSE_ALBUM);
                            break;
                        case R.id.llCompTrueName:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_NAME); // 单位名称
                            break;
                        case R.id.llAddress:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_ADDRESS); // 地址
                            break;
                        case R.id.llLianxrtel:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_PHONE); // 联系电话
                            break;
                        case R.id.llMail:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_EMAIL); // 邮箱
                            break;
                        case R.id.llInvoiceTitle:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_INVOICE_TITLE); // 发票抬头
                            break;
                        case R.id.llTaxNumber:
                            openEditActivity(EnterpriseEditInfoActivity.MODE_TAX_NUMBER); // 税号
                            break;
                        case R.id.llLogo:
                            showImageSourceDialog(REQUEST_LOGO_ALBUM);
                            break;
                    }
                }
            }
        }
    };
}
