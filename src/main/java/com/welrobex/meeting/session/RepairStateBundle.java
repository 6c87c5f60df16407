/*
 * Writes selected session state into an Android Bundle and restores it at most once per process:
 * the PayloadManager readiness flag and two ids, and whether ContactState needs an IM link. On
 * restore, the saved ids go to FreeTrafficManager only when the saved flag is true and Unicom is
 * in use. A saved IM-link flag triggers a fresh IM login with credentials read from PrefsStore.
 */
package com.welrobex.meeting.session;

import android.os.Bundle;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.api.FreeTrafficManager;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.jalvavik.display.LogUtils;

public class RepairStateBundle {

    private static final String KEY_PREFIX = "repair";

    private static final String KEY_USE_WO_AGENT = KEY_PREFIX + "_" + "useWoAgent";
    private static final String KEY_UNICOM_PHONE = KEY_PREFIX + "_" + "unicomPhone";
    private static final String KEY_BEST_NODE = KEY_PREFIX + "_" + "bestNode";
    private static final String KEY_NEED_LINK_IM = KEY_PREFIX + "_" + "needLinkIM";

    /**
     * Static, so it lasts as long as the process; once it is set, later restoreOnce calls do
     * nothing.
     */
    private static boolean restored = false;

    public static void restoreOnce(Bundle savedInstanceState) {
        if (!restored) {
            // The flag is set before the null check, so a first call with a null bundle also uses
            // up the single restore.
            restored = true;
            if (savedInstanceState != null) {
                readAgentState(savedInstanceState);
                recoverImData(savedInstanceState);
            }
        }

    }

    public static void saveState(Bundle outState) {
        writeRepairState(outState);
        writeNeedLinkIm(outState);
    }

    private static void writeRepairState(Bundle outState) {
        PayloadManager agentManager = PayloadManager.getInstance();
        boolean useWoAgent = agentManager.isReady();
        String unicomPhone = agentManager.getSelectedId();
        String bestNode = agentManager.getPendingId();

        outState.putBoolean(KEY_USE_WO_AGENT, useWoAgent);
        outState.putString(KEY_UNICOM_PHONE, unicomPhone);
        outState.putString(KEY_BEST_NODE, bestNode);
    }

    private static void readAgentState(Bundle savedInstanceState) {
        boolean useWoAgent = savedInstanceState.getBoolean(KEY_USE_WO_AGENT);
        // Both conditions must hold; a saved true is ignored when FreeTrafficManager reports that
        // Unicom is not in use.
        if (useWoAgent && FreeTrafficManager.getInstance().isUsingUnicom()) {
            String unicomPhone = savedInstanceState.getString(KEY_UNICOM_PHONE);
            String bestNode = savedInstanceState.getString(KEY_BEST_NODE);
            FreeTrafficManager.getInstance().enableFreeTraffic(unicomPhone, bestNode);
        }
    }

    private static void writeNeedLinkIm(Bundle outState) {
        boolean needLinkIm = ContactState.getInstance().getImLinkNeeded();
        outState.putBoolean(KEY_NEED_LINK_IM, needLinkIm);
    }

    private static void recoverImData(Bundle savedInstanceState) {
        boolean needLinkIm = savedInstanceState.getBoolean(KEY_NEED_LINK_IM);

        if (needLinkIm) {
            PrefsStore prefsStore = PrefsStore.getInstance();
            String imId = prefsStore.getUserName();
            String imPass = prefsStore.getUserPwd();
            // The login result is only logged, and nothing here retries a failure.
            ImManager.getInstance().login(imId, imPass, prefsStore.getImServerIp(),
                    prefsStore.getImPort(), new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int errorCode, Object data) {
                            LogUtils.info("recoveryIMData， success：" + success);
                        }
                    });
        }
    }

}
