/*
 * Loads a typeface by file name from the assets' fonts folder and caches each successful load in a
 * shared table that later calls reuse. A failed load falls back to Typeface.DEFAULT, which is not
 * cached, so the next call retries the asset.
 */
package com.special.widgets.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUitls {
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String typefaceKey) {
        Typeface mTypeface = typefaceCache.get(typefaceKey);
        if (mTypeface == null) {
            try {
                mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceKey);
                if (mTypeface != null) {
                    typefaceCache.put(typefaceKey, mTypeface);
                }
            } catch (Exception e) {
                mTypeface = null;
            }
        }

        // A null load or a thrown exception both reach this fallback.
        if (mTypeface == null) {
            mTypeface = Typeface.DEFAULT;
        }

        return mTypeface;
    }

    public @interface RobotoFamily {
    }

}
