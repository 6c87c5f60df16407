/*
 * Lists, once per process, the device's regular encoders that accept H.264 (video/avc), and caches
 * their names in a static list that every later call returns. The class also holds constants for
 * subclasses: the four-byte NAL start code and a timeout in microseconds.
 */
package com.welrobex.meeting.connect;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AvcEncoderFinder extends RequestQueue {
    protected static final String AVC_MIME = "video/avc";

    protected static final byte[] NAL_START_CODE = new byte[]{0x00, 0x00, 0x00, 0x01};

    /**
     * Null until the first getAvcEncoderNames call; after that it holds the cached result, which
     * may be empty.
     */
    private static List<String> avcEncoderNames;

    protected static final long TIMEOUT_US = 100000L; // 100ms

    /**
     * 搜索AVC硬编码器
     */
    protected static List<String> getAvcEncoderNames() {
        //noinspection ConstantConditions
        if (avcEncoderNames == null) {
            avcEncoderNames = new ArrayList<>();
            // MediaCodecList(int) and getCodecInfos need API 21, so older devices get an empty
            // list, and that empty list stays cached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return avcEncoderNames;
            }

            MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            if (codecInfos == null) {
                return avcEncoderNames;
            }
            for (MediaCodecInfo info : codecInfos) {
                if (info.isEncoder()) {
                    String[] supportedTypes = info.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (AVC_MIME.equals(type)) {
                            if (info.getName() != null) {
                                avcEncoderNames.add(info.getName());
                            }
                        }
                    }
                }
            }
        }
        return avcEncoderNames;
    }
}
