/*
 * Stand-in for the native side of com.rensabex.MediaManager (the media engine that sends and receives a meeting's
 * audio and video): a Robolectric shadow. The media server takes a client that is in a meeting and says so with the
 * engine's connect event (event 0, param1 1), then opens its audio channel (event 3); no stream is carried. Other
 * native methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import android.content.Context;

import com.rensabex.MediaManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaManager.class)
public class ShadowMediaManager {
    @RealObject
    private MediaManager self;

    @Implementation
    protected boolean Create(int port) {
        ReflectionHelpers.setField(self, "mInstance", 1);
        return true;
    }

    @Implementation
    protected boolean Open(Context context, int port) {
        return true;
    }

    /** Takes the conference client's handle, as MediaController hands it on. */
    @Implementation
    protected boolean Login(int confHandle) {
        if (ShadowConfManager.roomOf(confHandle) == null) return false;
        self.callback(0, 1, 0, 0, 0);
        self.callback(3, 0, 0, 0, 0);
        return true;
    }
}
