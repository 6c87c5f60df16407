/*
 * Runs audio engine calls one at a time on a single worker thread. Callers submit request objects,
 * which stay in the pending list until RequestRunner starts them. The runner drops cancelled
 * requests, fails every request with error 163848 once the shared native object is gone, and arms
 * a timeout for each request it starts. If that timeout fires first, the worker pool is rebuilt
 * and its queued tasks are moved to the new pool, so a stuck native call does not hold back later
 * requests. Each nested request wraps one native call and posts success only when claimIfActive
 * returns true.
 */
package com.welrobex.meeting.connect.audio;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.rensabex.audio.AudioJni;
import com.jalvavik.display.LogUtils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioRequestQueue extends RequestQueue {
    /**
     * Static, so the queue and every nested request share one native object; DestroyAudioRequest
     * sets it to null and release() leaves it in place.
     */
    private static AudioJni audioJni;
    /**
     * Volatile, so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile AudioRequestQueue instance;
    /**
     * Serializes destroy-and-clear in DestroyAudioRequest against the direct native calls in
     * startPlayback.
     */
    private static final Object jniLock = new Object();
    /**
     * Replaced when a timeout fires, so it is read and used under lock in submit, release and the
     * timeout task.
     */
    private ExecutorService executor;

    /**
     * Synchronized, with a second null check, so concurrent first callers end up with a single
     * instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new AudioRequestQueue();
        }
    }

    /**
     * After release() clears the instance, the next call builds a new queue with a fresh executor.
     */
    public static AudioRequestQueue getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private AudioRequestQueue() {
        // Keeps an existing native object, so a queue rebuilt after release() reuses it unless it
        // was destroyed.
        if (audioJni == null) {
            audioJni = new AudioJni();
        }
        initExecutor();
    }

    private static int getAudioHandle() {
        // Returns handle 0 once the native object has been cleared.
        return audioJni != null ? audioJni.getHandle() : 0;
    }

    private void initExecutor() {
        // One thread, so requests run strictly in submission order and never overlap.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
    }

    private void scheduleTimeout(final RequestTask request) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A false result from tryFinish counts as the request not finishing before its
                // timeout.
                if (!request.tryFinish()) {
                    LogUtils.logPrefixIa("请求超时:" + request.getDescription());
                    // 超时后重建线程池，并重新提交尚未执行的请求
                    synchronized (lock) {
                        // shutdownNow interrupts the running worker and returns the queued runners
                        // that have not started. They are resubmitted in their original order to a
                        // fresh pool. Holding the lock keeps submit from using the old pool in the
                        // middle of the swap.
                        List<Runnable> remainingTasks = executor.shutdownNow();
                        initExecutor();
                        for (Runnable task: remainingTasks) {
                            executor.execute(task);
                        }
                    }
                    // The error is reported only after the queue can run the remaining tasks
                    // again.
                    request.onError(163840);
                }
            }
        }, request.getTimeout());
    }

    /**
     * The request is listed as pending before it is queued, so it appears there from submission
     * until its runner starts.
     */
    public void submit(RequestTask request) {
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        synchronized (lock) {
            executor.execute(new RequestRunner(request));
        }
    }

    private class RequestRunner implements Runnable {
        private RequestTask request;

        public RequestRunner(RequestTask request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Removed as soon as it starts, so the pending list only ever holds requests that
                // have not yet run.
                synchronized (pendingRequests) {
                    pendingRequests.remove(request);
                }
                // Once the native object has been destroyed, each later request gets error 163848
                // and does not run.
                if (audioJni == null) {
                    request.onError(163848);
                } else if (!request.isCancelled()) {
                    // isCancelable also switches logging; SendRecordDataRequest returns false, so
                    // data sends are never logged.
                    if (request.isCancelable()) {
                        LogUtils.logPrefixIa("请求开始:" + request.getDescription());
                    }
                    currentRequest = request;
                    scheduleTimeout(request);
                    request.run();
                    if (request.isCancelable()) {
                        LogUtils.logPrefixIa("请求结束:" + request.getDescription());
                    }
                    // Cleared only if it still points at this request, so a request started by a
                    // rebuilt pool is not wiped out.
                    if (currentRequest == request) {
                        currentRequest = null;
                    }
                }
            } catch (Exception ex) {
                // Any exception from the request, such as a null data array, ends up here.
                ThrowableExtension.printStackTrace(ex);
                LogUtils.logPrefixIa("**程序发生异常**:" + request.getDescription());
                // Error 163841 is posted only when tryFinish returns false, the same test the
                // timeout uses.
                if (!request.tryFinish()) {
                    request.onError(163841);
                }
            }
        }
    }

    /**
     * Queued runners are discarded without callbacks. The native object is kept and the next
     * getInstance creates a new queue.
     */
    public void release() {
        synchronized (lock) {
            executor.shutdownNow();
        }
        instance = null;
    }

    /**
     * Runs on the caller's thread and bypasses the queue. It holds jniLock so it cannot overlap
     * destroy, and it returns false when the native object is gone.
     */
    public boolean startPlayback() {
        boolean result = false;
        synchronized (jniLock) {
            if (audioJni != null) {
                // Sets mode 0 before StartPlay, the same order StartPlayRequest uses.
                audioJni.setAudioMode(0, getAudioHandle());
                result = audioJni.StartPlay(getAudioHandle());
            }
        }
        return result;
    }

    // 开始播放远端音频
    public static class StartPlayRequest extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "开始播放远端音频";
        }

        public StartPlayRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            audioJni.setAudioMode(0, getAudioHandle());
            boolean result = audioJni.StartPlay(getAudioHandle());
            // The native result is forwarded only when claimIfActive allows it; failures arrive
            // through onError instead.
            if (claimIfActive()) {
                postCallback(callback, result, 0, null);
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(callback, false, errCode, null);
        }
    }

    // 开始录制本地音频
    public static class StartRecordRequest extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "开始录制本地音频";
        }

        public StartRecordRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean result = audioJni.StartRecord(getAudioHandle());
            if (claimIfActive()) {
                postCallback(callback, result, 0, null);
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(callback, false, errCode, null);
        }
    }

    // 停止录制本地音频
    public static class StopRecordRequest extends RequestTask {
        @Override
        public String getDescription() {
            return "停止录制本地音频";
        }

        @Override
        public void run() {
            audioJni.StopRecord(getAudioHandle());
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errCode) {
            // No callback is held, so the error is posted with a null callback.
            postCallback(null, false, errCode, null);
        }
    }

    // 发送录音数据
    public static class SendRecordDataRequest extends RequestTask {
        private byte[] data;

        @Override
        public String getDescription() {
            return "发送录音数据";
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        public SendRecordDataRequest(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            // The length is taken from the array itself; a null array throws, and the runner then
            // reports error 163841.
            audioJni.SendRecordData(data, data.length, getAudioHandle());
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(null, false, errCode, null);
        }
    }

    // 停止播放远端音频
    public static class StopPlayRequest extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "停止播放远端音频";
        }

        public StopPlayRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            audioJni.StopPlay(getAudioHandle());
            if (claimIfActive()) {
                // Always reports success, because the StopPlay result is not read.
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(callback, false, errCode, null);
        }
    }

    // 设置麦克风是否可用
    public static class MicEnableRequest extends RequestTask {
        private boolean enable;

        @Override
        public String getDescription() {
            return "设置麦克风是否可用";
        }

        public MicEnableRequest(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void run() {
            audioJni.EnableMic(enable, getAudioHandle());
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(null, false, errCode, null);
        }
    }

    // 设置扬声器是否可用
    public static class SpeakerEnableRequest extends RequestTask {
        private boolean enable;

        @Override
        public String getDescription() {
            return "设置扬声器是否可用";
        }

        public SpeakerEnableRequest(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void run() {
            audioJni.EnableSpeaker(enable, getAudioHandle());
            if (claimIfActive()) {
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(null, false, errCode, null);
        }
    }

    // 注销音频接口
    public static class DestroyAudioRequest extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "注销音频接口";
        }

        public DestroyAudioRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Holding jniLock keeps startPlayback from using the object while it is being
            // destroyed. Clearing it makes later requests fail with 163848 and makes
            // getAudioHandle return 0.
            synchronized (jniLock) {
                audioJni.destroy();
                audioJni = null;
            }
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errCode) {
            postCallback(callback, false, errCode, null);
        }
    }
}
