/*
 * Hashes a string to the CRC-32 of its bytes in the platform default charset, returning 0 when the
 * string is null or empty.
 */
package com.special.utils.checksum;

import android.text.TextUtils;

import java.util.zip.CRC32;

public class Crc32Utils {

    /**
     * Null and zero-length arrays give 0 without creating a CRC32 instance.
     */
    private static long computeCrc32(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            return crc32.getValue();
        }
        return 0;
    }

    /**
     * 计算字符串的CRC值
     * @return crc.value
     */
    public static long hashString(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return computeCrc32(str.getBytes());
    }
}
