/*
 * Stand-in for the native side of com.rensabex.audio.AudioJni (the engine that plays and records a meeting's sound on
 * the device): a Robolectric shadow. It has an instance and starts playing and recording; no sound is carried.
 * Other native methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.rensabex.audio.AudioJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AudioJni.class)
public class ShadowAudioJni {
    @RealObject
    private AudioJni self;

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(self, "mInstance", 1);
        return true;
    }

    @Implementation
    protected boolean StartPlay(long group) {
        return true;
    }

    @Implementation
    protected boolean StartRecord(long group) {
        return true;
    }
}
