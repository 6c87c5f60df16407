/*
 * Shows the user's organization: logo, name, id and admin contact, plus an admin menu and share
 * options. Loading is chained: the current user is fetched first, then the company, and
 * bindCompInfo fills the views. A null result at either step closes the screen. The admin menu
 * starts the handover and leave flows through startActivityForResult; when a leave flow returns
 * RESULT_OK, this screen passes RESULT_OK on and finishes. When isActive() is false, the info
 * arrow, share row, QR icon and admin menu are hidden.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.QrCodeDialog;
import com.welrobex.meeting.ui.common.dialog.TopRightTypeListDialog;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseInvitePresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.WechatInviter;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.view.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class MyEnterpriseActivity extends BaseActivity {

    /**
     * Type codes for the menu entries, matched in onTypeSelected.
     */
    private static final byte TYPE_ADMIN = 1;
    private static final byte TYPE_HANDOVER = 2;
    private static final byte TYPE_LEAVE = 3;

    /**
     * REQUEST_HANDOVER returns the chosen user. REQUEST_LEAVE covers every screen whose OK result
     * ends this one, including the handover screen. Request code 1 is used as a literal for the
     * organization info editor.
     */
    private static final int REQUEST_HANDOVER = 2;
    private static final int REQUEST_LEAVE = 3;

    private UserInfoBean userInfo;
    private CompInfoBean compInfo;

    private View adminMenuView;
    private ImageView logoView;
    private TextView organNameView;
    private TextView organIdView;
    private TextView systemAdminView;
    private TextView contactView;
    private View qrcodeView;

    private WechatInviter shareHelper;
    private QrCodeDialog qrCodeDialog;
    /**
     * The pixel size of 60dp, computed once and used as both width and height when the logo is
     * resized.
     */
    private int logoSize;

    private BottomDialog sharePanel;

    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivThreeDot:
                    showMoreMenu();
                    break;
                case R.id.llOrganInfo:
                    // The organization info editor opens only when isActive() is true; a RESULT_OK
                    // from it reloads both user and company.
                    if (isActive()) {
                        startActivityForResult(1, EnterprisePerfectInfoActivity.class);
                    }
                    break;
                case R.id.tvShareOrgan:
                    showSharePanel();
                    break;
                case R.id.ivQrcode:
                    showQrCode();
                    break;
            }
        }
    };

    private View.OnClickListener sharePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel is dismissed before any action, so it is not left under the next dialog or
            // screen.
            sharePanel.dismiss();
            switch (v.getId()) {
                case R.id.tvShareWechat:
                    shareHelper.inviteUser();
                    break;
                case R.id.tvShareQrcode:
                    showQrCode();
                    break;
                case R.id.tvShareLine:
                    EnterpriseInvitePresenter.copyEnterpriseLink(MyEnterpriseActivity.this, userInfo);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_enterprise);
        applyThemeStatusBar();
        initView();

        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadUserInfo();
                }
                break;
            case REQUEST_HANDOVER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The user picked on the selection screen is passed to
                    // EnterpriseAdminHandoverActivity. That screen is started under REQUEST_LEAVE,
                    // so its OK result also finishes this screen. A cancel or missing data ends
                    // the flow here.
                    UserInfoBean toInfo = data.getParcelableExtra("Parcelable");
                    startActivityForResult(REQUEST_LEAVE, EnterpriseAdminHandoverActivity.class, toInfo);
                }
                break;
            case REQUEST_LEAVE:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so progress shown by the invite helper does not stay up when the
        // user returns.
        shareHelper.hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the most recently created QR dialog, because showQrCode
        // replaces the field each time.
        if (qrCodeDialog != null) {
            qrCodeDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initView() {
        shareHelper = new WechatInviter(this);
        logoSize = DensityUtil.dpToPx(getApplicationContext(), 60.0F);

        setTitleResource(R.string.my_organ);

        adminMenuView = findViewById(R.id.ivThreeDot);
        logoView = (ImageView) findViewOf(R.id.ivLogo);
        organNameView = (TextView) findViewOf(R.id.tvOrganName);
        organIdView = (TextView) findViewOf(R.id.tvOrganId);
        systemAdminView = (TextView) findViewOf(R.id.tvSystemAdmin);
        contactView = (TextView) findViewOf(R.id.tvContactInformation);
        qrcodeView = findViewById(R.id.ivQrcode);

        adminMenuView.setOnClickListener(mainClickListener);
        findViewById(R.id.llOrganInfo).setOnClickListener(mainClickListener);
        findViewById(R.id.tvShareOrgan).setOnClickListener(mainClickListener);
        qrcodeView.setOnClickListener(mainClickListener);

        // Checked once at creation; bindCompInfo checks isActive() again for the admin menu on
        // each load.
        if (!isActive()) {
            findViewById(R.id.ivEnterpriseArrow).setVisibility(View.GONE);
            findViewById(R.id.flShareOrgan).setVisibility(View.GONE);
            qrcodeView.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        showLoadingData();
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean response) {
                hideLoading();
                if (response != null) {
                    // userInfo is set before the company request starts, and bindCompInfo and the
                    // menus read it.
                    userInfo = response;
                    shareHelper.setUserInfo(userInfo);
                    loadCompInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void loadCompInfo() {
        showLoadingData();
        MeetingApi.getInstance().queryCompany(new Callback<CompInfoBean>() {
            @Override
            public void onResult(CompInfoBean response) {
                hideLoading();
                if (response != null) {
                    compInfo = response;
                    bindCompInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void bindCompInfo() {
        if (!isActive()) {
            adminMenuView.setVisibility(View.GONE);
        } else {
            // The menu icon is shown exactly when showMoreMenu would list at least one entry: a
            // super admin gets handover, and any join mode other than "2" gets leave.
            if (userInfo.isSuperAdmin() || !"2".equals(userInfo.getJoinMode())) {
                adminMenuView.setVisibility(View.VISIBLE);
            } else {
                adminMenuView.setVisibility(View.GONE);
            }
        }

        String logoUrl = compInfo.getHeadImagePath();
        // A null or empty URL shows the default logo. Otherwise the default logo is the
        // placeholder while the image loads at logoSize by logoSize.
        if (TextUtils.isEmpty(logoUrl)) {
            logoView.setImageResource(R.drawable.default_enterprise_logo);
        } else {
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(logoView, logoUrl, R.drawable.default_enterprise_logo, logoSize, logoSize, null);
        }
        organNameView.setText(compInfo.getCompTrueName());
        // The organ_id string, a colon, then the company id.
        organIdView.setText(getString(R.string.organ_id) + ":" + compInfo.getCompId());
        systemAdminView.setText(compInfo.getLianxr());
        contactView.setText(compInfo.getAdminTel());
    }

    private void showMoreMenu() {
        TopRightTypeListDialog moreMenuDialog = new TopRightTypeListDialog(this);
        List<TypeItem> typeItems = new ArrayList<>();
        if (userInfo.isSuperAdmin()) {
            typeItems.add(new TypeItem(getString(R.string.system_admin_handover), TYPE_HANDOVER));
        }
        if (!"2".equals(userInfo.getJoinMode())) {
            typeItems.add(new TypeItem(getString(R.string.leave_organ), TYPE_LEAVE));
        }
        // When no entry applies, the dialog is never shown.
        if (typeItems.size() == 0) {
            return;
        }
        moreMenuDialog.setItems(typeItems);
        moreMenuDialog.setListWidth(DensityUtil.convertToPx(this, 110.0F));
        moreMenuDialog.setOnTypeSelectListener(new TopRightTypeListDialog.TopRightTypeSelectListener() {
            @Override
            public void onTypeSelected(TypeItem item) {
                switch (item.getType()) {
                    case TYPE_ADMIN:
                        startActivity(EnterpriseAdminActivity.class);
                        break;
                    case TYPE_HANDOVER:
                        startActivityForResult(REQUEST_HANDOVER, SelectEnterpriseUserActivity.class, getString(R.string.select_handover_prople));
                        break;
                    case TYPE_LEAVE:
                        handoverOrLeave();
                        break;
                }
            }
        });
        moreMenuDialog.show();
    }

    private void handoverOrLeave() {
        if (userInfo.isSuperAdmin()) {
            try {
                // personSum is parsed as an integer. Example: "3" opens
                // EnterpriseLeaveAdminHandoverActivity, while "1" or "0" opens
                // EnterpriseLeaveAdmin2Activity.
                if (Integer.parseInt(compInfo.getPersonSum()) > 1) {
                    startActivityForResult(REQUEST_LEAVE, EnterpriseLeaveAdminHandoverActivity.class);
                } else {
                    startActivityForResult(REQUEST_LEAVE, EnterpriseLeaveAdmin2Activity.class);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            startActivityForResult(REQUEST_LEAVE, EnterpriseLeaveActivity.class);
        }
    }

    private void showSharePanel() {
        // Built once and reused; its listeners and the WeChat entry's visibility are set only at
        // first creation.
        if (sharePanel == null) {
            sharePanel = new BottomDialog(this, R.layout.layout_share_panel_2, R.style.CustomButtonDialogCorners20Graybg);
            TextView titleTextView = (TextView) sharePanel.findViewById(R.id.tvShareTitle);
            titleTextView.setText(R.string.share_to);
            View wechatView = sharePanel.findViewById(R.id.tvShareWechat);
            wechatView.setOnClickListener(sharePanelClickListener);
            sharePanel.findViewById(R.id.tvShareQrcode).setOnClickListener(sharePanelClickListener);
            sharePanel.findViewById(R.id.tvShareLine).setOnClickListener(sharePanelClickListener);
            // The WeChat entry is hidden when the have_wx_share boolean resource is false.
            if (!getResources().getBoolean(R.bool.have_wx_share)) {
                wechatView.setVisibility(View.GONE);
            }
        }
        sharePanel.show();
    }

    private void showQrCode() {
        // Each call creates a new dialog and keeps it in the field for permission results.
        qrCodeDialog = EnterpriseInvitePresenter.createDeptQrDialog(this, userInfo);
    }
}
