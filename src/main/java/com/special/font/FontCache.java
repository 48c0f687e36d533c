/*
 * Loads typefaces from the app's assets and keeps them in one static table keyed by asset path, so
 * a given path is normally created once per process. getTypeface turns a string resource into a
 * path and delegates to loadFromAsset. loadWithFallback returns a fallback or the default typeface
 * when loading fails. Both loaders lock the table for the whole lookup and insert, so threads
 * cannot interleave a check with a put.
 */
package com.special.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    /**
     * Hashtable accepts no null keys or values, so a null asset path throws here rather than being
     * cached.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>(2);

    public static Typeface getTypeface(final Context context, final int id) {
        final String assetPath = context.getString(id);
        return loadFromAsset(context, assetPath);
    }

    public static Typeface loadFromAsset(final Context context, final String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    // A failed load is not cached, so the next call with the same path tries the
                    // asset again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    /**
     * 从字体文件中加载字体，如果失败则降级到其他字体
     *
     * @param context      上下文
     * @param assetPath    文件路径
     * @param fallbackFont 降级字体
     * @return 字体
     */
    public static Typeface loadWithFallback(final Context context, final String assetPath, final Typeface fallbackFont) {
        synchronized (cache) {
            Typeface tf = cache.get(assetPath);
            if (tf != null) {
                return tf;
            }
            try {
                tf = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, tf);
            } catch (Exception e) {
                final String openGlPkgName = context.getPackageName();
                if (!context.getPackageName().equals(openGlPkgName)) {
                    return loadFromAsset(context, assetPath);
                }
            }
            // tf is only null when createFromAsset threw. A caller-supplied fallback is returned
            // without caching, so later calls retry the asset. Typeface.DEFAULT is instead stored
            // under the path, so later calls stop retrying.
            if (tf == null) {
                if (fallbackFont != null) {
                    return fallbackFont;
                }
                tf = Typeface.DEFAULT;
            }
            cache.put(assetPath, tf);
            return tf;
        }
    }
}
