/*
 * Base class for the push channels. Subclasses implement openPush and closePush, and they get the
 * application context from AppManager for SDK calls and string resources.
 */
package com.welrobex.meeting.push;

import android.content.Context;

import com.welrobex.meeting.manager.AppManager;

public abstract class PushChannel {

    protected Context getContext() {
        AppManager appManager = AppManager.getInstance();
        return appManager.getAppContext();
    }

    protected String getString(int res) {
        // Resolves the resource through the application context on each call.
        return getContext().getResources().getString(res);
    }

    public abstract void openPush();

    public abstract void closePush();
}
