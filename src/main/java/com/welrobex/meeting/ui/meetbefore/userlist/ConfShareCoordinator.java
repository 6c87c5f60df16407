/*
 * Shares one conference three ways: a QR code dialog, a copied link, or an invite sent through a
 * WechatInviter. Callers set the user, conference and system values first. The QR and copy paths
 * rebuild the share link from those values on each call. The user and system values are also
 * passed on to the inviter, which receives the conference only when shareToWechat runs.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.os.Environment;
import android.text.TextUtils;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.display.SystemUtils;

import java.io.File;

public class ConfShareCoordinator extends ActivityPresenter {
    /**
     * Creates its own WechatInviter on the same activity; the setters below keep it in step with
     * this object's user and system values.
     */
    public ConfShareCoordinator(KenBaseActivity activityEx) {
        super(activityEx);
        wechatInviter = new WechatInviter(activityEx);
    }

    public void refresh() {
        // Only clears the inviter's progress indicator; none of the stored share values are reset.
        wechatInviter.hideProgress();
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        wechatInviter.setUserInfo(userInfo);
    }

    public void setConfInfo(ConfInfoBean confInfo) {
        // The conference is not given to the inviter here; shareToWechat hands it over on each
        // call.
        this.confInfo = confInfo;
    }

    public void setSystemValue(SystemValueBean systemValue) {
        wechatInviter.setSystemValue(systemValue);
        this.systemValue = systemValue;
    }

    public void shareToWechat() {
        wechatInviter.inviteToConf(confInfo);
    }

    /**
     * Returns the dialog it showed, or null when no link can be built, in which case only an error
     * toast appears. confInfo must be set before this call, because its name and id fill the
     * dialog's text lines and the save file name.
     */
    public QrCodeDialog showQrCodeDialog() {
        QrCodeDialog dialog = null;
        String shareLink = MeetingApi.getMeetingShareLink(userInfo, systemValue, confInfo);
        if (shareLink == null) {
            activity.showToast(R.string.result_try_error);
        } else {
            dialog = new QrCodeDialog(activity.getContext(), getString(R.string.qr_share_conf),
                    getString(R.string.meet_name2) + "：" + confInfo.getConfName(),
                    getString(R.string.conf_id) + "：" + confInfo.getConfId(),
                    shareLink, new QrCodeDialog.SaveListener() {
                @Override
                public String getSavePath() {
                    // The image goes to the public DCIM folder and is named by conference id, so
                    // id 8812 gives .../DCIM/qrcode_cid8812.png.
                    String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    String fileName = "qrcode_cid" + confInfo.getConfId() + ".png";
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
        }
        return dialog;
    }

    public void copyShareLink() {
        // Rebuilds the link from the current values; a null or empty link shows the error toast
        // and leaves the clipboard as it was.
        String shareLink = MeetingApi.getMeetingShareLink(userInfo, systemValue, confInfo);
        if (TextUtils.isEmpty(shareLink)) {
            activity.showToast(R.string.result_try_error);
        } else {
            SystemUtils.copyToClipboard(activity.getApplication(), shareLink);
            activity.showToast(R.string.share_link_copy_success);
        }
    }

    /**
     * Set by the setters above and read at each share call; nothing here checks that they were set
     * before use.
     */
    private UserInfoBean userInfo;
    private ConfInfoBean confInfo;
    private SystemValueBean systemValue;
    private WechatInviter wechatInviter;
}
