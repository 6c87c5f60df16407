package com.welrobex.meeting.connect.listener;

/**
 * 结果回调抽象类
 * @param <T> 数据类型
 */
public abstract class ResultCallback<T> {

    /**
     * 结果通知
     * @param success 是否请求成功
     * @param errorCode 错误码
     * @param data 数据
     */
    public abstract void onResult(boolean success, int errorCode, T data);

    public void deliver(boolean success, int errorCode, T data) {
        onResult(success, errorCode, data);
    }
}
