package com.welrobex.meeting.ui.base;

import com.welrobex.meeting.ui.base.callback.ExitCallback;

/**
 * A screen that must finish its own work (leave a meeting, close a chat) before the app moves on.
 * setCallback asks it to do so, and it calls the callback's onResult once it is done.
 */
public interface CallbackHolder {

    void setCallback(Callback callback);

    /** The meeting screens finish this by leaving their meeting, so it is also their ExitCallback. */
    interface Callback extends ExitCallback {
    }
}
