/*
 * Callback that receives each chunk of recorded audio bytes.
 */
package com.welrobex.meeting.device.audio;

public interface AudioDataListener {
    void onAudioData(byte[] data);
}
