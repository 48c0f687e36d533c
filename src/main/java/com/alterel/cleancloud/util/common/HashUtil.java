package com.alterel.cleancloud.util.common;

import java.nio.charset.StandardCharsets;

/**
 * Keys kept as blobs in the residual databases: the md5 bytes of a key whose text form is their
 * lower-case hex.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /** the text form of a blob key (lower-case hex) */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return com.alterel.cleancloud.support.util.HashUtil.toHex(bytes);
    }

    /**
     * The hex digits of the blob a text key stands for: a hex key is its own digits; any other
     * text stands for its UTF-8 bytes.
     */
    public static String stringToHex(String key) {
        if (key == null) {
            return null;
        }
        if (key.length() % 2 == 0 && key.matches("[0-9a-fA-F]*")) {
            return key.toLowerCase();
        }
        return com.alterel.cleancloud.support.util.HashUtil.toHex(key.getBytes(StandardCharsets.UTF_8));
    }
}
