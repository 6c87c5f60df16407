/*
 * Application entry point that stores the application context, sets the image folder name and
 * initializes AppManager. It starts third-party SDKs only once the agreement flag is nonzero.
 * initThirdPartySdk starts networking, sets up crash reporting when debug logging is off,
 * configures analytics and registers activity tracking. In the main process only, it also adds a
 * locale receiver and camera setup. The lifecycle callbacks keep AppManager's activity list and
 * current activity in sync, and the locale receiver relies on that list to decide whether to exit
 * the app.
 */
package com.welrobex.meeting;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.connect.web.HWWebConnection;
import com.welrobex.meeting.device.tile.CameraOrientation;
import com.welrobex.meeting.l.WeChatUtil;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.NetworkManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.util.DebugLog;
import com.welrobex.meeting.util.ImageFileUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class App extends Application {
    /**
     * Set in onCreate; getAppContext returns null before that runs.
     */
    private static Context appContext;
    private String languageTag = PrefKeys.EMPTY_TEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ImageFileUtil.appFolder = appContext.getResources().getString(R.string.dir_name);
        LogUtils.info("App:onCreate");
        AppManager.getInstance().init(this);

        // getInt returns 0 when the key is absent, so SDKs start only after a nonzero value has
        // been stored. PrefsStore.initialize must already have run, or getInstance returns null
        // here.
        if (PrefsStore.getInstance().getInt(PrefKeys.KEY_READ_AGREEMENT_TIPS) != 0) {// 用户阅读协议
            initThirdPartySdk();
        }
    }

    /**
     * Public, so code outside onCreate can run it. Activities created before it runs are never
     * added to AppManager, because the lifecycle callbacks are registered here.
     */
    public void initThirdPartySdk() {
        NetworkManager.getInstance().start();
        DebugLog.debug("init third sdk ---------------");
        // The channel name tags each crash report so reports can be grouped by channel.
        if (!DebugLog.isEnabled()) {
            //bugly
            CrashReport.initCrashReport(this, getString(R.string.BUGLY_APP_ID), false);
            //设置当前渠道，方便bugly统计bug潜在在各渠道分布情况
            CrashReport.setAppChannel(this, getString(R.string.CHANNEL_NAME));
        }
        //umeng
        MobclickAgent.openActivityDurationTrack(false);
        registerActivityCallbacks();

        //在这里兼容多个进程的情况
        if (getPackageName().equals(SystemUtils.getProcessName(getApplicationContext()))) {//应用主进程
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(localeReceiver, intentFilter);

            // Only the call matters here; the returned object is not kept.
            FreeTrafficManager.getInstance();

            // The rotation comes from an integer resource, so it can differ per resource
            // configuration.
            CameraOrientation.setRotation(getResources().getInteger(R.integer.camera_orientation));
            CameraPreviewSetup.initPreviewParams();
        }

        WeChatUtil.getInstance(this);
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * Created together with the App object, so it exists before initThirdPartySdk registers it. On
     * a locale change it clears session cycle items and resets the web language. It then exits the
     * app once if any tracked activity implements CallbackHolder; the break stops after the first
     * match.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
                SessionManager.getInstance().clearCycleItems();
                HWWebConnection.resetLanguage();
                List<Activity> activityList = AppManager.getInstance().getAllActivities();
                for (Activity activity : activityList) {
                    if (activity instanceof CallbackHolder) {
                        AppManager.getInstance().exitApp(appContext);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Keeps AppManager in step with the activity stack: an activity is added on create, made
     * current on resume and removed on destroy. The other callbacks do nothing.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                 AppManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getInstance().removeActivity(activity);
            }
        });
    }

    /**
     * Stores any value as given, including null; the default is PrefKeys.EMPTY_TEXT.
     */
    public void setLanguageTag(String langTag) {
        languageTag = langTag;
    }

    public String getLanguageTag() {
        return languageTag;
    }
}
