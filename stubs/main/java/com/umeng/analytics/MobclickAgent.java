// Stand-in for Umeng's analytics agent (an outside statistics service that can't be had here): it
// sends nothing anywhere and writes what it would report to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean activityDurationTrack = true;

    /**
     * With false, onResume and onPause still count the session but no longer name the activity as
     * a page.
     */
    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static void onResume(Context context) {
        Log.i(TAG, "session resume" + pageOf(context));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session pause" + pageOf(context));
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    private static String pageOf(Context context) {
        return activityDurationTrack ? ", page " + context.getClass().getName() : "";
    }
}
