package com.welrobex.meeting.device.audio;

import android.media.audiofx.AcousticEchoCanceler;

/**
 * Wraps at most one AcousticEchoCanceler bound to a single audio session.
 */
public class EchoCanceler {
    private AcousticEchoCanceler canceler;

    /**
     * @return true if AcousticEchoCancel function is supported
     */
    public static boolean isSupported() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * start AcousticEchoCancel according the session id.
     *
     * @param sessionId AudioRecord session id
     *
     * @return true if enable success
     */
    public boolean enable(int sessionId) {
        // A second enable returns false without touching the session. stop does not clear the
        // field, so enable after stop also returns false.
        if (canceler != null) {
            return false;
        }
        canceler = AcousticEchoCanceler.create(sessionId);
        if (canceler == null) {
            return false;
        }
        canceler.setEnabled(true);
        return canceler.getEnabled();
    }

    /**
     * enable or disable AcousticEchoCanceler
     *
     * @param enable true to enable, false to disable
     *
     * @return true if set operation successful
     */
    public boolean setEnabled(boolean enable) {
        if (canceler == null) return false;
        canceler.setEnabled(enable);
        return canceler.getEnabled();
    }

    /**
     * if AcousticEchoCanceler was created, disable and release it
     *
     * @return true if stop success
     */
    public boolean stop() {
        // Returns true whenever a canceler was created, even if it was already stopped before.
        if (canceler != null) {
            canceler.setEnabled(false);
            canceler.release();
            return true;
        }
        return false;
    }
}
