/*
 * Trims and parses the first line of /proc/<pid>/oom_adj as an integer, so a pid that has exited,
 * or a file that cannot be read, ends in the fallback.
 */
package com.special.wifi.common.process2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ProcessInfo {
    public static int defaultOomAdj = 9;

    /**
     * 读取进程的oom_adj值
     */
    public static int readOomAdj(int pid) {
        try {
            File oomAdjFile = new File("/proc/" + pid + "/oom_adj");
            FileInputStream inputStream = new FileInputStream(oomAdjFile);
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            String line;
            try {
                // An empty file makes readLine return null and the trim throw, which lands in the
                // catch; the stream is closed in finally either way.
                line = dataInputStream.readLine().trim();
            } finally {
                dataInputStream.close();
            }

            return Integer.valueOf(line);
        } catch (Exception exception) {
            // 读取失败时返回0
        }

        return 0;
    }
}
