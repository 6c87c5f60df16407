/*
 * Follows a successful organization creation and offers to invite colleagues or finish. The
 * signed-in user is loaded first and handed to the WeChat inviter. After that, addCompanyPresent
 * is queried, and the activity dialog is shown only when the returned data has an accepted type
 * and non-empty title and content. One loading indicator covers both requests in sequence. The
 * invite button opens a bottom share panel that is built lazily and reused; it offers WeChat
 * sharing, a QR code dialog or copying the invite link. The last QR dialog created is kept so
 * permission results can be forwarded to it.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CustomerActiveBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseInvitePresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.WechatInviter;
import com.jalvavik.callback.Callback;
import com.jalvavik.view.BottomDialog;
import com.jalvavik.view.ScreenSizedDialog;

/**
 * 创建组织成功邀请同事页面
 * <p>
 * 包含一个邀请按钮、一个完成按钮
 */
public class EnterpriseCreateSuccess2Activity extends BaseActivity {
    private WechatInviter shareHelper;           // 微信分享帮助类
    private UserInfoBean currentUser;            // 当前登录用户
    private BottomDialog sharePanel;             // 分享面板
    private QrCodeDialog qrShareDialog;          // 二维码弹窗

    // //////////////////////////////////////////////////////////////////////////// 生命周期 ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_create_success2);
        applyThemeStatusBar();

        initViews();
        loadCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so shareHelper already exists when its progress
        // indicator is hidden here.
        shareHelper.hideProgress();
    }

    // //////////////////////////////////////////////////////////////////////////// 初始化 ////

    private void initViews() {
        setTitleText("");
        shareHelper = new WechatInviter(this);
        findViewById(R.id.tvFinish).setOnClickListener(finishClickListener);
        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.tvInvite).setOnClickListener(finishClickListener);
    }

    private void loadCurrentUser() {
        // The loading indicator started here is hidden by checkActivePopup's callback on success,
        // or in the null branch below. It stays visible across both network calls.
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean value) {
                if (value != null) {
                    currentUser = value;
                    // The inviter gets the user before any share option can use it.
                    shareHelper.setUserInfo(currentUser);
                    checkActivePopup();
                } else {
                    hideLoading();
                    finish();
                }
            }
        });
    }

    private void checkActivePopup() {
        MeetingApi.getInstance().addCompanyPresent(new Callback<CustomerActiveBean>() {
            @Override
            public void onResult(CustomerActiveBean value) {
                hideLoading();
                // The popup appears only for type "0" or "1" with a non-empty title and content.
                // For example, type "2", or type "1" with an empty title, shows nothing but still
                // clears the loading indicator.
                if (value != null
                        && ("0".equals(value.getType()) || "1".equals(value.getType()))
                        && !TextUtils.isEmpty(value.getActiveTitle())
                        && !TextUtils.isEmpty(value.getActiveContent())) {

                    showActiveDialog(value);
                }
            }
        });
    }

    private void showActiveDialog(CustomerActiveBean bean) {
        // 创建弹窗
        Dialog dialog = new ScreenSizedDialog(this, R.layout.dialog_enterprise_create_success);
        // 修改活动内容
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(bean.getActiveTitle());
        ((TextView) dialog.findViewById(R.id.tvContent)).setText(Html.fromHtml(bean.getActiveContent()));
        dialog.findViewById(R.id.tvPerfect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The perfect button dismisses the dialog, opens EnterprisePerfectInfoActivity and
                // also closes this page. btn1 below only dismisses the dialog.
                startActivity(EnterprisePerfectInfoActivity.class);
                finish();
            }
        });
        dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // //////////////////////////////////////////////////////////////////////////// 页面逻辑 ////

    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 点击立即邀请
                case R.id.tvInvite:
                    showSharePanel();
                    break;
                // 点击完成
                case R.id.tvFinish:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 回调权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //回调二维码弹窗处理权限
        if (qrShareDialog != null) {
            qrShareDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // //////////////////////////////////////////////////////////////////////////// 分享面板 ////

    private void showSharePanel() {
        // The panel is built on the first call only. Later calls reuse it, so its texts, listeners
        // and WeChat visibility are set once.
        if (sharePanel == null) {
            sharePanel = new BottomDialog(this, R.layout.layout_share_panel_2, R.style.CustomButtonDialogCorners20Graybg);
            ((TextView) sharePanel.findViewById(R.id.tvShareTitle)).setText(R.string.send_join_organ_invite);
            ((TextView) sharePanel.findViewById(R.id.tvShareQrcode)).setText(R.string.organ_qrcode);
            ((TextView) sharePanel.findViewById(R.id.tvShareLine)).setText(R.string.copy_link);
            sharePanel.findViewById(R.id.tvShareWechat).setOnClickListener(shareClickListener);
            sharePanel.findViewById(R.id.tvShareQrcode).setOnClickListener(shareClickListener);
            sharePanel.findViewById(R.id.tvShareLine).setOnClickListener(shareClickListener);
            // When the have_wx_share resource is false, the WeChat entry is hidden and only the QR
            // and link options remain.
            if (!getResources().getBoolean(R.bool.have_wx_share)) {
                sharePanel.findViewById(R.id.tvShareWechat).setVisibility(View.GONE);
            }
        }
        sharePanel.show();
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭分享面板
            sharePanel.dismiss();
            // 点击事件
            switch (v.getId()) {
                case R.id.tvShareWechat:
                    // 分享
                    shareHelper.inviteUser();
                    break;
                case R.id.tvShareQrcode:
                    // 展示二维码
                    qrShareDialog = EnterpriseInvitePresenter.createDeptQrDialog(self(), currentUser);
                    break;
                case R.id.tvShareLine:
                    // 复制链接
                    EnterpriseInvitePresenter.copyEnterpriseLink(self(), currentUser);
                    break;
                default:
                    break;
            }
        }
    };
}
