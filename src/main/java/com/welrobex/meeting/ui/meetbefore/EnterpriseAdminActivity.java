/*
 * Displays the enterprise admin layout, shows the loading indicator and sets a fixed literal
 * title; onCreate loads no data and wires no views.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class EnterpriseAdminActivity extends BaseActivity
{
    public static final int MODE_SELECT_ADMIN = 3;
    public static final int MODE_SELECT_MEMBER = 4;
    private static final int MODE_DEFAULT2 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_admin);
        showLoading();
        setTitleText("等产品重新理过");
    }

}
