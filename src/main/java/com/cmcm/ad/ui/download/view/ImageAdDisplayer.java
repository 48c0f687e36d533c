/*
 * Loads an ad's image URL into imageView, picking the loader by the view's concrete class: an
 * AsyncImageView loads itself, an AdRatioImageView goes through ImageLoader, and any other
 * ImageView gets nothing. Each bitmap that loads is also drawn into targetView through
 * displayBitmap, and loadCallback hears of it only on the AsyncImageView path. setImageView must
 * be called before bindAd, since hasContent needs it.
 */
package com.cmcm.ad.ui.download.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.bitmapcache.ImageLoader;
import com.cmcm.ad.ui.view.widget.AdRatioImageView;

public class ImageAdDisplayer extends AdViewBase {

    public ImageView imageView; // 广告大图
    public ImageView targetView;

    public AdItem adData; // 逻辑数据

    public interface ImageLoadCallback {
        public void onImageLoaded(String imageUrl, Bitmap bitmap);
    }

    private ImageLoadCallback loadCallback;


    @Override
    public void bindAd(AdItem data) {
        this.adData = data;
        if (!hasContent()) {
            return;
        }
        // An ad without an image URL leaves imageView as it was.
        final String imageUrl = data.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        if (imageView == null) {
            return;
        }

        if (imageView instanceof AsyncImageView) {
            // 0 means no placeholder was chosen; the banner default is written into the inherited
            // field, so later binds keep using it.
            if (defaultImageRes == 0) {
                defaultImageRes = R.drawable.adsdk_default_banner;
            }
            ((AsyncImageView) imageView).loadImageWithCallback(imageUrl, defaultImageRes, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // A null bitmap is a failed load, so targetView and loadCallback are left
                    // untouched.
                    if (bitmap == null) {
                        return;
                    }
                    displayBitmap(targetView, bitmap);
                    if (null != loadCallback) {
                        loadCallback.onImageLoaded(imageUrl, bitmap);
                    }
                }
            });
        } else if (imageView instanceof AdRatioImageView) {
            // Same placeholder rule as the AsyncImageView branch; this branch has no loadCallback
            // notification.
            if (defaultImageRes == 0) {
                defaultImageRes = R.drawable.adsdk_default_banner;
            }
            ImageLoader.loadWithCallback(imageView.getContext(), imageUrl, defaultImageRes, imageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    displayBitmap(targetView, bitmap);
                }
            });

        }
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setTargetView(ImageView targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean hasContent() {
        if (adData != null && imageView != null) {
            return true;
        }
        return false;
    }

    public void setLoadCallback(ImageLoadCallback loadCallback){
        this.loadCallback = loadCallback;
    }
}
