/*
 * Lays out a result-page ad whose frame sits over a top banner and is sized from the banner's
 * measured height, and paints that banner with a blurred copy of the ad image. onAdBound records
 * the platform id and sets isBound. onMeasure then waits until setExposeTime's timestamps show at
 * least delayMillis of exposure before calling adjustAdLayout, which posts the sizing work to run
 * once topImageView has been measured. Blurred backgrounds come from the media controller's load
 * callback and from loadBackgroundImage; both go through showBlurredBackground, which blurs off
 * the main thread and posts the result back through mainHandler. destroy sets isDestroyed, which
 * stops pending layout and blur work.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cmcm.ad.R;
import com.cmcm.ad.data.vendor.BaiduCacheAd;
import com.cmcm.ad.data.vendor.GdtCacheAd;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.download.view.ImageAdDisplayer;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.base.application.BaseApplication;
import com.special.common.break_animation.BitmapBlur;
import com.special.common.bitmap.BitmapScaler;
import com.special.concurrent.background.BackgroundThread;
import com.special.utils.BrandUtils;
import com.special.utils.DensityUtils;
import com.special.utils.DrawableUtils;

/**
 * TT新的结果页广告布局
 */
public class ResultViewTTAdView extends BaseCmAdView {

    /**
     * Stays INVISIBLE from bindViews until adjustAdLayout has sized it against the measured banner
     * height, so it never shows at its unadjusted size.
     */
    private FrameLayout adFrame;
    /**
     * Banner whose measured height drives every size in adjustAdLayout; it also receives the
     * blurred background.
     */
    private RelativeLayout topImageView;
    /**
     * Platform id of the bound ad, or -1 before any bind. Ad types not matched in onAdBound keep
     * the previous value. Only 0 and 4 take the 307:173 branch of adjustAdLayout; every other value takes
     * the 128:222 branch.
     */
    private int resourceType = -1;
    /**
     * Set at the end of onAdBound; until then onMeasure returns without scheduling any layout
     * work.
     */
    private boolean isBound = false;
    /**
     * Set on the first adjustAdLayout that gets past its null checks, and cleared again if the view is
     * detached or the banner has no measured height yet, so a later measure retries. While set,
     * onMeasure and adjustAdLayout both return early, so the layout adjustment runs at most once per
     * view.
     */
    private boolean isLayoutPending = false;
    /**
     * Created in bindViews on the main looper, so bindViews must run before onMeasure or a blur
     * result can post to it.
     */
    private Handler mainHandler;
    /**
     * Both are set by setExposeTime; 0 means not recorded yet. onMeasure uses them to make sure
     * the ad has been exposed for delayMillis before adjustAdLayout runs.
     */
    private long startTime;
    private long endTime;
    /**
     * Minimum exposure, in milliseconds, before the ad frame is resized and shown.
     */
    private final int delayMillis = 360;

    /**
     * Set by destroy and checked by the image callback, adjustAdLayout and the blur result,
     * because work queued earlier can still arrive afterwards.
     */
    private boolean isDestroyed = false;

    public ResultViewTTAdView(Context context) {
        super(context);
    }

    public ResultViewTTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultViewTTAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_new_result_view_tt;
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        adFrame = v.findViewById(R.id.fl_ad);
        topImageView = v.findViewById(R.id.new_top_img_view);
        // The icon is hidden as well because its topMargin depends on the banner height;
        // adjustAdLayout makes both visible once that height is known.
        adFrame.setVisibility(INVISIBLE);
        appIcon.setVisibility(INVISIBLE);

        // Rounded white background with radius argument 3, shown behind the ad content inside the
        // frame.
        GradientDrawable noSizeDrawable = DrawableUtils.createRoundDrawable(BaseApplication.getAppContext(), 3, "#FFFFFF");
        adFrame.setBackground(noSizeDrawable);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initMediaController() {
        super.initMediaController();
        // Only ImageAdDisplayer offers a load callback; other controllers get no callback, so no
        // blur is triggered from here.
        if (mediaController != null && mediaController instanceof ImageAdDisplayer) {

            mediaController.setType(R.drawable.adsdk_ad_default_img_color);
            ((ImageAdDisplayer) mediaController).setLoadCallback(new ImageAdDisplayer.ImageLoadCallback() {
                @Override
                public void onImageLoaded(final String url, final Bitmap bitmap) {

                    if (isDestroyed) {
                        return;
                    }

                    if (!TextUtils.isEmpty(url) && bitmap != null) {
                        // A load can finish after the view has been rebound to another ad, so
                        // bitmaps whose url differs from the current ad's image are dropped.
                        if (!url.equals(adData.getImageUrl())) {
                            return;
                        }
                        showBlurredBackground(bitmap);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure can run many times. Each pass that gets past the first check may post another
        // adjustAdLayout; the isLayoutPending check inside adjustAdLayout absorbs the duplicates.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 是否有数据
        if (!isBound || isLayoutPending) {
            return;
        }

        long nowTime = System.currentTimeMillis();
        long exposedMillis = nowTime - startTime;
        if (startTime <= 0) {
            // 未曝光过，延迟360毫秒
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustAdLayout();
                }
            }, delayMillis);
        } else if (endTime <= 0 && exposedMillis > 0 && exposedMillis < delayMillis) {
            // 曝光不足360毫秒，等够剩余时间
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustAdLayout();
                }
            }, delayMillis - exposedMillis);
        } else {
            // Reached when exposure is already at least 360 ms, when endTime has been recorded, or
            // when exposedMillis is not positive.
            adjustAdLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any delayed adjustAdLayout and pending blur results so they do not run against a detached
        // view.
        mainHandler.removeCallbacksAndMessages(null);
    }

    // 根据测量的高度调整广告布局
    private void adjustAdLayout() {

        // Several delayed runnables can reach this method; after the first one has passed the null
        // checks and set isLayoutPending, the rest return here.
        if (isDestroyed) {
            return;
        }

        if (topImageView == null) {
            return;
        }

        if (isLayoutPending) {
            return;
        }
        isLayoutPending = true;

        // isAttachedToWindow needs API 19, so on older versions this check is skipped and the
        // layout proceeds. Clearing the flag lets a later measure try again.
        if (Build.VERSION.SDK_INT >= 19 && !ResultViewTTAdView.this.isAttachedToWindow()) {
            isLayoutPending = false;
            return;
        }

        // 使用View#post将会把消息入队到主线程消息队列
        topImageView.post(new Runnable() {
            @Override
            public void run() {
                // The post runs after the current layout pass, so the banner's measured height is
                // available here. A height of 0 clears the flag so that the next onMeasure
                // retries.
                int bannerHeight = topImageView.getMeasuredHeight();
                if (bannerHeight <= 0) {
                    isLayoutPending = false;
                    return;
                }
                // 22dp is the fallback; a positive left margin already on the frame (for example
                // one set by an earlier bind) takes its place.
                int sideMargin = DensityUtils.dpToPx(BaseApplication.getAppContext(), 22f);

                // 修改当前广告容器的布局参数
                RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) adFrame.getLayoutParams();
                // 如果当前存在间距就更新间距
                if (frameLayoutParams != null && frameLayoutParams.leftMargin > 0) {
                    sideMargin = frameLayoutParams.leftMargin;
                }

                // 修改Icon的偏移
                FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) appIcon.getLayoutParams();
                if (iconLayoutParams != null) {
                    // Icon的向下位移量
                    iconLayoutParams.topMargin = bannerHeight - appIcon.getHeight() / 2;
                    appIcon.setLayoutParams(iconLayoutParams);
                }
                appIcon.setVisibility(VISIBLE);

                // 除了icon以外，其余布局偏移
                if (resourceType == 0 || resourceType == 4) {
                    // 宽高比为: 307： 173
                    int maxHeight = bannerHeight - (DensityUtils.dpToPx(BaseApplication.getAppContext(), 68) - appIcon.getHeight() / 2);
                    int screenWidth = BrandUtils.getScreenWidth(BaseApplication.getAppContext());
                    int videoMaxWidth = screenWidth - sideMargin * 2;
                    int videoMaxHeight = videoMaxWidth * 173 / 307;

                    int height;
                    int width;
                    int margin;

                    if (videoMaxHeight > maxHeight) {
                        height = maxHeight;
                        width = height * 307 / 173;
                    } else {
                        width = videoMaxWidth;
                        height = videoMaxHeight;
                    }
                    margin = (screenWidth - width) / 2;

                    int topAndBottom = (bannerHeight - height) / 2;
                    // 设置广告图距离左右间距，以及广告图的高度
                    if (frameLayoutParams != null) {
                        frameLayoutParams.rightMargin = margin;
                        frameLayoutParams.leftMargin = margin;
                        frameLayoutParams.topMargin = topAndBottom;

                        frameLayoutParams.height = height;
                        // The frame gets the full screen width, and the computed left and right
                        // margins inset it on both sides.
                        frameLayoutParams.width = screenWidth;
                    }



                } else {
                    // 宽高比为: 128： 222
                    // 显示的高度 = 顶部图的高度 - appIcon的半高 - 32dp
                    int maxHeight = bannerHeight - appIcon.getHeight() / 2 - DensityUtils.dpToPx(BaseApplication.getAppContext(), 32);
                    int imgMaxWidth = maxHeight * 128 / 222;

                    // 设置广告图距离左右间距，以及广告图的高度
                    if (frameLayoutParams != null) {
                        // 左右为0
                        frameLayoutParams.leftMargin = 0;
                        frameLayoutParams.rightMargin = 0;
                        // 水平居中
                        frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        frameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        frameLayoutParams.height = maxHeight;
                        frameLayoutParams.width = imgMaxWidth;
                        // 设置广告图的topMargin(16dp)
                        frameLayoutParams.topMargin = DensityUtils.dpToPx(BaseApplication.getAppContext(), 16);
                    }
                }

                // The frame becomes visible only after its size is set. The params were changed in
                // place rather than through setLayoutParams, so requestLayout is what makes them
                // take effect.
                adFrame.setVisibility(VISIBLE);
                adFrame.requestLayout();
            }
        });
    }

    /**
     * 绑定数据
     */
    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);

        // ThirdPartyAdCard loads a blurred background for ids 7 and 4; the other vendor types load
        // it only for id 4. Each vendor branch except ThirdPartyAdCard logs the title, image url
        // and id under a fixed tag.
        if (ad instanceof ThirdPartyAdCard) {
            resourceType = ((ThirdPartyAdCard) ad).getPlatformId();
            if (resourceType == 7 || resourceType == 4) {
                loadBackgroundImage();
            }
        } else if (ad instanceof GdtCacheAd) {
            resourceType = ((GdtCacheAd) ad).getPlatformId();
            if (resourceType == 4) {
                loadBackgroundImage();
            }
            AdLogger.logErrorTagged("3988105", "广点通广告，标题：" + ad.getTitle() + " \n 图片URL：" + ad.getImageUrl() + "  \n 资源类型：" + resourceType);

        } else if (ad instanceof KsCacheAd) {
            resourceType = ((KsCacheAd) ad).getPlatformId();
            if (resourceType == 4) {
                loadBackgroundImage();
            }
            AdLogger.logErrorTagged("3988105", "广点通广告，标题：" + ad.getTitle() + " \n 图片URL：" + ad.getImageUrl() + "  \n 资源类型：" + resourceType);
        } else if (ad instanceof BaiduCacheAd) {
            resourceType = ((BaiduCacheAd) ad).getPlatformId();
            if (resourceType == 4) {
                loadBackgroundImage();
            }
            AdLogger.logErrorTagged("3988105", "百度广告，标题：" + ad.getTitle() + " \n 图片URL：" + ad.getImageUrl() + "  \n 资源类型：" + resourceType);
        }
        // Set after resourceType is updated, so any adjustAdLayout scheduled from this bind uses
        // the new id.
        isBound = true;
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    /**
     * 加载广告图片，并用其生成背景图片
     */
    private void loadBackgroundImage() {
        // The url is captured at request time and compared with the current ad's url on response,
        // which drops results for an ad replaced in the meantime.
        final String url = adData.getImageUrl();
        BitmapCacheManager.getInstance().loadImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && TextUtils.equals(url, adData.getImageUrl())) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader can call onResponse immediately with a null bitmap when
                    // the image is not cached, so only a non-null bitmap is blurred. Load errors
                    // are ignored and the banner keeps its current background.
                    if (bitmap != null) {
                        showBlurredBackground(bitmap);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 生成背景图片
     */
    private void showBlurredBackground(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The image is downscaled by 4 before a radius-40 blur to cut the blur cost. If
                // downscaling returns null, the full-size bitmap is blurred instead.
                Bitmap inSampleSizeBitmap = BitmapScaler.downscale(bitmap, 4);
                final Bitmap bm;
                if (inSampleSizeBitmap != null) {
                    bm = BitmapBlur.blur(inSampleSizeBitmap, 40);
                } else {
                    bm = BitmapBlur.blur(bitmap, 40);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // destroy only removes messages already queued, and a blur still running
                        // posts afterwards, so the flag is checked again here.
                        if (isDestroyed) {
                            return;
                        }

                        if (topImageView != null && bm != null) {
                            topImageView.setBackground(new BitmapDrawable(topImageView.getResources(), bm));
                        }
                    }
                });
            }
        });
    }

    /**
     * true records the start of exposure and false its end. onMeasure treats a non-zero endTime as
     * finished exposure and adjusts at once.
     */
    public void setExposeTime(boolean isStart) {
        if (isStart) {
            startTime = System.currentTimeMillis();
        } else {
            endTime = System.currentTimeMillis();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        isDestroyed = true;
        // Clears every delayed layout and blur result queued on the handler; the flag set just
        // above covers work that is still in flight.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
