/*
 * Draws an animated scan: a shield image, an indicator line that sweeps across it revealing a scan
 * overlay, an optional centered icon with a halo mask, and a status text below. setupShield only
 * registers a pre-draw listener; on the first frame with a positive size that listener loads the
 * bitmaps, lays out the rectangles, resizes the view and sets initialized, and onDraw draws
 * nothing before that. initAnimations builds two ScanLineAnimation instances that restart each
 * other when they end, each frame moving scanY or scanX, which onDraw reads to place the clip and
 * the indicator. releaseResources cancels the animations and text timer and recycles the bitmaps.
 */
package com.special.wifi.antivirus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alterel.wifi.R;
import com.special.utils.ScreenUtils;
import com.special.utils.LayoutUtils;
import com.special.utils.LogUtils;
import com.special.wifi.antivirus.compat.ViewLayerHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scanning view: draws a shield with a scan line sweeping over it and a text below.
 */
public class ScanningView extends View {
    private static final String TAG = "ScanningView";

    /**
     * Returns the listener that receives the new width and height once the pre-draw setup resizes
     * the view.
     */
    public SizeChangedListener getCallback() {
        return sizeChangedListener;
    }

    /**
     * Set the dimension change listener.
     *
     * @param sizeChangedListener the SizeChangedListener to set
     */
    public void setCallback(SizeChangedListener sizeChangedListener) {
        // Must be set before the first successful pre-draw setup, which is the only place the
        // listener is called.
        this.sizeChangedListener = sizeChangedListener;
    }

    public AnimationFinishCallback getmAnimFinishCallBack() {
        return mAnimFinishCallBack;
    }

    /**
     * The stored callback is cleared by releaseResources; AnimationFinishCallback declares no
     * methods, so this class calls nothing on it.
     */
    public void setAnimFinishCallBack(AnimationFinishCallback animFinishCallBack) {
        mAnimFinishCallBack = animFinishCallBack;
    }

    /**
     * onStart is called once per initAnimations, on the first start of the full scan animation,
     * not on each restart.
     */
    public void setAnimStartCallBack(AnimationStartCallback animStartCallBack) {
        mAnimStartCallBack = animStartCallBack;
    }

    /**
     * Text drawn under the shield; it is set directly, loaded from scanningStrRes, or rotated by
     * the text timer through scanningTextIds.
     */
    protected String scanningText;
    /**
     * Left x of the text, recomputed whenever the text is chosen during setup or by the timer so
     * that it is centered on shieldRect.
     */
    protected float textX;
    /**
     * Y of the text baseline, placed dipToPx(29) below shieldRect.bottom.
     */
    private int textBaseline;

    private Paint bitmapPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint scanPaint = new Paint();
    /**
     * Set in setupShield to clear no flags and add anti-aliasing, bitmap filtering and dither to
     * every draw in onDraw.
     */
    private PaintFlagsDrawFilter drawFilter = null;

    /**
     * When true, ScanLineAnimation frames leave scanX and scanY unchanged; startScanAnimation
     * resets it to false.
     */
    boolean animCancelled;
    /**
     * Guards the start callback so it fires once per initAnimations call even though the
     * animations keep restarting each other.
     */
    private boolean animStarted;

    /**
     * Set once the pre-draw setup has loaded bitmaps and laid out rectangles; setupShield and
     * onDraw both check it.
     */
    private boolean initialized = false;

    /**
     * releaseResources runs on detach only when this is true, and it starts false.
     */
    private boolean stopOnDetach = false;

    /**
     * The view is resized to shieldWidth by shieldHeight during setup; the values come from the
     * caller, from screen-width defaults, or from the measured size when still zero.
     */
    private int shieldHeight = 0;

    private int shieldWidth = 0;

    /**
     * Target width in pixels passed to loadScaledBitmap for the shield and scan bitmaps; 0 means
     * decode at natural size.
     */
    private int densityOffset = 0;
    /**
     * Scan bounds copied from shieldRect after centering; the animation moves scanY between
     * scanTop + scanHeight and scanTop, and scanX between scanLeft and scanLeft + scanWidth.
     */
    private int scanTop = 0;
    private int scanLeft = 0;
    private int scanHeight = 0;
    private int scanWidth = 0;

    /**
     * Current line positions, written by ScanLineAnimation and read by onDraw; scanY starts at the
     * shield bottom.
     */
    private float scanY = 0;
    private float scanX = 0;

    private int scanningStrRes = R.string.intl_url_clean_private_scanning_text;

    /**
     * All rectangles are in view coordinates; viewRect spans the whole view and the others are
     * centered in it by centerRect.
     */
    private Rect viewRect = new Rect();
    /**
     * Area in which the scan overlay and indicator are visible; setup replaces it with the full
     * view and onDraw moves its edges with the line.
     */
    private Rect clipRect = new Rect();
    private Rect shieldRect = new Rect();
    private Rect scanRect = new Rect();
    private Rect indicatorRect = new Rect();
    private Rect shieldIconRect = new Rect();
    private Rect shieldIconHaloRect = new Rect();
    private Bitmap shieldBitmap = null;
    private Bitmap scanBitmap = null;
    private Bitmap indicatorBitmap = null;
    private Bitmap maskBitmap = null;
    private Drawable indicatorDrawable = null;


    /**
     * String resource ids shown in turn by the text timer; scanningTextIndex counts timer runs and
     * the shown id stops at the last one.
     */
    private int[] scanningTextIds;
    private int scanningTextIndex = 0;

    private boolean useSquareMask = false;

    /**
     * Created in setup only when several texts are set, and cancelled only by releaseResources.
     */
    private Timer textChangerTimer;

    /**
     * Optional icon drawn centered in shieldIconRect, with maskBitmap drawn over it in
     * shieldIconHaloRect.
     */
    private Drawable shieldDrawable;

    /**
     * Callback interface for the dimension change events.
     */
    private interface SizeChangedListener {
        /**
         * Invoked when width and height of this <code>View</code> changed
         *
         * @param width  changed width
         * @param height changed height
         */
        void onSizeChanged(int width, int height);
    }

    public interface AnimationFinishCallback {
    }

    public interface AnimationStartCallback {

        void onStart();
    }

    private SizeChangedListener sizeChangedListener = null;
    private AnimationFinishCallback mAnimFinishCallBack = null;
    private AnimationStartCallback mAnimStartCallBack = null;

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read both in setup and in onDraw, so it must be set before the first setup pass: horizontal
     * mode loads only indicatorDrawable and vertical mode only indicatorBitmap, and onDraw uses
     * the one matching the current flag.
     */
    private boolean scanHorizontally = false;
    private boolean fillWithShieldCover = false;// if true, the scan bitmap is stretched over the whole view

    /**
     * Only registers the pre-draw listener, so the real work happens on a later frame. A
     * viewHeight of 0 selects screen-width defaults, and zero sizes fall back to the measured
     * size; a resource id of -1 leaves that bitmap null.
     */
    public void setupShield(final int shieldResId, final int scanResId, Drawable shieldDrawable, final int viewHeight, final int viewWidth) {

        // Once initialized, later calls change nothing, including the drawable passed in.
        if (initialized) return;

        this.shieldDrawable = shieldDrawable;

        bitmapPaint.setDither(false);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            /**
             * Update states only on first frame to be drawn
             */
            public boolean onPreDraw() {
                // The listener stays registered, so this guard makes later frames skip setup; if
                // the size is still zero, setup is retried on the next frame.
                if (!initialized) {

                    boolean autoConfig = true;
                    // With a caller-supplied size, the screen width only picks the target width
                    // for bitmap scaling; above 480 densityOffset stays 0 and bitmaps decode at
                    // natural size.
                    if (viewHeight != 0) {
                        shieldHeight = viewHeight;
                        shieldWidth = viewWidth;

                        autoConfig = true;

                        // Bands are checked in ascending order, so a width of exactly 240 takes
                        // the first branch and exactly 320 the second.
                        if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 240) {
                            densityOffset = 70;
                        } else if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 320) {
                            densityOffset = 120;
                        } else if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 480) {
                            densityOffset = 210;
                        }
                        LogUtils.debug(TAG, "ShieldViewHeight Set By Caller : " + shieldHeight);
                    } else {
                        // using default larger heights
                        LogUtils.debug(TAG, "Density ：" + com.drarivik.cloudconfig.util
                                .CloudConfigUtils.getScreenDensity(getContext()) + " Sreen ：  " + LayoutUtils.getScreenWidth(ScanningView.this.getContext()) + " x " + LayoutUtils.getScreenHeight(ScanningView.this.getContext()));


                        // Default height chosen by screen-width band, then reduced by 30; for
                        // example a width of 300 gives dipToPx(240) - 30. Only the narrowest band
                        // also sets a scaling width.
                        if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 240) {
                            shieldHeight = ScreenUtils.dipToPx(getContext(), 215);
                            densityOffset = 90;
                        } else if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 320) {
                            shieldHeight = ScreenUtils.dipToPx(getContext(), 240);
                        } else if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) <= 480) {
                            shieldHeight = ScreenUtils.dipToPx(getContext(), 284);
                        } else if (LayoutUtils.getScreenWidth(ScanningView.this.getContext()) < 800) {
                            shieldHeight = ScreenUtils.dipToPx(getContext(), 320);
                        } else {
                            shieldHeight = ScreenUtils.dipToPx(getContext(), 550);
                        }

                        shieldHeight = shieldHeight - 30;
                        autoConfig = false;
                    }

                    // Falls back to the measured size for any dimension still zero, for example
                    // the width in the default branch, which does not set shieldWidth.
                    if (shieldHeight == 0) {
                        shieldHeight = getMeasuredHeight();
                    }

                    if (shieldWidth == 0) {
                        shieldWidth = getMeasuredWidth();
                    }

                    LogUtils.debug(TAG, "AutoConfig " + autoConfig + " 高度: " + shieldHeight + " 宽度：" + shieldWidth);

                    // With zero width or height, initialized stays false and the listener tries
                    // again on the next frame.
                    if (shieldHeight > 0 && shieldWidth > 0) {
                        shieldBitmap = loadScaledBitmap(shieldResId,densityOffset);

                        scanBitmap = loadScaledBitmap(scanResId,densityOffset);

                        if (!scanHorizontally) {
                            // Vertical mode loads the indicator image unscaled and joins it with
                            // its mirror, giving a bitmap twice as wide that is later stretched to
                            // shieldWidth.
                            indicatorBitmap = loadScaledBitmap(R.drawable.wifi_scan_help_privacy_scanning_shield_light_left,0);
                            indicatorBitmap = ScanningView.createMirroredBitmap(indicatorBitmap);
                        } else {
                            indicatorDrawable = getResources().getDrawable(
                                    R.drawable.wifi_scan_help_intl_download_scanindicator);
                        }
                        maskBitmap = loadScaledBitmap(useSquareMask ? R.drawable.wifi_scan_help_intl_private_browser_scan_mask_sq
                                : R.drawable.wifi_scan_help_intl_private_browser_scanning_mask,0);


                        // onDraw later moves only the top and bottom, or the left and right, of
                        // this rectangle, keeping the other pair at the view bounds set here.
                        clipRect = new Rect(0, 0, shieldWidth,
                                shieldHeight);

                        viewRect.set(0, 0, shieldWidth,
                                shieldHeight);

                        // The shield keeps its bitmap's pixel size and is centered later; with no
                        // bitmap it fills the view.
                        if (shieldBitmap != null) {
                            shieldRect.set(0, 0, shieldBitmap.getWidth(),
                                    shieldBitmap.getHeight());
                        } else {
                            shieldRect.set(0, 0, shieldWidth,
                                    shieldHeight);
                        }

                        // With fillWithShieldCover, or without a scan bitmap, the scan rectangle
                        // covers the whole view, and centering then leaves it at 0,0.
                        if (!fillWithShieldCover && scanBitmap != null) {
                            scanRect.set(0, 0, scanBitmap.getWidth(),
                                    scanBitmap.getHeight());
                        } else {
                            scanRect.set(0, 0, viewRect.width(),
                                    viewRect.height());
                        }

                        // Icon and halo are squares sized from dipToPx of 60 and 70; both are
                        // centered, so the halo extends past the icon by half the difference on
                        // each side.
                        int shield_icon_radius = ScreenUtils.dipToPx(ScanningView.this.getContext(), 60f);

                        shieldIconRect.set(0, 0, shield_icon_radius, shield_icon_radius);

                        int shiled_icon_halo_radius = ScreenUtils.dipToPx(ScanningView.this.getContext(), 70f);

                        shieldIconHaloRect.set(0, 0, shiled_icon_halo_radius, shiled_icon_halo_radius);

                        // Must follow all sizing, since centerRect keeps a rectangle's size and
                        // only moves it.
                        centerRect(shieldRect, viewRect);

                        centerRect(scanRect, viewRect);

                        centerRect(shieldIconRect, viewRect);
                        centerRect(shieldIconHaloRect, viewRect);


                        // With several texts, the first is shown at once and a timer switches
                        // texts so that all of them fit into the longer of the two animations'
                        // duration hints; hints of 3000 and 1000 ms with three ids give a 1000 ms
                        // period. Both animations are read here, so initAnimations must have run
                        // first, and the period must be positive or Timer.schedule throws.
                        if (scanningTextIds != null && scanningTextIds.length > 0) {

                            scanningText = getContext().getResources().getString(scanningTextIds[0]);

                            long sDurationHint = scanAnimation.computeDurationHint() > mHalfScanAnimation.computeDurationHint() ?
                                    scanAnimation.computeDurationHint() : mHalfScanAnimation.computeDurationHint();

                            textChangerTimer = new Timer("TextChangerTimer");
                            textChangerTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    if (scanningTextIds != null && scanningTextIds.length > 0) {
                                        // The first run, at delay 0, shows index 0 again; each
                                        // later run advances one id and Math.min holds the last,
                                        // so three ids show 0, 1, 2, 2 and so on.
                                        int posIndex = Math.min(scanningTextIds.length - 1, scanningTextIndex++);
                                        String scanningTextId = getContext().getResources().getString(scanningTextIds[posIndex]);
                                        scanningText = scanningTextId;
                                        // Re-centers the new text, since strings differ in
                                        // measured width.
                                        textX = shieldRect.left + ((shieldRect.width() - textPaint.measureText(scanningText, 0, scanningText.length()))) / 2;
                                    }

                                }
                            }, 0, sDurationHint / scanningTextIds.length);
                        } else if (scanningText == null) {
                            // Uses scanningStrRes only when no text was set directly; a resource
                            // of 0 gives an empty text.
                            scanningText = scanningStrRes != 0 ? getContext().getResources().getString(scanningStrRes) : "";
                        }

                        textPaint.setTextSize(ScreenUtils.spToPx(ScanningView.this.getContext(), 16f));
                        textPaint.setColor(Color.WHITE);
                        textBaseline = ScreenUtils.dipToPx(getContext(), 29) + shieldRect.bottom;
                        // The text size is set just above so that this measurement matches the
                        // drawn text; with shieldRect.left 50, width 300 and text width 120, textX
                        // is 50 + 90 = 140.
                        textX = shieldRect.left + ((shieldRect.width() - textPaint.measureText(scanningText, 0, scanningText.length()))) / 2;

                        // The indicator sits at 0,0 and onDraw translates it: vertically it spans
                        // shieldWidth at the bitmap's height, horizontally shieldHeight at the
                        // drawable's intrinsic width.
                        if (!scanHorizontally) {
                            indicatorRect.set(0, 0, shieldWidth,
                                    indicatorBitmap.getHeight());
                        } else {
                            indicatorRect.set(0, 0, indicatorDrawable.getIntrinsicWidth(),
                                    shieldHeight);
                        }


                        // The sweep covers the centered shield, and scanY starts at its bottom,
                        // matching the animation's value at time 0.
                        scanTop = shieldRect.top;
                        scanLeft = shieldRect.left;
                        scanHeight = shieldRect.bottom - shieldRect.top;
                        scanWidth = shieldRect.width();

                        scanY = scanTop + scanHeight;
                        scanX = scanLeft;

                        // getLayoutParams must be non-null here, so the view must already have
                        // layout params from its parent layout.
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.width = shieldWidth;
                        layoutParams.height = shieldHeight;
                        setLayoutParams(layoutParams);

                        if (null != sizeChangedListener) {
                            sizeChangedListener.onSizeChanged(layoutParams.width, layoutParams.height);
                        }

                        initialized = true;

                        bitmapPaint.setAntiAlias(true);
                        // Copied after anti-aliasing is enabled, so the indicator is drawn with
                        // the same settings as the bitmaps.
                        scanPaint.set(bitmapPaint);
                        strokePaint.setAntiAlias(true);
                        strokePaint.setStrokeWidth(4);
                        strokePaint.setColor(0x77123456);
                        strokePaint.setStyle(Paint.Style.FILL);

                    }
                }
                return true;
            }

            // With widthReduction 0 the resource is decoded as is; otherwise it is scaled to
            // exactly widthReduction pixels wide with the aspect ratio kept and the height
            // truncated, so a 300x450 image with 210 becomes 210x315. Returns null for id -1 or
            // when decoding or scaling throws.
            private Bitmap loadScaledBitmap(final int imgId, final int widthReduction) {

                if (imgId == -1) {
                    return null;
                }

                Bitmap shieldBitmapRoot = null;
                if (widthReduction == 0) {
                    int realResId = imgId;
                    shieldBitmapRoot = BitmapFactory.decodeResource(
                            getResources(), realResId);
                } else {
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // This first pass reads only the dimensions, giving the height-to-width
                        // ratio without allocating pixels.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(
                                getResources(), imgId, opts);

                        float hRatio = opts.outHeight * 1.0f / opts.outWidth;
                        opts.inJustDecodeBounds = false;
                        Bitmap rootBitmap = BitmapFactory.decodeResource(
                                getResources(), imgId);

                        int reqWidth = widthReduction;
                        int reqHeight = (int) (hRatio * widthReduction);
                        shieldBitmapRoot = Bitmap.createScaledBitmap(rootBitmap, reqWidth, reqHeight, true);
                        // createScaledBitmap can return the source itself when no scaling is
                        // needed, so only a distinct source is recycled.
                        if (shieldBitmapRoot != rootBitmap) {
                            rootBitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return shieldBitmapRoot;
            }

        });

    }

    /**
     * Read only by the first setup pass, and only when no text list and no direct text are set.
     */
    public void setScanningStr(int scanningStrRes) {
        this.scanningStrRes = scanningStrRes;
    }

    /**
     * Takes priority over scanningStrRes; set it before the first setup pass so textX is measured
     * for it, since afterwards the earlier textX is kept.
     */
    public void setScanningStr(String scanningStr) {
        scanningText = scanningStr;
    }

    /**
     * Resets the counter so the rotation starts at the first id; the timer is created only during
     * setup, so this must come before it.
     */
    public void setMultipleScanningStr(int[] scanningTextIds) {
        this.scanningTextIndex = 0;
        this.scanningTextIds = scanningTextIds;
    }

    /**
     * Creates the full scan animation and the half scan animation, which start each other in turn.
     *
     * @param scanDuration     duration of the full scan animation (forth and back)
     * @param scanWaitDuration duration of the half scan animation (forth and back)
     */
    public void initAnimations(int scanDuration, int scanWaitDuration) {
        // Clearing the flag lets the start callback fire again for the new animations.
        animStarted = false;
        scanAnimation = new ScanLineAnimation();
        // Each leg is half the duration by integer division, so 3000 ms gives 1500 ms per leg and
        // 3001 ms also gives 1500.
        scanAnimation.setDuration(scanDuration / 2);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        scanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scanAnimation.setRepeatCount(1);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!animStarted) {
                    animStarted = true;
                    if (mAnimStartCallBack != null) {
                        mAnimStartCallBack.onStart();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending one animation starts the other, so the two alternate until they are
                // cancelled or their listeners are removed.
                if (null != mHalfScanAnimation) {
                    startAnimation(mHalfScanAnimation);
                }
            }
        });

        mHalfScanAnimation = new ScanLineAnimation();
        mHalfScanAnimation.setDuration(scanWaitDuration / 2);
        mHalfScanAnimation.setRepeatMode(Animation.REVERSE);
        mHalfScanAnimation.setRepeatCount(1);
        mHalfScanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mHalfScanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.debug(TAG, "mHalfScanAnimation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(scanAnimation);
            }
        });
    }

    /**
     * Starts the cycle with the full scan; without initAnimations nothing starts, but
     * animCancelled is still cleared.
     */
    public void startScanAnimation() {
        if (scanAnimation != null) {
            super.startAnimation(scanAnimation);
        }
        animCancelled = false;
    }

    private ScanLineAnimation scanAnimation;
    private ScanLineAnimation mHalfScanAnimation;

    /**
     * @Description: center r1 into r2
     */
    private void centerRect(Rect r1, Rect r2) {
        // Uses integer halves and ignores r2's own offset, so it centers within a rectangle at
        // 0,0; a 100x61 rectangle in 400x300 gets dx 150 and dy 119, giving 150,119 to 250,180.
        int dx = (r2.width() - r1.width()) / 2;
        int dy = (r2.height() - r1.height()) / 2;
        r1.set(dx, dy, dx + r1.width(), dy + r1.height());
    }

    private class ScanLineAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // At interpolatedTime 0 the line is at the bottom and at 1 at the top, and the
            // reversed repeat brings it back; with scanTop 50, scanHeight 200 and time 0.25, scanY
            // is 50 + 150 = 200, while scanX moves left to right in step.
            if (!animCancelled) {

                LogUtils.debug(TAG, "mScanningY::" + scanY + ", interpolatedTime::" + interpolatedTime + " mScanningX:" + scanX);

                scanY = scanTop + (scanHeight * (1 - interpolatedTime));
                scanX = scanLeft + (scanWidth * interpolatedTime);

                // The new positions appear on the next onDraw; this method requests it only when
                // ViewLayerHelper reports hardware acceleration.
                if (ViewLayerHelper.isHardwareAccelerated(ScanningView.this)) {
                    invalidate();
                }

            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (stopOnDetach) {
            releaseResources();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // nothing to draw until the first pre-draw pass has set up the shield
        if (!initialized) {
            return;
        }

        canvas.setDrawFilter(drawFilter);

        if (!scanHorizontally) {
            clipRect.top = (int) scanY + 1;
            clipRect.bottom = (int) (scanHeight + scanY);
        }


        canvas.save();

        if (shieldBitmap != null) {
            canvas.drawBitmap(shieldBitmap, null, shieldRect, bitmapPaint);
        }

        // In vertical mode the final clip runs from scanY down to scanY + scanHeight, so scanY 200
        // and scanHeight 200 give 200 to 400; in horizontal mode it runs from scanLeft to the line
        // plus the indicator width, with top and bottom unchanged.
        if (!scanHorizontally) {
            clipRect.top = (int) scanY;
        } else {
            clipRect.left = scanLeft;
            clipRect.right = (int) scanX + indicatorRect.width();
        }

        canvas.restore();

        // maskBitmap is drawn without a null check, so whenever a shieldDrawable is set, the halo
        // drawing depends on the mask having loaded.
        if (null != shieldDrawable) {
            canvas.save();
            shieldDrawable.setBounds(shieldIconRect);
            shieldDrawable.draw(canvas);

            canvas.drawBitmap(maskBitmap, null, shieldIconHaloRect, bitmapPaint);
            canvas.restore();
        }

        canvas.save();

        // Only the clipped part of the scan overlay and the indicator is drawn, which produces the
        // reveal behind the moving line.
        canvas.clipRect(clipRect, Region.Op.INTERSECT);

        if (scanBitmap != null) {
            canvas.drawBitmap(scanBitmap, null, scanRect, bitmapPaint);
        }

        // The clip is applied before translating, so it stays in view coordinates while the
        // indicator, laid out at 0,0, moves to the line.
        if (!scanHorizontally) {
            canvas.translate(0, scanY);
        } else {
            canvas.translate(scanX, 0);
        }

        if (!scanHorizontally) {
            canvas.drawBitmap(indicatorBitmap, null,
                    indicatorRect, scanPaint);

        } else {
            indicatorDrawable.setBounds(indicatorRect);
            indicatorDrawable.draw(canvas);
        }

        canvas.restore();

        // Drawn after the clipped section is restored, so the text is not cut by the scan clip.
        canvas.save();
        canvas.drawText(scanningText, textX, textBaseline, textPaint);
        canvas.restore();
    }

    /**
     * Builds an ARGB_8888 bitmap twice as wide, with the source on the left and its horizontal
     * mirror on the right, so 100x20 becomes 200x20. On success the source is recycled, so callers
     * must use only the returned bitmap; on OutOfMemoryError any partial bitmaps are recycled and
     * the unchanged source is returned. Null input gives null.
     */
    public static Bitmap createMirroredBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        boolean error = false;
        Bitmap tempBitmap = null, tempBitmap_r = null;

        try {
            int nPicWidth = bitmap.getWidth();
            int nPicHeight = bitmap.getHeight();

            Matrix matrixCopy = new Matrix();
            matrixCopy.preScale(-1, 1);  // use negative scaling in the x to mirror the image

            tempBitmap_r = Bitmap.createBitmap(bitmap, 0, 0,
                    nPicWidth, nPicHeight, matrixCopy, false);

            tempBitmap = Bitmap.createBitmap(nPicWidth + nPicWidth,
                    nPicHeight, Bitmap.Config.ARGB_8888);

            Canvas canvasTemp = new Canvas(tempBitmap);

            canvasTemp.drawBitmap(bitmap, 0, 0, null);

            Paint paint = new Paint();
            canvasTemp.drawRect(nPicWidth, 0, nPicWidth, nPicHeight,
                    paint);

            canvasTemp.drawBitmap(tempBitmap_r, (float) nPicWidth, 0, null);

            Paint paint_copy = new Paint();
            canvasTemp.drawRect(nPicWidth, 0, nPicWidth,
                    tempBitmap.getHeight(), paint_copy);

        } catch (OutOfMemoryError e) {
            System.gc();
            error = true;
        }

        if (error) {

            if (tempBitmap_r != null)
                tempBitmap_r.recycle();

            if (tempBitmap != null)
                tempBitmap.recycle();

            return bitmap;
        } else {

            // The mirrored copy has been painted into tempBitmap and is no longer needed.
            if (tempBitmap_r != null)
                tempBitmap_r.recycle();

            if (null != bitmap)
                bitmap.recycle();

            return tempBitmap;
        }

    }

    /**
     * Listeners are removed before each cancel so that ending one animation here cannot start the
     * other through onAnimationEnd. The bitmaps are recycled while initialized stays true, so the
     * view must not be drawn afterwards.
     */
    public void releaseResources() {
        mAnimFinishCallBack = null;
        if (scanAnimation != null) {
            scanAnimation.setAnimationListener(null);
            scanAnimation.cancel();
        }

        if (mHalfScanAnimation != null) {
            mHalfScanAnimation.setAnimationListener(null);
            mHalfScanAnimation.cancel();
        }

        if (shieldBitmap != null)
            shieldBitmap.recycle();
        if (scanBitmap != null)
            scanBitmap.recycle();
        if (indicatorBitmap != null)
            indicatorBitmap.recycle();
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }

        // Stops the text rotation; nulling the field makes a second call skip this step.
        if (textChangerTimer != null) {
            textChangerTimer.cancel();
            textChangerTimer = null;
        }
    }

    public void setScanHorizontally(boolean scanHorizontally) {
        this.scanHorizontally = scanHorizontally;
    }

    public void setFillWithShieldCover(boolean fillWithShieldCover) {
        this.fillWithShieldCover = fillWithShieldCover;
    }
}
