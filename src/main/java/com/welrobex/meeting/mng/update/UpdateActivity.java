/*
 * Shows an update dialog driven by a VersionDetail passed as the "version" extra, and hands the
 * download to UpdateService, which it both starts and binds. Once the binder arrives, updateViews
 * fills in the texts and reassigns the button ids. onClick then dispatches on those ids, so each
 * button's role is whatever its last setId call gave it. Progress, success, failure and network
 * reports come back through onStateChanged, and success ends in an installer intent for the
 * downloaded archive. Forced updates hide the ignore option, swallow the back key, and exit the
 * whole app when the user declines.
 */
package com.welrobex.meeting.mng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.util.DeviceUtils;
import com.welrobex.meeting.util.StorageUtil;
import com.welrobex.meeting.util.UiUtils;
import com.jalvavik.display.SystemUtils;

import java.io.File;

public class UpdateActivity extends Activity implements View.OnClickListener, UpdateService.UpdateListener {

    private static final String TAG = UpdateActivity.class.getSimpleName();
    //update flag
    private int updateFlag = STATUS_OK;

    //success
    public static final int STATUS_OK = 0;

    //failed
    public static final int STATUS_FAILED = 1;

    /**
     * Read from the launching intent in onCreate. It stays null if the extra is absent, and
     * updateViews then changes nothing.
     */
    VersionDetail versionInfo;

    //update_title
    private TextView titleText;

    //update_content
    private TextView messageText;

    //update_btn
    private Button cancelButton, confirmButton;

    //update_cursor
    private ProgressBar progressBar;

    /**
     * This is the URL handed to startDownload. updateViews replaces it with
     * versionInfo.downloadUrl whenever an update is offered.
     */
    private String downloadUrl = "http://gdown.baidu.com/data/wisegame/2bee3b599ffbe570/kuaituliulan_154.apk";

    public static final String UPDATE_FILE_PATH = "common/system/updateVersion.app";

    //update service
    private Intent serviceIntent;

    //is_cancelled
    private boolean cancelled;

    //file_if_exists
    private File apkFile;

    //update_binder
    private UpdateService.UpdateBinder updateBinder;

    private static final int REQUEST_STORAGE_PERMISSION = 2;

    private static final int REQUEST_INSTALL_PERMISSION = 3;

    private String pendingPath;

    private View ignoreLayout;

    private CheckBox ignoreCheckBox;
    private View dividerView;

    //update_binder
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the binder when the connection to the service is lost.
            updateBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Button ids are reassigned only here, after updateBinder is set. This keeps the
            // update_now and update_cancel branches, which call into the binder, unreachable
            // before the binder exists.
            updateBinder = (UpdateService.UpdateBinder) service;
            updateBinder.setListener(UpdateActivity.this);
            updateViews();
        }

    };

    /**
     * Set when the user leaves with update_back while the download keeps running. onStateChanged
     * then skips closing all activities and launching the installer until onDestroy unbinds and
     * the service drops this listener.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        confirmButton = (Button) findViewById(R.id.confirmBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        dividerView = findViewById(R.id.horLineView);
        ignoreCheckBox = (CheckBox) findViewById(R.id.isIgnoreCb);
        ignoreLayout = findViewById(R.id.isIgnoreLl);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        messageText = (TextView) findViewById(R.id.msgTv);
        titleText = (TextView) findViewById(R.id.titleTv);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        serviceIntent = new Intent(UpdateActivity.this, UpdateService.class);
        // startService keeps UpdateService running after onDestroy unbinds, so a download
        // continued through the back button outlives this screen. bindService delivers the binder
        // asynchronously through serviceConnection.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        Intent intent = getIntent();
        if (intent != null) {
            versionInfo = (VersionDetail) intent.getSerializableExtra("version");

            // Forced and manual checks hide the ignore-this-version row. Without a version extra,
            // the row keeps its layout visibility.
            if (versionInfo != null) {
                //强制更新时不能忽略，不用显示提示框
                if (versionInfo.force || versionInfo.manual) {
                    ignoreLayout.setVisibility(View.GONE);
                } else {
                    ignoreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 更新页面文本
     */
    private void updateViews() {
        // hasUpdate == 1 means an update is offered. The message is then built from the version
        // number, the log (or a no-log text) and, when forced, a forced-update tip. Any other
        // value shows the current version name and leaves only the cancel button, relabelled as
        // confirm.
        if (versionInfo != null) {
            if (versionInfo.hasUpdate == 1) {
                if (TextUtils.isEmpty(versionInfo.versionNo)) {
                    // A null or empty versionNo becomes "", so the concatenation below does not
                    // print "null".
                    versionInfo.versionNo = "";
                }

                downloadUrl = versionInfo.downloadUrl;
                String msg;
                msg = getResources().getString(R.string.update_has_update) + versionInfo.versionNo + "\n"
                        + getResources().getString(R.string.update_msg, TextUtils.isEmpty(versionInfo.updateLog) ? getResources().getString(R.string.update_no_log) : versionInfo.updateLog);

                if (versionInfo.force) {
                    msg += "\n" + getResources().getString(R.string.update_force_tip);
                }
                messageText.setText(msg);
                confirmButton.setVisibility(View.VISIBLE);
                if (versionInfo.force) {
                    cancelButton.setText(R.string.update_cancel_exit);
                } else {
                    cancelButton.setText(R.string.update_later);
                }
                confirmButton.setText(R.string.update_now);
                confirmButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                cancelButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                // The new id routes the next click on this button to the update_now branch of
                // onClick instead of falling through as confirmBtn.
                confirmButton.setId(R.id.update_now);
            } else {
                messageText.setText(getResources().getString(R.string.update_no, AppManager.getVersionName(this)));
                cancelButton.setText(R.string.confirm);
                cancelButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                confirmButton.setVisibility(View.GONE);
            }
            // Set in both cases, so even the single button left in the no-update case goes through
            // update_later. That branch stores the ignore choice, stops the service and finishes.
            cancelButton.setId(R.id.update_later);
        }
    }

    /**
     * Opens the system screen that lets this package install unknown apps. The answer returns in
     * onActivityResult under REQUEST_INSTALL_PERMISSION.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
    }

    /**
     * 安装
     *
     * @param file .apk file
     */
    private void installApk(File file, Context context) {
        //install
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from any context. From API 24 the file is exposed
        // through a FileProvider content URI with a temporary read grant, because file URIs sent
        // to other apps are rejected there. Older versions use the plain file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // The authority is the package name plus ".Fileprovider". getUriForFile throws if no
            // provider with that authority is declared for the app.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".Fileprovider", file);//通过FIle得到一个Uri
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unbinds. The service was also started, so it keeps running until stopService or its
        // own stopSelf.
        unbindService(serviceConnection);
    }

    /**
     * Swallows the back key while the update is forced or UpdateManager reports isChecking.
     * Because && binds tighter than ||, the version test reads (versionInfo != null && force).
     * Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //强制更新时
        return keyCode == KeyEvent.KEYCODE_BACK && (versionInfo != null && versionInfo.force || UpdateManager.getInstance().isChecking()) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A button still carrying its layout id confirmBtn falls through without any action. Every
        // branch below keys on an id from the layout or from setId calls in updateViews and
        // startDownloadWithChecks.
        if (v.getId() != R.id.confirmBtn) {
            if (v.getId() == R.id.cancelBtn) {
                // Reached while the cancel button keeps its layout id, which is before binding or
                // when no version info was passed.
                cancelled = true;
                stopService(serviceIntent);
                finish();
                return;
            }
            if (v.getId() == R.id.update_set) {
                // Only from API 26 does this open the install-sources settings; on older versions
                // the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    requestInstallPermission();
                }
                return;
            }

            if (v.getId() == R.id.update_cancel) {
                // The cancel button gets this id once a download starts. cancelDownload only sets
                // a flag that the copy loop polls; the loop then posts message 3 and deletes the
                // partial file. A forced update exits the app, otherwise the click broadcast is
                // sent.
                updateBinder.cancelDownload();
                stopService(serviceIntent);
                finish();
                if (versionInfo.force) {
                    AppManager.getInstance().exitApp(this);
                } else {
                    sendUpdateClickBroadcast();
                }
                return;
            }

            if (v.getId() == R.id.update_now) {
                startDownloadWithChecks();
                return;
            }

            // The later button, or the single confirm button when there is no update. It stores
            // the declined versionCode under KEY_IGNORE_VERSION_CODE only if the ignore box is
            // ticked.
            if (v.getId() == R.id.update_later) {
                //记录本地忽略记录
                if (ignoreCheckBox.isChecked() && versionInfo != null) {
                    PrefsStore.getInstance().putInt("KEY_IGNORE_VERSION_CODE", versionInfo.versionCode);
                }
                stopService(serviceIntent);
                finish();
                if (versionInfo.force) {
                    AppManager.getInstance().exitApp(this);
                } else {
                    sendUpdateClickBroadcast();
                }
                return;
            }

            if (v.getId() == R.id.update_back) {
                // Leaves the dialog while the download continues. Turning notifications on moves
                // progress reports to the status bar.
                updateBinder.setNotificationEnabled(true);
                backPressed = true;
                finish();
                sendUpdateClickBroadcast();
            }
        }
    }

    /**
     * 更新对话框点击
     * 手动更新要回调
     */
    private void sendUpdateClickBroadcast() {
        // Carries only an action and no extras. It is sent when the dialog closes without the app
        // exiting: later, cancel during download, back during download, and declining the
        // mobile-data prompt.
        Intent intent = new Intent("com.welrobex.action.ACTION_UPDATE_CLICK");
        sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // On a grant, the download checks rerun from the start. On a denial, a dialog
                // offers the app settings, and any dismissal of it, including after the settings
                // button, exits the whole app.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadWithChecks();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setMessage(R.string.update_need_sd_permission_tips).setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SystemUtils.openAppSettings(getApplicationContext());
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //退出应用
                            AppManager.getInstance().exitApp(UpdateActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the install-sources screen returns RESULT_OK and apkFile, which
        // onStateChanged sets on success, still exists.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_INSTALL_PERMISSION && apkFile != null && apkFile.exists()) {
                installApk(apkFile, this);
                finish();
            }
        }
    }

    /**
     * 开始下载应用
     */
    private void startDownloadWithChecks() {
        // Nothing happens unless requestWriteStoragePermission returns true. Its request code,
        // REQUEST_STORAGE_PERMISSION, is the one onRequestPermissionsResult answers by calling
        // this method again after a grant.
        if (SystemUtils.requestWriteStoragePermission(this, REQUEST_STORAGE_PERMISSION)) {
            // With no network there is only a toast. On a non-Wi-Fi network a confirm dialog must
            // be accepted before the download steps run. On Wi-Fi they run at once.
            if (!DeviceUtils.isNetworkConnected(UpdateActivity.this)) {
                UiUtils.showResToast(UpdateActivity.this, R.string.connect_error);
            } else if (DeviceUtils.getNetworkType(UpdateActivity.this) != ConnectivityManager.TYPE_WIFI) {//if-not-wifi-check
                UiUtils.showMessageDialogResWithCancel(this, R.string.gprs_tip, new View.OnClickListener() {//if-not-wifi-tips
                    @Override
                    public void onClick(View view) {
                        if (!StorageUtil.isSdCardMounted()) {//check-sd
                            UiUtils.showResToast(UpdateActivity.this, R.string.sdcard_not_exist);
                        } else {
                            ignoreLayout.setVisibility(View.GONE);
                            // After startDownload, the cancel button becomes update_cancel and the
                            // confirm button becomes update_back (hidden when forced). The next
                            // click therefore either cancels the download or leaves it running in
                            // the background.
                            updateBinder.startDownload(downloadUrl);
                            progressBar.setVisibility(View.VISIBLE);
                            //设置按钮属性,没有确定按钮
                            cancelButton.setText(R.string.update_cancel);
                            cancelButton.setId(R.id.update_cancel);

                            //强制更新的情况
                            if (versionInfo.force) {
                                confirmButton.setVisibility(View.GONE);
                            } else {
                                confirmButton.setVisibility(View.VISIBLE);
                            }
                            confirmButton.setText(R.string.update_back);
                            confirmButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                            cancelButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                            confirmButton.setId(R.id.update_back);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining the mobile-data prompt stops the service and closes the dialog
                        // without starting a download.
                        stopService(serviceIntent);
                        finish();
                        sendUpdateClickBroadcast();
                    }
                });

            } else {
                if (!StorageUtil.isSdCardMounted()) {
                    UiUtils.showResToast(UpdateActivity.this, R.string.sdcard_not_exist);
                } else {
                    ignoreLayout.setVisibility(View.GONE);
                    // Same button switch as in the mobile-data branch, run directly when on Wi-Fi.
                    updateBinder.startDownload(downloadUrl);
                    progressBar.setVisibility(View.VISIBLE);
                    //设置按钮属性,没有确定按钮
                    cancelButton.setText(R.string.update_cancel);
                    cancelButton.setId(R.id.update_cancel);

                    //强制更新的情况
                    if (versionInfo.force) {
                        confirmButton.setVisibility(View.GONE);
                    } else {
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                    confirmButton.setText(R.string.update_back);
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    cancelButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    confirmButton.setId(R.id.update_back);
                }
            }
        }
    }

    /**
     * Called from the service's Handler or from onNetStateChange, both of which run on the main
     * thread, so the views are updated directly here.
     */
    @Override
    public void onStateChanged(UpdateResult state) {
        // code carries the service message code: 1 success, 2 progress, 4 failure, 6
        // network message. Code 3 (cancelled) needs no change here.
        switch (state.code) {
            case 1:
                // The file is kept for onActivityResult and this screen finishes. Unless the user
                // backed out, all activities are closed and the installer starts.
                apkFile = (File) state.data;
                finish();
                if (!backPressed) {
                    AppManager.getInstance().finishAllActivities();
                    installApk((File) state.data, this);
                }
                break;
            case 2:
                // state.status is the whole percent, state.message the formatted size downloaded
                // so far, and state.detail the formatted total. They come from the service fields
                // progress, downloadSpeed and versionName.
                messageText.setText(getResources().getString(R.string.update_msg_progress, state.status + "%         " + state.message + "/" + state.detail));
                progressBar.setProgress(state.status);
                break;
            case 4:
                messageText.setText(getResources().getString(R.string.net_error));
                progressBar.setVisibility(View.GONE);
                break;
            case 6:
                // Network reports carry their own text in data. The service has already flagged
                // the download to stop, so the bar is hidden.
                messageText.setText((String) state.data);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window bounds is consumed here, so it never reaches the default
        // Activity handling, which can finish the activity on an outside touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        // Event coordinates are relative to the window, so an outside point is negative or beyond
        // the decor view size. For example, with a slop of 8, x = -10 counts as outside but x = -5
        // does not.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
