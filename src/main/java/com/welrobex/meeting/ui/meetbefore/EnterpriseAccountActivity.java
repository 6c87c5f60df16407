/*
 * Shows the organisation account screen: it inflates its layout, applies the themed status bar and
 * sets the title, with no data loading or input handling.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class EnterpriseAccountActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_account);
        applyThemeStatusBar();
        initTitle();
    }

    private void initTitle()
    {
        setTitleResource(R.string.organ_account);
    }
}
