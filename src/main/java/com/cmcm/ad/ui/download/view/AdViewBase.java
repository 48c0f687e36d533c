/*
 * Base for the ad view helpers: it holds an ad type, a default image resource and a Handler bound
 * to the main looper. The lifecycle hooks onAttach, onDetach, bindAd, onShow and onViewCreated are
 * empty for subclasses to override, and hasContent reports false unless overridden.
 */
package com.cmcm.ad.ui.download.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.ad.interfaces.AdItem;
import com.special.common.break_animation.BitmapBlur;

public class AdViewBase {

    protected int type;
    protected Handler mainHandler;
    /** Shown while the ad's image loads, and when it cannot load. */
    protected int defaultImageRes;

    public void setDefaultImage(int resId) {
        this.defaultImageRes = resId;
    }

    /**
     * Shows the result of BitmapBlur.blurScaled with 60 and 0.5f; a null result leaves the view's
     * current image in place.
     */
    protected void displayBitmap(ImageView imageView, Bitmap bm) {
        if (imageView != null) {
            bm = BitmapBlur.blurScaled(bm, 60, 0.5f);
            if (bm != null) {
                imageView.setImageBitmap(bm);
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whatever thread
     * built the object.
     */
    public AdViewBase() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void bindAd(AdItem card) {

    }

    public void onShow() {

    }

    public boolean hasContent() {
        return false;
    }

    public void onViewCreated(View view) {
    }

}
