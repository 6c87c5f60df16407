package com.welrobex.meeting.entity;

import java.util.List;

/**
 * A web reply whose "result" is a list, beside the error code and message.
 */
public class WebResultListBean<T> extends WebCodeBean {
    private List<T> result;

    public List<T> getResult() {
        return result;
    }
}
