/*
 * Draws an animated gauge made of a rotating hand bitmap, a thick arc whose length grows and
 * shrinks, and a fading dot, and moves them through chained animator phases keyed on an integer
 * optimization state. A host calls initialize(), which puts off sizing until the first pre-draw
 * pass. That pass squares the view, loads and scales the bitmaps, and builds the halo shader and
 * the alpha mask; only then does onDraw paint. updateOptimizationState() starts either the scan
 * chain (scan, sweep, overshoot, fade) or, for states 5 to 7, the collapse chain (collapse,
 * settle, fade). Each phase writes the rotation, sweep, dot angle or dot alpha fields that
 * drawFrame reads, and its end listener starts the next phase.
 */
package com.special.wifi.lib.antivirus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.alterel.wifi.R;
import com.special.utils.BitmapOptionsHelper;
import com.special.utils.LogUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.compat.ViewLayerHelper;
import com.special.wifi.common.safe.bridge.ImageLoader;

import java.util.Arrays;
import java.util.HashSet;

public class WiFiBoostScanProgressView extends View {
    /**
     * Shared decode options, made mutable on API 11 and later in the static block below.
     */
    protected static final BitmapFactory.Options decodeOptions;
    // Device models that are switched to a software layer when attached
    private static HashSet<String> avoidModels;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Current optimization state, -1 until set; each animation phase reads it when it starts to
     * choose its target angles, so changing it mid-chain affects only the phases still to come.
     */
    private int optimizationState = -1;
    /**
     * Rotation of the hand bitmap in degrees about the view centre; it starts at 95, the same
     * value the scan animation begins from.
     */
    private int rotation = 90 + 5;
    /**
     * Rotation applied to the dot; several phases also use it as the end angle of the hand
     * animation, so it doubles as the hand's target.
     */
    private int dotRotation = 0;
    /**
     * Dot alpha from 0 to 255, driven only by the fade animation.
     */
    private int dotAlpha = 0;
    /**
     * End sweep of the collapse phase, kept so the settle phase can start from it.
     */
    private int arcMidAngle = 0;
    /**
     * Start angle of the arc in degrees, measured clockwise from three o'clock as Canvas.drawArc
     * does; 135 is lower left, so a 270 sweep ends at lower right and leaves a 90 degree gap at
     * the bottom.
     */
    private int arcStartAngle = 135;
    /**
     * Current arc length in degrees; 230 matches the scan animation's first value.
     */
    private int arcSweepAngle = 230;
    /**
     * End sweep of the sweep phase, read back by the overshoot phase as its starting sweep.
     */
    private int sweepTarget = 0;
    /**
     * Stroke and margin are set first by initialize() and replaced with 20dp values by
     * resetArcRect() when the scan chain starts.
     */
    private float strokeWidth = 0;
    private float outerMargin = 0;
    private boolean hardwareAccelerated;
    private final boolean pending;
    /**
     * True when Build.MODEL is in avoidModels; it also blocks the screen-position translation of
     * the halo shader on those devices.
     */
    private boolean inAvoidList;
    /**
     * Set by the pre-draw listener once bitmaps, shader, mask and rects exist; onDraw draws
     * nothing until then, and initialize() returns early once it is true.
     */
    private boolean initialized;
    /**
     * Phase completion flags. overshootDone also gates drawing of the dot in drawFrame; the others
     * only stop the redraw of a repeated end value in their update listeners.
     */
    private boolean firstPhaseDone = false;
    private boolean secondPhaseDone = false;
    private boolean overshootDone = false;
    private boolean fadeDone = false;
    private boolean optimizationChanged = false;
    /**
     * When true, the hardware-accelerated path below API 21 translates the halo shader by the
     * view's screen location; set through setScaleType.
     */
    private boolean fitScale = true;
    private Paint bitmapPaint;
    private Paint dotPaint;
    /**
     * Bounds of the arc's circle, centred in the view, with the radius reduced by outerMargin.
     */
    private final RectF arcRect;
    /**
     * Full view bounds; the hand bitmap is stretched to fill it, and its centre is the pivot for
     * both hand and dot rotation.
     */
    private RectF handRect;
    /**
     * Small square at top centre; rotating it about the view centre places the dot on the ring.
     */
    private RectF dotRect;
    /**
     * Where the alpha mask lands on the canvas, recomputed every frame.
     */
    private final RectF maskRect;
    private long lastUpdateTime;
    private Bitmap handBitmap;
    private Bitmap dotBitmap;
    /**
     * Halo image; once loaded, it colours whatever the mask leaves opaque.
     */
    private Bitmap shaderBitmap;
    private final Matrix shaderMatrix;
    private final Paint arcPaint;
    private final Paint shaderPaint;
    private int viewHeight;
    private int viewWidth;
    /**
     * Side length used to scale the hand and halo, the smaller of width and height.
     */
    private int imageSize;
    /**
     * When true, initialize() does nothing and onDraw skips drawing; it can be set at any time.
     */
    private boolean cancelScan;
    /**
     * Top edge of dotRect, 4.5 percent of the view width.
     */
    private int dotTop = 0;
    private AnimFinishCallBack animFinishCallBack;
    private AnimStartCallBack animStartCallBack;
    private BackgroundChangeCallBack backgroundChangeCallBack;

    /**
     * No invalidate is issued here, so a frame already on screen stays until the next redraw.
     */
    public void setCancelScan(boolean cancelScan) {
        this.cancelScan = cancelScan;
    }

    /**
     * Fired when the scan phase or the collapse phase starts.
     */
    public interface AnimStartCallBack {
        void onAnimStart();
    }

    /**
     * Fired when the fade animation ends, which is the last phase of both chains.
     */
    public interface AnimFinishCallBack {
        void onAnimFinish();
    }

    /**
     * Fired when the sweep phase starts and the state is 1 or 2.
     */
    public interface BackgroundChangeCallBack {
        void onBackgroundChange();
    }

    static {
        // Entries are matched exactly against Build.MODEL in onAttachedToWindow.
        avoidModels = new HashSet<String>(Arrays.asList("LG-E425g"));
        decodeOptions = new BitmapFactory.Options();
        BitmapOptionsHelper.configureOptions(decodeOptions);
        // inMutable is available only from API 11, so it is set behind the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            decodeOptions.inMutable = true;
        }
    }

    /**
     * Only allocates paints, rects and the matrix and resets fields; no size or bitmap is known
     * yet, so all drawing setup waits for initialize() and the first pre-draw pass.
     */
    public WiFiBoostScanProgressView(Context context, AttributeSet set) {
        super(context, set);
        this.bitmapPaint = new Paint();
        this.dotPaint = new Paint();
        this.arcRect = new RectF();
        this.handRect = new RectF();
        this.dotRect = new RectF();
        this.initialized = false;
        this.maskRect = new RectF();
        this.pending = false;
        this.lastUpdateTime = -1L;
        this.handBitmap = null;
        this.dotBitmap = null;
        this.shaderBitmap = null;
        this.shaderMatrix = new Matrix();
        this.arcPaint = new Paint();
        this.shaderPaint = new Paint();
        this.viewHeight = 0;
        this.viewWidth = 0;
        this.cancelScan = false;
        this.dotTop = 0;
        this.animFinishCallBack = null;
        this.animStartCallBack = null;
        this.backgroundChangeCallBack = null;
    }

    /**
     * Runs on every attach; on listed models it forces a software layer. Any exception is printed
     * and ignored, leaving the view on its default layer.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            this.inAvoidList = avoidModels.contains(Build.MODEL);
            if (this.inAvoidList) {
                ViewLayerHelper.setSoftwareLayer(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called before anything is drawn. It sets up paints with a 5dp white stroke and a
     * margin from a dimension resource, then registers a pre-draw listener that does the
     * size-dependent work once the view has been measured. A call after setup has finished, or
     * after cancelScan is set, does nothing; if it is called twice before the first pre-draw pass,
     * only the first listener to run does the setup.
     */
    public void initialize() {
        if (this.initialized) {
            return;
        }
        if (this.cancelScan) {
            return;
        }
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setFilterBitmap(true);
        this.shaderPaint.setAntiAlias(true);
        this.shaderPaint.setDither(false);
        this.strokeWidth = ScreenUtils.dipToPx(this.getContext(), 5.0f);
        this.outerMargin = this.getContext().getResources().getDimension(R.dimen.intl_wifi_boost_scan_circle_stroke_margin_outside);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        // -1 is opaque white as an int colour; drawn into the alpha-only mask, only its alpha is
        // kept.
        this.arcPaint.setColor(-1);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        final ViewTreeObserver observer = this.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Guarded so the setup runs once even if several listeners or passes reach it.
                if (!WiFiBoostScanProgressView.this.initialized) {
                    WiFiBoostScanProgressView.this.viewHeight = WiFiBoostScanProgressView.this.getMeasuredHeight();
                    WiFiBoostScanProgressView.this.viewWidth = WiFiBoostScanProgressView.this.getMeasuredWidth();
                    // Before layout has produced a size, return without removing the listener so
                    // the next pre-draw pass tries again.
                    if (WiFiBoostScanProgressView.this.viewHeight <= 0 || WiFiBoostScanProgressView.this.viewWidth <= 0) {
                        return true;
                    }
                    // Force a square view using the measured height
                    final ViewGroup.LayoutParams layoutParams = WiFiBoostScanProgressView.this.getLayoutParams();
                    // Without layout params the measured width is kept, so the view may stay
                    // non-square and the centring branches below apply.
                    if (layoutParams != null) {
                        layoutParams.width = WiFiBoostScanProgressView.this.viewHeight;
                        WiFiBoostScanProgressView.this.setLayoutParams(layoutParams);
                        WiFiBoostScanProgressView.this.viewWidth = WiFiBoostScanProgressView.this.viewHeight;
                    }
                    LogUtils.debug("WiFiBoostScanProgressView", "WiFiBoostScanProgressView.this.getMeasuredHeight() : " + WiFiBoostScanProgressView.this.getMeasuredHeight());
                    LogUtils.debug("WiFiBoostScanProgressView", "WiFiBoostScanProgressView.this.getHeight() : " + WiFiBoostScanProgressView.this.getHeight());
                    LogUtils.debug("WiFiBoostScanProgressView", "WiFiBoostScanProgressView.this.getMeasuredWidth() : " + WiFiBoostScanProgressView.this.getMeasuredWidth());
                    LogUtils.debug("WiFiBoostScanProgressView", "WiFiBoostScanProgressView.this.getWidth() : " + WiFiBoostScanProgressView.this.getWidth());
                    LogUtils.debug("WiFiBoostScanProgressView", "hardware acceleration : " + ViewLayerHelper.isHardwareAccelerated(WiFiBoostScanProgressView.this));
                    LogUtils.debug("WiFiBoostScanProgressView", "Build.MODEL : " + Build.MODEL);
                    LogUtils.debug("WiFiBoostScanProgressView", "isInAvoidList : " + WiFiBoostScanProgressView.this.inAvoidList);
                    // Computes imageSize from the now-square size before loading the hand, so it
                    // must run before the halo load that reuses imageSize.
                    WiFiBoostScanProgressView.this.updateHandBitmap();

                    WiFiBoostScanProgressView.this.shaderBitmap = WiFiBoostScanProgressView.this
                            .loadScaledBitmap(R.drawable.wifi_scan_optimizer_face_outerhalo, WiFiBoostScanProgressView.this.imageSize, WiFiBoostScanProgressView.this.imageSize);

                    WiFiBoostScanProgressView.this.hardwareAccelerated = ViewLayerHelper.isHardwareAccelerated(WiFiBoostScanProgressView.this);
                    // On hardware-accelerated devices below API 21 that are outside the avoid
                    // list, the shader is offset by the view's screen position when fitScale is
                    // set. Otherwise a width larger than the height shifts it right by half the
                    // difference: width 500 and height 400 give dx 50.
                    if (WiFiBoostScanProgressView.this.hardwareAccelerated && !WiFiBoostScanProgressView.this.inAvoidList && android.os.Build.VERSION.SDK_INT < 21) {
                        final int[] viewLocationOnScreen = {0, 0};
                        WiFiBoostScanProgressView.this.getLocationOnScreen(viewLocationOnScreen);
                        LogUtils.debug("WiFiBoostScanProgressView", "viewLocationOnScreen[0] : " + viewLocationOnScreen[0]);
                        LogUtils.debug("WiFiBoostScanProgressView", "viewLocationOnScreen[1] : " + viewLocationOnScreen[1]);
                        if (WiFiBoostScanProgressView.this.fitScale) {
                            WiFiBoostScanProgressView.this.shaderMatrix.setTranslate(viewLocationOnScreen[0], viewLocationOnScreen[1]);
                        }
                    } else if (WiFiBoostScanProgressView.this.viewWidth > WiFiBoostScanProgressView.this.viewHeight) {
                        final float dx = (WiFiBoostScanProgressView.this.viewWidth - WiFiBoostScanProgressView.this.viewHeight) / 2;
                        WiFiBoostScanProgressView.this.shaderMatrix.setTranslate(dx, 0.0f);
                        LogUtils.debug("WiFiBoostScanProgressView", "dx : " + dx);
                    } else {
                        final float dy = (WiFiBoostScanProgressView.this.viewWidth - WiFiBoostScanProgressView.this.viewHeight) / 2;
                        WiFiBoostScanProgressView.this.shaderMatrix.setTranslate(0.0f, dy);
                        LogUtils.debug("WiFiBoostScanProgressView", "dy : " + dy);
                    }
                    // The dot is loaded without scaling; drawFrame stretches it into dotRect.
                    WiFiBoostScanProgressView.this.dotBitmap = ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_scan_optimizer_dot, 2);
                    // If the halo failed to load, no shader is set and drawFrame paints the mask
                    // with the paint's own colour.
                    if (WiFiBoostScanProgressView.this.shaderBitmap != null) {
                        final Shader shader = new BitmapShader(WiFiBoostScanProgressView.this.shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        shader.setLocalMatrix(WiFiBoostScanProgressView.this.shaderMatrix);
                        WiFiBoostScanProgressView.this.shaderPaint.setShader(shader);
                    }
                    // Alpha-only mask the size of the view that drawFrame redraws the arc into on
                    // each frame; it is created before initialized is set, so onDraw never sees it
                    // missing.
                    WiFiBoostScanProgressView.this.maskBitmap = Bitmap.createBitmap(WiFiBoostScanProgressView.this.viewWidth, WiFiBoostScanProgressView.this.viewHeight, Bitmap.Config.ALPHA_8);
                    WiFiBoostScanProgressView.this.maskCanvas = new Canvas(WiFiBoostScanProgressView.this.maskBitmap);
                    WiFiBoostScanProgressView.this.initialized = true;
                    WiFiBoostScanProgressView.this.handRect.left = 0.0f;
                    WiFiBoostScanProgressView.this.handRect.top = 0.0f;
                    WiFiBoostScanProgressView.this.handRect.right = WiFiBoostScanProgressView.this.viewWidth;
                    WiFiBoostScanProgressView.this.handRect.bottom = WiFiBoostScanProgressView.this.viewHeight;
                    // Example: width 400 and margin 20 give radius 180 and an arcRect spanning 20
                    // to 380 on each axis.
                    final float radius = WiFiBoostScanProgressView.this.viewWidth / 2 - WiFiBoostScanProgressView.this.outerMargin;
                    final int cX = WiFiBoostScanProgressView.this.viewWidth / 2;
                    final int cY = WiFiBoostScanProgressView.this.viewHeight / 2;
                    WiFiBoostScanProgressView.this.arcRect.left = cX - radius;
                    WiFiBoostScanProgressView.this.arcRect.top = cY - radius;
                    WiFiBoostScanProgressView.this.arcRect.right = cX + radius;
                    WiFiBoostScanProgressView.this.arcRect.bottom = cY + radius;
                    // Width 400 gives dotTop 18.
                    WiFiBoostScanProgressView.this.dotTop = (int) (WiFiBoostScanProgressView.this.viewWidth * 0.045f);
                    // The dot is a square whose side is this dimension, centred horizontally at
                    // the top; rotating it about the view centre moves it along the ring.
                    final float height = WiFiBoostScanProgressView.this.getResources().getDimension(R.dimen.wifi_speed_test_progress_dot_stroke_width);
                    WiFiBoostScanProgressView.this.dotRect.left = WiFiBoostScanProgressView.this.viewWidth / 2 - height / 2.0f;
                    WiFiBoostScanProgressView.this.dotRect.top = WiFiBoostScanProgressView.this.dotTop;
                    WiFiBoostScanProgressView.this.dotRect.right = WiFiBoostScanProgressView.this.dotRect.left + height;
                    WiFiBoostScanProgressView.this.dotRect.bottom = WiFiBoostScanProgressView.this.dotRect.top + height;
                }
                // The listener removes itself so the setup runs once; if the observer captured in
                // initialize() is no longer alive, the view's current observer is used, because
                // calls on a dead observer throw.
                if (!observer.isAlive()) {
                    final ViewTreeObserver viewTreeObserver = WiFiBoostScanProgressView.this.getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        viewTreeObserver.removeOnPreDrawListener(this);
                    }
                } else {
                    observer.removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Draws only after the pre-draw setup has finished and while the scan is not cancelled.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.initialized) {
            return;
        }
        if (cancelScan) {
            return;
        }
        this.drawFrame(canvas);
    }

    /**
     * Paints the hand first, then the arc, then the dot on top. If the hand bitmap is missing it
     * retries the load on each frame and skips the whole frame while the load still fails.
     */
    private void drawFrame(final Canvas canvas) {
        if (this.handBitmap == null) {
            this.updateHandBitmap();
            if (this.handBitmap == null) {
                return;
            }
        }
        canvas.save();
        // Hand rotates about the view centre; save and restore keep this rotation off the arc and
        // the dot.
        canvas.rotate(this.rotation, this.handRect.centerX(), this.handRect.centerY());
        canvas.drawBitmap(this.handBitmap, null, this.handRect, this.bitmapPaint);
        canvas.restore();
        // The arc is drawn into an alpha mask which is then painted with the halo shader
        this.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.maskCanvas.drawArc(this.arcRect, this.arcStartAngle, this.arcSweepAngle, false, this.arcPaint);
        // Centres the mask on the canvas; for a 400 by 400 canvas and view this gives 200 - 200 =
        // 0 on both axes.
        this.maskRect.left = canvas.getWidth() / 2 - this.viewWidth / 2;
        this.maskRect.top = canvas.getHeight() / 2 - this.viewHeight / 2;
        this.maskRect.right = canvas.getWidth() / 2 + this.viewWidth / 2;
        this.maskRect.bottom = canvas.getHeight() / 2 + this.viewHeight / 2;
        // Drawing an alpha-only bitmap with a paint that has a shader fills the mask's opaque
        // pixels from the shader, so the arc shows the halo image.
        canvas.drawBitmap(this.maskBitmap, this.maskRect.left, this.maskRect.top, this.shaderPaint);
        // The dot appears only after the overshoot or settle phase, or straight away in state 0,
        // and its opacity follows dotAlpha.
        if (this.overshootDone && this.dotBitmap != null) {
            canvas.save();
            canvas.rotate(this.dotRotation, this.handRect.centerX(), this.handRect.centerY());
            this.dotPaint.setAlpha(this.dotAlpha);
            canvas.drawBitmap(this.dotBitmap, null, this.dotRect, this.dotPaint);
            canvas.restore();
        }
    }

    /**
     * Thickens the arc to 20dp and sets a 20dp margin, then recomputes arcRect with the same
     * centring as the pre-draw setup. It is called only at the start of the scan chain, so the
     * collapse chain keeps the initial stroke unless a scan has run before. It relies on viewWidth
     * and viewHeight from the setup.
     */
    private void resetArcRect() {
        this.strokeWidth = ScreenUtils.dipToPx(this.getContext(), 20.0f);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.outerMargin = ScreenUtils.dipToPx(this.getContext(), 20.0f);
        final float radius = this.viewWidth / 2 - this.outerMargin;
        final int cX = this.viewWidth / 2;
        final int cY = this.viewHeight / 2;
        this.arcRect.left = cX - radius;
        this.arcRect.top = cY - radius;
        this.arcRect.right = cX + radius;
        this.arcRect.bottom = cY + radius;
    }

    /**
     * Re-reads the screen position and rebuilds the shader with that translation, so the halo
     * follows the view's current location. Unlike the pre-draw path it does not check hardware
     * acceleration or fitScale, and it does not invalidate.
     */
    public void updateShaderPosition() {
        LogUtils.debug("WiFiBoostScanProgressView", "updateShaderPosition");
        if (android.os.Build.VERSION.SDK_INT < 21 && !this.inAvoidList) {
            final int[] viewLocationOnScreen = {0, 0};
            this.getLocationOnScreen(viewLocationOnScreen);
            LogUtils.debug("WiFiBoostScanProgressView", "viewLocationOnScreen[0] : " + viewLocationOnScreen[0]);
            LogUtils.debug("WiFiBoostScanProgressView", "viewLocationOnScreen[1] : " + viewLocationOnScreen[1]);
            this.shaderMatrix.setTranslate(viewLocationOnScreen[0], viewLocationOnScreen[1]);
            if (this.shaderBitmap != null) {
                final Shader shader = new BitmapShader(this.shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(this.shaderMatrix);
                this.shaderPaint.setShader(shader);
            }
        }
    }

    /**
     * States 5, 6 and 7 start the collapse chain at once; any other value starts the scan chain
     * 400ms later through a Handler on the calling thread's looper, so it must be called from a
     * thread that has one.
     */
    public void updateOptimizationState(final int optimizationState) {
        this.optimizationState = optimizationState;
        if ((this.optimizationState == 7 || this.optimizationState == 6 || this.optimizationState == 5)) {
            this.startCollapseAnimation();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WiFiBoostScanProgressView.this.startScanAnimation();
                }
            }, 400L);
        }
    }

    /**
     * Jumps straight to a state's final pose without animating. State 1 gives rotation -33 and
     * sweep 105, state 2 gives 35 and 170, and any other value gives 105 and 240; these are the
     * same values the overshoot phase ends on.
     */
    public void applyOptimizationState() {
        this.optimizationChanged = true;
        this.rotation = ((this.optimizationState == 1) ? -33 : ((this.optimizationState == 2) ? 35 : 105));
        if (this.optimizationState == 1) {
            this.arcSweepAngle = 105;
        } else if (this.optimizationState == 2) {
            this.arcSweepAngle = 170;
        } else {
            this.arcSweepAngle = 240;
        }
        this.invalidate();
    }

    /**
     * Over 1000ms, decelerating, the hand turns from 95 to 135 degrees while the arc grows from
     * 230 to 270, a full gauge. Only the rotation animator invalidates; the sweep animator runs in
     * the same set and is picked up by those redraws.
     */
    private void startScanAnimation() {
        this.resetArcRect();
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { 95, 135 });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.rotation = (int) valueAnimator.getAnimatedValue();
                // Once the end flag is set, an update carrying the end value 135 no longer
                // triggers a redraw.
                if (!WiFiBoostScanProgressView.this.firstPhaseDone || WiFiBoostScanProgressView.this.rotation != 135) {
                    WiFiBoostScanProgressView.this.invalidate();
                }
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                if (animStartCallBack != null) {
                    animStartCallBack.onAnimStart();
                }
            }

            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.firstPhaseDone = true;
                // State 0 skips the sweep and overshoot: the dot is shown at 135 degrees and the
                // fade starts at once.
                if (WiFiBoostScanProgressView.this.optimizationState == 0) {
                    WiFiBoostScanProgressView.this.overshootDone = true;
                    WiFiBoostScanProgressView.this.dotRotation = 135;
                    WiFiBoostScanProgressView.this.startFadeAnimation();
                } else {
                    WiFiBoostScanProgressView.this.startSweepAnimation();
                }
            }
        });
        ofInt.setInterpolator(new DecelerateInterpolator());
        ofInt.setDuration(1000L);
        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { 230, 270 });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.arcSweepAngle = (int) valueAnimator.getAnimatedValue();
            }
        });
        ofInt2.setInterpolator(new DecelerateInterpolator());
        ofInt2.setDuration(1000L);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { ofInt, ofInt2 });
        set.start();
    }

    /**
     * Over 400ms, accelerating, the hand turns from 135 to a target chosen by state (24 for 1, 65
     * for 2, 112 otherwise) while the arc shrinks from 270 to 161, 200 or 247. dotRotation is set
     * to the target first so the update listener can compare against it.
     */
    private void startSweepAnimation() {
        final int rotationTarget = (this.optimizationState == 1) ? 24 : ((this.optimizationState == 2) ? 65 : 112);
        this.dotRotation = rotationTarget;
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { 135, rotationTarget });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.rotation = (int) valueAnimator.getAnimatedValue();
                if (!WiFiBoostScanProgressView.this.secondPhaseDone || WiFiBoostScanProgressView.this.rotation != WiFiBoostScanProgressView.this.dotRotation) {
                    WiFiBoostScanProgressView.this.invalidate();
                }
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                if (optimizationState == 1 || optimizationState == 2) {
                    if (backgroundChangeCallBack != null) {
                        backgroundChangeCallBack.onBackgroundChange();
                    }
                }
            }

            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.secondPhaseDone = true;
                WiFiBoostScanProgressView.this.startOvershootAnimation();
            }
        });
        ofInt.setInterpolator(new AccelerateInterpolator());
        ofInt.setDuration(400L);
        // Kept in sweepTarget because the overshoot phase starts its sweep from this value.
        final int sweepEnd = sweepTarget = ((this.optimizationState == 1) ? 161 : ((this.optimizationState == 2) ? 200 : 247));
        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { 270, sweepEnd });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.arcSweepAngle = (int) valueAnimator.getAnimatedValue();
            }
        });
        ofInt2.setInterpolator(new AccelerateInterpolator());
        ofInt2.setDuration(400L);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { ofInt, ofInt2 });
        set.start();
    }

    /**
     * Moves the hand from the sweep target to -33, 35 or 105 with an overshoot tension of 3, so it
     * swings past the end and springs back within 400ms. For state 1 the hand goes from 24 to -33
     * and the arc from 161 to 105.
     */
    private void startOvershootAnimation() {
        // The saved value is the sweep phase's target; dotRotation then becomes the new end angle,
        // which also places the dot.
        final int dotRotation = this.dotRotation;
        this.dotRotation = ((this.optimizationState == 1) ? -33 : ((this.optimizationState == 2) ? 35 : 105));
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { dotRotation, this.dotRotation });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.rotation = (int) valueAnimator.getAnimatedValue();
                if (!WiFiBoostScanProgressView.this.overshootDone || WiFiBoostScanProgressView.this.rotation != WiFiBoostScanProgressView.this.dotRotation) {
                    WiFiBoostScanProgressView.this.invalidate();
                }
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.overshootDone = true;
                WiFiBoostScanProgressView.this.startFadeAnimation();
            }
        });
        ofInt.setInterpolator(new OvershootInterpolator(3.0f));
        ofInt.setDuration(400L);
        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { this.sweepTarget, (this.optimizationState == 1) ? 105 : ((this.optimizationState == 2) ? 170 : 240) });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.arcSweepAngle = (int) valueAnimator.getAnimatedValue();
            }
        });
        ofInt2.setInterpolator(new OvershootInterpolator(3.0f));
        ofInt2.setDuration(400L);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { ofInt, ofInt2 });
        set.start();
    }

    /**
     * Last phase of both chains: dotAlpha rises from 0 to 255 and falls back to 0 over 1000ms, so
     * the dot flashes once, and the end fires the finish callback.
     */
    private void startFadeAnimation() {
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { 0, 255, 0 });
        ofInt.setDuration(1000L);
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.dotAlpha = (int) valueAnimator.getAnimatedValue();
                if (!WiFiBoostScanProgressView.this.fadeDone || WiFiBoostScanProgressView.this.dotAlpha != 0) {
                    WiFiBoostScanProgressView.this.invalidate();
                }
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.fadeDone = true;
                if (WiFiBoostScanProgressView.this.animFinishCallBack != null) {
                    WiFiBoostScanProgressView.this.animFinishCallBack.onAnimFinish();
                }
            }
        });
        ofInt.start();
    }

    /**
     * States 7, 6 and 5 start from the poses that applyOptimizationState gives states 1, 2 and
     * others. Over 300ms the hand moves to rotation + (135 - |rotation|) / 2: 18 for state 7, 85
     * for 6 and 120 for 5. The arc moves halfway toward 270, for state 7 from 105 to 165 / 2 + 105
     * = 187 with integer division. Both end values are kept in fields for the settle phase.
     */
    private void startCollapseAnimation() {
        final int rotation = (this.optimizationState == 7) ? -33 : ((this.optimizationState == 6) ? 35 : 105);
        this.dotRotation = rotation + (135 - Math.abs(rotation)) / 2;
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { rotation, this.dotRotation });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.rotation = (int) valueAnimator.getAnimatedValue();
                WiFiBoostScanProgressView.this.invalidate();
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                if (animStartCallBack != null) {
                    animStartCallBack.onAnimStart();
                }
            }

            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.startSettleAnimation();
            }
        });
        ofInt.setInterpolator(new AccelerateInterpolator());
        ofInt.setDuration(300L);
        final int startSweep = (this.optimizationState == 7) ? 105 : ((this.optimizationState == 6) ? 170 : 240);
        this.arcMidAngle = (270 - startSweep) / 2 + startSweep;
        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { startSweep, this.arcMidAngle });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.arcSweepAngle = (int) valueAnimator.getAnimatedValue();
            }
        });
        ofInt2.setInterpolator(new AccelerateInterpolator());
        ofInt2.setDuration(300L);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { ofInt, ofInt2 });
        set.start();
    }

    /**
     * Over 900ms, decelerating, the hand returns to 135 and the arc grows from arcMidAngle to 270,
     * restoring the full gauge; for state 7 that is hand 18 to 135 and arc 187 to 270. The end
     * shows the dot and starts the fade.
     */
    private void startSettleAnimation() {
        final int dotRotation = this.dotRotation;
        this.dotRotation = 135;
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { dotRotation, this.dotRotation });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.rotation = (int) valueAnimator.getAnimatedValue();
                WiFiBoostScanProgressView.this.invalidate();
            }
        });
        ofInt.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(final Animator animator) {
            }

            public void onAnimationEnd(final Animator animator) {
                WiFiBoostScanProgressView.this.overshootDone = true;
                WiFiBoostScanProgressView.this.startFadeAnimation();
            }
        });
        ofInt.setInterpolator(new DecelerateInterpolator());
        ofInt.setDuration(900L);
        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { this.arcMidAngle, 270 });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                WiFiBoostScanProgressView.this.arcSweepAngle = (int) valueAnimator.getAnimatedValue();
            }
        });
        ofInt2.setInterpolator(new DecelerateInterpolator());
        ofInt2.setDuration(900L);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[] { ofInt, ofInt2 });
        set.start();
    }

    /**
     * Read only during the pre-draw setup, so it must be set before that pass to take effect.
     */
    public void setScaleType(final boolean fitScale) {
        this.fitScale = fitScale;
    }

    /**
     * Stores the state without starting anything; a running chain reads it at the start of each
     * later phase.
     */
    public void setOptimizationState(final int optimizationState) {
        this.optimizationState = optimizationState;
    }

    /**
     * Uses the smaller side, so the hand bitmap is always square.
     */
    private void updateHandBitmap() {
        this.imageSize = Math.min(this.viewWidth, this.viewHeight);
        this.handBitmap = this.loadScaledBitmap(R.drawable.wifi_scan_optimizer_hand, this.imageSize, this.imageSize);
    }

    /**
     * One listener of each kind is kept; setting a new one replaces the previous one.
     */
    public void setAnimFinishCallBack(final AnimFinishCallBack animFinishCallBack) {
        this.animFinishCallBack = animFinishCallBack;
    }

    public void setAnimStartCallBack(final AnimStartCallBack animStartCallBack) {
        this.animStartCallBack = animStartCallBack;
    }

    public void setBackGroundChangeCallBack(final BackgroundChangeCallBack backgroundChangeCallBack) {
        this.backgroundChangeCallBack = backgroundChangeCallBack;
    }

    /**
     * Loads a drawable through ImageLoader and, if its size differs from the request, replaces it
     * with an unfiltered scaled copy and recycles the loaded one. It returns null when the loader
     * returns null, and returns a bitmap that already has the requested size as loaded.
     */
    private Bitmap loadScaledBitmap(final int resId, final int width, final int height) {
        Bitmap bitmap = ImageLoader.loadBitmap("drawable://" + resId, 2);
        if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        return bitmap;
    }
}
