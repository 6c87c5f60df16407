package com.welrobex.meeting.manager;

import android.app.Activity;
import android.content.Context;

import com.jalvavik.display.SystemUtils;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application context and the stack of live activities (filled by App's lifecycle
 * callbacks), and closes them on logout or exit.
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activityStack = new ArrayList<>();
    private Activity currentActivity;
    private Context appContext;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private AppManager() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        PrefsStore.initialize(appContext);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The activity resumed last, null once it is destroyed. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The activity created last that is still alive. */
    public Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /** A copy, so callers may finish activities while walking it. */
    public List<Activity> getAllActivities() {
        return new ArrayList<>(activityStack);
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    public static Activity findActivity(Class<?> cls) {
        for (Activity activity : getInstance().activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAllActivities() {
        for (Activity activity : getAllActivities()) {
            activity.finish();
        }
    }

    /** Finishes every activity but those of the given class. */
    public void finishAllExcept(Class<?> cls) {
        for (Activity activity : getAllActivities()) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void exitApp(Context context) {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Device token sent with an IM login: this device's id, to which the account is appended. */
    public String getPushToken() {
        return PrefsStore.getInstance().getDeviceId();
    }

    public static String getAppName(Context context) {
        return SystemUtils.getAppName(context);
    }

    public static String getVersionName(Context context) {
        return UiUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return UiUtils.getVersionCode(context);
    }
}
