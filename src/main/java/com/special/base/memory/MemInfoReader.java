/*
 * Reads the first 1024 bytes of /proc/meminfo and pulls out the MemTotal, MemFree and Cached
 * lines, converting each from kB to bytes. read() updates the fields and the getters return them.
 */
package com.special.base.memory;

import java.io.FileInputStream;
import java.io.IOException;

public class MemInfoReader {

    /**
     * These defaults of 1 GB and 64 MB apply only until read() first runs, because read() resets
     * all three fields to 0.
     */
    private long totalMemory = 1024 * 1024 * 1024;
    private long freeMemory = 64 * 1024 * 1024;
    private long cachedMemory = 64 * 1024 * 1024;
    byte[] buffer = new byte[1024];

    private boolean matchesAt(byte[] bytes, int offset, String text) {
        int textLen = text.length();
        // Returns false whenever the text would reach or pass the last byte of the array.
        if (offset + textLen >= bytes.length) {
            return false;
        }
        for (int i = 0; i < textLen; i++) {
            if (bytes[offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    // Reads the first number on the line; /proc/meminfo values are in kB
    private long parseKbValue(byte[] bytes, int offset) {
        int byteLen = bytes.length;
        int i;
        // Skips any non-digit bytes, such as the colon and spaces, up to the end of the line. For
        // example, "MemTotal:  3867064 kB" gives 3867064 × 1024 = 3959873536.
        for (i = offset; i < byteLen && bytes[i] != '\n'; i++) {
            if (bytes[i] >= '0' && bytes[i] <= '9') {
                int j;
                for (j = i + 1; j < byteLen && bytes[j] >= '0' && bytes[j] <= '9'; j++) {
                }
                // Uses the deprecated hibyte constructor with a high byte of 0, which maps each
                // ASCII byte directly to a char.
                String valueStr = new String(bytes, 0, i, j - i);
                int value = 0;
                try {
                    value = Integer.parseInt(valueStr);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // If the digits don't fit in an int, the run is skipped and the scan goes on
                    // along the same line. Returns 0 if no number parses.
                    i = j;
                    continue;
                }
                // Multiplying by 1024L does the math as a long, so large kB values don't overflow
                // an int.
                return value * 1024L;
            }
        }
        return 0;
    }

    public void read() {
        int byteLen;
        try {
            totalMemory = 0;
            freeMemory = 0;
            cachedMemory = 0;
            FileInputStream fis = new FileInputStream("/proc/meminfo");
            // There is a single read of up to 1024 bytes, so any line past that limit is never
            // seen. If read returns -1, the loop does not run and all three fields stay 0.
            byteLen = fis.read(buffer);
            fis.close();
            int byteCapacity = buffer.length;
            int itemCount = 0;
            int i = 0;
            // i always points at the start of a line, so "Cached" matches only its own line and
            // not "SwapCached". Scanning stops once all three values are found.
            while (i < byteLen && itemCount < 3) {
                if (matchesAt(buffer, i, "MemTotal")) {
                    i += 8;
                    totalMemory = parseKbValue(buffer, i);
                    itemCount++;
                } else if (matchesAt(buffer, i, "MemFree")) {
                    i += 7;
                    freeMemory = parseKbValue(buffer, i);
                    itemCount++;
                } else if (matchesAt(buffer, i, "Cached")) {
                    i += 6;
                    cachedMemory = parseKbValue(buffer, i);
                    itemCount++;
                }
                while (i < byteCapacity && buffer[i] != '\n') {
                    i++;
                }
                i++;
            }
        } catch (IOException ignored) {
        }
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public long getCachedMemory() {
        return cachedMemory;
    }
}
