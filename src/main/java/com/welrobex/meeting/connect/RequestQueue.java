/*
 * Base for request queues: it holds the waiting tasks, the running task, a shared timer and a
 * lock, and offers cancellation and lookup over them. Cancelling only flags a task; the task stays
 * in pendingRequests until its runner removes it and skips it. postCallback delivers results on
 * the thread of the static Handler.
 */
package com.welrobex.meeting.connect;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.listener.SharedTimer;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class RequestQueue {
    /**
     * Built at class load with the no-argument constructor, so it binds to the looper of whichever
     * thread first loads this class, which needs a looper; callbacks run on that thread.
     */
    protected static Handler handler = new Handler();
    /**
     * Every access shown synchronizes on this list itself.
     */
    protected List<RequestTask> pendingRequests = new ArrayList<>();
    /**
     * Written by the worker thread and read without a lock by the cancel and lookup methods.
     */
    protected RequestTask currentRequest;
    protected Timer timer = SharedTimer.getInstance().getTimer();
    protected Object lock = new Object();  // 同步线程池的任务提交与重建

    public RequestQueue() {

    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        try {
            synchronized (pendingRequests) {
                for (RequestTask req : pendingRequests) {
                    req.cancel();
                }
            }
            // 取消当前正在执行的
            if (currentRequest != null) {
                currentRequest.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 取消所有指定类型的请求以外的请求
     */
    public void cancelAllExcept(Class<? extends RequestTask> clazz) {
        try {
            synchronized (pendingRequests) {
                for (RequestTask req : pendingRequests) {
                    // The class test is exact, so subclasses of clazz are cancelled as well.
                    if (req.getClass() != clazz) {
                        req.cancel();
                    }
                }
            }
            // 当前请求
            if (currentRequest != null && currentRequest.getClass() != clazz) {
                currentRequest.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 取消等待队列中与指定请求同类型的请求
     */
    public void cancelMatching(RequestTask clazz) {
        synchronized (pendingRequests) {
            for (RequestTask req : pendingRequests) {
                // Matching goes through isSameClass, and only the waiting list is scanned, not the
                // running task.
                if (clazz.isSameClass(req)) {
                    req.cancel();
                }
            }
        }
    }

    /**
     * 等待队列中相同类型的请求数
     */
    public int countMatching(RequestTask clazz) {
        // Counts waiting tasks only; the running task is not included.
        int count = 0;
        synchronized (pendingRequests) {
            for (RequestTask req : pendingRequests) {
                if (clazz.isSameClass(req)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 判断当前请求或等待队列中是否有相同类型的请求
     */
    public boolean hasMatching(RequestTask clazz) {

        try {
            if (currentRequest != null && clazz.isSameClass(currentRequest)) {
                return true;
            }

            synchronized (pendingRequests) {
                for (int i = 0; i < pendingRequests.size(); i++) {
                    RequestTask req = pendingRequests.get(i);
                    if (null != req && clazz.isSameClass(req)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // An exception during the scan is answered with true, so the caller treats a matching
            // request as present.
            return true;
        }
        return false;
    }


    public static <T> void postCallback(final ResultCallback<T> callback,
                                        final boolean success,
                                        final int errorCode,
                                        final T data) {
        if (callback == null) {
            return;
        }
        if (handler == null) {
            // Without a handler the result is only logged and never delivered.
            LogUtils.info("mHandler == null");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // deliver runs on the handler's thread, not on the worker that produced the
                    // result.
                    callback.deliver(success, errorCode, data);
                }
            });
        }
    }
}
