package com.welrobex.meeting.connect.listener;

/**
 * 请求任务抽象类
 */
public abstract class RequestTask implements Runnable {
    private MessageListener listener;
    private long timeout = 6000;
    private boolean finished = false;
    private boolean cancelled = false;

    /**
     * 判断请求是否结束
     * @return 请求是否结束
     */
    public boolean tryFinish() {
        return testAndSetFinished(true);
    }

    /**
     * 判断请求是否结束,同时设置请求结束状态
     * @param value 是否结束标识
     * @return whether request finish
     */
    public synchronized boolean testAndSetFinished(boolean value) {
        boolean preFinished = finished;
        if (value) {
            finished = true;
        }
        return preFinished;
    }

    /**
     * 重置.置标识位
     */
    public synchronized void reset() {
        finished = false;
        cancelled = false;
    }

    /**
     * 请求是否取消
     * @return 是否取消
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消请求
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * 请求是否未被取消且未结束,同时设置请求结束状态
     * @return 是否未被取消且未结束
     */
    public synchronized boolean claimIfActive() {
        return !cancelled && !testAndSetFinished(true);
    }

    /**
     * 设置超时时间
     * @param value 超时时间
     */
    public void setTimeout(long value) {
        this.timeout = value;
    }

    /**
     * 获取超时时间
     * @return 超时时间
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * 请求描述
     * @return 描述
     */
    public String getDescription() {
        return this.getClass().toString();
    }

    /**
     * 请求错误处理
     * @param errorCode 错误码
     */
    public abstract void onError(int errorCode);

    /**
     * 是否可取消
     * @return 是否可取消
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * 是否持续
     * @return 是否持续
     */
    public boolean isPersistent() {
        return false;
    }

    /**
     * 获取监听器
     * @return listener
     */
    public MessageListener getListener() {
        return this.listener;
    }

    /**
     * 设置监听器
     * @param listener listener
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 请求的类是否一致
     * @param obj 对比对象
     * @return 请求类是否一致
     */
    public boolean isSameClass(Object obj) {
        return getClass().equals(obj.getClass());
    }
}
