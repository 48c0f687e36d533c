/*
 * A result panel that inflates a layout holding a flipping circle, before and after icons, a
 * counting number and a title. showResult() makes the view draw, fills those views from a
 * ResultInfo and starts RingProgressDrawable: a 500 ms arc sweep painted in onDraw whose frames
 * call onProgress(progress, true), counting the number from 0 to 30% of the total. At the ring's
 * end, progressListener is told. PulseDrawable's ripples, begun through its public
 * start/onFinished, count from 30% to 100% on the first pass, tell waveFinishListener when that
 * pass ends, and then repeat until cancelRipple().
 */
package com.special.widgets.view.result;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.utils.ScreenUtils;
import com.special.widgets.R;
import com.special.widgets.utils.FileSizeFormatter;
import com.special.widgets.view.ShadowText;

import java.text.DecimalFormat;

public class NewRpResultView extends RelativeLayout {
    public interface AlphaFinishListener {
    }

    public interface WaveFinishListener {
        void onWaveFinished();
    }

    public interface ProgressCircleListener {
        void onFinished();
    }

    public NewRpResultView(Context context) {
        super(context);
        init(context);
    }

    public NewRpResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewRpResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private ShadowText numberText;
    private TextView titleText;
    private ImageView beforeIcon;
    private ImageView afterIcon;
    public CmViewAnimator circleAnimator = null;
    WaveFinishListener waveFinishListener = null;
    ProgressCircleListener progressListener;
    /**
     * onDraw paints nothing until show() sets this.
     */
    private boolean drawEnabled = (false);
    private boolean active = true;
    AlphaFinishListener alphaFinishListener = null;
    /**
     * These initializers run after the RelativeLayout constructor, so getContext() is ready. They
     * are the default sizes; adjustSizes() swaps in smaller ones on short screens.
     */
    private int circleSize = ScreenUtils.dipToPx(getContext(), 160);
    private int ringStrokeWidth = ScreenUtils.dipToPx(getContext().getApplicationContext(), 4);
    private int fillStrokeWidth = ScreenUtils.dipToPx(getContext().getApplicationContext(), 1);
    private int halfCircleSize = ScreenUtils.dipToPx(getContext().getApplicationContext(), 162) / 2;
    private int circleTop = ScreenUtils.dipToPx(getContext().getApplicationContext(), 68);
    private int panelSize = ScreenUtils.dipToPx(getContext().getApplicationContext(), 130);
    private int maxTextSize = ScreenUtils.spToPx(getContext().getApplicationContext(), 54);
    private int pulseRadius = ScreenUtils.dipToPx(getContext().getApplicationContext(), 40);
    private int topPadding = ScreenUtils.dipToPx(getContext().getApplicationContext(), 40);
    /**
     * The only override of onComplete, forwarding the ring's completion to progressListener.
     */
    RingProgressDrawable ringDrawable = new RingProgressDrawable() {
        @Override
        protected void onComplete() {
            if (progressListener != null){
                progressListener.onFinished();
            }
        }
    };

    /**
     * Public and set to null by stopAnimations(), which is why onDraw and stopAnimations check it
     * first.
     */
    public NewRpResultView.PulseDrawable pulseDrawable = new NewRpResultView.PulseDrawable();
    private Paint ringPaint = new Paint(); //画圆圈线
    private Paint fillPaint = new Paint();
    private String unit = "";
    /**
     * Stays 0 when the result has no amount, and onProgress then leaves the number untouched.
     */
    private float totalValue = 0;
    /**
     * Set to the total only on the float amount path; nonzero selects one-decimal formatting in
     * updateNumber, zero selects size formatting.
     */
    private float animating;

    public void setOnWaveFinishListener(WaveFinishListener listener) {
        waveFinishListener = listener;
    }

    public void setOnProgressCircleListener(ProgressCircleListener listener) {
        this.progressListener = listener;
    }

    public void setOnAlphaFinishListener(AlphaFinishListener listener) {
        this.alphaFinishListener = listener;
    }

    private void initPaints() {
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setAlpha(200);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(fillStrokeWidth);
        // alphaFromFraction(0.4f) gives (int)(255 * 0.4) = 102.
        fillPaint.setAlpha(alphaFromFraction(0.4f));
        fillPaint.setAntiAlias(true);
    }

    public float getCenterX() {
        // Integer division happens before the float conversion: a width of 301 gives 150.0.
        return getWidth() / 2;
    }

    /**
     * 动画播放时更新数值
     *
     * @param progress  1.0 f
     * @param isRinging 属性动画是true
     */
    public void onProgress(float progress, boolean isRinging) {

        if (totalValue == 0) {
            return;
        }
        // isRinging true means a ring frame, false a pulse frame.
        updateNumber(progress, isRinging);
    }

    public int duration = 400;

    /**
     * Ring frames map progress onto 0..30% of the total; pulse frames map it onto 30..100%. With
     * total 100 and progress 0.5, a ring frame gives 15 and a pulse frame 30 + 0.5 * 70 = 65,
     * shown as "65.0" in decimal mode. In size mode the value is cut to a long first.
     */
    private void updateNumber(float progress, boolean isRinging) {
        long sizeValue;
        if (animating != 0) {
            float animatingValue;
            if (isRinging) {
                animatingValue = progress * totalValue * 0.3f;
            } else {
                animatingValue = totalValue * 0.3f + progress * (totalValue - totalValue * 0.3f);
            }
            numberText.setNumber(new DecimalFormat("#0.0").format(animatingValue));
            sizeValue = (long) (animatingValue);
        } else {
            if (isRinging) {
                sizeValue = (long) (progress * totalValue * 0.3);
            } else {
                sizeValue = (long) (totalValue * 0.3 + (totalValue - totalValue * 0.3) * progress);
            }
            numberText.setNumber(FileSizeFormatter.formatSizeValue(sizeValue));
        }
        // With no fixed unit, the unit is re-chosen from the current value on every frame, so it
        // can change as the count grows.
        if (TextUtils.isEmpty(unit)) {
            numberText.setUnit(FileSizeFormatter.getSizeUnit(sizeValue));
        }
    }

    /**
     * 初始化布局
     *
     * @param context context
     */
    private void init(Context context) {
        // A ViewGroup skips onDraw unless this is cleared, and the ring and pulse are painted in
        // onDraw.
        setWillNotDraw(false);
        initPaints();
        // Runs before inflation so the layout sizes set below use the adjusted values.
        // initPaints() has already run, so width changes made in adjustSizes do not reach
        // ringPaint or fillPaint.
        adjustSizes();
        inflate(context, R.layout.new_rp_resultview, this);
        circleAnimator = (CmViewAnimator) findViewById(R.id.circle);
        View beforePanel = findViewById(R.id.before_rl);
        View afterPanel = findViewById(R.id.after_rl);
        ScreenUtils.setLayoutSize(circleAnimator, circleSize, circleSize);
        ScreenUtils.setMargins(circleAnimator, -3, circleTop, -3, -3);
        ScreenUtils.setLayoutSize(beforePanel, panelSize, panelSize);
        ScreenUtils.setLayoutSize(afterPanel, panelSize, panelSize);
        beforeIcon = (ImageView) findViewById(R.id.before);
        afterIcon = (ImageView) findViewById(R.id.after);
        numberText = (ShadowText) findViewById(R.id.shadow_text);
        titleText = (TextView) findViewById(R.id.title);
        View top = findViewById(R.id.top);
        ScreenUtils.setLayoutSize(top, 0, topPadding);
        numberText.setMaxTextSize(maxTextSize);
    }

    /**
     * 调整尺寸
     */
    private void adjustSizes() {
        // Screens at most 480 pixels tall get a smaller circle, panels, top offset and top
        // padding; the stroke widths, text size and pulse radius keep their default values.
        if (ScreenUtils.getPixelHeight(getContext()) <= 480) {
            circleSize = ScreenUtils.dipToPx(getContext(), 150);
            ringStrokeWidth = ScreenUtils.dipToPx(getContext(), 4);
            fillStrokeWidth = ScreenUtils.dipToPx(getContext(), 1);
            halfCircleSize = ScreenUtils.dipToPx(getContext(), 152) / 2;
            circleTop = ScreenUtils.dipToPx(getContext(), 58);
            panelSize = ScreenUtils.dipToPx(getContext(), 120);
            maxTextSize = ScreenUtils.spToPx(getContext(), 54);
            pulseRadius = ScreenUtils.dipToPx(getContext(), 40);
            topPadding = ScreenUtils.dipToPx(getContext(), 30);
        }
    }

    /**
     * 显示在view上
     *
     */
    public void showResult(ResultInfo info) {
        // Order matters: applyResult() may mark the ring finished, in which case start() calls
        // onComplete at once and skips the sweep.
        show();
        circleAnimator.setDisplayedChild(0);
        applyResult(info);
        ringDrawable.start();
    }

    /**
     * 为view赋值
     * @param info resultInfo
     */
    private void applyResult(ResultInfo info) {
        // An id of -1 or 0 keeps the layout's own before icon; a logo id of -1 falls back to the
        // default finish logo.
        if (info.iconResId != -1 && info.iconResId != 0) {
            beforeIcon.setImageDrawable(getResources().getDrawable(info.iconResId));
        }
        if (info.logoResId != -1) {
            afterIcon.setImageDrawable(getResources().getDrawable(info.logoResId));
        } else {
            afterIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_result_logo_finish));
        }
        // Three cases: a float amount counts with one decimal and the given unit; a size amount
        // counts with size formatting and a unit from info.unit or from the size; otherwise only
        // the title shows and the number is hidden.
        if (info.amount > 0) {
            unit = info.unit;
            numberText.setUnit(info.unit);
            numberText.setNumber(String.valueOf(0));
            totalValue = info.amount;
            animating = totalValue;
            titleText.setText(info.description);
        } else if (info.amountCents > 0) {
            if (!TextUtils.isEmpty(info.unit)) {
                unit = info.unit;
                numberText.setUnit(info.unit);
            } else {
                numberText.setUnit(FileSizeFormatter.getSizeUnit(info.amountCents));
            }
            numberText.setNumber(String.valueOf(0));
            totalValue = info.amountCents;
            titleText.setText(info.description);
        } else {
            titleText.setText(info.title);
            if (info.logoResId != -1) {
                titleText.setTextAppearance(getContext().getApplicationContext(), R.style.result_panel_title);
            }
            numberText.setVisibility(View.GONE);
        }
        // With nothing to count, the ring is drawn full and completes without animating.
        if (totalValue == 0) {
            ringDrawable.finishAnimation();
        }
    }

    //------------------------------------------ 动画
    public boolean finished = false;

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn before the pulse, so the pulse circles sit on top of it.
        if (drawEnabled) {
            ringDrawable.draw(canvas);
            if (pulseDrawable != null) {
                pulseDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void playAnimation() {
        Rect rect = new Rect();
        Rotate3dAnimation circle2numAnim = null;
        Rotate3dAnimation num2circleAnim = null;
        circleAnimator.getLocalVisibleRect(rect);
        int depthZ = -50;
        // The incoming flip starts after a delay of duration, so it begins when the outgoing flip
        // ends: with 400 ms each, the whole change takes 800 ms. Both use the circle's visible
        // centre from getLocalVisibleRect.
        circle2numAnim = new Rotate3dAnimation(-90, 0,
                rect.centerX(), rect.centerY(),
                0.0f,
                true, false,
                depthZ);
        circle2numAnim.setInterpolator(new LinearInterpolator());
        circle2numAnim.setStartOffset(duration);
        circle2numAnim.setDuration(duration);
        circle2numAnim.reverse();

        num2circleAnim = new Rotate3dAnimation(0, 90,
                rect.centerX(), rect.centerY(),
                0.0f,
                true, false,
                depthZ);
        num2circleAnim.setInterpolator(new AccelerateInterpolator());
        num2circleAnim.setDuration(duration);
        num2circleAnim.reverse();
        /**
         * 设置从哪里到哪里
         */
        circleAnimator.setOutAnimation(num2circleAnim);
        circleAnimator.setInAnimation(circle2numAnim);
    }

    private void show() {
        drawEnabled = true;
        setVisibility(View.VISIBLE);
    }


    /**
     * After this the pulse cannot be restarted, since the field is null.
     */
    public void stopAnimations() {
        if (pulseDrawable != null) {
            pulseDrawable.cancelRipple();
            pulseDrawable = null;
        }
        clearAnimation();
    }

    public void release() {
        stopAnimations();
    }

    /**
     * 圆圈转圈动画
     */
    class RingProgressDrawable extends Drawable {

        AnimatorSet animatorSet = null;
        float progress = 0;
        boolean finished = false;

        /**
         * Draws the full circle on the next onDraw and makes start() complete immediately.
         */
        public void finishAnimation() {
            progress = 1;
            finished = true;
        }

        public void start() {
            if (finished) {
                onComplete();
                return;
            }
            // A single 0 to 1 linear animator over 500 ms. invalidate() here is the enclosing
            // view's, since Drawable has no such method, so each frame redraws the whole panel.
            animatorSet = new AnimatorSet();
            ValueAnimator arcAnimator = ValueAnimator.ofFloat(0, 1);
            arcAnimator.setInterpolator(new LinearInterpolator());
            arcAnimator.setDuration(500);
            arcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                    invalidateOwner();
                }
            });
            animatorSet.playSequentially(arcAnimator);
            animatorSet.setDuration(500);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onComplete();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }

        protected void onComplete() {

        }

        /**
         * Feeds each ring frame to the number as the first 30% of the count.
         */
        protected void invalidateOwner() {
            onProgress(progress, true);
        }

        @Override
        public void draw(Canvas canvas) {
            //圈圈有宽度，中间绘制
            int offset = circleSize / 2;

            canvas.save();
            canvas.translate(getCenterX() - offset, circleTop);

            canvas.drawArc(new RectF(0, 0, circleSize, circleSize), -90, progress * 360,
                    false, ringPaint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

    }

    /**
     * 绘制圈动画
     */
    public class PulseDrawable extends Drawable {

        /**
         * The drawable's own stop flag, separate from the view's finished, which marks the first
         * ripple's end.
         */
        private boolean finished = false;
        AnimatorSet animatorSet = null;
        float outerProgress = 0;
        float innerProgress = 0;
        Paint outerPaint = new Paint();
        Paint innerPaint = new Paint();

        public PulseDrawable() {
            outerPaint.setColor(Color.WHITE);
            outerPaint.setStyle(Paint.Style.STROKE); //实线
            outerPaint.setStrokeWidth(fillStrokeWidth);
            outerPaint.setAlpha(110); //透明度
            outerPaint.setAntiAlias(true);
            outerPaint.setDither(false); //抖动

            // The copy constructor gives the inner ring the same settings, replacing the Paint
            // created by the field initializer.
            innerPaint = new Paint(outerPaint);
        }

        public void start() {
            startRipple();
        }

        /**
         * Called when the ring has finished: the pulse starts.
         */
        public void onFinished() {
            startRipple();
        }

        public void startRipple() {
            animatorSet = null;
            animatorSet = new AnimatorSet();
            ValueAnimator outer = null;
            // The outer animator repeats once, so it runs 1000 ms against the inner animator's 500
            // ms, and the set ends with the outer one.
            outer = ValueAnimator.ofFloat(0, 1);
            outer.setInterpolator(new LinearInterpolator());
            outer.setDuration(500);
            outer.setRepeatCount(1);
            outer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    outerProgress = (Float) animation.getAnimatedValue();
                    NewRpResultView.this.invalidate();
                }
            });
            ValueAnimator inner = ValueAnimator.ofFloat(0, 1);
            inner.setInterpolator(new LinearInterpolator());
            inner.setDuration(500);
            outer.setRepeatCount(1);
            inner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    innerProgress = (Float) animation.getAnimatedValue();
                    // During the inner run both circles take the same value; after it ends, the
                    // outer animator's second cycle drives outerProgress alone.
                    outerProgress = (Float) animation.getAnimatedValue();
                    NewRpResultView.this.invalidate();
                    // Only the first ripple counts the number from 30% to 100%; once the view's
                    // finished flag is set, later ripples just animate.
                    if (!NewRpResultView.this.finished) {
                        onProgress(innerProgress, false);
                    }
                }
            });
            animatorSet.playTogether(outer, inner);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // AnimatorSet.cancel() fires onAnimationCancel and then onAnimationEnd, so
                    // this also runs after a cancel, when the finished flag already stops a
                    // restart.
                    onRippleEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finished = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }

        /**
         * The first end notifies waveFinishListener once; each later end just starts another
         * ripple unless cancelled.
         */
        protected void onRippleEnd() {
            if (!NewRpResultView.this.finished) {
                NewRpResultView.this.finished = true;
                if (waveFinishListener != null) {
                    waveFinishListener.onWaveFinished();
                }
            }
            if (!finished) {
                startRipple();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (!finished) {
                if (outerProgress > 0) {
                    outerPaint.setAlpha(outerAlpha());
                    // Centred on the ring: circleSize / 2 below circleTop at the view's horizontal
                    // centre.
                    canvas.drawCircle(getCenterX(), circleSize / 2 + circleTop, outerRadius(), outerPaint);
                }
                if (innerProgress > 0) {
                    innerPaint.setAlpha(innerAlpha());
                    canvas.drawCircle(getCenterX(), circleSize / 2 + circleTop, innerRadius(), innerPaint);
                }
            }
        }

        /**
         * Fades from opaque to clear: progress 0.5 gives (int)(255 * 0.5) = 127.
         */
        private int outerAlpha() {
            return (int) (255 * (1 - outerProgress));
        }

        private int innerAlpha() {
            return (int) (255 * (1 - innerProgress));
        }

        /**
         * Grows outward from the ring's outer edge by up to pulseRadius: with pulseRadius 80,
         * halfCircleSize 162, stroke 2 and progress 0.5, the radius is 40 + 162 + 1 = 203.
         */
        private int outerRadius() {
            return (int) (pulseRadius * outerProgress) + halfCircleSize + fillStrokeWidth / 2;
        }

        private int innerRadius() {
            return (int) (pulseRadius * innerProgress) + halfCircleSize + fillStrokeWidth / 2;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        public void cancelRipple() {
            // Setting the flag before cancel() means the end callback fired by the cancel does not
            // start another ripple.
            finished = true;
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * Converts a 0..1 fraction into a 0..255 alpha, truncating: 0.4 gives 102.
     */
    public static int alphaFromFraction(float fraction) {
        return (int) (255 * fraction);
    }

}
