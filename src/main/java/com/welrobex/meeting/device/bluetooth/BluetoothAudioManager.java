/*
 * Requests audio focus on the music stream and switches audio between Bluetooth SCO and the
 * speaker as the headset comes and goes. start obtains the AudioManager, requests focus, turns SCO
 * on at once if the headset profile is already connected, and registers stateReceiver for adapter
 * power and connection changes. From then on, receiver events drive setScoEnabled. stop turns SCO
 * off, abandons focus, nulls audioManager and unregisters the receiver. setScoEnabled does nothing
 * while audioManager is null, so broadcasts arriving after stop, or after a start that got no
 * AudioManager, leave routing untouched.
 */
package com.welrobex.meeting.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.welrobex.meeting.session.StateFlags;
import com.jalvavik.display.LogUtils;

/**
 * Holds audio focus and routes audio over Bluetooth SCO while a headset is connected. It falls
 * back to the speakerphone when the speakerphone flag is on.
 */
public class BluetoothAudioManager {
    private Context context;
    private AudioManager audioManager;

    /**
     * Only the adapter turning fully off and the connect or disconnect events change routing; the
     * intermediate power states are logged and ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches none of the adapter power states
                    // below, so nothing happens.
                    int blueState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtils.logPrefixIa("onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.logPrefixIa("onReceive---------STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtils.logPrefixIa("onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.logPrefixIa("onReceive---------STATE_OFF");
                            setScoEnabled(false);
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing extra reads as 0, the value of STATE_DISCONNECTED, so it is
                    // treated as a disconnect and turns SCO off.
                    int blueConState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                    LogUtils.logPrefixIa("onReceive---------blueConState=" + blueConState);
                    switch (blueConState) {
                        case BluetoothAdapter.STATE_CONNECTED:
                            LogUtils.logPrefixIa("onReceive---------STATE_CONNECTED");
                            // The connection broadcast covers any profile, so SCO is switched on
                            // only when the headset profile itself is connected; an A2DP-only
                            // device leaves the route alone.
                            if (isHeadsetConnected()) {
                                setScoEnabled(true);
                            }
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            LogUtils.logPrefixIa("onReceive---------STATE_DISCONNECTED");
                            setScoEnabled(false);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Focus changes are only logged; losing focus neither stops SCO nor changes the audio mode.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.logPrefixIa("onAudioFocusChange, AudioManager.AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.logPrefixIa("onAudioFocusChange, AudioManager.AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.logPrefixIa("onAudioFocusChange, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.logPrefixIa("onAudioFocusChange, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                default:
                    LogUtils.logPrefixIa("onAudioFocusChange, default:" + focusChange);
                    break;
            }
        }
    };

    /**
     * Only stores the context; no focus request, routing or receiver registration happens until
     * start.
     */
    public BluetoothAudioManager(Context context) {
        this.context = context;
    }

    public void start() {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The outcome is logged and start carries on either way, so SCO routing and the
            // receiver do not depend on focus being granted.
            int result = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, // Use the music stream.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                LogUtils.logPrefixIa("BlueToothMng.获取音频焦点成功");
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                LogUtils.logPrefixIa("BlueToothMng.获取音频焦点失败");
            } else {
                LogUtils.logPrefixIa("BlueToothMng.mAudioManager.requestAudioFocus:" + result);
            }

            // The receiver reports only later changes, so a headset that was connected before
            // start is handled here.
            if (isHeadsetConnected()) {
                setScoEnabled(true);
            }
        }

        // Registered even when no AudioManager was obtained; its events then reach setScoEnabled,
        // which ignores them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }

    /**
     * SCO must be disabled before audioManager is nulled, because setScoEnabled does nothing once
     * it is null.
     */
    public void stop() {
        if (audioManager != null) {
            setScoEnabled(false);
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
        // Removes the receiver registered by start, so stop belongs after a start.
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Returns false when there is no adapter or it is disabled; A2DP and health states are only
     * logged, and only the headset profile being STATE_CONNECTED gives true.
     */
    private boolean isHeadsetConnected() {
        boolean connected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
            int health = adapter.getProfileConnectionState(BluetoothProfile.HEALTH); // 蓝牙穿戴式设备

            String conList = "a2dp=" + a2dp + ",headset=" + headset + ",health=" + health;
            LogUtils.logPrefixIa("bluetooth state ==> " + conList);
            connected = headset == BluetoothProfile.STATE_CONNECTED;
        }
        return connected;
    }

    /**
     * Enabling always sets MODE_IN_COMMUNICATION and turns the speaker off, but restarts SCO only
     * when it is not already on. Disabling stops SCO only when it is on.
     */
    private void setScoEnabled(boolean enabled) {
        if (audioManager != null) {
            if (enabled) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (!audioManager.isBluetoothScoOn()) {
                    LogUtils.logPrefixIa("开启蓝牙");
                    audioManager.stopBluetoothSco();
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                }
                audioManager.setSpeakerphoneOn(false);
            } else { // 断开
                if (audioManager.isBluetoothScoOn()) {
                    LogUtils.logPrefixIa("关闭蓝牙");
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                // Mode and speakerphone are restored only while the speakerphone flag is on.
                // Otherwise the mode stays MODE_IN_COMMUNICATION.
                if (StateFlags.getInstance().isSpeakerphoneOn()) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                }
            }
        }
    }
}
