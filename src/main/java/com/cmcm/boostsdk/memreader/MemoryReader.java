/*
 * Reads total, free and cached memory in bytes from the first 1024 bytes of /proc/meminfo; the
 * getters return the last values read, or preset defaults of 1 GB and 64 MB before any read.
 */
package com.cmcm.boostsdk.memreader;

import java.io.FileInputStream;
import java.io.IOException;

public class MemoryReader {

    byte[] buffer = new byte[1024];

    private long totalBytes = 1024 * 1024 * 1024;
    private long freeBytes = 1 * 64 * 1024 * 1024;
    private long cachedBytes = 1 * 64 * 1024 * 1024;

    /**
     * True when text occurs at index with at least one byte after it.
     */
    private boolean matchesAt(byte[] data, int index, String text) {
        int length = text.length();
        if (index + length >= data.length)
            return false;
        for (int i = 0; i < length; i++)
            if (data[index + i] != text.charAt(i))
                return false;
        return true;
    }

    // Returns the first number on the current line, converted from kB to bytes
    private long parseKilobytes(byte[] data, int index) {
        // Skips the label's colon and spaces, so for "MemTotal:  3926524 kB" the digits 3926524
        // become 4020760576 bytes; a line with no digits gives 0.
        while (index < data.length && data[index] != '\n') {
            if (data[index] >= '0' && data[index] <= '9') {
                int digitsStart = index;
                index++;
                while (index < data.length && data[index] >= '0'
                        && data[index] <= '9')
                    index++;
                String value = new String(data, 0, digitsStart, index
                        - digitsStart);
                try {
                    // A value too large for int throws here, and the scan continues past it on the
                    // same line.
                    return Integer.parseInt(value) * 1024l;
                } catch (Throwable e) {
                    e.printStackTrace();
                    index++;
                }
            } else {
                index++;
            }
        }
        return 0l;
    }

    // Reads MemTotal, MemFree and Cached from /proc/meminfo
    public void read() {
        try {
            // Cleared first, so a failed read or a missing label leaves 0 rather than the preset
            // value.
            totalBytes = 0l;
            freeBytes = 0l;
            cachedBytes = 0l;
            FileInputStream inputStream = new FileInputStream("/proc/meminfo");
            int bufferSize = inputStream.read(buffer);
            inputStream.close();
            int dataSize = buffer.length;
            int found = 0;
            for (int i = 0; i < bufferSize && found < 3; i++) {
                if (matchesAt(buffer, i, "MemTotal")) {
                    i += 8;
                    totalBytes = parseKilobytes(buffer, i);
                    found++;
                } else if (matchesAt(buffer, i, "MemFree")) {
                    i += 7;
                    freeBytes = parseKilobytes(buffer, i);
                    found++;
                } else if (matchesAt(buffer, i, "Cached")) {
                    i += 6;
                    cachedBytes = parseKilobytes(buffer, i);
                    found++;
                }
                // Moves i to the line's newline so the outer i++ lands on the next line start;
                // only line starts are matched, which keeps SwapCached from counting as Cached.
                for (; i < dataSize; i++) {
                    if (buffer[i] == '\n')
                        break;
                }
            }
        } catch (IOException e) {

        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getFreeBytes() {
        return freeBytes;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }
}
