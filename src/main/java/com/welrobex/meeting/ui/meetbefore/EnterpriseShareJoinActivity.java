/*
 * Shows the organization behind a share id and lets the current user join it. On create it reads
 * the share id from the intent extra keyed "String", then fetches the current user. A user already
 * in a company gets a toast and the screen closes; otherwise the company is queried and its logo,
 * name and id are shown. A null result from either fetch also closes the screen. The submit button
 * may first call cancelUserApply (user status 1) and then calls joinOrgan with the same share id,
 * returning RESULT_OK on success.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

public class EnterpriseShareJoinActivity extends BaseActivity {

    /**
     * Share id from the intent; it is passed to both queryOtherCompany and joinOrgan.
     */
    private String shareId;
    /**
     * Set only when getCurrentUser returns non-null; submitJoin and joinComp read it, so submit
     * relies on that load having finished.
     */
    private UserInfoBean userInfo;
    private CompInfoBean compInfo;

    private ImageView logoView;
    private TextView nameView;
    private TextView idView;
    /**
     * Logo edge in pixels, 60dp scaled by screen density (for example 180 px at density 3.0); used
     * as both width and height when the logo is resized.
     */
    private int logoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_share_join);

        applyThemeStatusBar();

        // initViews runs before readIntent because the load chain started there ends in
        // showCompInfo, which writes to these views.
        initViews();
        readIntent();
    }

    private void readIntent() {
        shareId = getIntent().getStringExtra("String");
        // With no share id there is nothing to show or join, so the activity closes without any
        // network call.
        if (shareId == null) {
            finish();
        } else {
            loadUserInfo();
        }
    }

    private void initViews() {
        logoSize = DensityUtil.dp2px(getApplicationContext(), 60.0F);
        setTitleResource(R.string.qr_share_department);
        logoView = findViewOf(R.id.ivPhoto);
        nameView = findViewOf(R.id.tvOrganName);
        idView = findViewOf(R.id.tvCompId);

        findViewById(R.id.btnSubmit).setOnClickListener(clickListener);
    }

    private void loadUserInfo() {
        showLoadingData();
        // Loading is shown before the request and hidden first thing in the callback, whichever
        // branch follows.
        MeetingApi.getInstance().getCurrentUser(false, new Callback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean userInfoBean) {
                hideLoading();
                if (userInfoBean != null) {
                    userInfo = userInfoBean;
                    // Users already in a company are turned away before the company is even
                    // queried.
                    if (userInfo.isInComp()) {
                        showToast(R.string.in_enterprise_tips);
                        finish();
                    } else {
                        loadCompInfo();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Second step of the load chain, reached only for a user not yet in a company.
     */
    private void loadCompInfo() {
        showLoadingData();
        MeetingApi.getInstance().queryOtherCompany(shareId, new Callback<CompInfoBean>() {
            @Override
            public void onResult(CompInfoBean compInfoBean) {
                hideLoading();
                if (compInfoBean != null) {
                    compInfo = compInfoBean;
                    showCompInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void showCompInfo() {
        String logoUrl = compInfo.getHeadImagePath();
        // A null or empty path uses the bundled default logo; otherwise the same drawable is the
        // placeholder while the remote image loads at logoSize by logoSize.
        if (TextUtils.isEmpty(logoUrl)) {
            logoView.setImageResource(R.drawable.default_enterprise_logo);
        } else {
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(logoView, logoUrl,
                    R.drawable.default_enterprise_logo, logoSize, logoSize, null);
        }
        nameView.setText(compInfo.getCompTrueName());
        // Label resource text, then a colon, then the company id.
        idView.setText(getString(R.string.organ_id) + ":" + compInfo.getCompId());
    }

    private void submitJoin() {
        // Status 1 takes a cancelUserApply round trip first; only a true result marks the session
        // loaded, sets RESULT_OK and goes on to joinComp. Any other status joins directly.
        if (userInfo.getUserStatus() == 1) {
            showLoadingData();
            MeetingApi.getInstance().cancelUserApply(new Callback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    hideLoading();
                    if (success) {
                        SessionManager.getInstance().setLoaded(true);
                        setResult(RESULT_OK);
                        joinComp();
                    }
                }
            });
        } else {
            joinComp();
        }
    }

    private void joinComp() {
        // Re-checks the cached userInfo flag and shows the fixed one-company message instead of
        // calling the server.
        if (userInfo.isInComp()) {
            showToast("一个用户只可以加入一个企业");
        } else {
            showLoadingData();
            MeetingApi.getInstance().joinOrgan(shareId, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    hideLoading();
                    // Only success toasts, sets RESULT_OK and closes; a false result just hides
                    // the loading and leaves the screen open.
                    if (success) {
                        showToast(R.string.operation_success);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    submitJoin();
                    break;
            }
        }
    };
}
