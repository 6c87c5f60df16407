/*
 * A lazily created singleton that owns a single java.util.Timer shared by everyone who asks for
 * it.
 */
package com.welrobex.meeting.connect.listener;

import java.util.Timer;

/**
 *任务计时器
 */
public class SharedTimer {
    private Timer timer;

    private SharedTimer() {
        timer = new Timer();
    }

    private static volatile SharedTimer instance;

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SharedTimer();
        }
    }

    /**
     * The unsynchronized check avoids locking. createInstance checks again under the class lock,
     * so only one Timer is ever made.
     */
    public static SharedTimer getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public Timer getTimer() {
        return this.timer;
    }
}
