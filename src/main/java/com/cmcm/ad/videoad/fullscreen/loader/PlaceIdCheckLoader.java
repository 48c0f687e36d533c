/*
 * Ad loader of type 1 whose doLoad, run on a pool thread, reports error 10009 when the place id is
 * null or empty, and returns without calling the listener otherwise.
 */
package com.cmcm.ad.videoad.fullscreen.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.videoad.load.callback.AdListener;

public class PlaceIdCheckLoader extends AsyncAdLoader {

    private String appKey;
    private String placeId;
    private Context context;

    public PlaceIdCheckLoader(Context context, String appKey, String placeId) {
        this.context = context;
        this.appKey = appKey;
        this.placeId = placeId;
    }

    @Override
    public byte getAdType() {
        return 1;
    }

    @Override
    public void doLoad(boolean isPrefetch, int refresh, AdListener listener) {
        // Unlike NumericIdLoader, any non-empty id passes here, numeric or not.
        if (TextUtils.isEmpty(placeId)) {
            listener.onError(10009,
                    "parameter id is empty in tian ma config");
        }
    }
}
