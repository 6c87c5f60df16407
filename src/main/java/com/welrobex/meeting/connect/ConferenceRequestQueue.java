/*
 * Runs conference requests one at a time on a single worker thread and watches each with a timer.
 * enqueue records a task in pendingRequests and submits a RequestRunner. The runner removes the
 * task, skips it if cancelled, marks it current, arms a timeout and runs it. If the timeout fires
 * before the task finishes, the task gets CONNECT_SERVER_FAIL and the executor is replaced with
 * its waiting runnables carried over. ConfListTask fetches the conference list through the shared
 * ConfManager and can fall back to a backup address.
 */
package com.welrobex.meeting.connect;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;
import com.rensabex.ConfManager;
import com.rensabex.ConferenceInfo;
import com.jalvavik.display.LogUtils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * desc   :
 * 会议请求队列
 */

public class ConferenceRequestQueue extends RequestQueue {
    private ExecutorService executor;
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance
     * published by createInstance.
     */
    private static volatile ConferenceRequestQueue instance;
    /**
     * Static and created once; only the Handler given on that first construction is registered
     * with it.
     */
    private static ConfManager confManager;

    /**
     * 加同步锁是为了防止多线程同时创建实例
     */
    private synchronized static void createInstance(Handler mHandler) {
        if (instance == null) {
            instance = new ConferenceRequestQueue(mHandler);
        }
    }

    /**
     * The handler matters only on the first call; later calls return the existing queue and ignore
     * it.
     */
    public static ConferenceRequestQueue getInstance(Handler mHandler) {
        if (instance == null) {
            createInstance(mHandler);
        }
        return instance;
    }

    private ConferenceRequestQueue(Handler mHandler) {
        if (confManager == null) {
            confManager = new ConfManager();
            confManager.addHandler(mHandler);
        }
        this.initExecutor();
    }

    private void initExecutor() {
        // With one thread, tasks run strictly one after another in the order they were submitted.
        executor = Executors.newFixedThreadPool(1);
    }

    private void scheduleTimeout(final RequestTask request) {
        // Arms a one-shot check on the shared timer that fires after request.getTimeout()
        // milliseconds, even when the task finished long before then.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // When tryFinish returns true the task counts as already finished, so the check
                // only logs.
                if (request.tryFinish()) {
                    LogUtils.logDebug("请求已执行完毕，没超时:" + request.getDescription());
                } else {
                    LogUtils.logDebug("请求超时:" + request.getDescription());
                    request.onError(ErrorCodes.CONNECT_SERVER_FAIL);
                    //超时后重建线程池，并重新提交等待中的任务
                    synchronized (lock) {
                        // shutdownNow interrupts the stuck worker and returns the runnables still
                        // waiting, and resubmitting them to the new pool keeps them from being
                        // lost; holding lock stops enqueue from submitting to the old executor
                        // during the swap.
                        List<Runnable> waitRunnables = executor.shutdownNow();
                        initExecutor();
                        for (Runnable runnable : waitRunnables) {
                            executor.execute(runnable);
                        }
                    }
                }
            }
        }, request.getTimeout());
    }

    /**
     * 排队新的请求
     *
     * @param request 请求
     */
    public void enqueue(RequestTask request) {
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
        }
        // Submitting under lock keeps a new task from landing on an executor that the timeout path
        // is shutting down.
        synchronized (lock) {
            executor.execute(new RequestRunner(request));
        }
    }

    /**
     * 运行线程
     */
    private class RequestRunner implements Runnable {
        private RequestTask requestTask;

        public RequestRunner(RequestTask requestTask) {
            this.requestTask = requestTask;
        }

        @Override
        public void run() {
            try {
                synchronized (pendingRequests) {
                    pendingRequests.remove(requestTask);  // 将当前要执行的请求项从等待队列中移除
                }

                if (requestTask.isCancelled()) {  // 已取消的请求不再执行
                    return;
                }

                LogUtils.logDebug("请求开始:" + requestTask.getDescription());
                currentRequest = requestTask;

                scheduleTimeout(requestTask);
                // Runs synchronously on the worker, so the timeout check can fire while this call
                // is still blocked.
                requestTask.run();

                LogUtils.logDebug("请求结束:" + requestTask.getDescription());
                // Cleared only if unchanged, because after a timeout rebuild a new worker may
                // already have set another task as current.
                if (currentRequest == requestTask) {
                    currentRequest = null;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.logDebug("**程序发生异常**:" + requestTask.getDescription());
                // An error is reported only when tryFinish returns false, the same guard the
                // timeout path uses.
                if (!requestTask.tryFinish()) {
                    requestTask.onError(ErrorCodes.RESULT_TRY_ERROR);
                }
            }
        }
    }

    // 获取会议室列表
    public static class ConfListTask extends RequestTask {
        private String userId;
        private String token;
        private long sessionId;
        private String primaryAddress;
        private String backupAddress;
        private short refreshFlag;
        private ResultCallback<ConfListBean> callback;

        @Override
        public String getDescription() {
            return "获取会议室列表信息";
        }

        public ConfListTask(String userId,
                            String token,
                            long sessionId,
                            String primaryAddress,
                            String backupAddress,
                            short refreshFlag,
                            @NonNull ResultCallback<ConfListBean> callback) {
            this.userId = userId;
            this.token = token;
            this.sessionId = sessionId;
            this.primaryAddress = primaryAddress;
            this.backupAddress = backupAddress;
            this.refreshFlag = refreshFlag;
            this.callback = callback;
        }

        @Override
        public void run() {
            int result;
            String confListAddress = null;  // 会议室列表服务器地址

            if (!TextUtils.isEmpty(primaryAddress)) {
                confListAddress = primaryAddress;
                // sessionId is narrowed to int, which keeps only its low 32 bits; 8875 is passed
                // unchanged for both addresses.
                result = confManager.RefershConfList(userId, token, (int) sessionId, primaryAddress, (short) 8875, refreshFlag);
            } else {
                result = ErrorCodes.RESULT_NO_ADDRESS;
            }

            // 主地址没有或返回 36865 时，改用备用地址
            if ((result == ErrorCodes.RESULT_NO_ADDRESS || result == 36865) && !TextUtils.isEmpty(backupAddress)) {
                // Example: an empty primary and a set backup give RESULT_NO_ADDRESS first, then
                // the backup call's result, and the bean gets the backup address; with both empty
                // the result stays RESULT_NO_ADDRESS and the address stays null.
                confListAddress = backupAddress;
                result = confManager.RefershConfList(userId, token, (int) sessionId, backupAddress, (short) 8875, refreshFlag);
            }

            // Conference data is taken from the shared confManager.mConfArray only when the result
            // is OK; any other result gives null.
            ConferenceInfo[] conferenceInfos = (result == ErrorCodes.OK) ? confManager.mConfArray : null;

            // The callback is posted only when claimIfActive returns true; the bean records the
            // address that was actually used.
            if (claimIfActive()) {
                ConfListBean confListBean = new ConfListBean(confListAddress, conferenceInfos);
                postCallback(callback, result == ErrorCodes.OK, result, confListBean);
            }
        }

        @Override
        public void onError(final int errorCode) {
            // Failure path taken by the timeout check and by the runner's exception handler; it
            // posts with null data on the handler's thread.
            postCallback(callback, false, errorCode, null);
        }
    }
}
