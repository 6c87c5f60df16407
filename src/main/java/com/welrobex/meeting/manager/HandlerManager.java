package com.welrobex.meeting.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the code that posts delayed UI work.
 */
public class HandlerManager {
    private static HandlerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    private HandlerManager() {
    }

    public Handler getHandler() {
        return handler;
    }
}
