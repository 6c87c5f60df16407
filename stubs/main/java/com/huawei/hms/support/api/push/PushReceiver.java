// Stand-in for Huawei push's receiver base class (HMS can't be had here): the push service that
// would send it broadcasts is absent, so it delivers nothing by itself.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the HMS push service sends this receiver anything, and it is not here.
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, Event event, Bundle extras) {
        // The push service's own handling of an event: there is no service here to tell.
    }

    public abstract void onPushState(Context context, boolean pushState);
}
