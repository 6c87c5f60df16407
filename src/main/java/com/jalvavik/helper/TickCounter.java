package com.jalvavik.helper;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.jalvavik.base.ActivityNavigator;

/**
 * 递增/递减计时器.
 */
public class TickCounter {

    private boolean countUp;
    private int initialCount = 1; // 起始值
    private int count = 1;
    private int delayMillis = 1000; // 默认递进递减间隔1秒
    private ActivityNavigator host;
    private TickListener listener;

    private boolean stopped = true;

    /**
     * A Handler built without a Looper binds to the calling thread's Looper, so construct this on
     * a thread that has one; every tick then runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Guards against double posting: only one tickTask is ever pending, so calling start() again
     * while a tick is queued resets count but does not add a second callback.
     */
    private boolean scheduled = false;

    /**
     * 创建一个计时器.
     *
     * @param countUp     为true时计数不递减
     * @param initialCount  计数初始值
     * @param delayMillis 每次增/降的时间差
     * @param host        宿主界面，结束时停止计时
     * @param listener    非空，接收事件
     */
    public TickCounter(boolean countUp, int initialCount, int delayMillis, ActivityNavigator host, @NonNull TickListener listener) {
        this.countUp = countUp;
        this.initialCount = initialCount;
        this.delayMillis = delayMillis;
        this.host = host;
        this.listener = listener;
    }

    /**
     * 创建一个计时器，初始值为1.
     *
     * @param countUp     为true时计数不递减
     * @param delayMillis 每次增/降的时间差
     * @param host        宿主界面，结束时停止计时
     * @param listener    非空，接收事件
     */
    public TickCounter(boolean countUp, int delayMillis, ActivityNavigator host, @NonNull TickListener listener) {
        this(countUp, 1, delayMillis, host, listener);
    }

    /**
     * 创建一个递减计时器.
     *
     * @param initialCount  计数初始值
     * @param delayMillis 每次增/降的时间差
     * @param host        宿主界面，结束时停止计时
     * @param listener    非空，接收事件
     */
    public TickCounter(int initialCount, int delayMillis, ActivityNavigator host,
                       @NonNull TickListener listener) {
        this(false, initialCount, delayMillis, host, listener);
    }

    /**
     * 计时器中断执行.
     */
    public void stop() {
        // Only sets the flag. A tick already posted still fires once, sees stopped and does
        // nothing; a start() before then reuses that pending post.
        stopped = true;
    }

    /**
     * 判断计时器是否已经停止.
     *
     * @return boolean
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * 开始计时任务.
     */
    public void start() {
        stopped = false;
        count = initialCount;
        scheduleTick();
    }

    /**
     * 安排下一次自增/减.
     */
    private void scheduleTick() {
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(tickTask, delayMillis);
        }
    }

    /**
     * 延迟运行的任务.
     */
    private Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            // Cleared first so that scheduleTick() below is allowed to post again.
            scheduled = false;
            if (!stopped) {
                // A finishing host ends the run without a last onTick.
                if (host != null && host.isFinishing()) {
                    stop();
                    return;
                }
                // 自减
                if (!countUp) {
                    // Counting down from initialCount 3 delivers 2, 1, 0 and then stops. With
                    // countUp the value is left unchanged, so ticks keep delivering it while it
                    // stays positive.
                    count--;
                }

                listener.onTick(count);

                // A zero or negative start still produces exactly one onTick before stopping.
                if (count > 0) {
                    scheduleTick();
                }
            }
        }

    };

    /**
     * 计数格式监听接口.
     *
     * <p>
     * 计数更新的ui界面由外部实现
     * </p>
     */
    public interface TickListener {

        /**
         * 组件执行任务.
         *
         * @param count 当前计数
         */
        void onTick(int count);

    }

}
