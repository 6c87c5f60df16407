/*
 * Passes an analytics event name and its context straight to UmengEventReporter.
 */
package com.welrobex.meeting.analytics;

import android.content.Context;

public class AnalyticsLogger {
    public static final void logEvent(Context context, String eventName) {
        UmengEventReporter.reportEvent(context, eventName);
    }
}
