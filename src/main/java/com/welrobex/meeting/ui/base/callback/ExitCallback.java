package com.welrobex.meeting.ui.base.callback;

/**
 * Called once a meeting screen has left its meeting and closed.
 */
public interface ExitCallback {
    void onResult();
}
