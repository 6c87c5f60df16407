/*
 * Shows the profile tab of MeetBeforeWebActivity. It renders the current user's photo, name, phone
 * and organization status from activity.getCurrentUser(), and it switches optional rows on or off
 * from resource booleans: customer service, share/download, feedback, free traffic and is_wstdj.
 * Pull-to-refresh sets needsRefresh and asks the activity to reload the user; loadData then
 * redraws through onLazyLoad and stops the spinner. When have_free_traffic is true, it observes
 * PayloadManager from onActivityCreated to onDestroyView, so the flow row follows payload updates.
 * onLazyLoad can hide the customer-service and share rows when the user lacks a number or link,
 * but it never shows them again.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.PayloadListBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.PayloadManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.EnterpriseCreateSuccess2Activity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseJoinGiveUp2Activity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseMailListActivity;
import com.welrobex.meeting.ui.meetbefore.EnterpriseWebViewActivity;
import com.welrobex.meeting.ui.meetbefore.FeedbackActivity;
import com.welrobex.meeting.ui.meetbefore.FlowQueryActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.ui.meetbefore.MyEnterpriseActivity;
import com.welrobex.meeting.ui.meetbefore.MyInfoWebActivity;
import com.welrobex.meeting.ui.meetbefore.PrivacyActivity;
import com.welrobex.meeting.ui.meetbefore.SettingWebActivity;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.PhoneUtils;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.EditTextHelper;
import com.jalvavik.view.BottomDialog;

import java.util.Observable;
import java.util.Observer;

public class MyHomeWebFragment extends BaseFragment {
    private MeetBeforeWebActivity activity;
    /**
     * The pixel size of 80dp, computed in initView. It is used as both the width and the height
     * when loading the avatar.
     */
    private int photoSize;
    /**
     * Built on the first showSharePanel and then reused. shareClickListener dismisses it on every
     * tap.
     */
    private BottomDialog sharePanelDialog;
    private SwipeRefreshLayout refreshLayout;

    private TextView nameView;
    private TextView phoneView;
    private TextView organNameView;
    private ImageView photoView;
    private View organAccountLine;
    private View organAccountView;
    private View customerServiceView;
    private View customerServiceLine;
    private View shareDownloadLine;
    private View shareDownloadView;
    private View ssfLine; //客服、分享下载、意见反馈分割线
    private View feedbackView;
    private View flowLine;
    private View flowView;

    /**
     * Built on the first showCustomerService and reused afterwards. The number it shows and dials
     * comes from the user at the time it was built.
     */
    private Dialog customerServiceDialog;
    /**
     * Set by pull-to-refresh, or by onVisible while the activity is still loading the user.
     * loadData checks it to decide whether to stop the spinner.
     */
    private boolean needsRefresh = false;

    private SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SessionManager.getInstance().setLoaded(true);
            needsRefresh = true;
            activity.loadUserInfo();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.testBtn:
                    openEnterpriseCreateSuccess();
                    break;

                case R.id.llUserInfo:
                    openActivity(MyInfoWebActivity.class);
                    break;

                case R.id.ivMyQrcode:
                    activity.showInviteDialog();
                    break;

                case R.id.llOrganAccount:
                    // The web view gets the link and the title. A null link opens nothing.
                    Bundle bundle = new Bundle();
                    String linkUrl = MeetingApi.getWalletUrl(isActive() ? "" : "");
                    if (linkUrl != null) {
                        bundle.putString("linkUrl", linkUrl);
                        bundle.putString("title", getResources().getString(R.string.organ_account));
                        openActivityWithBundle(EnterpriseWebViewActivity.class, bundle);
                    }
                    break;

                case R.id.llMyOrgan:
                    openOrgan();
                    break;

                case R.id.llPrivacy:
                    openActivity(PrivacyActivity.class);
                    break;

                case R.id.llSetting:
                    openActivity(SettingWebActivity.class);
                    break;

                case R.id.llCustomerService:
                    showCustomerService();
                    break;

                case R.id.llShareDownload:  //分享下载
                    showSharePanel();
                    break;

                case R.id.llFeedback:
                    openActivity(FeedbackActivity.class);
                    break;
                case R.id.llDYSC:
                    // These three web entries only get listeners when is_wstdj is true in
                    // initView.
                    PageNavigator.openWebPage(activity, "", activity.getString(R.string.wst_dysc));
                    break;

                case R.id.llXueXi://学习
                    PageNavigator.openWebPage(activity, "", activity.getString(R.string.wst_xuexi));
                    break;
                case R.id.llGCDW:
                    PageNavigator.openWebPage(activity, "", activity.getString(R.string.wst_gcdw));
                    break;
                case R.id.llFlow:
                    // FlowQueryActivity opens only when a payload exists, and the payload is
                    // passed as its extra.
                    if (PayloadManager.getInstance().getPayload() != null) {
                        openActivityWithExtra(FlowQueryActivity.class, PayloadManager.getInstance().getPayload());
                    }

                    break;
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismisses first, so the panel closes even when there is no user and the tap does
            // nothing else.
            sharePanelDialog.dismiss();
            UserInfoBean currentUser = activity.getCurrentUser();
            if (currentUser == null) {
                return;
            }

            // One URL serves both the WeChat share and the copied link.
            String shareUrl = currentUser.getSystemHWShow();
            switch (view.getId()) {
                case R.id.tvShareWechat:
                    String title = activity.getString(R.string.invite_you_download_app, currentUser.getDisplayName(), activity.getString(R.string.app_name_short));
                    activity.shareToWechat(shareUrl, title, activity.getString(R.string.stable_and_hd_video_conferencing_app));
                    break;

                case R.id.tvShareQrcode:
                    activity.showQrCodeDialog();
                    break;

                case R.id.tvShareLine:
                    SystemUtils.copyToClipboard(activity, shareUrl);
                    showToast(R.string.share_link_copy_success);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeetBeforeWebActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_home_web2;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the flow row from the payload present now, before any observer notification. This
        // relies on initView having already set flowLine and flowView.
        refreshFlowInfo();

        //免流开关为true 则添加流量监控管理对象
        if (activity.getResources().getBoolean(R.bool.have_free_traffic)) {
            // Add and remove are gated by the same boolean, so each registration is matched by a
            // removal.
            PayloadManager.getInstance().addObserver(flowObserver);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (activity.getResources().getBoolean(R.bool.have_free_traffic)) {
            PayloadManager.getInstance().removeObserver(flowObserver);
        }

    }
    @Override
    protected void initView() {
        photoSize = DensityUtil.dp2px(getAppContext(), 80.0F);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.mSwiperefreshlayout);
        refreshLayout.setOnRefreshListener(refreshListener);


        photoView = (ImageView) findView(R.id.ivPhoto);
        nameView = (TextView) findView(R.id.tvName);
        phoneView = (TextView) findView(R.id.tvPhone);
        organNameView = (TextView) findView(R.id.tvOrganName);
        organAccountView = findViewById(R.id.llOrganAccount);
        organAccountLine = findViewById(R.id.lineOrganAccount);


        findViewById(R.id.llUserInfo).setOnClickListener(clickListener);
        findViewById(R.id.ivMyQrcode).setOnClickListener(clickListener);

        organAccountView.setOnClickListener(clickListener);
        findViewById(R.id.llMyOrgan).setOnClickListener(clickListener);
        findViewById(R.id.llPrivacy).setOnClickListener(clickListener);
        findViewById(R.id.llSetting).setOnClickListener(clickListener);
        findViewById(R.id.testBtn).setOnClickListener(clickListener);

        Resources res = activity.getResources();
        // llWST is hidden either way. is_wstdj only decides whether the three web-page rows get
        // click listeners.
        if (res.getBoolean(R.bool.is_wstdj)) {
            findViewById(R.id.llWST).setVisibility(View.GONE);

            findViewById(R.id.llGCDW).setOnClickListener(clickListener);
            findViewById(R.id.llXueXi).setOnClickListener(clickListener);
            findViewById(R.id.llDYSC).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.llWST).setVisibility(View.GONE);
        }

        customerServiceLine = findViewById(R.id.lineCustomerService);
        customerServiceView = findViewById(R.id.llCustomerService);

        shareDownloadLine = findViewById(R.id.lineShareDownload);
        shareDownloadView = findViewById(R.id.llShareDownload);

        ssfLine = findViewById(R.id.lineSSF);
        feedbackView = findViewById(R.id.llFeedback);

        //客服一行 判断客服一行显不显示
        if (res.getBoolean(R.bool.have_customer_service)) {
            customerServiceView.setVisibility(View.VISIBLE);
            customerServiceView.setOnClickListener(clickListener);

            // The divider under customer service shows only if another row follows. For example,
            // customer service true, share false and feedback true leaves the line visible.
            if (res.getBoolean(R.bool.have_share_download) || res.getBoolean(R.bool.have_feedback)) {
                customerServiceLine.setVisibility(View.VISIBLE);
            } else {
                customerServiceLine.setVisibility(View.GONE);
            }
        } else {
            customerServiceView.setVisibility(View.GONE);
            customerServiceLine.setVisibility(View.GONE);
        }

        //分享、下载一行 根据分享、下载一行显不显示
        if (res.getBoolean(R.bool.have_share_download)) {
            shareDownloadView.setVisibility(View.VISIBLE);
            shareDownloadView.setOnClickListener(clickListener);

            // The share divider likewise shows only when the feedback row follows it.
            if (res.getBoolean(R.bool.have_feedback)) {
                shareDownloadLine.setVisibility(View.VISIBLE);
            } else {
                shareDownloadLine.setVisibility(View.GONE);
            }
        } else {
            shareDownloadView.setVisibility(View.GONE);
            shareDownloadLine.setVisibility(View.GONE);
        }

        //意见反馈一行 根据意见反馈一行显不显示
        if (res.getBoolean(R.bool.have_feedback)) {
            feedbackView.setVisibility(View.VISIBLE);
            feedbackView.setOnClickListener(clickListener);
        } else {
            feedbackView.setVisibility(View.GONE);
        }

        //判断客服一行、分享下载一行、意见反馈一行是否全部隐藏
        if (res.getBoolean(R.bool.have_customer_service) || res.getBoolean(R.bool.have_share_download) || res.getBoolean(R.bool.have_feedback)) {
            ssfLine.setVisibility(View.VISIBLE);
        } else {
            ssfLine.setVisibility(View.GONE);
        }
        //流量一行初始化控制器、点击事件
        flowLine = findViewById(R.id.lineFlow);
        flowView = findViewById(R.id.llFlow);
        // The listener is always set, while refreshFlowInfo alone controls whether the row is
        // visible.
        flowView.setOnClickListener(clickListener);
    }

    private void openOrgan() {
        // The checks run in a fixed order. With no user, only a reload is requested. A user in a
        // company goes to MyEnterpriseActivity whatever their status. Status 1 goes to the give-up
        // screen with the company id. Anyone else gets the enterprise list with extra 1.
        UserInfoBean currentUser = activity.getCurrentUser();

        if (currentUser == null) {
            activity.loadUserInfo();
        } else if (currentUser.isInComp()) {
            openActivity(MyEnterpriseActivity.class);
        } else if (currentUser.getUserStatus() == 1) {
            openActivityWithExtra(EnterpriseJoinGiveUp2Activity.class, currentUser.getCompId());
        } else {
            openActivityWithExtra(EnterpriseMailListActivity.class, 1);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Tab index 4 is used under is_wstdj, and 2 otherwise.
        if(getResources().getBoolean(R.bool.is_wstdj))
        activity.selectTab(4);
        else
            activity.selectTab(2);
        // While the activity is still loading the user, stopping the spinner is left to loadData.
        // Otherwise it stops now.
        if (activity.isLoadingUser()) {
            needsRefresh = true;
        } else {
            stopRefreshing();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Redraws from the current user first, then stops the spinner if a refresh was pending.
        onLazyLoad();

        if (needsRefresh) {
            stopRefreshing();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        UserInfoBean user = activity.getCurrentUser();

        if (user == null) {
            showLoggedOutState();
        } else {
            boolean isSuperAdmin = user.isSuperAdmin();
            // The organization-account row and its divider show only for a super admin.
            organAccountView.setVisibility(isSuperAdmin ? View.VISIBLE : View.GONE);
            organAccountLine.setVisibility(isSuperAdmin ? View.VISIBLE : View.GONE);

            String photoUriPath = user.getLogo();
            // An empty logo uses the default drawable. Otherwise the image is loaded into a
            // photoSize-by-photoSize square with that drawable as placeholder.
            if (TextUtils.isEmpty(photoUriPath)) {
                photoView.setImageResource(R.drawable.select_user_photo);
            } else {
                //设置头像
                ImageLoader.getInstance(getAppContext()).displayResizedWithPlaceholder(
                        photoView, photoUriPath, R.drawable.select_user_photo, photoSize, photoSize, null);
            }

            nameView.setText(user.getDisplayName());

            String mobile = user.getUserPhone();
            if (TextUtils.isEmpty(mobile)) {
                phoneView.setText(R.string.no_bind_phone);
            } else {
                phoneView.setText(mobile);
            }

            // Status 2 shows the company name, status 1 shows the verify text, and any other
            // status shows "have not".
            switch (user.getUserStatus()) {
                case 2:
                    organNameView.setText(user.getCompTrueName());
                    break;

                case 1:
                    organNameView.setText(R.string.verify);
                    break;

                default:
                    organNameView.setText(R.string.have_not);
                    break;
            }

            //如果为空 隐藏 客服一行
            if (TextUtils.isEmpty(user.getSystemCellTel())) {
                customerServiceLine.setVisibility(View.GONE);
                customerServiceView.setVisibility(View.GONE);
            }

            //如果为空 隐藏 分享下载一行
            if (TextUtils.isEmpty(user.getSystemHWShow())) {
                shareDownloadLine.setVisibility(View.GONE);
                shareDownloadView.setVisibility(View.GONE);
            }
        }
    }

    //更新payload信息
    private void refreshFlowInfo(){
        LogUtils.info("updatePayloadListInfo");
        // The row shows only when have_free_traffic is true and the payload list is non-empty. For
        // example, a list of size 0 hides both the row and its line.
        PayloadListBean payloadListBean = PayloadManager.getInstance().getPayload();
        //免流开关为true 并且免流数据不为空 则显示流量一行
        if (activity.getResources().getBoolean(R.bool.have_free_traffic) && payloadListBean != null && payloadListBean.getPayload() != null && payloadListBean.getPayload().size() > 0) {
            flowLine.setVisibility(View.VISIBLE);
            flowView.setVisibility(View.VISIBLE);
        } else {
            flowLine.setVisibility(View.GONE);
            flowView.setVisibility(View.GONE);
        }
    }
    //更新payload信息观察者
    private Observer flowObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            refreshFlowInfo();
        }
    };
    private void showLoggedOutState() {
        // The logged-out state uses select_user_logo, while a logged-in user without a logo gets
        // select_user_photo. The organization-account row is hidden.
        photoView.setImageResource(R.drawable.select_user_logo);
        nameView.setText("");
        phoneView.setText("");
        organNameView.setText("");

        organAccountView.setVisibility(View.GONE);
        organAccountLine.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showCustomerService() {
        final UserInfoBean user = activity.getCurrentUser();
        // With no user, this only requests one and shows nothing.
        if (user == null) {
            activity.loadUserInfo();
            return;
        }

        if (customerServiceDialog == null) {
            customerServiceDialog = new BottomDialog(activity, R.layout.dialog_customer_service);
            TextView showCusServiceTel = (TextView) customerServiceDialog.findViewById(R.id.tvPhone);

            // The dialog displays the number as formatted by formatGroupedWith, while a tap dials
            // the raw number.
            String formatTel = EditTextHelper.formatGroupedWith(user.getSystemCellTel(), 2, "");
            showCusServiceTel.setText(formatTel);
            showCusServiceTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneUtils.dial(activity, user.getSystemCellTel());
                    customerServiceDialog.dismiss();
                }
            });

            customerServiceDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customerServiceDialog.dismiss();
                }
            });
        }
        customerServiceDialog.show();
    }

    private void showSharePanel() {
        UserInfoBean currentUser = activity.getCurrentUser();
        if (currentUser == null) {
            activity.loadUserInfo();
            return;
        }

        if (sharePanelDialog == null) {
            // Built once with its three share targets. The WeChat entry is hidden when
            // have_wx_share is false.
            sharePanelDialog = new BottomDialog(activity, R.layout.layout_share_panel_2, R.style.CustomButtonDialogCorners20Graybg);

            ((TextView) sharePanelDialog.findViewById(R.id.tvShareTitle)).setText(R.string.share_to);
            sharePanelDialog.findViewById(R.id.tvShareWechat).setOnClickListener(shareClickListener);
            sharePanelDialog.findViewById(R.id.tvShareQrcode).setOnClickListener(shareClickListener);
            sharePanelDialog.findViewById(R.id.tvShareLine).setOnClickListener(shareClickListener);

            Resources res = activity.getResources();
            if (!res.getBoolean(R.bool.have_wx_share)) {
                sharePanelDialog.findViewById(R.id.tvShareWechat).setVisibility(View.GONE);
            }
        }
        sharePanelDialog.show();
    }

    private void openEnterpriseCreateSuccess() {
        openActivity(EnterpriseCreateSuccess2Activity.class);
    }
}
