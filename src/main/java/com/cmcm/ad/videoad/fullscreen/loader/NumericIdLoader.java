/*
 * Ad loader of type 7 that checks its place id on a pool thread: an empty id, or one that does not
 * parse to a nonzero long, reports error 10009 to the listener.
 */
package com.cmcm.ad.videoad.fullscreen.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.videoad.load.callback.AdListener;

public class NumericIdLoader extends AsyncAdLoader {

    private String appKey;
    private String placeId;
    private Context context;

    public NumericIdLoader(Context context, String appKey, String placeId) {
        this.context = context;
        this.appKey = appKey;
        this.placeId = placeId;
    }

    @Override
    public byte getAdType() {
        return 7;
    }

    @Override
    protected void doLoad(boolean isPrefetch, int refresh, AdListener listener) {
        if (TextUtils.isEmpty(placeId)) {
            if (listener != null) {
                listener.onError(10009, "parameter id is empty in tian ma config");
            }
            return;
        }

        // Stays 0 when parsing throws, so "abc" and "0" both fall into the error branch below.
        long id = 0;
        try {
            id = Long.parseLong(placeId);
        } catch (Exception e) {
            // a non-numeric id is treated as missing
        }

        // A null listener is skipped without any report.
        if (id == 0 && listener != null) {
            listener.onError(10009, "parameter id is empty in tian ma config");
        }
    }
}
