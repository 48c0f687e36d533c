/*
 * Draws a rounded download button whose fill grows with progress and whose label follows a numeric
 * state from 0 to 5. The constructor reads styled attributes, loads the label strings and paints,
 * and builds a 500 ms animator. setProgress stores a target and starts the animator, which eases
 * displayProgress toward it and redraws on each frame. onMeasure sizes the rect and clip path,
 * onDraw paints the background, the progress bar and the label in that order, and the save and
 * restore methods carry state, progress and label through a SavedState parcel.
 */
package com.cmcm.download.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.download.R;

import java.text.DecimalFormat;

public class DownloadProgressButton extends TextView {

    private int backgroundColor;
    private int secondaryColor;
    private int minProgress;
    private int maxProgress;
    private float textSize;
    private float radius;
    private int textCoverColor;
    /**
     * Starts at -1 and is reset to 0 in loadTexts, so only edit-mode previews keep -1.
     */
    private float progress = -1.0F;
    private int textColor;
    private float borderWidth;
    private Paint fillPaint;
    private Paint textPaint;
    private RectF rect;
    private DecimalFormat decimalFormat;
    private int ballStyle = 2;

    private ValueAnimator animator;

    private int viewWidth;
    private int viewHeight;

    /**
     * The value that is actually drawn. It lags behind progress while the animator runs.
     */
    private float displayProgress;
    private Path clipPath;
    private String downloadText;
    private String continueText;
    private String installText;
    private String runText;
    private String retryText;
    private String text;

    /**
     * 0 is download, 1 keeps the current text, 2 is continue, 3 is retry, 4 is install and 5 is
     * run. Any other value draws no label and leaves the fill colour as it was.
     */
    private int state;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            loadTexts();
            setupAnimator();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);
        try {
            backgroundColor = ta.getColor(R.styleable.DownloadProgressButton_progress_btn_background_color, Color.parseColor("#3385FF"));
            secondaryColor = ta.getColor(R.styleable.DownloadProgressButton_progress_btn_background_second_color, Color.parseColor("#E8E8E8"));
            radius = ta.getDimension(R.styleable.DownloadProgressButton_progress_btn_radius, 0);
            // Defaults to the resolved background colour, so this attribute must be read after
            // backgroundColor.
            textColor = ta.getColor(R.styleable.DownloadProgressButton_progress_btn_text_color, backgroundColor);
            textCoverColor = ta.getColor(R.styleable.DownloadProgressButton_progress_btn_text_cover_color, Color.WHITE);
            // Defaults to 2 dp converted to pixels by dp().
            borderWidth = ta.getDimension(R.styleable.DownloadProgressButton_progress_btn_border_width, dp(2));
            ballStyle = ta.getInt(R.styleable.DownloadProgressButton_progress_btn_ball_style, 2);
            // Takes the size the TextView already resolved from its own attributes. textPaint uses
            // it in loadTexts, so readAttributes must run first.
            textSize = getTextSize();
        } finally {
            ta.recycle();
        }
    }

    private void loadTexts() {
        downloadText = getResources().getText(R.string.game_detail_download_btn_text_download).toString();
        continueText = getResources().getText(R.string.game_detail_download_btn_text_continue).toString();
        installText = getResources().getText(R.string.game_detail_download_btn_text_install).toString();
        runText = getResources().getText(R.string.game_detail_download_btn_text_run).toString();
        retryText = getResources().getText(R.string.game_detail_download_btn_text_retry).toString();
        maxProgress = 100;
        minProgress = 0;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // Software rendering lets clipPath with the rounded path work on older releases whose
        // hardware canvas lacks path clipping.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);
        }

        rect = new RectF();
        clipPath = new Path();
        decimalFormat = new DecimalFormat("##0.00");
        progress = 0;
        state = 0;
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Each frame moves displayProgress by the animated fraction of the remaining gap.
                // For example, from 0 toward 50 at value 0.5 it becomes 25, and at value 1 it
                // lands exactly on 50.
                displayProgress = displayProgress + value * (progress - displayProgress);
                invalidate();
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        if (isInEditMode()) {
            return;
        }

        rect.left = 0;
        rect.top = 0;
        rect.right = viewWidth;
        rect.bottom = viewHeight;

        // Rebuilt on every measure so the rounded clip always matches the current size and radius.
        clipPath = new Path();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        drawButton(canvas);
    }

    private void drawButton(Canvas canvas) {
        drawBackground(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // Half of ascent plus descent is negative, so subtracting it moves the baseline down until
        // the glyphs are centred vertically. For example, ascent -30 and descent 8 give -11, so a
        // 100 px view has its baseline at 61.
        float textHeight = textPaint.descent() / 2 + textPaint.ascent() / 2;
        float baseline = (viewHeight) / 2 - textHeight;

        switch (state) {
            case 0:
                text = downloadText;
                drawCenteredText(baseline, canvas);
                break;

            case 1:
                // State 1 draws whatever text was set last, including a label restored from saved
                // state.
                drawCenteredText(baseline, canvas);
                break;

            case 2:
                text = continueText;
                drawCenteredText(baseline, canvas);
                break;

            case 3:
                text = retryText;
                drawCenteredText(baseline, canvas);
                break;

            case 4:
                text = installText;
                drawCenteredText(baseline, canvas);
                break;

            case 5:
                text = runText;
                drawCenteredText(baseline, canvas);
                break;
            default:
                break;
        }
    }

    private void drawBackground(Canvas canvas) {
        // States 1 and 2 use the secondary colour as the track under the progress bar. The other
        // known states use the main colour.
        switch (state) {
            case 0:
                fillPaint.setColor(backgroundColor);
                break;
            case 1:
            case 2:
                fillPaint.setColor(secondaryColor);
                break;
            case 3:
            case 4:
            case 5:
                fillPaint.setColor(backgroundColor);
                break;
            default:
                break;
        }

        canvas.drawRoundRect(rect, radius, radius, fillPaint);

        // For example, a width of 200 and displayProgress of 40 give 0.4, so the bar ends 80 px
        // from the left.
        float percent = displayProgress / (maxProgress + 0.0f);
        float progressLength = rect.left + rect.width() * percent;
        fillPaint.setColor(backgroundColor);

        // The clip stays on the canvas for drawText as well, so the label is clipped to the
        // rounded shape too.
        canvas.clipPath(clipPath);
        canvas.drawRect(rect.left, rect.top, progressLength, rect.bottom, fillPaint);
    }

    private void drawCenteredText(float baseline, Canvas canvas) {
        if (TextUtils.isEmpty(text)) return;

        float textWidth = textPaint.measureText(text);
        // Centres the text horizontally. The label is always painted in textCoverColor.
        float x = (viewWidth - textWidth) / 2;
        textPaint.setColor(textCoverColor);
        canvas.drawText(text, x, baseline, textPaint);
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Restarting the animator makes a new target take over from the current displayProgress rather
     * than jump to it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        animator.start();
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the parcelable is the SavedState produced by onSaveInstanceState, and then
        // animates the bar to the restored progress.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.state = ss.state;
        this.progress = ss.progress;
        this.text = ss.text;
        animator.start();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // Progress is saved as an int, so 42.7 comes back as 42. A null label is saved as an empty
        // string.
        return new SavedState(parcelable, (int) progress, state, TextUtils.isEmpty(text) ? "" : text.toString());
    }

    /**
     * Truncates toward zero. For example, 2 dp at density 2.75 gives 5 px.
     */
    private int dp(int value) {
        Resources r = getContext().getResources();
        return (int) (value * r.getDisplayMetrics().density);
    }

    public static class SavedState extends BaseSavedState {
        private int progress;
        private int state;
        private String text;

        public SavedState(Parcelable superState, int progress, int state, String text) {
            super(superState);

            this.progress = progress;
            this.state = state;
            this.text = text;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: progress, state, then
         * text.
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
            state = in.readInt();
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(state);
            out.writeString(text);
        }


        /**
         * The Parcelable machinery uses this to rebuild saved state through the private Parcel
         * constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
