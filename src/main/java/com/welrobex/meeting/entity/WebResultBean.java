package com.welrobex.meeting.entity;

/**
 * A web reply whose "result" is one object, beside the error code and message.
 */
public class WebResultBean<T> extends WebCodeBean {
    private T result;

    public T getResult() {
        return result;
    }
}
