/*
 * Records one custom event by name through Umeng's MobclickAgent.onEvent with the given context.
 */
package com.welrobex.meeting.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengEventReporter {
    public static final void reportEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
