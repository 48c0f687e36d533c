/*
 * Reads memory figures from the Linux /proc/meminfo text and turns them into a usage percentage.
 * readMemInfoValue scans the file for one named field, and getMemTotal and getMemAvailable wrap
 * it, turning an IOException into null. getMemUsagePercent parses both strings and derives the
 * percent, falling back to 0 whenever a figure is missing or unusable.
 */
package com.special.common.memory;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemInfoUtils {

    /**
     * Opens the file anew on each call and returns the text after the colon of the first line that
     * fully matches, e.g. "MemTotal:  5914692 kB" gives "5914692 kB", or null if no line matches.
     * The name goes into the regex unescaped, and matches() needs the line to start with it
     * exactly.
     */
    public static String readMemInfoValue(String name) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        Pattern pattern = Pattern.compile(name + "\\s*:\\s*(.*)");
        try {
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                } else {
                    return null;
                }
            }
        } finally {
            // Runs on both return paths and on a read failure, so the file handle is released
            // either way.
            reader.close();
        }
    }


    /**
     * @return totalMem value string like "5914692 kB"
     */
    public static String getMemTotal() {
        String totalMem = null;
        try {
            totalMem = readMemInfoValue("MemTotal");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMem;
    }


    /**
     * @return memAvailable value string like "5914692 kB"
     */
    public static String getMemAvailable() {
        String memAvailable = null;
        try {
            memAvailable = readMemInfoValue("MemAvailable");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memAvailable;
    }


    /**
     * @return mem usage percent
     */
    public static int getMemUsagePercent() {
        String memAvailable = getMemAvailable();
        String memTotal = getMemTotal();

        float totlaM = 0, availableM = 0;
        int usagePercent = 0;
        try {
            if (!TextUtils.isEmpty(memAvailable)) {
                String[] availableArr = memAvailable.split(" ");
                if (availableArr != null && availableArr.length > 0) {
                    long available = Long.parseLong(availableArr[0]);
                    // Keeps only the number before the first space and turns kB into MB with long
                    // division, so the fraction is dropped before the float assignment: 5914692 /
                    // 1024 gives 5776.
                    availableM = available / 1024;
                }
            }
            if (!TextUtils.isEmpty(memTotal)) {
                String[] totalArr = memTotal.split(" ");
                if (totalArr != null && totalArr.length > 0) {
                    long total = Long.parseLong(totalArr[0]);
                    totlaM = total / 1024;
                }
            }
            // Both must be positive, so a missing, unparseable or sub-1 MB figure leaves the
            // result at 0. Example: total 5776 MB and available 2888 MB give (1 - 0.5) * 100 = 50,
            // and the int cast truncates any fraction.
            if (totlaM > 0 && availableM > 0) {
                usagePercent = (int) ((1.0f - availableM / totlaM) * 100);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return usagePercent;
    }
}
