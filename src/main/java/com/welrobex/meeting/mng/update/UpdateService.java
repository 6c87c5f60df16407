/*
 * Downloads an update archive on a background thread, checks that it is signed like the installed
 * app, and reports progress and outcome to a bound listener and, when enabled, a status-bar
 * notification. The download thread never calls the listener itself. It posts message codes (1
 * success, 2 progress, 3 cancelled, 4 failure) to a main-thread Handler, which fills the shared
 * UpdateResult and passes it on. Network changes from NetworkManager set the cancelled flag that
 * the copy loop polls, and report code 6 through the same state object. Clients drive everything
 * through UpdateBinder after binding.
 */
package com.welrobex.meeting.mng.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.NetworkManager;
import com.welrobex.meeting.util.DebugLog;
import com.welrobex.meeting.util.ImageFileUtil;
import com.welrobex.meeting.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service implements NetworkManager.NetworkListener {


    private static final String TAG = UpdateService.class.getSimpleName();
    //file_path
    private String downloadDir = ImageFileUtil.getApkPath();

    //progress
    private int progress = 0;

    //is_cancelled
    private volatile boolean cancelled = false;

    //show_notify_enable
    private boolean notifyEnabled = false;

    /**
     * 导入listener,显示比例
     */
    private UpdateListener listener;

    /**文件大小文本，下载速率*/
    private String versionName,downloadSpeed;

    //is_downloading
    private boolean downloading = false;

    //notify
    protected NotificationManager notificationManager = null;

    /**
     * One UpdateResult is reused for every report, written by the handler and by onNetStateChange.
     * Listeners receive the same object each time, and its fields change with the next report.
     */
    UpdateResult state = new UpdateResult();

    /**
     * Set by the download thread when the output file is created; null before the first download.
     */
    private File apkFile = null;

    /*handler*/
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The cases fall through: code 2 first marks downloading, then all four codes share
            // one path. Only non-progress codes clear downloading and call stopSelf. While a
            // client is still bound, stopSelf does not destroy the service until the last unbind.
            switch (msg.what) {
                case 2:
                    downloading = true;
                case 1:
                    //success
                case 3:
                    //cancel
                case 4:
                    //failure
                    if (msg.what != 2) {
                        downloading = false;
                        stopSelf();

                    }
                    //record update state
                    UpdateManager.getInstance().checkUpdate(downloading);
                    // msg.obj is the File for code 1, the Integer percent for code 2, "" for code
                    // 4 and null for the empty code 3 message.
                    state.code = msg.what;
                    state.data = msg.obj;
                    state.status = progress;
                    state.message=downloadSpeed;
                    state.detail=versionName;
                    //callback
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                    //check notify
                    if (notifyEnabled) {
                        //if status % 10 show notify
                        if (state.status % 10 == 0 || msg.what == 4 || msg.what == 3) {
                            // Notifies on every multiple of ten percent, plus on failure and
                            // cancel. Progress messages arrive only when the whole percent
                            // changes, so a run of 9, 10, 11 notifies at 10 only. Success passes
                            // only through the status test, which a completed 100 satisfies.
                            showNotification(state);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * interface
     */
    public interface UpdateListener {

        public void onStateChanged(UpdateResult state);
    }

    /**
     * update_binder
     */
    public class UpdateBinder extends Binder{

        public void startDownload(String url) {
            UpdateService.this.startDownload(url);
        }

        public void cancelDownload() {
            // Runs on the caller's thread and only sets the volatile flag; the copy loop notices
            // it after its next read.
            UpdateService.this.cancelled = true;
        }

        public void setListener(UpdateListener listener) {
            UpdateService.this.listener = listener;
        }

        public void setNotificationEnabled(boolean enabled) {
            notifyEnabled = enabled;
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(TAG,"初次绑定==");
        return new UpdateBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.debug(TAG,"再次绑定==");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.debug(TAG,"解绑==");
        // Dropping the listener stops callbacks into an activity that has gone away. Returning
        // true makes the next bind go through onRebind.
        listener=null;
        return true;
    }

    /**
     * Start Downloading app
     *
     * @param downloadUrl Dowanload address
     */
    private void startDownload(final String downloadUrl) {
        //init flag
        cancelled = false;
        //downloading thread
        new Thread() {

            // Held as a field of the thread so that the finally block can disconnect whichever
            // step failed.
            HttpURLConnection conn = null;

            public void run() {
                try {
                    DebugLog.debug(TAG,"下载链接="+downloadUrl);
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length. total then
                    // stays non-positive and the percent stays 0 throughout.
                    long total = conn.getContentLength();
                    versionName = StorageUtil.formatFileSize(total);

                    InputStream is = conn.getInputStream();
                    //说明获得的路径
                    DebugLog.debug(TAG,"UPDATE ING==="+StorageUtil.getExternalRootPath());

                    if (is != null) {

                        File downloadPath = new File(downloadDir);
                        if (!downloadPath.exists()){
                            downloadPath.mkdirs();
                        }

                        // An existing file with the same name is deleted and recreated, so each
                        // download writes into a fresh file.
                        apkFile = new File(downloadPath, File.separator + AppManager.getAppName(UpdateService.this)+".apk");
                        DebugLog.debug(TAG,"UPDATE ING==="+apkFile.getAbsolutePath());

                        if (apkFile.exists()){
                            apkFile.delete();
                        }

                        //create_file
                        apkFile.createNewFile();

                        BufferedInputStream bis = new BufferedInputStream(is);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        try {
                        byte[] buffer = new byte[1024];
                        long curr = 0;
                        int len = 0;
                        // The loop ends at end of stream or once cancelled is seen. In both cases
                        // the streams are closed in the finally block.
                        while ((len = bis.read(buffer)) != -1 && !cancelled) {
                            //write into
                            bos.write(buffer, 0, len);
                            curr += len;
                            downloadSpeed=StorageUtil.formatFileSize(curr);
                            // With total 2,000,000 and curr 1,024,000 bytes, status is (int) 51.2
                            // = 51. A message is posted only when this whole percent changes, not
                            // for every 1 KB chunk.
                            int status = total > 0 ? (int) ((double)curr / total * 100) : 0;
                            if (status != progress) {//progress-changed
                                progress = status;
                                Message message = handler.obtainMessage(2, progress);
                                handler.sendMessage(message);
                            }
                        }
                        bos.flush();
                        fos.flush();
                        } finally {
                        bos.close();
                        fos.close();
                        is.close();
                        bis.close();
                        }
                    }

                    if (!cancelled) {
                        // A finished download counts as success only if its package name and
                        // signature set match the installed app. Otherwise the file is deleted and
                        // failure code 4 is posted.
                        if (apkFile != null && isSignedLikeInstalledApp(apkFile)) {
                            Message message = handler.obtainMessage(1, apkFile);
                            handler.sendMessage(message);
                        } else {
                            if (apkFile != null) {
                                apkFile.delete();
                            }
                            Message message = handler.obtainMessage(4, "");
                            handler.sendMessage(message);
                        }
                    } else {
                        // A cancelled download posts code 3 and removes the partial file.
                        handler.sendEmptyMessage(3);
                        //deleteCancelledFile;
                        apkFile.delete();
                    }

                } catch (IOException e) {
                    // I/O errors and any other exception both map to failure code 4 with empty
                    // data.
                    DebugLog.debug(e);
                    //process update ui while connecting failure
                    Message message = handler.obtainMessage(4, "");
                    handler.sendMessage(message);
                } catch (Exception e) {
                    DebugLog.debug(e);
                    Message message = handler.obtainMessage(4, "");
                    handler.sendMessage(message);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                        // The flag is reset only when a connection object was created. If new URL
                        // threw first, cancelled keeps its value until the next startDownload
                        // resets it.
                        cancelled = false;//init-flag
                    }
                }
            }
        }.start();
    }

    /**
     * Compares signatures as sets, so their order does not matter but any extra or missing
     * certificate does. It returns false when the archive cannot be parsed, has no signatures,
     * names another package, or the own package lookup fails.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(e);
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.debug(TAG,"服务已创建====");
        // Registering here and removing in onDestroy ties network reports to the service's
        // lifetime. A leftover notification with this service's id is cancelled as well.
        NetworkManager.getInstance().addListener(this);
        //remove
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(R.layout.notification_update);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(TAG,"服务已启动===="+startId);
        // Starting does no work; it only keeps the service alive independently of bindings.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG,"服务已销毁====");
        try {
            NetworkManager.getInstance().removeListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * onConnect-Change
     */
    @Override
    public void onNetStateChange(boolean connect, int type) {
        // Losing the connection or switching to mobile data both set cancelled, which stops a
        // running copy loop, and report code 6 with a reason text. A non-mobile connection returns
        // early and reports nothing. With no download running, the flag stays set until
        // startDownload clears it.
        if (!connect) {
            cancelled = true;
            state.code = 6;
            state.data = getResources().getString(R.string.connect_error);
        }
        if (connect && type == ConnectivityManager.TYPE_MOBILE) {
            //switchToMobile
            cancelled = true;
            state.code = 6;
            state.data = getResources().getString(R.string.update_msg_failure_net);
        }
        if (connect && type != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
        if (notifyEnabled) {
            showNotification(state);
        }
    }


    private void showNotification(UpdateResult state) {
        Notification mNotify = null;
        NotificationCompat.Builder builder = null;

        // Every post uses the notification_update layout id, so each call replaces the previous
        // notification. On API 26+ the channel is created before each post, and creating an
        // existing channel again is allowed.
        builder = new NotificationCompat.Builder(UpdateService.this)
                .setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis());
        builder.setContentTitle(AppManager.getAppName(this)+getResources().getString(R.string.update_notify_title));
        NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 通过NotificationChannel设置通知
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelID = "to-do";
            NotificationChannel notificationChannel=new NotificationChannel(channelID,"tag", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);//防止重复震动
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelID);
        }
        if (state.code==6){
            builder.setContentText((String) state.data);
            builder.setAutoCancel(true);
            mNotify=builder.build();
        }else if (state.code==4){
            builder.setContentText( getResources().getString(R.string.update_msg_failure));
            builder.setAutoCancel(true);
            mNotify=builder.build();
        }else if (state.code==2){
            builder.setContentText(getResources().getString(R.string.update_msg_progress,state.status + "%         " + state.message + "/" + state.detail));
            builder.setAutoCancel(false);
            mNotify=builder.build();
            // FLAG_NO_CLEAR keeps the progress notification from being swiped away mid-download.
            mNotify.flags |= Notification.FLAG_NO_CLEAR;
        }else if (state.code==3){
            builder.setContentText(getResources().getString(R.string.update_msg_cancel));
            builder.setAutoCancel(true);
            mNotify=builder.build();
        }else if (state.code==1){
            builder.setContentText(getResources().getString(R.string.update_msg_success));
            builder.setAutoCancel(true);
            // Tapping the success notification opens the installer for the downloaded file. It
            // uses the same FileProvider rule and API-24 split as the activity's installApk.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".Fileprovider", (File)state.data);//通过FIle得到一个Uri
            } else {
                uri=Uri.fromFile((File)state.data);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent pendingIntent=PendingIntent.getActivity(this,0,intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            mNotify=builder.build();
        }
        this.notificationManager.notify(R.layout.notification_update, mNotify);
    }
}
