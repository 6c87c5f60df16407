/*
 * Shows a meeting log passed in the launching Intent, lists its attachments in three adapters,
 * downloads and opens a tapped attachment, and lets the user submit the log once a countdown ends.
 * A tap sets selectedFile, which blocks further taps until the file is opened, the download fails
 * or storage permission is refused. Work runs on a one-thread executor: DownloadTask compares the
 * MD5 of any file already saved and posts to the main-thread handler, which either opens that file
 * or queues a FileDownloader whose callback drives the progress dialog. The same handler ticks the
 * submit countdown, and onDestroy clears its messages and shuts the executor down.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrobex.meeting.App;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.FileItem;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.MeetLog;
import com.welrobex.meeting.entity.MeetLogDetailBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.adapter.MeetFileAdapter;
import com.welrobex.meeting.ui.meetbefore.adapter.MeetImageAdapter;
import com.welrobex.meeting.util.ImageFileUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.FileDownloader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.helper.FileUtil;
import com.jalvavik.image.BitmapCache;
import com.jalvavik.net.http.FileTarget;
import com.jalvavik.net.http.ResultCallback;
import com.jalvavik.view.CircleProgressDialog;
import com.jalvavik.view.MyGridView;
import com.jalvavik.view.MyListView;
import com.alvanex.FileMd5Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeetLogDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The "what" code shared by every countdown message the handler sends to itself.
     */
    private static final int COUNTDOWN_MSG = 1;
    /**
     * Sent with the storage permission request; onRequestPermissionsResult matches it to resume or
     * abandon the pending download.
     */
    public static final int SD_PERMISSION_REQUEST_CODE = 10;
    private MeetLogDetailBean detailBean;
    private MeetLog meetLog;
    private CircleProgressDialog loadingDialog;
    private ExecutorService downloadExecutor;

    // view
    private TextView fileLabel, videoLabel, imageLabel, themeView, deptView, confTypeView,
            startTimeView, endTimeView, confAddrView, hostView, recordView,
            contentTitleView, contentView, addressTitleView, addressView, submitView;
    private MyListView fileListView, videoListView;
    private MyGridView imageGridView;

    private MeetFileAdapter fileAdapter;
    private MeetFileAdapter videoAdapter;
    private MeetImageAdapter imageAdapter;
    /**
     * While non-null, a download or open is under way and onItemClick ignores further taps.
     */
    private FileItem selectedFile;   // 被选中下载的文件对象

    /**
     * Counts down once per second from 15 to 0, and the submit label shows the remaining value.
     */
    private int countdownSeconds = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_log_detail);
        applyThemeStatusBar();
        // With a single thread, a DownloadTask and the FileDownloader it queues run one after the
        // other in submission order.
        downloadExecutor = Executors.newFixedThreadPool(1);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        // The bean may be absent, in which case no items are loaded and refreshDetailViews never
        // runs, so the countdown never starts.
        detailBean = intent.getParcelableExtra("Parcelable");
        fileLabel = (TextView) findViewOf(R.id.tvFile);
        videoLabel = (TextView) findViewOf(R.id.tvVideo);
        imageLabel = (TextView) findViewOf(R.id.tvImage);
        themeView = (TextView) findViewOf(R.id.tvTheme);
        deptView = (TextView) findViewOf(R.id.tvDepartment);
        confTypeView = (TextView) findViewOf(R.id.tvConfType);
        startTimeView = (TextView) findViewOf(R.id.tvStartTime);
        endTimeView = (TextView) findViewOf(R.id.tvEndTime);
        confAddrView = (TextView) findViewOf(R.id.tvConfAddr);
        hostView = (TextView) findViewOf(R.id.tvHost);
        recordView = (TextView) findViewOf(R.id.tvRecord);
        contentTitleView = (TextView) findViewOf(R.id.tvContentTitle);
        contentView = (TextView) findViewOf(R.id.tvContent);
        addressTitleView = (TextView) findViewOf(R.id.tvAddressTitle);
        addressView = (TextView) findViewOf(R.id.tvAddress);
        submitView = (TextView) findViewOf(R.id.tvSubmit);
        fileListView = (MyListView) findViewOf(R.id.lvFile);
        videoListView = (MyListView) findViewOf(R.id.lvVideo);
        imageGridView = (MyGridView) findViewOf(R.id.gvImage);

        // dialog
        loadingDialog = new CircleProgressDialog(this);
        // The back key cannot close the progress dialog, so it stays up until the download
        // callback dismisses it.
        loadingDialog.setCancelable(false);

        // adapter
        fileAdapter = new MeetFileAdapter(this);
        videoAdapter = new MeetFileAdapter(this);
        imageAdapter = new MeetImageAdapter(this);
        fileListView.setAdapter(fileAdapter);
        videoListView.setAdapter(videoAdapter);
        imageGridView.setAdapter(imageAdapter);

        // All three lists share this listener, and onItemClick tells them apart by the parent's
        // view id.
        fileListView.setOnItemClickListener(this);
        videoListView.setOnItemClickListener(this);
        imageGridView.setOnItemClickListener(this);
        addressView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);

        if (detailBean != null) {
            meetLog = detailBean.getMeetLog();
            fileAdapter.setItems(detailBean.getFileItems());
            videoAdapter.setItems(detailBean.getVideoItems());
            imageAdapter.setItems(detailBean.getImageItems());
            refreshDetailViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one attachment is handled at a time, so taps are ignored until selectedFile is
        // cleared.
        if (selectedFile != null) return;
        if (parent.getId() == R.id.lvFile) {
            selectedFile = fileAdapter.getItem(position);
        }else if (parent.getId() == R.id.lvVideo) {
            selectedFile = videoAdapter.getItem(position);
        }else if (parent.getId() == R.id.gvImage) {
            selectedFile = imageAdapter.getItem(position);
        }

        // If the permission is already held the download starts now; otherwise
        // onRequestPermissionsResult calls startDownload when SD_PERMISSION_REQUEST_CODE is
        // granted.
        if (SystemUtils.requestWriteStoragePermission(this, SD_PERMISSION_REQUEST_CODE)) {
            startDownload();
        }
    }

    private void startDownload() {
        String dirPath = null;
        String filename = selectedFile.getName();
        // The target directory depends on the attachment kind: video, document or image.
        if (selectedFile.isVideo()) dirPath = ImageFileUtil.getVideoPath();
        else if (selectedFile.isFile()) dirPath = ImageFileUtil.getFilePath();
        else if (selectedFile.isImage()) dirPath = ImageFileUtil.getImagePath();
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) dirFile.mkdirs();
        // The last URL segment, minus its extension, goes in brackets before the name's extension
        // so that same-named files from different URLs don't overwrite each other. Example: URL
        // ".../abc123.pdf" with name "plan.pdf" gives "plan[abc123].pdf", and with name "notes"
        // gives "notes[abc123]".
        if (!TextUtils.isEmpty(selectedFile.getUrl())) {
            int beginPos = selectedFile.getUrl().lastIndexOf("/");
            int endPos = selectedFile.getUrl().lastIndexOf(".");
            if (endPos <= beginPos) endPos = selectedFile.getUrl().length();
            String uidStr = selectedFile.getUrl().substring(beginPos + 1, endPos);
            endPos = filename.lastIndexOf(".");
            if (endPos != -1) {
                StringBuffer buffer = new StringBuffer(filename);
                buffer.insert(endPos, "[" + uidStr + "]");
                filename = buffer.toString();
            }else {
                filename += "[" + uidStr + "]";
            }
        }
        // The name is appended to dirPath as it stands, and no separator is added here.
        String absPath = dirPath + filename;
        // Rejects names that resolve outside the chosen directory, such as one containing "../",
        // and frees the tap lock.
        if (!isInsideDir(dirFile, new File(absPath))) {
            selectedFile = null;
            showToast(R.string.meet_log_detail_down_fail);
            return;
        }
        // DownloadTask, the download callback and openDownloadedFile all read the save path stored
        // here.
        selectedFile.setSavePath(absPath);
        downloadExecutor.execute(new DownloadTask());
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator, so "/a/dir2/x"
     * does not pass as inside "/a/dir". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * resultCode 1 means finished, -1 means failed, and 0 means in progress, with the progress
     * value in process.
     */
    private ResultCallback downloadListener = new ResultCallback() {
        @Override
        public void onComplete(int resultCode, int responseCode, int process, String msg) {
            switch (resultCode) {
                case 1: // 下载成功
                    dismissLoadingDialog();
                    // The save path is read for the toast before openDownloadedFile clears
                    // selectedFile.
                    showToast(getResources().getString(R.string.meet_log_detail_save_success, selectedFile.getSavePath()));
                    openDownloadedFile();
                    break;
                case -1: // 下载失败
                    dismissLoadingDialog();
                    // Clearing the selection on failure lets the user tap again to retry.
                    selectedFile = null;
                    showToast(R.string.meet_log_detail_down_fail);
                    break;
                case 0: // 下载中
                    updateDownloadProgress(process);
                    break;
            }
        }
    };

    /**
     * Images are registered with the media scanner and previewed in an in-app dialog, and other
     * files are passed to FileUtil.openFile. Clearing selectedFile at the end releases the tap
     * lock.
     */
    private void openDownloadedFile() {
        if (selectedFile.isImage()) {
            MediaScannerConnection.scanFile(this,
                    new String[] {selectedFile.getSavePath()}, null, null);
            DensityUtil density = DensityUtil.getInstance(getApplicationContext());
            ImageItem imageItem = new ImageItem();
            imageItem.path = selectedFile.getSavePath();
            // The cache key uses a third of the screen width for both sides, so a 1080-pixel-wide
            // screen gives 360 by 360.
            String key = BitmapCache.buildCacheKey(imageItem.path, density.getWidth() / 3, density.getWidth() / 3);
            new PreviewLocalImageDialog(self(), imageItem, key).show();
        }else {
            FileUtil.openFile(this, new File(selectedFile.getSavePath()));
        }
        selectedFile = null;
    }

    /**
     * Runs on the executor thread and hashes any file already at the save path, so an identical
     * earlier download is opened instead of fetched again. The decision is posted to
     * countdownHandler so that dialogs and views are touched on the main thread.
     */
    class DownloadTask implements Runnable {
        @Override
        public void run() {
            if (selectedFile != null) {
                File file = new File(selectedFile.getSavePath());
                String md5 = null;
                if (file.exists()) {
                    try {
                        md5 = FileMd5Util.getFileMd5(file);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // The case-insensitive match tolerates hex case differences, and a missing file or
                // a read error leaves md5 null, which forces a download.
                final boolean existedFile2Open = !TextUtils.isEmpty(md5)
                        && md5.equalsIgnoreCase(selectedFile.getMd5());
                countdownHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After onDestroy has shut the executor down, this post does nothing,
                        // because execute on a shut-down executor would be rejected.
                        if (downloadExecutor.isShutdown()) return;
                        if (existedFile2Open) {
                            openDownloadedFile();
                        }else {
                            // The dialog must be showing before progress is set, because
                            // updateDownloadProgress ignores a hidden dialog.
                            showLoadingDialog();
                            updateDownloadProgress(0);
                            // The downloader is queued on the same single-thread executor, so it
                            // starts only after the current task is done.
                            downloadExecutor.execute(new FileDownloader(new FileTarget(
                                    selectedFile.getUrl(), selectedFile.getSavePath()),
                                    15000, downloadListener));
                        }
                    }
                });
            }
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void setLoadingCancelable(boolean cancel) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.setCancelable(cancel);
    }

    /**
     * Progress updates are dropped while the dialog is hidden or missing.
     */
    private void updateDownloadProgress(int progress) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.setProgress(progress);
    }

    /**
     * Labels of empty attachment sections get the "none" suffix, and the return-address and
     * content rows are hidden or relabelled when their text is empty. The fields are then filled
     * and the countdown starts; this call is its only starter.
     */
    private void refreshDetailViews() {
        if (meetLog != null && detailBean != null) {
            setTitleResource(R.string.meet_log);
            if (fileAdapter.getCount() == 0)
                fileLabel.setText(getResources().getString(R.string.meet_log_detail_file) + getResources().getString(R.string.meet_log_no));
            if (videoAdapter.getCount() == 0)
                videoLabel.setText(getResources().getString(R.string.meet_log_detail_video) + getResources().getString(R.string.meet_log_no));
            if (imageAdapter.getCount() == 0)
                imageLabel.setText(getResources().getString(R.string.meet_log_detail_image) + getResources().getString(R.string.meet_log_no));
            if (TextUtils.isEmpty(meetLog.getBackAddress())) {
                addressView.setVisibility(View.GONE);
                addressTitleView.setText(getResources().getString(R.string.meet_log_add_address) + getResources().getString(R.string.meet_log_no));
            }
            if (TextUtils.isEmpty(meetLog.getContents())) {
                contentView.setVisibility(View.GONE);
                contentTitleView.setText(getResources().getString(R.string.meet_log_add_content) + getResources().getString(R.string.meet_log_no));
            }
            themeView.setText(meetLog.getTheme());
            deptView.setText(meetLog.getDeptName());
            confTypeView.setText(meetLog.getTypeName());
            startTimeView.setText(meetLog.getStartTime());
            endTimeView.setText(meetLog.getEndTime());
            confAddrView.setText(meetLog.getConfAddress());
            hostView.setText(meetLog.getModerator());
            recordView.setText(meetLog.getRecorder());
            contentView.setText(meetLog.getContents());
            addressView.setText(meetLog.getBackAddress());
            // The first message is handled at once and shows 15 before any delay.
            countdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the log's return address in a web page, titled with the return-address
                // string.
                case R.id.tvAddress:{
                    PageNavigator.openWebPage(MeetLogDetailActivity.this, meetLog.getBackAddress(),
                            App.getAppContext().getResources().getString(R.string.meet_log_add_address_title));
                    break;
                }
                case R.id.tvSubmit:
                    submitMeetLog();
                    break;
            }
        }
    };

    /** 倒计时“提交...”Handler */
    private Handler countdownHandler = new Handler() {
        // Each message shows the remaining seconds and then decrements them, so the label shows 15
        // down to 1 and the button is enabled on the next tick, about 15 seconds after the start.
        // Messages keep coming every second after zero, re-enabling the button and resetting its
        // text.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN_MSG:
                    if (countdownSeconds <= 0) {
                        submitView.setEnabled(true);
                        submitView.setText(R.string.meet_log_detail_submit_);
                    }else {
                        submitView.setText(getResources().getString(R.string.meet_log_detail_submit, countdownSeconds + ""));
                        countdownSeconds--;
                    }
                    // The loop never stops by itself and ends only when onDestroy removes the
                    // pending messages.
                    countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes countdown messages and any DownloadTask result not yet run. Shutdown still lets
        // queued work finish, and the isShutdown check keeps it away from the UI.
        countdownHandler.removeCallbacksAndMessages(null);
        downloadExecutor.shutdown();
    }

    /**
     * Sends the log id to saveBackLog. If it returns true, meetLog goes back to the caller under
     * "Parcelable" with RESULT_OK and the screen closes; if false, only the loading indicator is
     * hidden.
     */
    private void submitMeetLog() {
        if (detailBean != null) {
            if (meetLog != null) {
                showLoadingData();
                MeetingApi.getInstance().saveBackLog(meetLog.getId() + "", new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean obj) {
                        hideLoading();
                        if (obj) {
                            showToast(R.string.meet_log_submit_success);
                            Intent result = new Intent();
                            result.putExtra("Parcelable", meetLog);
                            setResult(RESULT_OK, result);
                            finish();
                        }else {
                            hideLoading();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single permission requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case SD_PERMISSION_REQUEST_CODE:
                    startDownload();
                    break;
            }
        }else {
            // Other request codes keep the generic message, while a storage refusal clears
            // selectedFile so that a later tap can start again.
            String message = getResources().getString(R.string.agree_permission_tips);
            switch (requestCode) {
                case SD_PERMISSION_REQUEST_CODE:
                    selectedFile = null;
                    message = getString(R.string.sd_permission_tips);
                    break;
            }
            Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.to_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.openAppSettings(getApplicationContext());
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), null).create();
            // The dialog cannot be cancelled by back or an outside tap, so the user must choose
            // settings or cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
