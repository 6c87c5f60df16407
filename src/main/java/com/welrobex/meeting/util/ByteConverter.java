package com.welrobex.meeting.util;

/**
 * Little-endian conversions between numbers and bytes. bytesToInt reads the bytes as unsigned, so
 * a short id above 32767 that arrived negative comes back as its positive value.
 */
public class ByteConverter {
    private static final ByteConverter instance = new ByteConverter();

    public static ByteConverter getInstance() {
        return instance;
    }

    private ByteConverter() {
    }

    public byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** Up to four bytes, lowest first. */
    public int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }
}
