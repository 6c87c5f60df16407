/*
 * Registers with Xiaomi push using the app id and key from string resources, and unregisters on
 * close. The registered flag makes repeated openPush calls register only once and makes closePush
 * do nothing unless a registration was made.
 */
package com.welrobex.meeting.push;

import com.welrobex.meeting.R;
import com.welrobex.meeting.util.TextUtil;
import com.jalvavik.display.LogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushChannel extends PushChannel {

    private static volatile MiPushChannel INSTANCE;

    /**
     * Set as soon as registerPush is called. The registration result comes later in
     * MiPushReceiver.onReceiveRegisterResult.
     */
    private boolean registered = false;

    private static synchronized void ensureInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MiPushChannel();
        }
    }

    public static MiPushChannel getInstance() {
        if (INSTANCE == null) {
            ensureInstance();
        }
        return INSTANCE;
    }

    private MiPushChannel() {

    }

    @Override
    public void openPush() {
        LogUtils.logPrefixIm("小米 openPush");

        if (registered) {
            return;
        }

        String miAppId = getString(R.string.MI_APP_ID);
        String miAppKey = getString(R.string.MI_APP_KEY);
        // A blank id or key leaves registered false, so a later openPush tries again.
        if (TextUtil.isBlank(miAppId) || TextUtil.isBlank(miAppKey)) {
            return;
        }
        MiPushClient.registerPush(getContext(), miAppId, miAppKey);
        registered = true;
    }

    @Override
    public void closePush() {
        if (registered) {
            MiPushClient.unregisterPush(getContext());
            registered = false;
        }
    }
}
