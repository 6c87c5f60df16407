/*
 * About page. It picks one of two layouts depending on whether the session holds a non-empty web
 * URL, then fills in the version name and hooks up the update-check row and the optional agreement
 * and privacy links to one shared click listener.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.mng.update.UpdateManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;

/**
 * 关于我们页面
 */

public class AboutHuaWangyunActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String webUrl = SessionManager.getInstance().getWebUrl();
        // A non-empty URL selects the web layout with the themed status bar; otherwise the plain
        // layout uses enableStatusBar.
        if (!TextUtils.isEmpty(webUrl)) {
            setContentView(R.layout.activity_about_huawangyun_web);
            applyThemeStatusBar();
        } else {
            setContentView(R.layout.activity_about_huawangyun2);
            enableStatusBar();
        }

        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.about_us);

        TextView versionText = (TextView) findViewById(R.id.tvVersion);
        versionText.setText(AppManager.getVersionName(getApplicationContext()));
        RelativeLayout checkUpdateLl = (RelativeLayout) findViewById(R.id.rlTestingNewVersion);
        checkUpdateLl.setOnClickListener(clickListener);

        // These two views may be missing from the chosen layout, so they are null-checked. The
        // version text and update row above are used without checks, so both layouts need them.
        View userProtocol = findViewById(R.id.tvUserAgreement);
        if (userProtocol != null) {
            userProtocol.setOnClickListener(clickListener);
        }

        View privacyPolicy = findViewById(R.id.tvPrivacyPolicies);
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; each case only forwards to UpdateManager or PageNavigator.
            switch (v.getId()) {
                case R.id.rlTestingNewVersion: {
                    UpdateManager.getInstance().checkUpdate(true);
                    break;
                }
                case R.id.tvUserAgreement: {
                    PageNavigator.openUserAgreement(self());
                    break;
                }
                case R.id.tvPrivacyPolicies: {
                    PageNavigator.openPrivacyPolicy(self());
                    break;
                }
            }
        }
    };

}
