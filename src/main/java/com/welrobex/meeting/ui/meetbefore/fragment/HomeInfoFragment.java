/*
 * Web view page hosted by MeetBeforeWebActivity; it keeps that activity from onAttach, where the
 * cast fails for any other host, and asks it to select tab 3 each time it becomes visible.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;

import com.welrobex.meeting.ui.common.WebViewFragment;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;

public class HomeInfoFragment extends WebViewFragment {

    private MeetBeforeWebActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MeetBeforeWebActivity) context;
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        activity.selectTab(3);

    }

}
