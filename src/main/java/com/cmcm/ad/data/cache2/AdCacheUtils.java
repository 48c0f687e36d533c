/*
 * Prunes a folder of cached .mp4 videos, found from the path of one video in it. The four most
 * recently modified .mp4 files are always kept; any older one is deleted only once it is more than
 * VIDEO_CACHE_TIME old.
 */
package com.cmcm.ad.data.cache2;

import android.text.TextUtils;

import com.cmcm.ad.logging.core.AdLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdCacheUtils {

    /**
     * Example: with seven .mp4 files the three oldest are candidates, and only those last modified
     * over six hours ago are deleted. With four or fewer files nothing is touched.
     */
    public static void trimVideoCache(String currentVideoFullPath) {
        AdLogger.logErrorTagged("AdCacheUtils", " managerVideoLocalCache: path" + currentVideoFullPath);
        File[] cacheDataFiles = listVideoFiles(currentVideoFullPath);
        if (cacheDataFiles == null) {
            return;
        }
        if (cacheDataFiles.length > 4) {
            List<File> filesSortByModifyDesc = sortByModified(cacheDataFiles);
            if (filesSortByModifyDesc == null) return;
            int fileCount = filesSortByModifyDesc.size();
            if (fileCount > 4) {
                List<File> favoriteFilesByModifyDesc = filesSortByModifyDesc.subList(4,
                        fileCount);
                deleteExpired(favoriteFilesByModifyDesc);
            }
        }
    }

    /**
     * Returns null unless the path is non-empty, ends in .mp4 and exists with a directory parent;
     * otherwise lists only the regular .mp4 files in that parent, the given file included.
     */
    private static File[] listVideoFiles(String currentVideoFullPath) {
        if (TextUtils.isEmpty(currentVideoFullPath)) {
            return null;
        }
        if (!currentVideoFullPath.endsWith(".mp4")) {
            return null;
        }
        File currentVideoFile = new File(currentVideoFullPath);
        if (!currentVideoFile.exists()) return null;
        String cacheDirPath = currentVideoFile.getParent();
        AdLogger.logErrorTagged("AdCacheUtils", " cacheDirPath:" + cacheDirPath);
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.isDirectory()) return null;
        File[] cacheDataFiles = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null || !file.exists()) return false;
                if (file.isDirectory()) return false;
                String fileName = file.getName();
                if (TextUtils.isEmpty(fileName)) return false;
                if (!fileName.endsWith(".mp4")) return false;
                return true;
            }
        });
        return cacheDataFiles;
    }

    private static List<File> sortByModified(File[] files) {
        if (files == null || files.length == 0)
            return null;
        // Arrays.asList wraps the array, so sorting the list also reorders the array; the
        // comparator puts o2 before o1, giving newest first.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareByModified((File) object1, (File) object2);
            }

            public int compareByModified(File o1, File o2) {
                long modify1 = o2.lastModified();
                long modify2 = o1.lastModified();
                return Long.compare(modify1, modify2);
            }
        });
        return fileList;

    }

    /**
     * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    static final long VIDEO_CACHE_TIME = 6 * 60 * 60 * 1000;


    /**
     * Skips null files and those modified within the last six hours. The result of delete is
     * ignored, and an exception ends the loop after being printed.
     */
    private static void deleteExpired(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        try {
            for (File f : files) {
                if (f == null || f.lastModified() + VIDEO_CACHE_TIME > System.currentTimeMillis()) {
                    continue;
                }
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
