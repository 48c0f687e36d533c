/*
 * Draws a shield that a scan line reveals, with coloured dots inside it that pulse as the line
 * reaches them. setupShield defers its work to the first pre-draw pass with a known size. That
 * pass loads and scales the bitmaps, computes every rect and the dot positions, fixes the layout
 * size and then calls the ready callback. After that, onDraw splits the picture at progressY,
 * which setPercent or ProgressAnimation moves between the shield's bottom (0) and top (1). The
 * outer shield shows above the line, and the inner shield and the dots show below it.
 * ScalePulseAnimation drives scaleFactor and is advanced only by onDraw itself; each time a pulse
 * ends, the head of dotTypeQueue is removed.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.special.utils.BrandUtils;
import com.special.utils.ScreenUtils;
import com.special.utils.ViewUtils;
import com.special.widgets.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ScanningShieldView extends View {
    private Paint bitmapPaint = new Paint();
    private Paint overlayPaint = new Paint();
    private Paint lightPaint = new Paint();
    /**
     * Built in setupShield with clear flags 0 and set flags 7, the sum of Paint's anti-alias,
     * bitmap-filter and dither flags.
     */
    private PaintFlagsDrawFilter drawFilter = null;
    /**
     * Guards setupShield so it lays out only once; onDraw draws nothing until this is true.
     */
    private boolean laidOut = false;
    private boolean animationEnabled = true;
    /**
     * True only while the handler changes the dots list; onDraw skips the dot loop during that
     * time.
     */
    private boolean handlingMessage = false;
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int shieldHeight = 0;
    /**
     * Dot box size and upward shift in dp. setupShield replaces them with 90x95 (65x65 on screens
     * 480 wide or narrower) and no shift when animation is disabled.
     */
    private int dotWidth = 72;
    private int dotHeight = 48;
    private int dotOffsetY = 13;
    private int topOffset = 0;
    private int shieldSpan = 0;
    /**
     * Stored by setPercentValue as a whole percentage; the drawing code does not read it.
     */
    private int percent = 0;
    private int padding = 18;
    /**
     * Y of the scan line in pixels. topOffset + shieldSpan is the shield bottom (0 percent) and
     * topOffset is its top (100 percent).
     */
    private float progressY = 0;
    /**
     * 1.0 at rest; ScalePulseAnimation raises it to at most 1.5 while a dot pulses.
     */
    private float scaleFactor = 1.0f;
    /**
     * Scales the light's dp size: 220 * 0.45 = 99 dp high and 120 * 0.45 = 54 dp wide.
     */
    private float scaleRatio = 0.45f;
    private ProgressAnimation scanAnimation;
    private ScalePulseAnimation pulseAnimation;
    private Rect leftLightRect = new Rect();
    private Rect viewRect = new Rect();
    private Rect dotRect = new Rect();
    private Rect clipRect = new Rect();
    private Rect shieldRect = new Rect();
    private Rect innerLightRect = new Rect();
    private Rect bottomLightRect = new Rect();
    private Bitmap shieldBitmap = null;
    private Bitmap innerShieldBitmap = null;
    private Bitmap bottomLightBitmap = null;
    private Bitmap malwareDotBitmap = null;
    private Bitmap browsingDotBitmap = null;
    private Bitmap protectionDotBitmap = null;
    /**
     * dots holds what onDraw paints. dotPositions holds the three template positions made by
     * layoutDots, and initialDotPositions keeps the same Dot objects so reset can refill
     * dotPositions.
     */
    private List<Dot> dots = new ArrayList<>();
    private List<Dot> dotPositions = new ArrayList<>();
    private List<Dot> initialDotPositions = new ArrayList<>();
    private int malwareCount = 0;
    private int browsingCount = 0;
    private int protectionCount = 0;
    /**
     * The head entry is the only dot type allowed to pulse; it is removed when a pulse ends, and
     * an empty queue means no dot pulses.
     */
    private List<Integer> dotTypeQueue = new ArrayList<>();
    private Set<Integer> shownTypes = new androidx.collection.ArraySet<>();
    private boolean stopped = false;
    /**
     * True from the start to the end of a pulse, so startPulseAnimation does not restart one that
     * is running.
     */
    private boolean animating = false;
    // what == 1 adds the dot in obj, what == 2 clears all dots
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag brackets the list change so that an onDraw running in between leaves the
            // dots alone.
            handlingMessage = true;
            switch (msg.what) {
                case 1:
                    if (dots != null) {
                        // obj must hold a Dot, or the cast throws.
                        dots.add((Dot) msg.obj);
                    }
                    break;
                case 2:
                    if (dots != null) {
                        dots.clear();
                    }
                    break;
                default:
                    break;
            }
            handlingMessage = false;
        }
    };
    private ScanEndListener scanEndListener = null;
    private Random random;
    private SizeChangedListener sizeChangedListener = null;
    private RedDotListener redDotListener = null;
    private TwinklingFinishedCallback twinklingFinishedCallback = null;

    /**
     * Sets nothing up beyond the field defaults; nothing is drawn until setupShield has completed
     * a layout pass.
     */
    public ScanningShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from onDraw on every frame in which the pulsing dot of that type is at or below the
     * scan line and its count is above zero, so the same count can be reported many times.
     */
    public interface RedDotListener {
        void onProtectionDot(int count);

        void onBrowsingDot(int count);

        void onMalwareDot(int count);
    }

    public void setRedDotListener(RedDotListener redDotListener) {
        this.redDotListener = redDotListener;
    }

    /**
     * Called when the end of a pulse empties dotTypeQueue.
     */
    public interface TwinklingFinishedCallback {
        void onAllTwinklingFinished();
    }

    public void setAllTwinklingFinishedCallback(TwinklingFinishedCallback listener) {
        twinklingFinishedCallback = listener;
    }

    /**
     * x and y are the top-left corner of the dot bitmap in view pixels. Type 1 draws the malware
     * bitmap, type 2 the browsing bitmap and type 3 the protection bitmap.
     */
    private class Dot {
        private float x;
        private float y;
        private int mType;

        public Dot() {
        }

        public void setX(float x2) {
            this.x = x2;
        }

        public void setY(float y2) {
            this.y = y2;
        }

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * Calls back at once if layout was already done. Otherwise the work runs in a pre-draw
     * listener, because the view's size is known only then. A measured size of 0 falls back to
     * getMeasuredHeight or getMeasuredWidth. The listener stays registered, and later passes just
     * return true.
     */
    public void setupShield(final OnReadyCallback callback, int shieldResId, int innerShieldResId, final int measuredHeight, final int measuredWidth) {
        if (laidOut) {
            if (callback != null) {
                callback.onReady();
            }
            return;
        }
        random = new Random();
        bitmapPaint.setDither(false);
        drawFilter = new PaintFlagsDrawFilter(0, 7);
        initScanAnimation();
        final int shieldResId2 = shieldResId;
        final int innerShieldResId2 = innerShieldResId;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!laidOut) {
                    viewHeight = measuredHeight;
                    viewWidth = measuredWidth;
                    if (viewHeight == 0) {
                        viewHeight = getMeasuredHeight();
                    }
                    if (viewWidth == 0) {
                        viewWidth = getMeasuredWidth();
                    }
                    // The height never goes below 215 dp, even when the measured height is
                    // smaller.
                    if (viewHeight < ScreenUtils.dpToPx(getContext(), 215.0f)) {
                        viewHeight = ScreenUtils.dpToPx(getContext(), 215.0f);
                    }
                    if (viewHeight > 0 && viewWidth > 0) {
                        int lightHeight = ScreenUtils.dpToPx(getContext(), 220.0f * scaleRatio);
                        int lightWidth = ScreenUtils.dpToPx(getContext(), 120.0f * scaleRatio);
                        // The shield gets what the light leaves. Only results of 328 px or more
                        // are capped at 163 dp. For example, 700 px of view at density 3 minus a
                        // 297 px light leaves 403 px, which stays because 163 dp is 489 px.
                        shieldHeight = viewHeight - lightHeight;
                        if (shieldHeight >= 328) {
                            shieldHeight = Math.min(shieldHeight, ScreenUtils.dpToPx(getContext(), 163.0f));
                        }
                        shieldBitmap = loadScaledBitmap(shieldResId2, shieldHeight);
                        innerShieldBitmap = loadScaledBitmap(innerShieldResId2, shieldHeight);
                        // The light is decoded at its natural size, then replaced by its mirrored,
                        // double-width version; mirrorBitmap recycles the first bitmap.
                        bottomLightBitmap = loadScaledBitmap(R.drawable.privacy_scanning_shield_light_left, 0);
                        bottomLightBitmap = mirrorBitmap(bottomLightBitmap);
                        // Dot bitmaps get a height of 13 px on screens up to 320 wide and 25 px up
                        // to 480 wide; 0 keeps their natural size.
                        int targetHeight = 0;
                        if (BrandUtils.getScreenWidth(getContext()) <= 320) {
                            targetHeight = 13;
                        } else if (BrandUtils.getScreenWidth(getContext()) <= 480) {
                            targetHeight = 25;
                        }
                        malwareDotBitmap = loadScaledBitmap(R.drawable.security_scanning_shield_malwares_dot, targetHeight);
                        browsingDotBitmap = loadScaledBitmap(R.drawable.security_scanning_shield_browsing_dot, targetHeight);
                        protectionDotBitmap = loadScaledBitmap(R.drawable.security_scanning_shield_protection_dot, targetHeight);
                        // Spans the whole view; onDraw rewrites its top and bottom on every frame.
                        clipRect = new Rect(0, 0, viewWidth, viewHeight);
                        leftLightRect.set(0, 0, lightWidth, lightHeight);
                        viewRect.set(0, 0, viewWidth, viewHeight);
                        // shieldRect and innerLightRect start as bare bitmap sizes, and
                        // layoutLightRects then moves them into place.
                        shieldRect.set(0, 0, shieldBitmap.getWidth(), shieldBitmap.getHeight());
                        innerLightRect.set(0, 0, innerShieldBitmap.getWidth(), innerShieldBitmap.getHeight());
                        // The light is stretched to the full view width at its own height and is
                        // drawn at the scan line in onDraw.
                        bottomLightRect.set(0, 0, viewWidth, bottomLightBitmap.getHeight());
                        layoutLightRects(shieldRect, innerLightRect, leftLightRect, viewRect);
                        if (!isAnimationEnabled()) {
                            dotWidth = 90;
                            dotHeight = 95;
                            dotOffsetY = 0;
                            if (BrandUtils.getScreenWidth(getContext()) <= 480) {
                                dotWidth = 65;
                                dotHeight = 65;
                            }
                        }
                        dotRect.set(0, 0, ScreenUtils.dpToPx(getContext(), (float) dotWidth), ScreenUtils.dpToPx(getContext(), (float) dotHeight));
                        // Centres the dot box horizontally and in the shield's vertical span, then
                        // lifts it by dotOffsetY dp. With a 300 px shield at top 100, a 144 px box
                        // and a 39 px shift, top = 78 + 100 - 39 = 139 and bottom = 283.
                        dotRect.set((viewRect.width() - dotRect.width()) / 2, ((shieldRect.height() - dotRect.height()) / 2) + shieldRect.top - ScreenUtils.dpToPx(getContext(), (float) dotOffsetY), (viewRect.width() + dotRect.width()) / 2, ((shieldRect.height() + dotRect.height()) / 2) + shieldRect.top - ScreenUtils.dpToPx(getContext(), (float) dotOffsetY));
                        layoutDots(dotRect);
                        // The scan range is the shield's on-screen span, and the line starts at
                        // its bottom, which matches 0 percent.
                        topOffset = shieldRect.top;
                        shieldSpan = shieldRect.bottom - shieldRect.top;
                        progressY = (float) (topOffset + shieldSpan);
                        // Fixes the view to the computed size; this requires that layout params
                        // are already set.
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        lp.width = viewWidth;
                        lp.height = viewHeight;
                        setLayoutParams(lp);
                        if (sizeChangedListener != null) {
                            sizeChangedListener.onSizeChanged(lp.width, lp.height);
                        }
                        // Set before onReady, so that code in the callback sees a view that can
                        // already draw.
                        laidOut = true;
                        bitmapPaint.setAntiAlias(true);
                        lightPaint.set(bitmapPaint);
                        overlayPaint.setAntiAlias(true);
                        overlayPaint.setStrokeWidth(4.0f);
                        overlayPaint.setColor(1997681750);
                        overlayPaint.setStyle(Paint.Style.FILL);
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }

            // Loads a raw resource, scaled to the given height keeping the aspect ratio; 0 keeps the original size
            private Bitmap loadScaledBitmap(int resId, int height) {
                Bitmap bitmap = null;
                if (resId == -1) {
                    return null;
                }
                if (height == 0) {
                    bitmap = decodeRawBitmap(getContext(), resId);
                } else {
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A bounds-only decode reads the size without allocating pixels, to get
                        // the aspect ratio.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(getResources(), resId, opts);
                        float ratio = (((float) opts.outWidth) * 1.0f) / ((float) opts.outHeight);
                        // A target equal to the bounds height is lowered by one pixel, so the
                        // requested size never equals those bounds.
                        if (height == opts.outHeight) {
                            height--;
                        }
                        opts.inJustDecodeBounds = false;
                        Bitmap source = decodeRawBitmap(getContext(), resId);
                        // Width follows the ratio, truncated: bounds of 200x300 and a height of
                        // 150 give a ratio of 0.667 and a width of 100.
                        bitmap = Bitmap.createScaledBitmap(source, (int) (((float) height) * ratio), height, true);
                        // createScaledBitmap may return the source itself, so the source is
                        // recycled only when a new bitmap came back.
                        if (bitmap != source) {
                            source.recycle();
                        }
                    } catch (Exception e) {
                        // On any failure the method returns null.
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }

            // Requests RGB_565 pixels and closes the stream in finally, whether or not decoding
            // succeeds.
            private Bitmap decodeRawBitmap(Context context, int resId) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                InputStream in = context.getResources().openRawResource(resId);
                try {
                    return BitmapFactory.decodeStream(in, null, opt);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Returns the bitmap joined side by side with its horizontal mirror; on out of memory the source is returned
    public static Bitmap mirrorBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap mirrored = null;
        Bitmap joined = null;
        boolean oomEx = false;
        int width = 0;
        int height = 0;
        try {
            width = source.getWidth();
            height = source.getHeight();
            Matrix matrix = new Matrix();
            // A negative x scale flips the copy horizontally around its left edge, which
            // createBitmap then normalises.
            matrix.preScale(-1.0f, 1.0f);
            mirrored = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
            // Twice as wide as the source: the original fills the left half and the flipped copy
            // the right half.
            joined = Bitmap.createBitmap(width + width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(joined);
            canvas.drawBitmap(source, 0.0f, 0.0f, null);
            Paint paint = new Paint();
            canvas.drawRect((float) width, 0.0f, (float) width, (float) height, paint);
            canvas.drawBitmap(mirrored, (float) width, 0.0f, null);
            canvas.drawRect((float) width, 0.0f, (float) width, (float) joined.getHeight(), new Paint());
        } catch (OutOfMemoryError e) {
            oomEx = true;
            System.gc();
        }
        if (oomEx) {
            if (mirrored != null) {
                mirrored.recycle();
            }
            if (joined != null) {
                joined.recycle();
            }
            return source;
        }
        // On success the flipped copy and the input are both recycled, and the caller must drop
        // its reference to source. On out of memory, source comes back unchanged and not doubled.
        if (mirrored != null) {
            mirrored.recycle();
        }
        if (source != null) {
            source.recycle();
        }
        return joined;
    }

    /**
     * Places one dot of each type using the protection bitmap's width as the step for all three.
     * Type 3 goes at the bottom centre, type 2 sits 10 px in from the left and one width above the
     * bottom, and type 1 sits flush top-right. Each x and y is a bitmap corner, so the bottom dot
     * hangs below rect.bottom.
     */
    private void layoutDots(Rect rect) {
        int dotWidth = protectionDotBitmap.getWidth();
        Dot bottomDot = new Dot();
        Dot topDot = new Dot();
        Dot rightDot = new Dot();
        bottomDot.setType(3);
        // With left 100 and right 316, x is 208, so the dot's left edge, not its centre, sits on
        // the midline.
        bottomDot.setX((float) ((rect.right + rect.left) / 2));
        bottomDot.setY((float) rect.bottom);
        dotPositions.add(bottomDot);
        rightDot.setType(2);
        rightDot.setX((float) (rect.left + 10));
        rightDot.setY((float) (rect.bottom - dotWidth));
        dotPositions.add(rightDot);
        topDot.setType(1);
        topDot.setX((float) (rect.right - dotWidth));
        topDot.setY((float) rect.top);
        dotPositions.add(topDot);
        initialDotPositions.addAll(dotPositions);
    }

    private void initScanAnimation() {
        // Runs 500 ms forward and, with repeat mode 2 (REVERSE) and one repeat, 500 ms back. The
        // line rises from the bottom to the top and returns before onAnimationEnd reports the end
        // of the scan.
        scanAnimation = new ProgressAnimation();
        scanAnimation.setDuration(500);
        scanAnimation.setRepeatMode(2);
        scanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scanAnimation.setRepeatCount(1);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scanEndListener != null) {
                    scanEndListener.onScanEnd();
                }
            }
        });
    }

    private void startPulseAnimation() {
        // The pulse is created once and reused. It is never attached to a view, and it advances
        // only through the getTransformation call at the end of onDraw.
        if (!animating) {
            if (pulseAnimation == null) {
                pulseAnimation = new ScalePulseAnimation();
                // 300 ms up to 1.5x, then reversed back, with an accelerating curve in both
                // directions.
                pulseAnimation.setDuration(300);
                pulseAnimation.setRepeatMode(2);
                pulseAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
                pulseAnimation.setRepeatCount(1);
                pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // The scale is reset so the next frame draws the dot at its normal size.
                        scaleFactor = 1.0f;
                        // Consuming the head lets the next queued type pulse on a later frame. The
                        // finished callback fires only when this removal empties the queue, and
                        // not at all after stop.
                        if (dotTypeQueue != null && !stopped && dotTypeQueue.size() > 0) {
                            dotTypeQueue.remove(0);
                            if (dotTypeQueue.size() == 0) {
                                twinklingFinishedCallback.onAllTwinklingFinished();
                            }
                        }
                    }
                });
            }
            pulseAnimation.start();
        }
    }

    // Centers the shield rects in the view and places the light rect over the lower part of the shield
    private void layoutLightRects(Rect shieldRect2, Rect innerLightRect2, Rect leftLightRect2, Rect viewRect2) {
        int sh = shieldRect2.height();
        int lh = leftLightRect2.height();
        int vh = viewRect2.height();
        // With a view height of 600, a shield of 300 and a light of 200, sty = 100, shieldBottom =
        // 450 and iy = 400. The shield keeps its 300 px height but moves up by a quarter of the
        // light height, then by another padding/2 dp.
        int sty = ((vh / 2) - (sh / 2)) - (lh / 4);
        int shieldBottom = (vh / 2) + (sh / 2);
        int iy = shieldBottom - (lh / 4);
        shieldRect2.set((viewRect2.width() - shieldRect2.width()) / 2, sty - ScreenUtils.dpToPx(getContext(), (float) (padding / 2)), (viewRect2.width() + shieldRect2.width()) / 2, iy - ScreenUtils.dpToPx(getContext(), (float) (padding / 2)));
        // The inner rect copies the shield's final bounds, so the inner bitmap is stretched onto
        // exactly the same area.
        innerLightRect2.set((viewRect2.width() - shieldRect2.width()) / 2, sty - ScreenUtils.dpToPx(getContext(), (float) (padding / 2)), (viewRect2.width() + shieldRect2.width()) / 2, iy - ScreenUtils.dpToPx(getContext(), (float) (padding / 2)));
        int dpToPx = ScreenUtils.dpToPx(getContext(), (float) padding);
        // The light keeps its size and is centred horizontally. Its bottom is a quarter of its
        // height below shieldBottom, plus half the padding: 500 px + 9 dp in the example above.
        leftLightRect2.set((viewRect2.width() - leftLightRect2.width()) / 2, (shieldBottom - (lh * 3 / 4)) + (dpToPx / 2), (viewRect2.width() + leftLightRect2.width()) / 2, (shieldBottom + (lh / 4)) + (dpToPx / 2));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.disableHardwareLayer(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (laidOut) {
            canvas.setDrawFilter(drawFilter);
            // The first pass excludes the band from just below the line to one shield span further
            // down. With a top of 100, a span of 300 and a line at 250, the band is 251 to 550, so
            // the outer shield shows only from 100 to 250.
            clipRect.top = ((int) progressY) + 1;
            clipRect.bottom = (int) (((float) shieldSpan) + progressY);
            canvas.save();
            canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
            if (shieldBitmap != null) {
                canvas.drawBitmap(shieldBitmap, null, shieldRect, bitmapPaint);
            }
            // The second pass keeps only the band starting at the line, so the inner shield and
            // the dots appear from the line downward.
            clipRect.top = (int) progressY;
            canvas.restore();
            canvas.save();
            // Follows the line with dotRect's bottom, capped at the laid-out bottom and never
            // moved to or above its top.
            clampDotBottom(clipRect.top);
            canvas.clipRect(clipRect, Region.Op.INTERSECT);
            if (shieldBitmap != null) {
                canvas.drawBitmap(innerShieldBitmap, null, innerLightRect, bitmapPaint);
            }
            // Dot drawing needs the malware bitmap, whose size also sets the pivot of the pulse
            // scale for every dot type.
            if (malwareDotBitmap != null && !handlingMessage && dots != null && dots.size() > 0) {
                for (int i = 0; i < dots.size(); i++) {
                    canvas.save();
                    // The dot of the first queued type pulses once the scan line has reached it
                    if (dotTypeQueue != null && !stopped && dotTypeQueue.size() > 0 && dots.get(i).getType() == dotTypeQueue.get(0).intValue() && dots.get(i).y >= progressY) {
                        if (redDotListener != null) {
                            // The count must be positive for the listener to fire; reset sets all
                            // three counts to zero.
                            if (dots.get(i).getType() == 1 && ((float) malwareCount) > 0.0f) {
                                redDotListener.onMalwareDot(malwareCount);
                            } else if (dots.get(i).getType() == 2 && browsingCount > 0) {
                                redDotListener.onBrowsingDot(browsingCount);
                            } else if (dots.get(i).getType() == 3 && protectionCount > 0) {
                                redDotListener.onProtectionDot(protectionCount);
                            }
                        }
                        startPulseAnimation();
                        // Moves to the dot's centre, scales there and moves back, so the dot grows
                        // around its own centre instead of the canvas origin.
                        canvas.translate(((float) (malwareDotBitmap.getWidth() / 2)) + dots.get(i).x, ((float) (malwareDotBitmap.getHeight() / 2)) + dots.get(i).y);
                        canvas.scale(scaleFactor, scaleFactor);
                        canvas.translate(-dots.get(i).x - ((float) (malwareDotBitmap.getWidth() / 2)), (-dots.get(i).y) - ((float) (malwareDotBitmap.getHeight() / 2)));
                    }
                    if (malwareDotBitmap != null && dots.get(i).getType() == 1) {
                        canvas.drawBitmap(malwareDotBitmap, dots.get(i).x, dots.get(i).y, bitmapPaint);
                    } else if (browsingDotBitmap != null && dots.get(i).getType() == 2) {
                        canvas.drawBitmap(browsingDotBitmap, dots.get(i).x, dots.get(i).y, bitmapPaint);
                    } else if (protectionDotBitmap != null && dots.get(i).getType() == 3) {
                        canvas.drawBitmap(protectionDotBitmap, dots.get(i).x, dots.get(i).y, bitmapPaint);
                    }
                    canvas.restore();
                }
            }
            // The translation puts the top of the light bitmap on the scan line. The restore that
            // follows pairs with the save before the second clip.
            canvas.translate(0.0f, progressY);
            if (shieldBitmap != null) {
                canvas.drawBitmap(bottomLightBitmap, null, bottomLightRect, lightPaint);
            }
            canvas.restore();
            // Advances the pulse by drawing time. The pulse calls no invalidate of its own, so it
            // moves only while something else keeps the view redrawing.
            if (pulseAnimation != null) {
                pulseAnimation.getTransformation(getDrawingTime(), null);
            }
        }
    }

    public void setPercentValue(int percent) {
        this.percent = percent;
    }

    /**
     * Maps 0 to 1 onto the line's range from bottom to top. With a top of 100 and a span of 300,
     * 0.25 gives progressY 325 and a percent value of 25; values outside 0 to 1 put the line
     * outside the shield.
     */
    public void setPercent(float percent) {
        progressY = (((float) shieldSpan) * (1.0f - percent)) + ((float) topOffset);
        setPercentValue((int) (100.0f * percent));
        invalidate();
    }

    /**
     * Clears the counts, the pulse queue and the drawn dots, refills dotPositions from the
     * snapshot and drops the line to the bottom. It also clears the stopped and animating flags so
     * that pulsing can start again.
     */
    public void reset() {
        malwareCount = 0;
        browsingCount = 0;
        protectionCount = 0;
        if (dotTypeQueue != null) {
            dotTypeQueue.clear();
        }
        if (shownTypes != null) {
            shownTypes.clear();
        }
        if (dots != null) {
            dots.clear();
        }
        if (dotPositions != null) {
            dotPositions.clear();
            dotPositions.addAll(initialDotPositions);
        }
        setPercent(0.0f);
        stopped = false;
        animating = false;
        super.clearAnimation();
    }

    /**
     * With a shield of 300 at top 100, a 144 px box and a 39 px shift, the cap is 283. A line at
     * 400 gives 283, and a line at or above the box top leaves the bottom unchanged.
     */
    private void clampDotBottom(int bottom) {
        if (bottom > ((shieldRect.height() + dotRect.height()) / 2) + shieldRect.top - ScreenUtils.dpToPx(getContext(), (float) dotOffsetY)) {
            bottom = ((shieldRect.height() + dotRect.height()) / 2) + shieldRect.top - ScreenUtils.dpToPx(getContext(), (float) dotOffsetY);
        }
        if (bottom - dotRect.top > 0) {
            dotRect.bottom = bottom;
        }
    }

    /**
     * Detaches the scan listener, cancels the scan animation and recycles every bitmap. The fields
     * still point at them and laidOut stays true, so the view must not be drawn afterwards.
     */
    public void release() {
        scanEndListener = null;
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        if (shieldBitmap != null) {
            shieldBitmap.recycle();
        }
        if (innerShieldBitmap != null) {
            innerShieldBitmap.recycle();
        }
        if (bottomLightBitmap != null) {
            bottomLightBitmap.recycle();
        }
        if (malwareDotBitmap != null) {
            malwareDotBitmap.recycle();
        }
        if (browsingDotBitmap != null) {
            browsingDotBitmap.recycle();
        }
        if (protectionDotBitmap != null) {
            protectionDotBitmap.recycle();
        }
    }

    private class ScalePulseAnimation extends Animation {
        private ScalePulseAnimation() {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Maps the interpolated time 0 to 1 onto a scale of 1.0 to 1.5; t = 0.4 gives 1.2.
            scaleFactor = 1.0f + (0.5f * interpolatedTime);
        }
    }

    private class ProgressAnimation extends Animation {
        private ProgressAnimation() {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // t = 0 puts the line at the shield bottom and t = 1 at its top: with a top of 100 and
            // a span of 300, t = 0.5 gives 250.
            progressY = (((float) shieldSpan) * (1.0f - interpolatedTime)) + ((float) topOffset);
            // A redraw is requested only when hardware acceleration is on.
            if (ViewUtils.isHardwareAccelerated(ScanningShieldView.this)) {
                invalidate();
            }
        }
    }

    private interface SizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Called after the first layout completes, or at once when setupShield runs on a view that is
     * already laid out.
     */
    public interface OnReadyCallback {
        void onReady();
    }

    /**
     * Called once the scan animation has finished both its forward and its reversed pass.
     */
    public interface ScanEndListener {
        void onScanEnd();
    }
}
