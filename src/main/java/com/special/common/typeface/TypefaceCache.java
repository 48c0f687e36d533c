package com.special.common.typeface;

import android.content.Context;
import android.graphics.Typeface;

import com.special.font.FontCache;

/**
 * FontCache under the name the views use; a font is named by its asset path or by a string
 * resource holding that path.
 */
public class TypefaceCache extends FontCache {

    public static Typeface getTypeface(Context context, String assetPath) {
        return loadFromAsset(context, assetPath);
    }

    public static Typeface loadTypeface(Context context, String assetPath) {
        return loadFromAsset(context, assetPath);
    }
}
