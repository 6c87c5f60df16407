/*
 * Checks a server for a newer build of this app and routes the result. checkUpdate records the
 * mode and listeners, then starts CheckThread. CheckThread fetches an XML descriptor named after
 * the package, first on port 8880 and then on port 80, and posts a success or failure message to
 * the handler. The handler compares the descriptor's codes with the installed version code and
 * builds a VersionDetail. It hands that to the CheckCallback, to UpdateActivity, or to the
 * CheckResultListener. updateInfo, port, manualCheck and the listeners are shared between the
 * background thread and the handler.
 */
package com.welrobex.meeting.mng.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvavik.helper.FileUtil2;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.util.DebugLog;
import com.welrobex.meeting.util.TextUtil;
import com.welrobex.meeting.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 版本更新管理模块
 *
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_SIX = 6;
    
    /**
     * Handler message codes. Success means a descriptor with a version name was stored in
     * updateInfo. Failure means both ports were tried without one.
     */
    public static final int MSG_CHECK_SUCCESS = 7;
    public static final int MSG_CHECK_FAILURE = 8;

    private static UpdateManager instance;

    private Context context;

    private int systemVersionCode;// 系统版本号
    private String systemVersionName;// 系统版本
    private UpdateInfo updateInfo = new UpdateInfo();
    private String packageName;

    /**
     * Only changed through setChecking. While true, checkUpdate starts no thread, and a manual
     * call shows a toast instead.
     */
    private boolean checking;

    private CheckCallback callback;
    
    private CheckResultListener resultListener;

    /**
     * Set for each check and read later by the handler to decide between opening UpdateActivity
     * and staying silent.
     */
    private boolean manualCheck;
    /**
     * Port of the most recent request, "8880" or "80". After a success it is the port that
     * answered, and the handler reuses it for the download URL.
     */
    private String port;
    
    /**
     * Reads the installed version code, version name and package name once. Every later check
     * compares against these cached values.
     */
    public UpdateManager() {
        this.context = AppManager.getInstance().getAppContext();
        systemVersionCode = AppManager.getVersionCode(context);
        systemVersionName = AppManager.getVersionName(context);
        packageName = context.getApplicationContext().getPackageName();// 获取程序包名
    }

    /**
     * Synchronized so concurrent first calls create a single instance. The constructor
     * dereferences AppManager's app context, so that context must exist before the first call.
     */
    public synchronized static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(boolean manual) {
        checkUpdate(manual, null);
    }

    public void checkUpdate(boolean manual, CheckCallback backListener) {
        checkUpdate(manual, backListener, null);
    }

    /**
     * The handler reads these fields only when its message arrives, so a later call replaces the
     * listeners an earlier check would have reported to.
     */
    public void checkUpdate(boolean manual, CheckCallback backListener, CheckResultListener resultListener) {
        if (checking) {
            if (manual) {
                UiUtils.showResToast(AppManager.getInstance().getCurrentActivity(), R.string.update_downing);
            }
            return;
        }
        manualCheck = manual;
        this.callback = backListener;
        this.resultListener = resultListener;
        CheckThread t = new CheckThread();
        t.start();
    }

    public boolean isChecking() {
		return checking;
	}

	public void setChecking(boolean checking) {
		this.checking = checking;
	}

    /**
     * 判断版本号
     */
    private boolean isNewerVersion(VersionNumber sysVersion, VersionNumber netVersin) {
        if (netVersin.getMajorVersion() <= sysVersion.getMajorVersion()) {
            if (netVersin.getMajorVersion() < sysVersion.getMajorVersion()) {
                return false;
            }

            if (netVersin.getMinorVersion() <= sysVersion.getMinorVersion()) {
                if (netVersin.getMinorVersion() < sysVersion.getMinorVersion()) {
                    return false;
                }

                if (netVersin.getPatchVersion() > sysVersion.getPatchVersion()) {
                    return true;
                }

                return false;
            }

        }

        return true;
    }

    /**
     * 比较版本号
     */
    public boolean isNewerThanSystem(int versionCode) {
        // Compares build codes, not names. With an installed code of 10, a descriptor code of 12
        // counts as newer and 10 does not.
        return versionCode > systemVersionCode;
    }

    private void sendUpdateClickBroadcast() {
        if (context != null) {
            Intent intent = new Intent("com.welrobex.action.ACTION_UPDATE_CLICK");
            context.sendBroadcast(intent);
        }
    }
    private class CheckThread extends Thread {

        @Override
        public void run() {

            int index = 0;
            // Uses the configured server, falling back to the "Address1" preference when that is
            // empty.
            String server = PrefsStore.getInstance().getServer();
            if (TextUtils.isEmpty(server)) {
                server = PrefsStore.getInstance().getString("Address1");
            }
            while (index < 2) {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                try {

                    String updateLogUrl = null;
                    if (index == 0) {
                        updateLogUrl = String.format("http://%s:8880/android/%s.xml", server, packageName);
                        port = "8880";
                    } else if (index == 1) {
                        updateLogUrl = String.format("http://%s:80/android/%s.xml", server, packageName);
                        port = "80";
                    }
                    DebugLog.debug(TAG, "address = " + updateLogUrl);
                    URL url = new URL(updateLogUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    inputStream = conn.getInputStream();
                    UpdateInfo info = new UpdateInfo();
                    // Success depends on a non-blank version name, not on parseXml's return value.
                    // The first success breaks out of the loop, skipping the failure check below.
                    info.parseXml(inputStream);
                    if (!TextUtil.isBlank(info.getVersionName())) {
                        updateInfo = info;
                        handler.sendEmptyMessage(MSG_CHECK_SUCCESS);
                        break;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Catching Exception also absorbs runtime errors from parsing, such as a
                    // non-numeric version code, so the loop moves on to the next port.
                    e.printStackTrace();
                } finally {
                    // Runs after every attempt, so each connection is closed before the next port
                    // is tried.
                    FileUtil2.closeQuietly(inputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached only when an attempt did not break out. After the second attempt, this
                // reports failure once.
                if (index >= 1) {
                    handler.sendEmptyMessage(MSG_CHECK_FAILURE);
                }
                ++index;
            }
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructed the
     * manager. handleMessage runs there, not on CheckThread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case MSG_CHECK_SUCCESS:
                    if (updateInfo != null && !TextUtil.isBlank(updateInfo.getVersionName())) {
                        DebugLog.debug("mSysVersion:" + systemVersionName);
                        DebugLog.debug("mNetVersin:" + updateInfo.getVersionName());
                        VersionNumber sysVer = new VersionNumber(systemVersionName);// 当前版本号
                        VersionNumber netVer = new VersionNumber(updateInfo.getVersionName());// 最新版本号
                        // Example: installed code 10, version_code 12 and min_version 11 give
                        // hasUpdate 1 and force true. A missing min_version reads as 0 and never
                        // forces.
                        VersionDetail versionDetail = new VersionDetail();// 版本信息
                        // 版本号分析
                        if (isNewerThanSystem(updateInfo.getVersionCode())) {
                            versionDetail.hasUpdate = 1;
                        } else {
                            versionDetail.hasUpdate = 0;
                        }
                        versionDetail.force = updateInfo.getMinVersionCode() > systemVersionCode;
                        versionDetail.manual = manualCheck;
                        String server = PrefsStore.getInstance().getServer();
                        if (TextUtils.isEmpty(server)) {
                            server = PrefsStore.getInstance().getString("Address1");
                        }

                        versionDetail.downloadUrl = String.format("http://%s:%s/android/%s", server, port, updateInfo.getPackageName());

                        versionDetail.updateLog = updateInfo.getLog();
                        versionDetail.versionNo = updateInfo.getVersionName();
                        versionDetail.versionCode = updateInfo.getVersionCode();
                        DebugLog.debug(TAG, "版本信息=" + versionDetail);
                        // A CheckCallback takes precedence and receives every result, including
                        // one with hasUpdate 0. Only without it does the handler open UI or notify
                        // resultListener.
                        if (callback != null) {
                            callback.onUpdateAvailable(versionDetail);
                        } else {
                            // A manual check opens UpdateActivity whatever hasUpdate is.
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from a context that may not be an activity.
                            if (manualCheck) {
                                Intent intent = new Intent(context, UpdateActivity.class);
                                intent.putExtra("version", versionDetail);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                if (versionDetail.hasUpdate == 1) {

                                    // An automatic check skips a version whose code equals the
                                    // stored KEY_IGNORE_VERSION_CODE, unless that version is
                                    // forced. The listener then hears false and no activity opens.
                                    int ignoreVersionCode = PrefsStore.getInstance().getInt("KEY_IGNORE_VERSION_CODE");

                                    if (!versionDetail.force && ignoreVersionCode == versionDetail.versionCode) {
                                        if (resultListener != null) {
                                            resultListener.onCheckFinished(false);
                                        }
                                        return;
                                    } else if (resultListener != null) {
                                        resultListener.onCheckFinished(true);
                                    }

                                    Intent intent = new Intent(context, UpdateActivity.class);
                                    intent.putExtra("version", versionDetail);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    if (resultListener != null) {
                                        resultListener.onCheckFinished(false);
                                    }
                                }
                            }
                        }

                    } else {
                        if (resultListener != null) {
                            resultListener.onCheckFinished(false);
                        }
                        if (callback != null) {
                            callback.onCheckFailed("");
                        } else if (manualCheck) {
                            try {
                            	UiUtils.showResToast(AppManager.getInstance().getCurrentActivity(), R.string.update_check_failure2);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case MSG_CHECK_FAILURE:
                	if (resultListener != null) {
                        resultListener.onCheckFinished(false);
                    }
                    if (callback != null) {
                        callback.onCheckFailed("");
                    } else if (manualCheck) {
                        try {
                        	UiUtils.showResToast(AppManager.getInstance().getCurrentActivity(), R.string.update_check_failure2);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Clears both listeners and removes messages already queued. A message posted afterwards by a
     * check still running is still handled, with no listeners set. The singleton and its cached
     * versions remain.
     */
    public void release() {
        if (callback != null) {
            callback = null;
        }

        if (resultListener != null) {
            resultListener = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives every successful result, including ones without an update, and failures with an
     * empty message.
     */
    public interface CheckCallback {
        public void onUpdateAvailable(VersionDetail version);
        public void onCheckFailed(String error);
    }
    
    /**
     * Told true only when an automatic check without a CheckCallback opens UpdateActivity.
     * Failures and ignored versions report false. Manual and callback-handled successes do not
     * call it.
     */
    public interface CheckResultListener {
        public void onCheckFinished(boolean hasUpdate);
    }
}
