/*
 * Screen for adding people. It gets the current user, from saved state when possible and otherwise
 * from MeetingApi, and passes it to three presenters. Which layout and buttons show depends on
 * userInfo.isInComp() and isActive(). Phone search and QR scan go to inviteHelper, and the share
 * panel's options go to shareHelper. Activity and permission results are forwarded to the
 * presenters. When an invite finishes, loadCallback fetches the user again and redraws, so
 * initViews must build the presenters before any load completes.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseEntryPresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseInvitePresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.InviteCallback;
import com.welrobex.meeting.ui.meetbefore.userlist.PersonalInvitePresenter;
import com.jalvavik.callback.Callback;
import com.jalvavik.view.BottomDialog;

public class AddUserActivity extends BaseActivity {
    /**
     * Stays null until loaded or restored. It is saved and restored under the key "Parcelable", so
     * both places must use the same key.
     */
    private UserInfoBean userInfo;
    private EnterpriseEntryPresenter sharePresenter;
    private EnterpriseInvitePresenter shareHelper;
    private PersonalInvitePresenter inviteHelper;
    /**
     * Built on the first share tap and then reused.
     */
    private BottomDialog sharePanel;

    //layout
    private View enterpriseGuideLayout;
    private View enterpriseShareLayout;
    private View notInCompLayout;
    private View inCompLayout;

    //button
    private View enterpriseShareButton;
    private View scanQrcodeButton;
    private View phoneAddButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);
        applyThemeStatusBar();

        // Must come before loading or refreshView, because refreshView uses the presenters and
        // views created here.
        initViews();

        if (savedInstanceState == null) {
            loadUserInfo();
        } else {
            userInfo = savedInstanceState.getParcelable("Parcelable");
            // A saved bundle without the user triggers a fresh load; otherwise the restored copy
            // is shown without a network call.
            if (userInfo == null) {
                loadUserInfo();
            } else {
                refreshView();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("Parcelable", userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two presenters receive activity results; shareHelper receives only permission
        // results below.
        sharePresenter.onActivityResult(requestCode, resultCode, data);
        inviteHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        sharePresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        shareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        inviteHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        setTitleResource(R.string.add);

        sharePresenter = new EnterpriseEntryPresenter(this, loadCallback);
        shareHelper = new EnterpriseInvitePresenter(this);
        inviteHelper = new PersonalInvitePresenter(this, loadCallback);

        //layout
        enterpriseGuideLayout = findViewById(R.id.layoutEnterpriseGuide);
        enterpriseShareLayout = findViewById(R.id.layoutEnterpriseShare);
        notInCompLayout = findViewById(R.id.layoutNotInComp);
        inCompLayout = findViewById(R.id.layoutInComp);

        //button
        enterpriseShareButton = findViewById(R.id.llEnterpriseShare);
        scanQrcodeButton = findViewById(R.id.llScanQrcodeAdd2);
        phoneAddButton = findViewById(R.id.llPhoneAdd2);

        enterpriseShareButton.setOnClickListener(addClickListener);
        scanQrcodeButton.setOnClickListener(addClickListener);
        phoneAddButton.setOnClickListener(addClickListener);

        findViewById(R.id.tvMyQrcode).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first. Because loading is asynchronous, this can
        // happen before setUserInfo has been called.
        shareHelper.refresh();
    }

    /**
     * A loading indicator is shown during the request. A null result closes the screen, because
     * refreshView needs a non-null userInfo.
     */
    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean result) {
                hideLoading();

                if (result != null) {
                    userInfo = result;
                    refreshView();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Requires a non-null userInfo. A member of a company gets the in-company layout, with the
     * share button only when isActive(). Anyone else gets the not-in-company layout, with the
     * guide shown only when isActive() and the share layout always hidden.
     */
    private void refreshView() {
        sharePresenter.setUserInfo(userInfo);
        shareHelper.setUserInfo(userInfo);
        inviteHelper.setUserInfo(userInfo);

        if (userInfo.isInComp()) {
            notInCompLayout.setVisibility(View.GONE);
            inCompLayout.setVisibility(View.VISIBLE);
            enterpriseShareButton.setVisibility(isActive() ? View.VISIBLE : View.GONE);
        } else {
            notInCompLayout.setVisibility(View.VISIBLE);
            inCompLayout.setVisibility(View.GONE);
            enterpriseGuideLayout.setVisibility(isActive() ? View.VISIBLE : View.GONE);
            enterpriseShareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Phone add and QR scan go to inviteHelper; scanning allows SUPPORT_TYPE_ALL. Enterprise share
     * opens the bottom panel.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llPhoneAdd2: {
                    inviteHelper.searchPersonal();
                    break;
                }
                case R.id.llScanQrcodeAdd2: {
                    inviteHelper.startScan(MeetingApi.SupportType.SUPPORT_TYPE_ALL);
                    break;
                }
                case R.id.llEnterpriseShare: {
                    showSharePanel();
                    break;
                }
            }
        }
    };

    private void showSharePanel() {
        // Titles are relabeled and listeners attached only once. The tvShareWechat option is
        // hidden when R.bool.have_wx_share is false.
        if (sharePanel == null) {
            sharePanel = new BottomDialog(this, R.layout.layout_share_panel_2, R.style.CustomButtonDialogCorners20Graybg);

            TextView tvTitle = (TextView) sharePanel.findViewById(R.id.tvShareTitle);
            tvTitle.setText(R.string.send_join_organ_invite);

            TextView tvShareQrcode = (TextView) sharePanel.findViewById(R.id.tvShareQrcode);
            tvShareQrcode.setText(R.string.organ_qrcode);

            TextView tvShareLine = (TextView) sharePanel.findViewById(R.id.tvShareLine);
            tvShareLine.setText(R.string.copy_link);

            sharePanel.findViewById(R.id.tvShareWechat).setOnClickListener(shareClickListener);
            sharePanel.findViewById(R.id.tvShareQrcode).setOnClickListener(shareClickListener);
            sharePanel.findViewById(R.id.tvShareLine).setOnClickListener(shareClickListener);

            if (!getResources().getBoolean(R.bool.have_wx_share)) {
                sharePanel.findViewById(R.id.tvShareWechat).setVisibility(View.GONE);
            }
        }

        sharePanel.show();
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel is closed before the chosen action runs, so any dialog or share sheet
            // opened by shareHelper is not hidden behind it.
            sharePanel.dismiss();

            switch (v.getId()) {
                case R.id.tvShareWechat: {
                    shareHelper.shareToWechat();
                    break;
                }
                case R.id.tvShareQrcode: {
                    shareHelper.showQrCodeDialog();
                    break;
                }
                case R.id.tvShareLine: {
                    shareHelper.shareLink();
                    break;
                }
            }
        }
    };

    /**
     * Shared by two presenters. Reloading after an invite refreshes isInComp and the visible
     * layouts.
     */
    private InviteCallback loadCallback = new InviteCallback() {
        @Override
        public void onInviteDone() {
            loadUserInfo();
        }
    };
}
