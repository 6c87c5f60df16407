/*
 * Downloads one file or a list of files over HTTP on the thread that calls run(). Each body is
 * written to a ".tmp" sibling, which replaces the target only once the download counts as
 * complete. Reports reach the listener through a Handler bound to the thread that built the
 * object: code 0 for progress, -1 for a failed task and 1 for the end. For overwrite targets, a
 * ".info" JSON file keeps the expected length and ETag, so a later run can resume a partial temp
 * file with a Range request when the server answers 206 with the same ETag. The volatile running
 * flag is shared: cancel() and any failed task clear it, the task loop and the copy loop stop on
 * it, and the end message is sent only while it is still set.
 */
package com.jalvavik.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.helper.GsonFactory;
import com.jalvavik.net.http.FileTarget;
import com.jalvavik.net.http.ResultCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class FileDownloader implements Runnable {

    private ResultCallback     listener;

    private FileTarget         singleTask;
    private List<FileTarget>   tasks;
    private int                timeout;
    /**
     * Only ever set to false here: by cancel() from another thread, by a failed task, or after the
     * end message. It is never set back to true, so an instance runs once.
     */
    private volatile boolean   running = true;
    /**
     * Percentage (0..100) of the current task. The download thread writes it and progressUpdater
     * reads it on the handler thread.
     */
    private int                progress = 0;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so construction must
     * happen on a Looper thread, and every listener call runs there.
     */
    private Handler            handler = new Handler();
    /**
     * Index of the current entry in tasks. It stays 0 for a single task and is advanced by
     * runTasks after each attempt.
     */
    private int                position = 0;
    private boolean            reportProgress = true;

    /**
     * Reads progress and position when the handler runs it, not when it was posted, so it may
     * report a newer value. The bounds check drops updates that run after position has moved past
     * the last task.
     */
    private Runnable           progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (singleTask != null) {
                listener.onComplete(0, position, progress, null);
            } else if (tasks != null && position < tasks.size()) {
                listener.onComplete(0, position, progress, null);
            }
        }
    };

    /**
     * reportProgress false suppresses the start-of-task report and the per-chunk percentages.
     * Failure and end messages are still sent.
     */
    public FileDownloader(FileTarget singleTask, int timeout, ResultCallback listener,
                          boolean reportProgress) {
        this.singleTask = singleTask;
        this.timeout = timeout;
        this.listener = listener;
        this.reportProgress = reportProgress;
    }

    /**
     * Leaves reportProgress at its default of true.
     */
    public FileDownloader(List<FileTarget> tasks, int timeout, ResultCallback listener) {
        this.tasks = tasks;
        this.timeout = timeout;
        this.listener = listener;
    }

    public FileDownloader(FileTarget task, int timeout, ResultCallback listener) {
        this(task, timeout, listener, true);
    }

    @Override
    public void run() {
        runTasks();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    listener.onComplete(1, position, 0, "下载结束");
                }
                running = false;
            }
        });
    }

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Tasks run in list order. A failure clears running, so later tasks are skipped. Example: with
     * three tasks and the second failing, the loop exits with position 2 and no third download.
     */
    private void runTasks() {
        if (singleTask != null) {
            downloadTask(singleTask);
        } else if (tasks != null) {
            while (position < tasks.size() && running) {
                downloadTask(tasks.get(position));
                position += 1;
            }
        }
    }

    private void downloadTask(final FileTarget task) {
        LogUtils.info("download:" + task.getUrl());
        // Captured so that posted callbacks report this task's index even after position advances.
        final int pos = position;
        if (reportProgress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(0, pos, 0, null);
                }
            });
        }
        // For example, "/sd/a.apk" is written through "/sd/a.apk.tmp" and, for overwrite targets,
        // described by "/sd/a.apk.info".
        String tempFilePath = tempPath(task.getFilePath());
        final String failMsg;
        File parentFile = new File(task.getFilePath()).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String infoFilePath = null;
        boolean complete = false;
        try {
            // Stays true whenever resuming is not possible (no temp file, unreadable info, status
            // 416 or a changed ETag), which triggers the fresh full request below.
            boolean unavailable = true;
            if (task.isOverwrite()) {
                infoFilePath = infoPath(task.getFilePath());
                File file = new File(tempFilePath);
                FileInfo info = null;
                // Info is read only when a temp file exists, so a leftover info file without a
                // temp file leads to a full download.
                if (file.exists()) {
                    info = readFileInfo(infoFilePath);
                }
                if (info != null) {
                    HttpURLConnection conn = HttpUtil.openConnection(task.getUrl(), timeout);
                    try {
                    int offset = (int) file.length();
                    // An empty temp file sends no Range, so the server normally replies 200 and
                    // the download restarts from zero.
                    if (offset > 0) {
                        conn.addRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    conn.connect();
                    int statusCode = conn.getResponseCode();
                    LogUtils.info("statusCode:" + statusCode);
                    if (statusCode == HttpURLConnection.HTTP_PARTIAL) {//表示后端支持断点下载
                        String etag = conn.getHeaderField("ETag");
                        // TextUtils.equals treats two null values as equal, so a server that never
                        // sends an ETag still resumes.
                        if (TextUtils.equals(info.getEtag(), etag)) {//服务端Etag不变，才能使用Range:bytes继续传输
                            LogUtils.info("ETag一致，执行续传下载");
                            unavailable = false;
                            // Appends to the temp file. Progress counts from the bytes already
                            // held, measured against the total stored from the first full
                            // response. Example: with 6000 of 10000 bytes held, 2000 more bytes
                            // give 80.
                            complete = writeStream(conn, tempFilePath, true, offset, info.getLength());
                        } else {// ETag不同，说明文件已变，需重新下载
                            LogUtils.info("ETag不一致");
                        }
                    } else if (statusCode == HttpURLConnection.HTTP_OK) {//200表示后端不支持断点下载
                        LogUtils.info("执行状态码200的一般下载");
                        unavailable = false;
                        // The server ignored the Range header and sent the whole body, so
                        // downloadFull rewrites the info file and truncates the temp file.
                        complete = downloadFull(conn, task, tempFilePath);
                    } else if (statusCode == 416) {
                        // 请求范围无法满足，改为完整下载
                    } else {
                        LogUtils.logError("statusCode:" + statusCode + ", url:" + task.getUrl());
                        HttpUtil.logError(conn);
                        // Any other status fails the task, with no fallback to a full download.
                        unavailable = false;
                    }
                    } finally {
                        conn.disconnect();
                    }
                }
            } else {
                infoFilePath = null;
            }
            if (unavailable) {
                // A fresh request without Range. Any status other than 200 leaves complete false,
                // and the task fails.
                HttpURLConnection conn = HttpUtil.openConnection(task.getUrl(), timeout);
                try {
                conn.connect();
                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    LogUtils.info("statusCode:" + statusCode);
                    complete = downloadFull(conn, task, tempFilePath);
                } else {
                    LogUtils.logError("statusCode:" + statusCode + ", url:" + task.getUrl());
                    HttpUtil.logError(conn);
                }
                } finally {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            // An exception before complete is set to true leaves it false, so the finally block
            // reports failure.
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (task.isOverwrite()) {
                File tempFile = new File(tempFilePath);
                FileInfo fileInfo = readFileInfo(infoFilePath);
                // Compares a known stored length with the temp file size, and a mismatch discards
                // the temp. The info file is removed after any complete attempt. After a failed one,
                // temp and info stay so the next run can resume.
                if (complete) {
                    // A negative stored length (getContentLength() gives -1 when the length is
                    // unknown) skips the size check.
                    if (fileInfo.getLength() >= 0 && fileInfo.getLength() != tempFile.length()) {// 校验未通过,需要重新下载
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        complete = false;
                    } else {
                        if (tempFile.exists()) {
                            File file = new File(task.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                            tempFile.renameTo(file);
                        }
                    }
                    new File(infoFilePath).delete();
                }
            } else {
                if (complete) {
                    File tempFile = new File(tempFilePath);
                    if (tempFile.exists()) {
                        File file = new File(task.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        tempFile.renameTo(file);
                    }
                } else {
                    // Without overwrite, a partial temp file is discarded, so a retry always
                    // starts from zero.
                    File tempFile = new File(tempFilePath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
            // Clearing running stops the list loop and suppresses the end message. Code -1 carries
            // this task's index.
            if (!complete) {
                running = false;
                failMsg = task.getUrl() + "下载失败";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(-1, pos, 0, failMsg);
                    }
                });
            }
        }
    }

    /**
     * Returns null for a null path, empty or missing content, or JSON that fails to parse. Callers
     * treat null as having no resume data.
     */
    private FileInfo readFileInfo(String infoFilePath) {
        FileInfo fileInfo = null;
        if (infoFilePath != null) {
            String infoStr = FileUtil2.readString(infoFilePath);
            if (!TextUtils.isEmpty(infoStr)) {
                try {
                    fileInfo = GsonFactory.gson.fromJson(infoStr, FileInfo.class);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return fileInfo;
    }

    private String tempPath(String filePath) {
        return filePath + ".tmp";
    }

    private String infoPath(String filePath) {
        return filePath + ".info";
    }

    private boolean downloadFull(HttpURLConnection conn, FileTarget task, String tempFilePath) {
        // Can be -1 when no length is sent. That value is stored as is and turns off both the
        // progress percentages and the later size check.
        int streamLength = conn.getContentLength();
        if (task.isOverwrite()) {
            // The info file is written before the body, so an interrupted download leaves resume
            // data that matches the temp file.
            String eTag = conn.getHeaderField("ETag");
            FileInfo fileInfo = new FileInfo(streamLength, eTag);
            String infoStr = GsonFactory.gson.toJson(fileInfo);
            FileUtil2.writeStringToPath(infoStr, infoPath(task.getFilePath()));
        }
        return writeStream(conn, tempFilePath, false, 0, streamLength);
    }

    /**
     * Returns false on cancel or on an I/O error, and true when the stream ends normally.
     */
    private boolean writeStream(HttpURLConnection conn, String filePath, boolean append, int offset,
                                int streamLength) {
        InputStream is = null;
        OutputStream os = null;
        boolean failed = false;
        try {
            is = new BufferedInputStream(conn.getInputStream());
            os = new BufferedOutputStream(new FileOutputStream(filePath, append));
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int length;
            int lastProgress = 0;
            // read() returns -1 at end of stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                // Checked after each read, so a chunk read after cancel() is dropped rather than
                // written.
                if (!running) {
                    failed = true;
                    break;
                }
                os.write(buffer, 0, length);
                if (reportProgress && streamLength > 0) {
                    offset += length;
                    // The long literal keeps offset * 100 from overflowing int. Example: 4096 of
                    // 10000 bytes gives 40. An update is posted only when the percentage changes.
                    progress = (int) (offset * 100l / streamLength);
                    if (lastProgress != progress) {
                        handler.post(progressUpdater);
                        lastProgress = progress;
                    }
                }
            }
            os.flush();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            failed = true;
        } finally {
            com.jalvavik.net.http.HttpUtil.closeQuietly(is);
            com.jalvavik.net.http.HttpUtil.closeQuietly(os);
        }
        return !failed;
    }

    /**
     * Serialized with Gson into the info file. length is the body length from the full response,
     * and etag is its ETag header, possibly null.
     */
    private static class FileInfo {

        private int    length;
        private String etag;

        public FileInfo(int length, String etag) {
            this.length = length;
            this.etag = etag;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }
    }
}
