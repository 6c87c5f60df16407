/*
 * Shows the organization whose ID comes in the intent extra "String" and lets the user confirm
 * with one button. onCreate builds the views, then loadData reads the ID and, if it is present,
 * queries the company. A missing ID or a null company closes the screen. showCompInfo fills the
 * name and logo from the stored compInfo, using a default logo when there is no image path.
 * Confirming cancels the user's pending application, then opens the enterprise mail list, reports
 * RESULT_OK and finishes.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.CompInfoBean;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

/**
 * 加入企业
 */
public class EnterpriseJoinGiveUp2Activity extends BaseActivity {

    private ImageView logoView;

    private TextView nameView;
    private TextView compIdView;
    private TextView submitButton;

    /**
     * Kept for loadCompInfo, which runs only after loadData has checked that the ID is not null.
     */
    private String compId;
    private CompInfoBean compInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_join_give_up2);
        applyThemeStatusBar();
        initViews();
        loadData();
    }

    private void initViews() {
        setTitleResource(R.string.enterprise_mail_list);
        nameView = findViewOf(R.id.tvName);
        compIdView = findViewOf(R.id.tvCompId);
        logoView = findViewOf(R.id.ivLogo);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);
    }

    private void loadData() {
        compId = getIntent().getStringExtra("String");
        if (compId == null) {
            finish();
        } else {
            // The ID is shown after the organ_id2 label string before the company details have
            // loaded.
            compIdView.setText(getString(R.string.organ_id2) + compId);
            loadCompInfo();
        }
    }

    private void loadCompInfo() {
        showLoadingData();
        MeetingApi.getInstance().queryOtherCompany(compId, new Callback<CompInfoBean>() {
            @Override
            public void onResult(CompInfoBean result) {
                hideLoading();
                if (result != null) {
                    compInfo = result;
                    showCompInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void showCompInfo() {
        nameView.setText(compInfo.getCompTrueName());
        String headImagePath = compInfo.getHeadImagePath();
        // Empty and null paths both use the bundled logo; otherwise the same drawable is the
        // placeholder while the image loads.
        if (TextUtils.isEmpty(headImagePath)) {
            logoView.setImageResource(R.drawable.default_enterprise_logo);
        } else {
            // Width and height both come from the same 60dp-to-pixel conversion, so the logo is
            // requested square.
            int logoSize = DensityUtil.dp2px(getApplicationContext(), 60.0F);
            ImageLoader.getInstance(getApplicationContext()).displayResizedWithPlaceholder(
                    logoView, headImagePath, R.drawable.default_enterprise_logo, logoSize, logoSize, null);
        }
    }

    private void confirmJoin() {
        showLoadingData();
        MeetingApi.getInstance().cancelUserApply(new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                hideLoading();
                // Only a true result moves on; on false the loader is hidden and the screen stays
                // for another tap. The mail list is started before finish, so the user lands on it
                // when this screen closes.
                if (result) {
                    SessionManager.getInstance().setLoaded(true);
                    startActivity(EnterpriseMailListActivity.class);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    confirmJoin();
                    break;
            }
        }
    };

}
