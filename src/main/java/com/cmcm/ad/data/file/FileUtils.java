/*
 * Static helpers for local files: creating a directory, checking existence, renaming, deleting and
 * stripping a name's extension; only fileExists reports an outcome to the caller.
 */
package com.cmcm.ad.data.file;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件相关操作
 */
public class FileUtils {


    /**
     * 创建文件夹
     */
    public static void createDir(String dir) {
        // mkdir creates only the last path level, so a missing parent means nothing is made; any
        // exception is only printed.
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdir();
              }
        } catch (Exception e) {
                 e.printStackTrace();
        }
    }


    /**
     * 判断文件是否存在
     *
     * @param strFile 文件路径
     * @return 存在true,不存在false
     */
    public static boolean fileExists(String strFile) {
        // A null path makes the File constructor throw NullPointerException.
        File f = new File(strFile);
        if (!f.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 文件重命名
     *
     * @param srcFilename  文件原路径
     * @param destFileName 文件目标路径
     */
    public static void renameFile(String srcFilename, String destFileName) {
        if (TextUtils.isEmpty(srcFilename)) {
            return;
        }
        if (TextUtils.isEmpty(destFileName)) {
            return;
        }

        File srcFile = new File(srcFilename);
        File newFile = new File(destFileName);
        // The boolean result of renameTo is dropped, so callers cannot tell whether the move
        // happened.
        srcFile.renameTo(newFile);
    }

    /**
     * 去除扩展名
     */
    public static String stripExtension(String strFileName) {
        if (strFileName != null && strFileName.length() > 0) {
            // Cuts at the last dot, so "a.b.txt" becomes "a.b" and ".cfg" becomes an empty string;
            // a name without a dot comes back unchanged.
            int i = strFileName.lastIndexOf('.');
            if (i > -1 && i < strFileName.length()) {
                strFileName = strFileName.substring(0, i);
            }
        }
        return strFileName;
    }

    /**
     * 删除文件
     *
     * @param fileName 文件路径
     */
    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        // Directories and missing paths are left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
