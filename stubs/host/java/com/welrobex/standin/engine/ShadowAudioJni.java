/*
 * Stand-in for the native side of com.rensabex.audio.AudioJni (the engine that plays and records a meeting's sound on
 * the device): a Robolectric shadow. It has an instance, and keeps what the device is told: recording or not,
 * microphone and speaker on or off; no sound is carried.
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
    /** The device's state, as the app last set it. */
    public static volatile boolean recording, micOn, speakerOn;

    @RealObject
    private AudioJni self;

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(self, "mInstance", 1);
        recording = micOn = speakerOn = false;
        return true;
    }

    @Implementation
    protected void Destory() {
        recording = micOn = speakerOn = false;
    }

    @Implementation
    protected boolean StartPlay(long group) {
        return true;
    }

    @Implementation
    protected boolean StartRecord(long group) {
        recording = true;
        return true;
    }

    @Implementation
    protected void StopRecord(long group) {
        recording = false;
    }

    @Implementation
    protected void EnableMic(boolean on, long group) {
        micOn = on;
    }

    @Implementation
    protected boolean isEnableMic(long group) {
        return micOn;
    }

    @Implementation
    protected void EnableSpeaker(boolean on, long group) {
        speakerOn = on;
    }

    @Implementation
    protected boolean isEnableSpeaker(long group) {
        return speakerOn;
    }
}
