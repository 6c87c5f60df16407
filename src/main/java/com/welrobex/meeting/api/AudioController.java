package com.welrobex.meeting.api;

import android.content.Context;
import android.media.AudioManager;

import com.welrobex.meeting.connect.audio.AudioRequestQueue;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.StateFlags;
import com.rensabex.UserInfo;
import com.jalvavik.display.LogUtils;

/**
 * Process-wide audio controller that sends every audio operation through AudioRequestQueue. The
 * StateFlags audioStarted flag gates all record and playback requests. The recording flag records
 * that a start-record request has been sent.
 */
public class AudioController
        extends BaseController {

    private static volatile AudioController instance = null;
    private StateFlags audioState;
    private AudioRequestQueue audioConnection;
    private AudioManager audioManager;

    /**
     * Synchronized so that concurrent first calls create only one instance. getInstance checks for
     * null first so later calls skip the lock.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new AudioController();
        }
    }

    public static AudioController getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    private AudioController() {
        audioState = StateFlags.getInstance();
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Drops the queue, resets all flags and clears the singleton, so the next getInstance builds a
     * fresh controller.
     */
    private void release() {
        if (audioConnection != null) {
            audioConnection.release();
            audioConnection = null;
        }
        audioState.reset();
        instance = null;
    }

    /**
     * Returns true without doing anything when audio is already started. The flag is set before
     * the speaker and mic calls because startRecord, reached through setAudioEnabled, only acts
     * once audio is started.
     */
    public boolean start() {
        boolean result = true;
        if (!audioState.isAudioStarted()) {
            if (audioConnection == null) {
                audioConnection = AudioRequestQueue.getInstance();
            }
            result = audioConnection.startPlayback();
            if (result) {
                audioState.setAudioStarted(true);
                setSpeakerEnabled(true);
                setAudioEnabled(true);
            } else {
                audioState.setAudioStarted(false);
            }
        }
        return result;
    }

    public void pause() {
        if (audioConnection != null) {
            audioConnection.cancelAll();
        }
    }

    /**
     * Either way the controller ends up released. Once audio started, recording and playback are
     * stopped first, then the queue is destroyed. The caller hears the result of the destroy
     * request.
     */
    public void stop(final ResultCallback callback) {
        if (audioConnection == null) {
            audioState.reset();
            callback.onResult(true, 0, null);
        } else if (!audioState.isAudioStarted()) {
            release();
            callback.onResult(true, 0, null);
        } else {
            final ResultCallback releaseCallback = new ResultCallback() {

                @Override
                public void onResult(boolean success, int code, Object data) {
                    // Released before the caller is told, so the caller already sees a released
                    // controller.
                    release();
                    callback.onResult(success, code, data);
                }
            };
            connect(new ResultCallback() {

                @Override
                public void onResult(boolean success, int code, Object data) {
                    if (audioConnection != null) {
                        AudioRequestQueue.DestroyAudioRequest request = new AudioRequestQueue.DestroyAudioRequest(releaseCallback);
                        audioConnection.submit(request);
                    }
                }
            });
        }
    }

    /**
     * Once audio started, stops recording and then submits a stop-play request. Otherwise it
     * reports success at once. The audioStarted flag is left unchanged here.
     */
    public void connect(ResultCallback callback) {
        if (!audioState.isAudioStarted()) {
            callback.deliver(true, 0, null);
        } else {
            if (audioConnection == null) {
                audioConnection = AudioRequestQueue.getInstance();
            }
            stopRecord();
            AudioRequestQueue.StopPlayRequest request = new AudioRequestQueue.StopPlayRequest(callback);
            audioConnection.submit(request);
        }
    }

    public void startRecord() {
        // The recording check means repeated calls send only one StartRecordRequest.
        if (audioState.isAudioStarted() && !audioState.isRecording()) {
            if (audioConnection == null) {
                audioConnection = AudioRequestQueue.getInstance();
            }
            // Set before the request is sent. Only a failure clears it, which lets a later call
            // retry.
            audioState.setRecording(true);
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onResult(boolean success, int code, Object data) {
                    if (!success) {
                        showMessage("Start record fail");
                        audioState.setRecording(false);
                    }
                }
            };
            AudioRequestQueue.StartRecordRequest request = new AudioRequestQueue.StartRecordRequest(callback);
            audioConnection.submit(request);
        }
    }

    public void stopRecord() {
        if (audioState.isAudioStarted() && audioState.isRecording()) {
            if (audioConnection == null) {
                audioConnection = AudioRequestQueue.getInstance();
            }
            // Cleared before the request, with no callback, so the flag reads false whatever the
            // outcome.
            audioState.setRecording(false);
            AudioRequestQueue.StopRecordRequest req = new AudioRequestQueue.StopRecordRequest();
            audioConnection.submit(req);
        }
    }

    /**
     * Starts recording only when record is true and isAudioSendEnabled holds. Every other case stops it.
     */
    public void setRecording(boolean record) {
        if (record && audioState.isAudioSendEnabled()) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    public void setSpeakerEnabled(boolean enabled) {
        if (audioConnection == null) {
            audioConnection = AudioRequestQueue.getInstance();
        }
        audioState.setSpeakerEnabled(enabled);
        AudioRequestQueue.SpeakerEnableRequest enableReq = new AudioRequestQueue.SpeakerEnableRequest(enabled);
        audioConnection.submit(enableReq);
        ConferenceController.getInstance().updateSoundVolume();
    }

    /**
     * Recomputes the mic state, then starts or stops recording to match, then notifies listeners
     * with event 1002.
     */
    public void setAudioEnabled(boolean enabled) {
        if (audioConnection == null) {
            audioConnection = AudioRequestQueue.getInstance();
        }
        audioState.setMicEnabled(enabled);
        syncAudioState();
        setRecording(enabled);
        ConferenceController.getInstance().dispatchCallback(1002);
    }

    /**
     * Sends MicEnableRequest only when micEnabled-and-speakingAllowed changes. The micOpen flag
     * holds the value last sent.
     */
    private void syncAudioState() {
        boolean micOpen = audioState.isMicEnabled() && audioState.isSpeakingAllowed();
        if (audioState.isMicOpen() != micOpen) {
            audioState.setMicOpen(micOpen);
            AudioRequestQueue.MicEnableRequest req = new AudioRequestQueue.MicEnableRequest(micOpen);
            audioConnection.submit(req);
        }
    }

    public void refreshUserAudio() {
        UserInfo self = MeetingState.getInstance().getSelfUser();
        // A null self user gives false. Otherwise HasAudio must be at least 1, and either
        // UserSpeek is 2 or the user is interposing.
        boolean speakingAllowed = self != null && self.HasAudio >= 1
                && (self.UserSpeek == 2 || MeetingState.getInstance().isInterposing());
        audioState.setSpeakingAllowed(speakingAllowed);
        syncAudioState();
    }

    /**
     * Speakerphone routing switches at once. The mode change runs on its own thread, so the
     * speakerphone flag and the 1016 event can come before setMode finishes.
     */
    public void setSpeakerphone(boolean speakerPhoneOn) {
        LogUtils.info("start:" + System.currentTimeMillis());
        if (speakerPhoneOn) {
            audioManager.setSpeakerphoneOn(true);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            });
            t.start();
        } else {
            audioManager.setSpeakerphoneOn(false);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            });
            t.start();
        }
        audioState.setSpeakerphoneOn(speakerPhoneOn);
        ConferenceController.getInstance().dispatchCallback(1016);
        LogUtils.info("end:" + System.currentTimeMillis());
    }

    /**
     * v is passed as the adjustStreamVolume direction for the music stream, and the system volume
     * UI is shown.
     */
    public void setVolume(int v) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, v, AudioManager.FLAG_SHOW_UI);
    }
}
