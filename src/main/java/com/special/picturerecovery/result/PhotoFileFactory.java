/*
 * Creates PhotoFile instances, either shared per path through a static cache or fresh on each
 * call.
 */
package com.special.picturerecovery.result;

import androidx.annotation.NonNull;

import com.special.picturerecovery.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoFileFactory {

    /**
     * Grows with every new path until clear is called; all access goes through the class-level
     * lock of the synchronized methods.
     */
    private static Map<String, PhotoFile> cache = new HashMap<>();

    /***
     * 按路径缓存PhotoFile
     * @param path
     */
    public static synchronized PhotoFile getOrCreate(@NonNull String path) {
        long startTime = System.currentTimeMillis();
        PhotoFile photo = cache.get(path);
        if (photo == null) {
            photo = new PhotoFile(new File(path));
            cache.put(path, photo);
        }
        // Logs how many milliseconds the lookup took.
        long use = System.currentTimeMillis() - startTime;
        DebugLog.d("photo-recovery-photo-model", "" + use);
        return photo;
    }

    public static PhotoFile createFile(String path) {
        // Bypasses the cache: every call returns a new instance, even for a cached path.
        return new PhotoFile(new File(path));
    }

    /**
     * Forgets every cached photo; later calls create new instances.
     */
    public static synchronized void clear() {
        cache.clear();
    }
}
