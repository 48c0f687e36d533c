/*
 * Loads the icon typeface from the app's assets the first time it is asked for and keeps it in a
 * singleton created eagerly, so later calls reuse it.
 */
package com.special.clean.prescan;

import android.content.Context;
import android.graphics.Typeface;

public class IconFont {

    private static IconFont INSTANCE = new IconFont();

    private Typeface typeface;

    private IconFont() {

    }

    public static IconFont getInstance() {
        return INSTANCE;
    }

    /**
     * Once the typeface is cached, the context argument is ignored; only the first call reads the
     * asset.
     */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/CM-icons.ttf");
        }
        return typeface;
    }
}
