/*
 * Offers ways to share the user's organization: a QR code dialog, a copied link, an invite through
 * a WechatInviter, and a contacts entry that only shows a toast. The QR dialog and link helpers
 * are static, so other screens can reuse them with just an activity and a user. The last QR dialog
 * is kept so that permission results forwarded by the host can reach it.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.os.Environment;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.SystemUtils;

import java.io.File;

public class EnterpriseInvitePresenter extends ActivityPresenter implements RequestCodes {
    public EnterpriseInvitePresenter(KenBaseActivity activityEx) {
        super(activityEx);
        wechatInviter = new WechatInviter(activityEx);
        initViews();
    }

    public void refresh() {
        // Only clears the inviter's progress indicator.
        wechatInviter.hideProgress();
    }

    public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        // Results are passed on only after a QR dialog has been created; before that they are
        // dropped.
        if (qrDialog != null) {
            qrDialog.onRequestPermissionsResult(request, permissions, result);
        }
    }

    private void initViews() {
        findView(R.id.llEnterpriseQrcode).setOnClickListener(clickListener);
        findView(R.id.llEnterpriseContactsAdd).setOnClickListener(clickListener);
        findView(R.id.llEnterpriseLink).setOnClickListener(clickListener);
        findView(R.id.llEnterpriseWechat).setOnClickListener(clickListener);
        // Hides the whole share section when the enterprise feature is off, and hides the invite
        // entry when the have_wx_share resource flag is false.
        if (! activity.isEnterpriseEnabled()) {
            findView(R.id.layoutEnterpriseShare).setVisibility(View.GONE);
        }
        if (! ((KenBaseActivity)activity).getResources().getBoolean(R.bool.have_wx_share)) {
            findView(R.id.llEnterpriseWechat).setVisibility(View.GONE);
        }
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        wechatInviter.setUserInfo(userInfo);
    }

    public void showQrCodeDialog() {
        // Each click replaces the stored dialog, so permission results go only to the newest one.
        qrDialog = createDeptQrDialog((KenBaseActivity)activity, userInfo);
    }

    public void shareLink() {
        copyEnterpriseLink(activity, userInfo);
    }

    public static QrCodeDialog createDeptQrDialog(KenBaseActivity activity, final UserInfoBean userInfo) {
        // Builds the dialog, shows it at once and returns it. userInfo must not be null, because
        // its organization name, id and share link fill the dialog.
        QrCodeDialog dialog = new QrCodeDialog(activity, activity.getString(R.string.qr_share_department),
                activity.getString(R.string.organ_name2) + userInfo.getCompTrueName(),
                activity.getString(R.string.organ_id2) + userInfo.getCompId(),
                MeetingApi.getOrganShareLink(userInfo), new QrCodeDialog.SaveListener() {
            @Override
            public String getSavePath() {
                // The file is named by organization id, so id 305 gives
                // .../DCIM/qrcode_oid305.png.
                String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                String fileName = "qrcode_oid" + userInfo.getCompId() + ".png";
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

    private void showNotReady() {
        activity.showToast("通讯录添加");
    }

    public static void copyEnterpriseLink(ActivityNavigator activityEx, UserInfoBean userInfo) {
        // Copies whatever link getOrganShareLink returns and then shows the success toast with no
        // check on the link.
        String link = MeetingApi.getOrganShareLink(userInfo);
        SystemUtils.copyToClipboard(activityEx.getApplication(), link);
        activityEx.showToast(R.string.share_link_copy_success);
    }

    public void shareToWechat() {
        // Invites for the user's organization rather than a conference; the inviter only holds the
        // user set through setUserInfo.
        wechatInviter.inviteUser();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llEnterpriseContactsAdd:
                    showNotReady();
                    break;
                case R.id.llEnterpriseQrcode:
                    showQrCodeDialog();
                    break;
                case R.id.llEnterpriseLink:
                    shareLink();
                    break;
                case R.id.llEnterpriseWechat:
                    shareToWechat();
                    break;
            }
        }
    };
    private UserInfoBean userInfo;
    private QrCodeDialog qrDialog;
    private WechatInviter wechatInviter;
}
