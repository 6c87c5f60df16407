/*
 * Uploads form fields and files through an HttpRequester, optionally resizing JPEG files first
 * behind a progress dialog. uploadWithCompression either calls the requester at once or starts a
 * CompressThread. That thread writes resized copies to the cache directory and then, through a
 * Handler on the calling thread, starts the upload with the new paths. progressListener moves the
 * dialog bar and, on a final status, closes the dialog and hands status and body to the
 * UploadListener.
 */
package com.jalvavik.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welrobex.meeting.R;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil;
import com.jalvavik.image.ImageConverter;
import com.jalvavik.net.http.HttpRequester;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StatusCallback;

import java.io.File;
import java.util.List;

public class ImageUploader {
    private final int CANCEL_INTERVAL_MS = 3000;
    /**
     * Only decides whether a progress dialog is created; whether images are resized depends on the
     * size limits passed to an upload.
     */
    private boolean compressEnabled;
    private String cachePrefix = "UploadCompressImage";
    private String dialogTitle = "提示";
    private String compressingMessage = "图片压缩中";
    private String uploadingMessage = "图片上传中";
    private HttpRequester uploader;
    protected Activity activity;
    /**
     * Passed to the requester in its maxTotalSize position; with UploadManager the default 0 makes
     * UploadTask fall back to 10,000,000 bytes.
     */
    private int compressQuality = 0;

    private ProgressDialog progressDialog;
    private UploadListener listener;
    private Handler handler;
    private CompressThread compressThread;

    public ImageUploader(Activity activity) {
        this(activity, true);
    }

    public ImageUploader(Activity activity, boolean compressEnabled) {
        // UploadManager creates a Handler in its constructor, so this overload must run on a
        // thread with a Looper.
        this(activity, compressEnabled, new UploadManager());
    }

    public ImageUploader(Activity activity, HttpRequester uploader) {
        this(activity, true, uploader);
    }

    public ImageUploader(Activity activity, boolean compressEnabled, HttpRequester uploader) {
        this.activity = activity;
        // These resource strings always replace the field defaults above.
        setDialogMessages(activity.getString(R.string.tip),activity.getString(R.string.image_compressing),activity.getString(R.string.image_uploading));
        this.compressEnabled = compressEnabled;
        this.uploader = uploader;
    }

    public void setCachePrefix(String cachePrefix) {
        this.cachePrefix = cachePrefix;
    }

    public void setDialogMessages(String dialogTitle, String compressingMessage, String uploadingMessage) {
        this.dialogTitle = dialogTitle;
        this.compressingMessage = compressingMessage;
        this.uploadingMessage = uploadingMessage;
    }

    public void uploadWithCompression(String uploadUrl, List<QueryParam> formParams, List<QueryParam> fileParams, UploadListener listener) {
        // Passes zero size limits, which the check in the full overload treats as no resizing, so
        // the files are sent as they are.
        uploadWithCompression(uploadUrl, null, formParams, fileParams, 0, 0, listener);
    }

    public void uploadWithLimits(String uploadUrl, List<QueryParam> formParams, List<QueryParam> fileParams, int maxWidthPixel, int maxHeightPixel, UploadListener listener) {
        uploadWithCompression(uploadUrl, null, formParams, fileParams, maxWidthPixel, maxHeightPixel, listener);
    }

    public void uploadWithCompression(String uploadUrl, List<QueryParam> headers, List<QueryParam> formParams, List<QueryParam> fileParams, int maxWidthPixel, int maxHeightPixel, UploadListener listener) {
        // A null listener makes the call do nothing: no dialog and no upload.
        if (listener == null) return;
        this.listener = listener;
        if (compressEnabled) {
            // The dialog is built once and reused until dismissDialog drops it; touch cannot
            // cancel it, and keyListener consumes its keys.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setOnKeyListener(keyListener);
                progressDialog.setCancelable(false);
            }
            progressDialog.setTitle(dialogTitle);
            progressDialog.setProgress(0);
        }

        // A zero product means either limit is 0, e.g. 800 × 0 = 0, so no resizing is done; with
        // no file params there is nothing to resize either.
        if (maxWidthPixel * maxHeightPixel == 0 || fileParams == null || fileParams.size() <= 0) {
            if (progressDialog != null) {
                progressDialog.setMessage(uploadingMessage);
                progressDialog.show();
            }
            // Timeout 0 lets UploadTask use its 30000 ms default when UploadManager is the
            // requester.
            uploader.request(uploadUrl, headers, formParams, fileParams, compressQuality, 0, progressListener);
            return;
        }
        // The Handler binds to the calling thread's Looper, which is where CompressThread later
        // starts the upload.
        if (handler == null) {
            handler = new Handler();
        }
        if (progressDialog != null) {
            progressDialog.setMessage(compressingMessage);
            progressDialog.show();
        }
        compressThread = new CompressThread(uploadUrl, headers, formParams, fileParams, maxWidthPixel, maxHeightPixel);
        compressThread.start();
    }

    /**
     * Stops the compression loop and the request but leaves the dialog open and does not call the
     * listener itself; keyListener dismisses the dialog before calling this.
     */
    public void cancel() {
        if (compressThread != null) {
            compressThread.stopCompress();
            compressThread = null;
        }
        uploader.cancel();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setOnKeyListener(null);
            // Clearing the field makes the next upload build a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Time of the first Back press; it starts at 0, so the first press always only shows the hint.
     */
    private long lastCancelTime;
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: a first press at time t sets lastCancelTime to t. A second press 1500
                // ms later is within 3000 ms, so it cancels; a second press 4000 ms later only
                // shows the hint again.
                if (System.currentTimeMillis() - lastCancelTime > CANCEL_INTERVAL_MS) {
                    Toast.makeText(activity, R.string.key_again_cancel_upload, Toast.LENGTH_SHORT).show();
                    lastCancelTime = System.currentTimeMillis();
                } else {
                    dismissDialog();
                    cancel();
                }
            }
            // Every key is consumed, so with setCancelable(false) the dialog stays up until an
            // upload ends or the double press cancels.
            return true;
        }
    };

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public interface UploadListener {
        void onUploadResult(int status, String result);
    }

    private StatusCallback progressListener = new StatusCallback() {
        @Override
        public void onStatus(int status, int progress, String result) {
            // Status 0 carries a percentage for the bar. As UploadTask sends them, -1 (failure),
            // -2 (too large) and 1 (success) are final and reach the listener, and other values
            // are ignored. The listener is non-null because uploads without one return early.
            switch (status) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                case -1:
                case -2:
                case 1:
                    dismissDialog();
                    listener.onUploadResult(status, result);
                    break;
            }
        }
    };

    /**
     * Resizes JPEG file params on its own thread. As uploadWithCompression passes them, files
     * holds the headers, fileParams the form fields and entries the file params.
     */
    private class CompressThread extends Thread {
        /**
         * Cleared by stopCompress; checked before each entry and before the upload is posted.
         */
        private volatile boolean running = true;
        private String uploadPath;
        private List<QueryParam> files;
        private List<QueryParam> fileParams;
        private List<QueryParam> entries;
        private int maxWidth, maxHeight;

        public CompressThread(String uploadPath, List<QueryParam> files, List<QueryParam> fileParams, List<QueryParam> entries, int maxWidth, int maxHeight) {
            this.files = files;
            this.uploadPath = uploadPath;
            this.fileParams = fileParams;
            this.entries = entries;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public void run() {
            super.run();
            CacheManager cacheManager = CacheManager.getInstance(activity);
            String cachePath = cacheManager.getCacheDirectory();
            LogUtils.info("path:" + cachePath);
            int size = entries.size();
            String name;
            for (int i = 0; i < size && running; i++) {
                QueryParam entry = entries.get(i);
                // Entries with an empty name or path, an encoded name, no extension or an
                // extension other than .jpg/.jpeg in any case are sent unchanged.
                if (TextUtils.isEmpty(entry.getName()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                if (entry.isNameEncoded()) {
                    LogUtils.info("不压缩压缩上传");
                    continue;
                }
                String path = entry.getValue();
                name = FileUtil.getFileExtension(path);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (!(name.equalsIgnoreCase(".jpg") || name.equalsIgnoreCase(".jpeg"))) {
                    continue;
                }
                // The target is cache dir + separator + cachePrefix + index + extension; for entry
                // 2 with ".jpg" it ends in "UploadCompressImage2.jpg", so each index gets its own
                // file name.
                StringBuilder builder = new StringBuilder(cachePath);
                builder.append(File.separator);
                builder.append(cachePrefix);
                builder.append(i);
                builder.append(name);
                String targetPath = builder.toString();
                // On success the caller's QueryParam is changed in place to point at the
                // compressed copy; on failure it keeps the original path.
                if (ImageConverter.compressBitmapToFile(path, targetPath, maxWidth, maxHeight, 60)) {
                    entries.get(i).setValue(targetPath);
                }
                LogUtils.info("压缩上传");
            }
            // A cancel during the loop ends the thread without uploading.
            if (!running) {
                return;
            }
            // The upload starts on the handler's thread, and compressThread is cleared there once
            // the request has been handed over.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setMessage(uploadingMessage);
                        progressDialog.show();
                    }
                    uploader.request(uploadPath, files, fileParams, entries, compressQuality, 0, progressListener);
                    compressThread = null;
                }
            });

        }

        private void stopCompress() {
            running = false;
        }

    }
}
