/*
 * Starts WeChat web-page shares that invite people into an organization or a conference, or that
 * share a link supplied by the caller. Each entry point first checks that WeChat is installed, and
 * if it is not, shows a toast and stops. Otherwise it shows the activity's loading view, sets
 * inviting, and passes a link, title, description and thumbnail to WeChatUtil.shareWebpage. The
 * share callback only changes the loading text to the wait-for-WeChat message, so the loading view
 * stays up until hideProgress is called. The invite methods read userInfo and systemValue, so the
 * setters must run first.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.l.WeChatUtil;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.jalvavik.base.KenBaseActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.helper.AppInstallUtil;

import java.util.ArrayList;

/**
 * 微信邀请者
 */
public class WechatInviter extends ActivityPresenter {

    private UserInfoBean userInfo;
    private SystemValueBean systemValue;

    /**
     * True from the moment a share shows the loading view until hideProgress runs, so hideProgress
     * never hides a loading view that this presenter did not open.
     */
    private boolean inviting = false;

    public WechatInviter(KenBaseActivity activity) {
        super(activity);
    }

    /**
     * 隐藏邀请进度
     */
    public void hideProgress() {
        if (inviting) {
            ((KenBaseActivity) activity).hideLoading();
        }
        // Cleared even when nothing was shown, so a second hideProgress call does nothing.
        inviting = false;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 设置系统配置项
     */
    public void setSystemValue(SystemValueBean systemValue) {
        this.systemValue = systemValue;
    }

    /**
     * 邀请用户
     */
    public void inviteUser() {
        if (!AppInstallUtil.isWeChatInstalled(activity.getApplication())) {
            activity.showToast(R.string.no_wechat_tips);
            return;
        }
        // 显示加载提示
        ((KenBaseActivity) activity).showLoadingData();
        // The title carries the inviter's display name. The description is the organization id
        // label and value followed by the organization name label and value. userInfo is read
        // directly here, so setUserInfo must have been called first.
        inviting = true;
        WeChatUtil.getInstance(activity.getApplication()).shareWebpage(
                MeetingApi.getOrganShareLink(userInfo),
                activity.getApplication().getString(R.string.name_invite_you_join_organ, userInfo.getDisplayName()),
                getString(R.string.organ_id2) + userInfo.getCompId() + "　" + getString(R.string.organ_name2) + userInfo.getCompTrueName(),
                userInfo.getHeadImagePath(),
                new Callback() {
                    @Override
                    public void onResult(Object arg) {
                        // 提示等待打开微信
                        ((KenBaseActivity) activity).showLoadingText(R.string.wait_open_wechat);
                    }
                }
        );
    }

    /**
     * 邀请用户加入指定会议
     */
    public void inviteToConf(ConfInfoBean conf) {
        if (!AppInstallUtil.isWeChatInstalled(activity.getApplication())) {
            activity.showToast(R.string.no_wechat_tips);
            return;
        }
        // A null link means no share link could be built from the user, the system settings and
        // the conference. The invite then stops with an error toast, before any loading view is
        // shown or inviting is set.
        String link = MeetingApi.getMeetingShareLink(userInfo, systemValue, conf);
        if (link == null) {
            activity.showToast(R.string.result_try_error);
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.conf_id)).append(":").append(conf.getConfId());
        text.append(" ").append(getString(R.string.meet_name2)).append(":").append(conf.getConfName());
        // 解析会议时间，只有预约会议才有
        switch (conf.getIsReservedConf()) {
            // "1" appends the conference start time. "2" parses the stored plan into cycle items,
            // appends their description, then the begin time. Any other value leaves the text with
            // only the id and the name.
            case "1":
                text.append(" ").append(getString(R.string.meet_time)).append(":").append(conf.getStartTime());
                break;
            case "2":
                ArrayList<TypeItem> plans = SessionManager.getInstance().parseCycleItems(conf.getPlan());
                text.append(" ").append(getString(R.string.meet_time)).append(":").append(SessionManager.getInstance().describeCycles(plans)).append(" ").append(conf.getBeginTime());
                break;
        }
        // 显示加载提示
        ((KenBaseActivity) activity).showLoadingData();
        inviting = true;
        // Without user info the title falls back to a generic join prompt and no thumbnail is
        // sent, so this path is the only one that works before setUserInfo.
        String title = userInfo == null ? getString(R.string.click_join_conf) : activity.getContext().getString(R.string.name_invite_you_join_conf, userInfo.getDisplayName());
        WeChatUtil.getInstance(activity.getApplication()).shareWebpage(
                link, title, text.toString(), userInfo != null ? userInfo.getHeadImagePath() : null,
                new Callback() {
                    @Override
                    public void onResult(Object arg) {
                        // 提示等待打开微信
                        ((KenBaseActivity) activity).showLoadingText(R.string.wait_open_wechat);
                    }
                }
        );
    }

    /**
     * 通过微信分享链接
     */
    public void shareText(String link, String title, String description) {
        // Same install check and loading flow as the invite methods, but the link, title and
        // description come straight from the caller and nothing is read from userInfo.
        if (!AppInstallUtil.isWeChatInstalled(activity.getApplication())) {
            activity.showToast(R.string.no_wechat_tips);
            return;
        }
        // 显示加载提示
        ((KenBaseActivity) activity).showLoadingData();
        inviting = true;
        // No thumbnail is sent.
        WeChatUtil.getInstance(activity.getApplication()).shareWebpage(
                link, title, description, null,
                new Callback() {
                    @Override
                    public void onResult(Object arg) {
                        // 提示等待打开微信
                        ((KenBaseActivity) activity).showLoadingText(R.string.wait_open_wechat);
                    }
                }
        );
    }

}
