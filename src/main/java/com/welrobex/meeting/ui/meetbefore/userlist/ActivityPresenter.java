/*
 * Base for the presenters in this package: it holds the navigator they act through and gives them
 * shortcuts to look up views and resource strings via it.
 */
package com.welrobex.meeting.ui.meetbefore.userlist;

import android.view.View;

import com.jalvavik.base.ActivityNavigator;

public class ActivityPresenter {
    /*package*/ ActivityPresenter(ActivityNavigator activityEx) {
        this.activity = activityEx;
    }
    protected <T extends View> T findView(int resId) {
        return activity.findViewById(resId);
    }
    protected String getString(int resId) {
        return activity.getContext().getString(resId);
    }

    protected ActivityNavigator activity;
}
