/*
 * Handles the organization entry screen: scanning an organization QR code, joining by id, or
 * creating one. Clicks go to scanQrCode or enterByType, which open other screens for a result. The
 * host activity must forward its onActivityResult and onRequestPermissionsResult calls here so
 * each flow can finish. A successful join or create closes the host with RESULT_OK, while a
 * successful give-up only notifies the InviteCallback.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.MyCaprureActivity;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetbefore.EnterpriseCreateActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseJoinActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseJoinGiveUp2Activity;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.SystemUtils;

public class EnterpriseEntryPresenter extends ActivityPresenter implements RequestCodes {
    public EnterpriseEntryPresenter(KenBaseActivity activityEx, InviteCallback callback) {
        super(activityEx);
        this.callback = callback;
        // Listeners are bound during construction, so the activity's layout must already contain
        // the three entry views.
        initViews();
    }

    private void initViews() {
        findView(R.id.llScanQrcode).setOnClickListener(clickListener);
        findView(R.id.llOrganIdJoin).setOnClickListener(clickListener);
        findView(R.id.llCreate).setOnClickListener(clickListener);
        // When the activity reports the enterprise feature as off, only the guide section is
        // hidden; the entry listeners stay bound.
        if (! activity.isEnterpriseEnabled()) {
            findView(R.id.layoutEnterpriseGuide).setVisibility(View.GONE);
        }
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Request codes not listed below are ignored.
     */
    public void onActivityResult(int request, int result, Intent data) {
        switch (request) {
            case REQUEST_SCAN_ORGAN:
                if (result == Activity.RESULT_OK && data != null) {
                    String qrResult = data.getStringExtra("result");
                    // The scanned text is handed on with REQUEST_JOIN_ENTERPRISE as its request
                    // code, so a join that succeeds after a scan lands in the join case below and
                    // closes this activity just like a manual join.
                    MeetingApi.handleQrCodeScan(REQUEST_JOIN_ENTERPRISE, activity, qrResult, MeetingApi.SupportType.SUPPORT_TYPE_ORGAN);
                }
                break;

            case REQUEST_GIVE_UP_ORGAN:
                // A successful give-up only calls the callback; the host activity stays open.
                if (result == Activity.RESULT_OK) {
                    callback.onInviteDone();
                }
                break;

            case REQUEST_CREATE_ENTERPRISE:
            case REQUEST_JOIN_ENTERPRISE:
                // The host finishes with RESULT_OK so the success reaches the screen that opened
                // it.
                if (result == Activity.RESULT_OK) {
                    ((KenBaseActivity)activity).setResult(Activity.RESULT_OK);
                    ((KenBaseActivity)activity).finish();
                }
                break;
        }
    }

    public void scanQrCode() {
        // The capture screen opens right away only when the permission check returns true.
        // REQUEST_SCAN_ORGAN is the code onRequestPermissionsResult watches so it can retry the
        // scan. The cast holds because the constructor only accepts a KenBaseActivity.
        if (SystemUtils.requestCameraPermission((KenBaseActivity)activity, REQUEST_SCAN_ORGAN)) {
            activity.startActivityForResult(REQUEST_SCAN_ORGAN, MyCaprureActivity.class);
        }
    }

    public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        // Only the first result entry is checked. If it is granted, scanQrCode runs again. If it
        // is denied or the array is empty, a tips dialog offers a button that opens the app
        // settings.
        if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
            if (request == REQUEST_SCAN_ORGAN) {
                scanQrCode();
            }
        }
        else {
            if (request == REQUEST_SCAN_ORGAN) {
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

    private void enterByType(int type) {
        // userInfo must be set before a join or create click. Statuses 0 and 3 open the join or
        // create screen according to type. Status 1 opens the give-up screen with the company id
        // whatever the type. Status 2 shows a toast, and any other value does nothing.
        switch (userInfo.getUserStatus()) {
            case 0:
            case 3:
                if (type == TYPE_JOIN) {
                    activity.startActivityForResult(REQUEST_JOIN_ENTERPRISE, EnterpriseJoinActivity.class);
                }
                else if (type == TYPE_CREATE) {
                    activity.startActivityForResult(REQUEST_CREATE_ENTERPRISE, EnterpriseCreateActivity.class);
                }
                break;

            case 1:
                activity.startActivityForResult(REQUEST_GIVE_UP_ORGAN, EnterpriseJoinGiveUp2Activity.class, userInfo.getCompId());
                break;

            case 2:
                activity.showToast("您已加入组织");
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llScanQrcode:
                    scanQrCode();
                    break;
                case R.id.llOrganIdJoin:
                    enterByType(TYPE_JOIN);
                    break;
                case R.id.llCreate:
                    enterByType(TYPE_CREATE);
                    break;
            }
        }
    };
    private InviteCallback callback;
    private UserInfoBean userInfo;

    /**
     * Private selectors passed to enterByType; they only need to differ from each other.
     */
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_JOIN = 1;
}
