/*
 * Singleton channel whose openPush and closePush do nothing, so a caller can hold a PushChannel
 * with no push service behind it.
 */
package com.welrobex.meeting.push;

public class NoopPushChannel extends PushChannel {

    private static volatile NoopPushChannel INSTANCE;

    /**
     * Same lazy, lock-on-first-use singleton pattern as the other channels.
     */
    private static synchronized void ensureInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoopPushChannel();
        }
    }

    public static NoopPushChannel getInstance() {
        if (INSTANCE == null) {
            ensureInstance();
        }
        return INSTANCE;
    }

    private NoopPushChannel() {

    }

    @Override
    public void openPush() {

    }

    @Override
    public void closePush() {

    }
}
