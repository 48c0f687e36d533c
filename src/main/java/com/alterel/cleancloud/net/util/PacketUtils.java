/*
 * Static helpers to put and read big-endian shorts and ints, pad a checksum into a fixed-size
 * field, and scramble a byte range in place with a key.
 */
package com.alterel.cleancloud.net.util;

/**
 * Writing the clean cloud's binary packets (big-endian) and scrambling them with a key (an RC4
 * key stream XORed over the bytes: the same call scrambles and unscrambles).
 */
public final class PacketUtils {
    private PacketUtils() {
    }

    public static void writeShort(short value, byte[] buf, int offset) {
        // High byte first: 0x1234 writes 0x12 then 0x34.
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static void writeInt(int value, byte[] buf, int offset) {
        buf[offset] = (byte) (value >> 24);
        buf[offset + 1] = (byte) (value >> 16);
        buf[offset + 2] = (byte) (value >> 8);
        buf[offset + 3] = (byte) value;
    }

    public static short readShort(byte[] buf, int offset) {
        // Masking with 0xFF stops sign extension: bytes 0xFF, 0xFE read as 0xFFFE, which the cast
        // turns into -2.
        return (short) (((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF));
    }

    public static int readInt(byte[] buf, int offset) {
        return ((buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16)
                | ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
    }

    /** copies the checksum into length bytes at offset (zero-padded, or cut) */
    public static void writeChecksum(byte[] checksum, byte[] buf, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buf[offset + i] = (checksum != null && i < checksum.length) ? checksum[i] : 0;
        }
    }

    public static void crypt(byte[] buf, int offset, int length, byte[] key) {
        // A null buffer or missing key leaves the bytes unchanged.
        if (buf == null || key == null || key.length == 0) {
            return;
        }
        // The key schedule is rebuilt on every call, so each call starts the stream afresh;
        // crypting a range in two calls differs from one call over it.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        int i = 0;
        int j = 0;
        // The end is clamped to the buffer, so an over-long length stops at its end.
        int end = Math.min(buf.length, offset + length);
        for (int k = offset; k < end; k++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            buf[k] ^= (byte) s[(s[i] + s[j]) & 0xFF];
        }
    }
}
