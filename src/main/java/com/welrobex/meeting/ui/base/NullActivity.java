/*
 * Placeholder screen showing an empty layout with the theme's status bar and a fixed "test" title.
 */
package com.welrobex.meeting.ui.base;

import android.os.Bundle;

import com.welrobex.meeting.R;

public class NullActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        applyThemeStatusBar();
        setTestTitle();
    }

    private void setTestTitle() {
        setTitleText("test"); // just for test
    }
}
