/*
 * Runs the add-a-person screen: scanning a QR code, searching for a user, and showing the user's
 * own QR code, with one entry that only shows a toast. A scan goes through a camera permission
 * check to the capture screen, and its result is passed to MeetingApi with the search request
 * code. A successful search then calls the InviteCallback. The host must forward its activity and
 * permission results here, and the scan type is stored so that a retry after the permission prompt
 * uses the same type.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetbefore.PersonalSearchUserActivity;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.SystemUtils;

import java.io.File;

public class PersonalInvitePresenter extends ActivityPresenter implements RequestCodes {
    public PersonalInvitePresenter(KenBaseActivity activityEx, InviteCallback callback) {
        super(activityEx);
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        // Listeners are bound during construction, so the layout must already contain these four
        // views.
        findView(R.id.llScanQrcodeAdd).setOnClickListener(clickListener);
        findView(R.id.llContactsAdd).setOnClickListener(clickListener);
        findView(R.id.llPhoneAdd).setOnClickListener(clickListener);
        findView(R.id.tvMyQrcode).setOnClickListener(clickListener);
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
    
    public void onActivityResult(int request, int result, Intent data) {
        // Request codes not listed below are ignored.
        switch (request) {
            case REQUEST_SCAN_PERSONAL:
                if (result == Activity.RESULT_OK && data != null) {
                    String qrResult = data.getStringExtra("result");
                    // Uses REQUEST_SEARCH_PERSONAL as the follow-up code, so an add that succeeds
                    // after a scan comes back as a search result and fires the callback.
                    MeetingApi.handleQrCodeScan(REQUEST_SEARCH_PERSONAL, activity, qrResult, scanType);
                }
                break;

            case REQUEST_SEARCH_PERSONAL:
                if (result == Activity.RESULT_OK) {
                    callback.onInviteDone();
                }
                break;
        }
    }

    public void startScan(MeetingApi.SupportType type) {
        // Stored before the permission check so that onRequestPermissionsResult can repeat the
        // scan with the same type.
        scanType = type;
        if (SystemUtils.requestCameraPermission((KenBaseActivity)activity, REQUEST_SCAN_PERSONAL)) {
            activity.startActivityForResult(REQUEST_SCAN_PERSONAL, MyCaprureActivity.class);
        }
    }

    public void searchPersonal() {
        activity.startActivityForResult(REQUEST_SEARCH_PERSONAL, PersonalSearchUserActivity.class);
    }

    public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        // The QR dialog sees every result first, and the same result is then checked for the scan
        // request.
        if (qrDialog != null) {
            qrDialog.onRequestPermissionsResult(request, permissions, result);
        }

        if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first entry is read; if it is denied or the array is empty, a tips dialog
            // links to the app settings.
            if (request == REQUEST_SCAN_PERSONAL) {
                startScan(scanType);
            }
        }
        else {
            if (request == REQUEST_SCAN_PERSONAL) {
                new TipsDialog((KenBaseActivity)activity, getString(R.string.meeting_need_camera_permission_tips),
                        null, null, getString(R.string.to_setting),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SystemUtils.openAppSettings(activity.getApplication());
                            }
                        }).show();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llScanQrcodeAdd:
                    startScan(MeetingApi.SupportType.SUPPORT_TYPE_PERSONAL);
                    break;
                case R.id.llContactsAdd:
                    activity.showToast("手机通讯录添加");
                    break;
                case R.id.llPhoneAdd:
                    searchPersonal();
                    break;
                case R.id.tvMyQrcode:
                    // Each tap replaces the stored dialog, so permission results reach only the
                    // newest one.
                    qrDialog = createPersonalQrDialog(activity, userInfo);
                    break;
            }            
        }
    };

    public static QrCodeDialog createPersonalQrDialog(ActivityNavigator activity, final UserInfoBean userInfo) {
        // Strings come from the application context, but the dialog is built on
        // activity.getContext(), because a dialog needs an activity window to show. The third text
        // line is left empty.
        Context context = activity.getApplication();
        QrCodeDialog dialog = new QrCodeDialog(activity.getContext(), context.getString(R.string.my_qrcode),
                context.getString(R.string.full_name) + "：" + userInfo.getDisplayName(),
                "",
                MeetingApi.getPersonalShareLink(userInfo), new QrCodeDialog.SaveListener() {
            @Override
            public String getSavePath() {
                String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                // The file is named by user id, so id 77 gives .../DCIM/qrcode_uid77.png.
                String fileName = "qrcode_uid" + userInfo.getUserId() + ".png";
                return saveDir + File.separator + fileName;
            }

            @Override
            public void onSaved(String fullPath, boolean result) {
                if (result) {
                    activity.showToast(R.string.qr_save_success);
                }
                else {
                    activity.showToast(R.string.qr_save_fail);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private UserInfoBean userInfo;
    /**
     * SUPPORT_TYPE_ALL holds only until startScan runs; the scan entry always passes
     * SUPPORT_TYPE_PERSONAL.
     */
    private MeetingApi.SupportType scanType = MeetingApi.SupportType.SUPPORT_TYPE_ALL;
    private InviteCallback callback;
    private QrCodeDialog qrDialog;
}
