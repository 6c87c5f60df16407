/*
 * Shows the user passed in through the intent as the one who will take over as enterprise
 * administrator, and loads the signed-in user in the background. When the submit button is
 * pressed, the target's user id is sent to handOverManager. On a true result, the target is
 * notified through ImManager, a success toast is shown and the page closes with RESULT_OK.
 * currentUser is filled only by the asynchronous load, and the notification text is built from it.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

/**
 * 企业管理员转让活动
 */
public class EnterpriseAdminHandoverActivity extends BaseActivity {
    private ImageView photoView;         // 头像
    private TextView nameView;           // 名字

    private UserInfoBean currentUser;  // 当前登录用户
    private UserInfoBean targetUser;   // 要转让的用户

    // //////////////////////////////////////////////////////////////////////////// 生命周期 ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_addmin_handover);
        applyThemeStatusBar();

        // initViews must run before loadTargetUser, because loadTargetUser writes into photoView
        // and nameView, which are bound there.
        initViews();
        loadTargetUser();
        loadCurrentUser();
    }

    // //////////////////////////////////////////////////////////////////////////// 初始化 ////

    private void initViews() {
        setTitleResource(R.string.system_admin_handover);
        photoView = findViewOf(R.id.ivPhoto);
        nameView = findViewOf(R.id.tvName);
        findViewById(R.id.btnSubmit).setOnClickListener(submitClickListener);
    }

    // 读取要转让的用户信息
    private void loadTargetUser() {
        // 读取用户信息，没有就关闭页面
        targetUser = getIntent().getParcelableExtra("Parcelable");
        if (targetUser == null) {
            finish();
            return;
        }
        // 修改头像和名字
        if(TextUtils.isEmpty(targetUser.getLogo())){
            photoView.setImageResource(R.drawable.select_user_photo);
        }else {
            // The 50dp size is converted to pixels for the screen density and used as both width
            // and height, so the logo is requested as a square of that pixel size.
            int size = DensityUtil.dpToPx(getContext2(), 50.0F);
            ImageLoader.getInstance(getApplicationContext()).displayResized(photoView, targetUser.getLogo(), size, size, null);
        }
        nameView.setText(targetUser.getDisplayName());
    }

    // 读取当前登录用户信息
    private void loadCurrentUser() {
        showLoadingData();
        // A non-null result is kept in currentUser, whose company name fills the notification text
        // in submitHandover. A null result closes the page.
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean value) {
                hideLoading();
                if (value != null) {
                    currentUser = value;
                } else {
                    finish();
                }
            }
        });
    }

    // //////////////////////////////////////////////////////////////////////////// 提交 ////

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submitHandover();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a true result hides the loading indicator and also notifies, toasts and finishes. A
     * false result just hides the loading indicator and leaves the page open for another try.
     */
    private void submitHandover() {
        showLoadingData();
        MeetingApi.getInstance().handOverManager(targetUser.getUserId(), new Callback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                hideLoading();
                if (value) {
                    // The message body is notification_content_admin formatted with the current
                    // user's company name, and it is addressed to the target user's id.
                    ImManager.getInstance().inviteUser(108, 0, getString(R.string.notification_title_admin),
                            getString(R.string.notification_content_admin, currentUser.getCompTrueName()), targetUser.getUserId(), null);
                    showToast(R.string.operation_success);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
