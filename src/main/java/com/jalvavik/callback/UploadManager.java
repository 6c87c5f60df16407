/*
 * HttpRequester that runs one UploadTask at a time on a new thread and delivers its status
 * callbacks through a Handler bound to the constructing thread.
 */
package com.jalvavik.callback;

import android.os.Handler;

import com.jalvavik.net.http.HttpRequester;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.net.http.StatusCallback;

import java.util.List;

public class UploadManager implements HttpRequester {
    private Handler handler;
    private UploadTask task;

    public UploadManager() {
        handler = new Handler();
    }

    @Override
    public void request(String uploadUrl, List<QueryParam> headers, List<QueryParam> formParams, List<QueryParam> fileParams, int maxTotalSize, int timeout, StatusCallback listener) {
        // A second request while one runs gets status -1 at once, on the caller's thread, and is
        // not queued.
        if (task != null && task.isRunning()) {
            listener.onStatus(-1, 0, "上传工具正在使用中");
            return;
        }
        task = new UploadTask(handler, listener, uploadUrl, headers, formParams, fileParams, maxTotalSize, timeout);
        new Thread(task).start();
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
        // Dropping the task lets the next request start at once, even if the cancelled thread is
        // still winding down.
        task = null;
    }

}
