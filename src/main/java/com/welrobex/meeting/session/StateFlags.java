/*
 * Singleton holding the audio and session on/off flags together with a set of integer ids. It is
 * created lazily with the same double-checked pattern as CameraSettings, and the constructor
 * starts it through reset. Ids are accepted only while audioStarted is true, but turning
 * audioStarted off does not drop ids already recorded. Only removeId or reset takes them out.
 */
package com.welrobex.meeting.session;

import java.util.HashSet;

public class StateFlags {
    /**
     * volatile, so a non-null instance seen by any thread is fully built.
     */
    private static volatile StateFlags instance;
    private boolean audioStarted = false;
    /**
     * Because this is a HashSet, adding the same id twice keeps a single entry, and one removeId
     * call drops it.
     */
    private HashSet<Integer> ids = new HashSet<>();
    private boolean paused = false;
    private boolean audioSendEnabled = false;
    private boolean recording = false;
    /**
     * enabled starts as true and reset restores it to true, unlike most of the other flags.
     */
    private boolean enabled = true;
    private boolean speakerEnabled = false;
    private boolean micEnabled = false;
    /**
     * This field has no initializer, but the constructor's reset sets it to true before any caller
     * can read it.
     */
    private boolean speakerphoneOn;
    private boolean speakingAllowed = false;
    private boolean micOpen = false;

    /**
     * The lock together with the second null check ensures that only one instance is ever built.
     */
    private static synchronized void createInstance() {
        if (instance == null)
            instance = new StateFlags();
    }

    public static StateFlags getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    private StateFlags() {
        reset();
    }

    /**
     * Also run by the constructor. speakerphoneOn and enabled go back to true, every other flag to
     * false, and the id set is emptied.
     */
    public void reset() {
        audioStarted = false;
        enabled = true;
        ids.clear();
        paused = false;
        audioSendEnabled = false;
        recording = false;
        speakerEnabled = false;
        micEnabled = false;
        speakerphoneOn = true;
        speakingAllowed = false;
        micOpen = false;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    /**
     * Setting this to false blocks further addId calls but keeps the ids already recorded.
     */
    public void setAudioStarted(boolean audioStarted) {
        this.audioStarted = audioStarted;
    }

    /**
     * Ids are recorded only while audioStarted is true, and calls made otherwise are dropped.
     * removeId and containsId work regardless of audioStarted.
     */
    public void addId(int id) {
        // For example, addId(7) before setAudioStarted(true) does nothing, so containsId(7) stays
        // false.
        if (audioStarted) {
            ids.add(id);
        }
    }

    /**
     * Removing an id that is not in the set has no effect.
     */
    public void removeId(int id) {
        ids.remove(id);
    }

    public boolean containsId(int id) {
        return ids.contains(id);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isAudioSendEnabled() {
        return audioSendEnabled;
    }

    public void setAudioSendEnabled(boolean audioSendEnabled) {
        this.audioSendEnabled = audioSendEnabled;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void setSpeakerEnabled(boolean speakerEnabled) {
        this.speakerEnabled = speakerEnabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        this.speakerphoneOn = speakerphoneOn;
    }

    public boolean isSpeakingAllowed() {
        return speakingAllowed;
    }

    public void setSpeakingAllowed(boolean speakingAllowed) {
        this.speakingAllowed = speakingAllowed;
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public void setMicOpen(boolean micOpen) {
        this.micOpen = micOpen;
    }
}
