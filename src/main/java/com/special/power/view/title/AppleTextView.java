/*
 * Draws a text label that can cross-fade from an old string to a new one. It also paints its own
 * compound drawables instead of relying on the superclass drawing. setTexts stores both strings
 * and gives the view the longer one, so measurement fits either. A global layout listener then
 * works out the baseline position that drawLabel uses. onDraw picks what to paint from state. In
 * the cross-fade state it reads two AlphaTween alphas and draws each string in its own translucent
 * layer.
 */
package com.special.power.view.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.special.widgets.view.FontFitTextView;

public class AppleTextView extends FontFitTextView {

    String text,displayText;

    float textX,textY;

    public AppleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }
    public AppleTextView(Context context) {
        super(context);
        setupLayout();
    }

    private void setupLayout(){
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Positions are worked out only after setTexts has supplied both strings, so textX
                // and textY stay at their earlier values until then.
                if(TextUtils.isEmpty(text) || TextUtils.isEmpty(displayText))
                    return;

                // Text starts past the left padding and any left drawable.
                textX = getCompoundPaddingLeft();

                int h = getHeight();

                Paint.FontMetrics metrics = getPaint().getFontMetrics();
                // Example: with h = 100, top = -30 and bottom = 8, fontHeight is 38, so textY =
                // 100 - 31 - 8 = 61.
                float fontHeight = metrics.bottom - metrics.top;

                // baseline that centers the text vertically in the view
                textY = h - (h - fontHeight)/2 - metrics.bottom;
            }
        });
        // drawLabel paints with getPaint(), so the paint takes the view's text size and draws in
        // white.
        getPaint().setTextSize(getTextSize());
        getPaint().setColor(Color.WHITE);
    }

    public void setTexts(String text,String newText){

        if(!TextUtils.isEmpty(text))
            TextUtils.isEmpty(newText);


        this.text = text;

        displayText = newText;

        // size the view for the longer of the two texts
        if(text.length() > newText.length())
            setText(text);
        else
            setText(newText);
    }

    /**
     * Alphas run from 0 to 255, the range saveLayerAlpha takes once cast to int.
     */
    AlphaTween fadeInTween = new AlphaTween(0, 255, 0, 400, null), fadeOutTween = new AlphaTween(255, 0, 0, 400, null);
    final int STATE_IDLE = 0, STATE_CROSSFADE = 1, STATE_SHOW_NEW = 2;
    int state = STATE_IDLE;

    final int LAYER_SAVE_FLAGS = 20;

    @Override
    protected void onDraw(Canvas canvas) {
        int paddingLeft = getCompoundPaddingLeft();
        int paddingTop = getCompoundPaddingTop();
        int paddingRight = getCompoundPaddingRight();
        int paddingBottom = getCompoundPaddingBottom();

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        int right = getRight();
        int left = getLeft();
        int bottom = getBottom();
        int top = getTop();

        Drawable[] compoundDrawables = getCompoundDrawables();

        // The array order is left, top, right, bottom. Each drawable is drawn under save/restore,
        // so its translation doesn't shift later drawing.
        if(compoundDrawables != null){
            int innerHeight = bottom - top - paddingBottom - paddingTop;
            int innerWidth = right - left - paddingRight - paddingLeft;
            if(compoundDrawables[0] != null){
                canvas.save();

                // The left drawable sits at the left padding and is centred in the inner height.
                // Example: inner height 80 and drawable height 20 give an offset of paddingTop +
                // 30.
                canvas.translate(scrollX + getPaddingLeft(),
                        scrollY + paddingTop + (innerHeight - compoundDrawables[0].getBounds().height())/2);

                compoundDrawables[0].draw(canvas);

                canvas.restore();
            }
            if(compoundDrawables[2] != null){
                canvas.save();

                // The right drawable's left edge is the view width minus the right padding minus
                // its own width.
                canvas.translate(
                        scrollX + right - left - getPaddingRight() - compoundDrawables[2].getBounds().width(),
                        paddingTop + scrollY + (innerHeight - compoundDrawables[2].getBounds().height())/2);

                compoundDrawables[2].draw(canvas);

                canvas.restore();
            }
            if(compoundDrawables[1] != null){
                canvas.save();

                canvas.translate(
                        scrollX + paddingLeft + (innerWidth - compoundDrawables[1].getBounds().width())/2,
                        scrollY + getPaddingTop());

                compoundDrawables[1].draw(canvas);

                canvas.restore();
            }
            if(compoundDrawables[3] != null){
                canvas.save();

                // The bottom drawable's top edge is the view height minus the bottom padding minus
                // its own height.
                canvas.translate(
                        scrollX + paddingLeft + (innerWidth - compoundDrawables[3].getBounds().width())/2,
                        scrollY - getPaddingBottom() + bottom - top - compoundDrawables[3].getBounds().height());

                compoundDrawables[3].draw(canvas);

                canvas.restore();
            }
        }

        switch (state){
            case STATE_IDLE:
                drawLabel(canvas, text);
                break;
            // The new text is drawn first and the old text over it, each at its own tween alpha. A
            // text whose alpha is zero is skipped entirely.
            case STATE_CROSSFADE:
                float fiAlpha = fadeInTween.getAlpha();
                if(fiAlpha > 0){
                    canvas.saveLayerAlpha(0,0, getWidth(), getHeight(), (int)fiAlpha, LAYER_SAVE_FLAGS);
                    drawLabel(canvas, displayText);
                    canvas.restore();
                }

                float foAlpha = fadeOutTween.getAlpha();
                if(foAlpha > 0){
                    canvas.saveLayerAlpha(0,0, getWidth(), getHeight(), (int)foAlpha, LAYER_SAVE_FLAGS);
                    drawLabel(canvas, text);
                    canvas.restore();
                }
                break;
            case STATE_SHOW_NEW:
                drawLabel(canvas, displayText);
                break;
        }
    }
    /**
     * Every state draws at the shared textX and textY, and an empty string draws nothing.
     */
    void drawLabel(Canvas canvas, String text){
        if(TextUtils.isEmpty(text))
            return;
        canvas.drawText(text, textX, textY, getPaint());
    }
}
