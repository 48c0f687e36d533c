package com.alterel.util;

import java.io.File;

/**
 * Measures a file or folder tree: results[0] the bytes, results[1] the files, results[2] the
 * folders (the root folder included). Symbolic links are not followed.
 */
public class SizeCalculator {

    public static void calculate(File file, long[] results, IProgressCtrl ctrl) {
        if (file == null || results == null || results.length < 3 || !file.exists()) {
            return;
        }
        walk(file, results, ctrl);
    }

    private static void walk(File file, long[] results, IProgressCtrl ctrl) {
        if (ctrl != null && ctrl.isStop()) {
            return;
        }
        if (file.isDirectory()) {
            results[2]++;
            if (isLink(file)) {
                return;
            }
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                walk(child, results, ctrl);
            }
        } else {
            results[0] += file.length();
            results[1]++;
        }
    }

    private static boolean isLink(File file) {
        try {
            return java.nio.file.Files.isSymbolicLink(file.toPath());
        } catch (Exception e) {
            return false;
        }
    }
}
