/*
 * Sends one multipart/form-data POST by hand. run applies default limits; upload builds each
 * part's header bytes up front so the total size is known for the limit and for progress, then
 * streams form text and files over a chunked connection and reads the reply. Results reach the
 * StatusCallback through the handler: 0 with a percentage, 1 with the body, -1 with an error
 * message, -2 when the total exceeds the limit. cancel only clears a flag that the file-copy loop
 * and the final result checks read.
 */
package com.jalvavik.callback;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StatusCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class UploadTask implements Runnable {
    private static final String CRLF = "\r\n";
    private static final String BOUNDARY_PREFIX = "--";
    private static final String CONTENT_DISPOSITION = "Content-Disposition: form-data";
    private static final String NAME_FORMAT = "; name=\"%s\"";
    private static final String FILENAME_FORMAT = "; filename=\"%s\"";
    private static final String CONTENT_TYPE_OCTET = "Content-Type:application/octet-stream";
    private final static byte[] CRLF_BYTES = CRLF.getBytes();
    private String boundary;
    private final int CONNECT_TIMEOUT = 30000;
    private final int MAX_SIZE = 10*1000*1000;
    private final int BUFFER_SIZE = 4096;
    private Handler handler;
    private StatusCallback listener;
    private List<QueryParam> headers;
    private List<QueryParam> formParams;
    private List<QueryParam> fileParams;
    private String uploadUrl;
    /**
     * Cleared by cancel and at the end of run; isRunning reads it, so UploadManager treats the
     * task as busy until run returns.
     */
    private volatile boolean running = true;
    private String errorMessage = null;
    private long totalSize = 0, uploadedSize = 0;
    private int progress = 0, lastProgress = 0;
    private int timeout;//毫秒
    /**
     * Set once a final status is decided (success or size limit), so run does not post a -1 on top
     * of it.
     */
    private boolean finished = false;
    private int maxTotalSize;//byte

    public UploadTask(Handler handler, StatusCallback listener, String uploadUrl, List<QueryParam> headers, List<QueryParam> formParams, List<QueryParam> fileParams, int maxTotalSize, int timeout) {
        this.handler = handler;
        this.listener = listener;
        this.uploadUrl = uploadUrl;
        this.headers = headers;
        this.formParams = formParams;
        this.fileParams = fileParams;
        this.maxTotalSize = maxTotalSize;
        this.timeout = timeout;
    }

    private void updateProgress() {
        // Whole percent, truncated: 5,000 of 200,000 bytes gives 2. totalSize is never 0 because
        // the closing boundary is always counted.
        progress = (int) ((uploadedSize / (float) totalSize * 100));
        if (lastProgress != progress) {
            // Posting only on change caps progress posts at about 101. The shared runnable reads
            // progress when it runs, so it may report a newer value than the one that triggered
            // it.
            handler.post(progressRunnable);
            lastProgress = progress;
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onStatus(0, progress, null);
        }
    };

    @Override
    public void run() {
        if (timeout <= 0) {
            timeout = CONNECT_TIMEOUT;
        }
        //最多一次上传10M
        if(maxTotalSize <= 0){
            maxTotalSize = MAX_SIZE;
        }
        upload();
        // After a cancel running is false, so no -1 is posted; otherwise an unfinished upload
        // posts errorMessage, which can be null if an exception had no message.
        if (running&&!finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatus(-1, 0, errorMessage);
                }
            });
        }
        // Lets UploadManager accept a new request.
        running = false;
    }

    private void upload() {
        OutputStream outputStream = null;
        InputStream ips = null;
        boundary = HttpUtil.randomBoundary();
        StringBuilder sb = new StringBuilder();
        byte[] formBytes = null;
        if (formParams != null) {
            for (QueryParam entry : formParams) {
                // Each form part is "--" + boundary, CRLF, Content-Disposition with the name, a
                // blank line, the value and a CRLF.
                sb.append(BOUNDARY_PREFIX).append(boundary);
                sb.append(CRLF).append(CONTENT_DISPOSITION);
                LogUtils.logPrefixIw(entry.getName() + "=" + entry.getValue());
                sb.append(String.format(NAME_FORMAT, entry.getName()));
                sb.append(CRLF).append(CRLF);
                sb.append(entry.getValue());
                sb.append(CRLF);
            }
        }
        if (sb.length() > 0) {
            formBytes = sb.toString().getBytes();
            // Sizes are taken from the same byte arrays that are written later, so totalSize
            // matches what is sent.
            totalSize += formBytes.length;
        }

        byte[] fileHeadBytes;
        List<byte[]> fileHeadList = new ArrayList<>();
        if (fileParams != null) {
            File file;
            for (QueryParam entry : fileParams) {
                file = new File(entry.getValue());
                sb.setLength(0);
                sb.append(BOUNDARY_PREFIX).append(boundary);
                sb.append(CRLF).append(CONTENT_DISPOSITION);
                sb.append(String.format(NAME_FORMAT, entry.getName()));
                sb.append(String.format(FILENAME_FORMAT, file.getName()));
                sb.append(CRLF).append(CONTENT_TYPE_OCTET);
                sb.append(CRLF).append(CRLF);
                fileHeadBytes = sb.toString().getBytes();
                fileHeadList.add(fileHeadBytes);
                // file.length() is 0 for a missing file; the upload then fails when the file is
                // opened below and ends with an "IO Fail:" message.
                totalSize += fileHeadBytes.length + file.length() + CRLF_BYTES.length;
            }
        }

        sb.setLength(0);
        // Closing marker: "--" + boundary + "--" + CRLF.
        sb.append(BOUNDARY_PREFIX).append(boundary).append(BOUNDARY_PREFIX).append(CRLF);
        byte[] endBytes = sb.toString().getBytes();
        totalSize += endBytes.length;

        LogUtils.info("totalSize:"+totalSize);

        // Example: two files of 6,000,000 bytes exceed the 10,000,000 default and get -2 with
        // "10M". The figure uses integer division, so a 2,500,000 limit reads "2M". This check
        // ignores running.
        if(totalSize>maxTotalSize){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatus(-2, 0, "文件大小超出上限，一次最多上传"+maxTotalSize/(1000*1000)+"M");
                }
            });
            finished = true;
            return;
        }
        LogUtils.logPrefixIw("uploadUrl:" + uploadUrl);
        HttpURLConnection connection = null;
        try {
            connection = HttpUtil.openConnection(uploadUrl, timeout);
            //若不设置此值，待post的数据则全部加载入内存，占的内存将非常大。
            connection.setChunkedStreamingMode(128*1000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary+"; charset=UTF-8");
            connection.setRequestMethod("POST");
            if (headers != null && headers.size() > 0) {
                for (QueryParam header : headers) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }
            connection.connect();
            outputStream = connection.getOutputStream();
            if (formBytes != null) {
                outputStream.write(formBytes);
                uploadedSize += formBytes.length;
                updateProgress();
            }

            if (fileParams != null) {
                byte[] bytes = new byte[BUFFER_SIZE];
                int length, i = 0, size = fileParams.size();
                while (i < size) {
                    fileHeadBytes = fileHeadList.get(i);
                    outputStream.write(fileHeadBytes);
                    uploadedSize += fileHeadBytes.length;
                    // Each file is opened only when its part is reached, and its header comes from
                    // fileHeadList in the same order.
                    ips = new BufferedInputStream(new FileInputStream(fileParams.get(i).getValue()));
                    while (true) {
                        length = ips.read(bytes);
                        if (length <= 0) {
                            break;
                        }
                        outputStream.write(bytes, 0, length);
                        uploadedSize += length;
                        updateProgress();
                        // Cancellation is checked only after each buffer write, so an empty file,
                        // the form bytes and the closing marker are never interrupted; returning
                        // leaves cleanup to the finally block.
                        if (!running) {
                            errorMessage = "已取消上传";
                            return;
                        }
                    }
                    outputStream.write(CRLF_BYTES);
                    uploadedSize += CRLF_BYTES.length;
                    com.jalvavik.net.http.HttpUtil.closeQuietly(ips);
                    i++;
                }
            }
            outputStream.write(endBytes);
            uploadedSize += endBytes.length;
            outputStream.flush();
            // Reading the status code waits for the server's reply after the body is sent.
            int statusCode = connection.getResponseCode();
            // Only 200 counts as success; any other code logs the error body and becomes the -1
            // message, e.g. "statusCode:500".
            if (statusCode == HttpURLConnection.HTTP_OK) {
                LogUtils.info("statusCode:" + statusCode);
                final String result = HttpUtil.readResponse(connection);
                // A cancel while the reply was read suppresses the success post, but finished is
                // still set.
                if (running) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatus(1, 0, result);
                        }
                    });
                }
                finished = true;
            } else {
                LogUtils.logError("statusCode:" + statusCode);
                HttpUtil.logError(connection);
                errorMessage = "statusCode:" + statusCode;
                connection.disconnect();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            errorMessage = "IO Fail:" + e.getMessage();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            errorMessage = e.getMessage();
        } finally {
            com.jalvavik.net.http.HttpUtil.closeQuietly(ips);
            com.jalvavik.net.http.HttpUtil.closeQuietly(outputStream);
            // On success the connection is not disconnected; every other outcome disconnects it.
            if (connection != null && !finished) {
                connection.disconnect();
            }
        }
    }

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
