package com.alterel.utilext;

import com.alterel.util.HashUtil;

public class Md5Util {

    /**
     * The lower-case hex md5 of the text's UTF-8 bytes; null for null text.
     */
    public static String getStringMd5(String text) {
        return HashUtil.getHash(text);
    }

    public static String getBytesMd5(byte[] data) {
        return HashUtil.hash(data);
    }
}
