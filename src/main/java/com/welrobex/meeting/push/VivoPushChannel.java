/*
 * Singleton channel whose openPush only writes a log line and whose closePush and refresh have
 * empty bodies, so it registers with no push service.
 */
package com.welrobex.meeting.push;

import com.jalvavik.display.LogUtils;

public class VivoPushChannel extends PushChannel {

    private static volatile VivoPushChannel INSTANCE;

    private static synchronized void ensureInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VivoPushChannel();
        }
    }

    /**
     * Lazy singleton: the unlocked check skips the lock, and ensureInstance checks again under it.
     */
    public static VivoPushChannel getInstance() {
        if (INSTANCE == null) {
            ensureInstance();
        }
        return INSTANCE;
    }

    private VivoPushChannel() {

    }

    public void refresh() {

    }

    @Override
    public void openPush() {
        LogUtils.logPrefixIm("vivo openPush");
    }

    @Override
    public void closePush() {

    }
}
