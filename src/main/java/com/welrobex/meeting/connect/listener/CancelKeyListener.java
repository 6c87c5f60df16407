/*
 * A dialog key listener that lets the back key abort an in-flight RequestTask. It marks the task
 * cancelled and tells the task's listener that it failed, with a null message and zero arguments.
 * It then runs the optional cancel callback.
 */
package com.welrobex.meeting.connect.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 取消按键监听器
 */
public class CancelKeyListener implements DialogInterface.OnKeyListener {
    private RequestTask request;
    private CancelCallback cancelCallback;

    public RequestTask getRequest() {
        return request;
    }

    public void setRequest(RequestTask request) {
        this.request = request;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acting only on ACTION_UP of the back key means one press triggers this once, not once
        // for the down event and again for the up.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (request != null) {
            request.cancel();
            MessageListener listener = request.getListener();
            if (listener != null) {
                listener.onMessage(false, null, 0, 0, 0, 0, 0);
            }
        }
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }

        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs.
        return false;
    }
}
