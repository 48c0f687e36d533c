package com.special.wifi.common.safe.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.for_.do_.if_.for__2;
import com.for_.do_.if_.int__2;
import com.for_.do_.if_.new__2;

/**
 * Static entry point that initializes the int__2 loader lazily from the application context.
 */
public class ImageLoader {
    public static final int USE_MANAGED = 1;
    public static final int BLOCKING = 2;
    public static final int IGNORE = 4;

    /**
     * This options object is shared by cachedConfig and plainConfig; rawConfig gets its own.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static final for__2 cachedConfig = new for__2.do__2()
            .do__6(true)
            .for__4(true)
            .do__9(decodeOptions)
            .do__10(new com.for_.do_.if_.for_.if__2(250))
            .do__12();
    private static final for__2 plainConfig = new for__2.do__2()
            .do__6(false)
            .for__4(false)
            .do__9(decodeOptions)
            .do__12();
    private static final for__2 rawConfig = new for__2.do__2()
            .do__6(true)
            .for__4(false)
            .do__9(new BitmapFactory.Options())
            .do__12();


    private static void initLoader(Context context) {
        // With no context, nothing is initialized and the load below runs against the loader as it
        // is.
        if (context == null) return;
        new__2.do__2 config = new new__2.do__2(context);
        int__2.do__5().do__6(config.do__7());
    }


    public static Bitmap loadBitmap(String path, int mode) {
        // Checked on every call, so initialization is tried again until if__4 reports true.
        if (!int__2.do__5().if__4()) {
            initLoader(ContextHolder.getContext());
        }
        for__2 config;
        // Modes look like bit flags 1, 2 and 4 but are matched one at a time. A combined value
        // such as 3 takes the default branch and gets cachedConfig.
        switch (mode) {
            case USE_MANAGED:
                config = cachedConfig;
                break;
            case BLOCKING:
                config = plainConfig;
                break;
            case IGNORE:
                config = rawConfig;
                // falls through: this mode ends up with the cached config
            default:
                config = cachedConfig;
                break;
        }
        return int__2.do__5().do__8(path, config);
    }
}
