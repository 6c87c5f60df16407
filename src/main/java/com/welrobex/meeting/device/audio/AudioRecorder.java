/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and hands each chunk
 * to an AudioDataListener through a Handler bound to the looper of the thread that built the
 * AudioRecorder. startRecording creates a RecordTask, whose constructor opens and starts the
 * AudioRecord and attaches an EchoCanceler when the platform reports support; the task's run loop
 * then reads chunks until stopped or until a read fails. stopRecording only clears the task's
 * running flag. When the loop ends, teardown is posted to the same handler, and only after it runs
 * will startRecording accept a new call.
 */
package com.welrobex.meeting.device.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;

import java.util.Arrays;

import com.jalvavik.display.LogUtils;

public class AudioRecorder {
    /**
     * At 16000 samples per second, mono and 16-bit, one second of audio is 32000 bytes.
     */
    public static final int SAMPLE_RATE = 16000;
    private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private Handler handler = new Handler();
    /**
     * Scales the platform minimum buffer size; at 1 each read asks for exactly that minimum.
     */
    private int bufferMultiplier = 1;
    private RecordTask recordTask;
    private EchoCanceler echoCanceler;

    /**
     * Returns false while recordTask is set, and recordTask is cleared only by the release
     * runnable on the handler, so a start right after stopRecording can still be refused.
     */
    public boolean startRecording(AudioDataListener callback) {
        if (recordTask != null) {
            LogUtils.logPrefixIa("已经在录音了");
            return false;
        }
        recordTask = new RecordTask(callback);
        new Thread(recordTask).start();
        return true;
    }

    public void stopRecording() {
        if (recordTask != null) {
            recordTask.requestStop();
        }
    }

    private class RecordTask implements Runnable {
        private AudioDataListener callback;
        private int bufferSize;
        private AudioRecord audioRecord;
        private volatile boolean running = true;

        RecordTask(AudioDataListener callback) {
            this.callback = callback;
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    CHANNEL_CONFIG, AUDIO_FORMAT) * bufferMultiplier;
            LogUtils.logPrefixIa("initAudioRecorder, bufferSize:" + bufferSize);
            audioRecord = new AudioRecord(AudioSource.MIC, SAMPLE_RATE,
                    CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
            if (EchoCanceler.isSupported()) {
                LogUtils.logPrefixIcd("开启回音消除功能");
                echoCanceler = new EchoCanceler();
                echoCanceler.enable(audioRecord.getAudioSessionId());
            }
            audioRecord.startRecording();
        }

        @Override
        public void run() {
            while (running) {
                // A fresh array each pass, because the chunk is handed to another thread and a
                // shared buffer would be overwritten by the next read before it is delivered.
                final byte[] buffer = new byte[bufferSize];
                int readed = audioRecord.read(buffer, 0, bufferSize);
                if (!running) { // 如果被要求退出了，直接跳出循环。
                    break;
                }
                // Negative results are AudioRecord error codes, so the loop ends and the recorder
                // is released; a result of 0 posts nothing.
                if (readed < 0) {
                    LogUtils.logPrefixIa("audio read error:" + readed);
                    break;
                }
                // Listeners get an array holding only the bytes actually read.
                if (readed > 0) {
                    // Example: with bufferSize 1280 and 640 bytes read, a 640-byte copy is posted.
                    final byte[] data = readed == bufferSize ? buffer : Arrays.copyOf(buffer, readed);
                    // 回到主线程分发录到的数据
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread, so chunks queued before
                            // stopRecording are dropped.
                            if (running && callback != null) {
                                callback.onAudioData(data);
                            }
                        }
                    });
                }
            }
            release();
        }

        private void requestStop() {
            running = false;
        }

        private void release() {
            // Runs on the handler thread after any chunks already posted there, and clearing
            // recordTask here is what lets the next startRecording succeed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioRecord.stop();
                    audioRecord.release();
                    recordTask = null;
                    if (echoCanceler != null) {
                        echoCanceler.stop();
                        echoCanceler = null;
                    }
                }
            });
        }
    }
}
