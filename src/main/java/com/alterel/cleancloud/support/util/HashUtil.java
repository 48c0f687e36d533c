package com.alterel.cleancloud.support.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The md5 keys questions are asked by (lower-case hex).
 */
public final class HashUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtil() {
    }

    /** a new md5 digest, or null where the platform has none */
    public static MessageDigest createMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
    }

    /** the md5 of a text's UTF-8 bytes; 16 zero bytes where the platform has none */
    public static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[16];
        }
    }

    public static String md5Hex(MessageDigest md5, String text) {
        if (md5 == null || text == null) {
            return null;
        }
        md5.reset();
        return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** a package's key: the md5 of its name */
    public static String cloudHash(MessageDigest md5, String pkgName) {
        return md5Hex(md5, pkgName);
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
