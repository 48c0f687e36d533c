/*
 * Deletes a single file, or a folder together with everything below it.
 */
package com.special.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything below it.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Children go first because File.delete removes only an empty directory.
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // False when any child could not be deleted, since the folder is then not empty.
        return dir.delete();
    }
}
