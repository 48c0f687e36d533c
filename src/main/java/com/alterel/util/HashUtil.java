package com.alterel.util;

import java.security.MessageDigest;

public class HashUtil {

    /**
     * The lower-case hex md5 of a text's UTF-8 bytes (the key the cache tables store package
     * names under); null for null.
     */
    public static String getHash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return hash(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The lower-case hex md5 of the bytes.
     */
    public static String hash(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
