/*
 * Guide page shown without a back button. It hands the signed-in user to an
 * EnterpriseEntryPresenter, which drives the entry actions. The user is loaded on first creation
 * and kept in the saved state across recreation. The presenter reports completion through
 * refreshCallback, and that triggers a reload with forceUpdate set to true. Activity results and
 * permission results are forwarded to the presenter, and the skip button closes the page.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.userlist.EnterpriseEntryPresenter;
import com.welrobex.meeting.ui.meetbefore.userlist.InviteCallback;
import com.jalvavik.callback.Callback;

/**
 * 企业引导页面
 * <p>
 * 包含跳过按钮
 */
public class EnterpriseGuideActivity extends BaseActivity {
    /**
     * The presenter is created in initViews with refreshCallback. It needs setUserInfo before it
     * has a user to work with.
     */
    private EnterpriseEntryPresenter guidePresenter;      // 邀请页面帮助类
    private UserInfoBean currentUser;        // 当前用户
    
    // //////////////////////////////////////////////////////////////////////////// 生命周期 ////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_guide);
        applyThemeStatusBar();

        initViews();
        // On recreation the user is restored from the saved state instead of being requested
        // again. If the state was saved before the first load returned, it is requested again.
        if (savedInstanceState == null) {
            // 新页面：读取用户信息
            loadUserInfo(false);
        } else {
            // 老页面：从状态信息中恢复数据
            currentUser = savedInstanceState.getParcelable("Parcelable");
            if (currentUser == null) {
                loadUserInfo(false);
            } else {
                guidePresenter.setUserInfo(currentUser);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read back in onCreate.
        outState.putParcelable("Parcelable", currentUser);
    }

    // //////////////////////////////////////////////////////////////////////////// 页面逻辑 ////

    // 回调页面返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets every activity result after the base class has handled it.
        guidePresenter.onActivityResult(requestCode, resultCode, data);
    }

    // 回调权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        guidePresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // //////////////////////////////////////////////////////////////////////////// 初始化 ////

    private void initViews() {
        // 清除顶栏标题
        setTitleText("");
        // 去掉返回按钮
        setLeftButtonVisible(false);
        // 初始化邀请页面帮助类
        guidePresenter = new EnterpriseEntryPresenter(this, refreshCallback);
        // 初始化跳过按钮
        findViewById(R.id.tvSkip).setOnClickListener(skipClickListener);
    }

    // 读取用户信息
    private void loadUserInfo(boolean forceUpdate) {
        showLoadingData();
        // The first load passes false. refreshCallback passes true after the presenter reports
        // completion. A null result closes the page.
        MeetingApi.getInstance().getCurrentUser(forceUpdate, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean value) {
                hideLoading();
                if (value != null) {
                    // 保存用户信息
                    currentUser = value;
                    // 更新页面
                    guidePresenter.setUserInfo(currentUser);
                } else {
                    finish();
                }
            }
        });
    }

    // 重新读取用户信息
    private InviteCallback refreshCallback = new InviteCallback() {
        @Override
        public void onInviteDone() {
            // 强制刷新用户信息
            loadUserInfo(true);
        }
    };

    // 点击事件监听器
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSkip:
                    // Skipping closes the page without setting a result.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
