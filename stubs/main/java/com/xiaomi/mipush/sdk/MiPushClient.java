// Stand-in for Xiaomi's push client (the Xiaomi push service can't be had here): it registers
// nothing with any server, so no registration result or message ever follows.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + appId + ": no Xiaomi push service here, nothing is registered");
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush");
    }
}
