/*
 * A FontFitTextView that paints its own label at a computed baseline, showing either a short text
 * or a full text. setTexts stores both strings and gives the longer one to the TextView. A
 * global-layout listener recomputes the x start and a vertically centred baseline once both
 * strings are non-empty. onDraw never calls super.onDraw, so it positions the compound drawables
 * itself, then draws text, fullText or, in crossfade mode, both on translucent layers whose alpha
 * comes from two CubicBezier curves.
 */
package com.special.wifi.lib.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.special.animation.CubicBezier;
import com.special.widgets.view.FontFitTextView;

public class AppleTextView extends FontFitTextView {

	String text;
	String fullText;
	float textY;
	float textX;

	CubicBezier fadeInCurve = new CubicBezier(0,255,0,400,null);
	CubicBezier fadeOutCurve = new CubicBezier(255,0,0,400,null);
	
	final int modeSingle = 0;
	final int modeCrossfade = 1;
	final int modeFullText = 2;
	int mode = modeSingle;
	final int saveFlags = Canvas.ALL_SAVE_FLAG;
	
	public AppleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupLayout();
	}

	public AppleTextView(Context context) {
		super(context);
		setupLayout();
	}
	
	private void setupLayout(){
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				// Until both strings are non-empty, textX and textY keep their previous values (0
				// at start), so drawLabel would place its baseline at the top edge.
				if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(fullText)){
					textX = getCompoundPaddingLeft();
					float height = getHeight();
					Paint.FontMetrics fm = getPaint().getFontMetrics();
					float fontHeight = fm.bottom - fm.top;
					// Centres the font box and converts it to a baseline: with height 100, top -30
					// and bottom 8, fontHeight is 38, the box starts (100-38)/2=31 from the top,
					// and the baseline is 100-31-8=61.
					textY = height - (height - fontHeight)/2 - fm.bottom;
				}
			}});
		
		// drawLabel paints with this paint, so the label uses this size and a white colour.
		getPaint().setTextSize(getTextSize());
		getPaint().setColor(Color.WHITE);
	}
	
	public void setTexts(String text, String fulltextString){
		if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(fulltextString)){
		}
		this.text = text;
		this.fullText = fulltextString;
		// length() is called on both arguments, so neither may be null. The longer string becomes
		// the TextView text, and on equal length the full text wins; for example "OK" and
		// "Connected" sets "Connected".
		if(text.length() > fulltextString.length()){
			this.setText(text);
		}else{
			this.setText(fulltextString);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int compoundPaddingLeft = getCompoundPaddingLeft();
        int compoundPaddingTop = getCompoundPaddingTop();
        int compoundPaddingRight = getCompoundPaddingRight();
        int compoundPaddingBottom = getCompoundPaddingBottom();
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        final int right = getRight();
        final int left = getLeft();
        final int bottom = getBottom();
        final int top = getTop();
        
        // Compound drawables: 0 left, 1 top, 2 right, 3 bottom
        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null){
            // Content box inside the compound padding; left and right drawables are centred in
            // vspace, top and bottom ones in hspace.
            final int vspace = bottom - top - compoundPaddingBottom - compoundPaddingTop;
            final int hspace = right - left - compoundPaddingRight - compoundPaddingLeft;
            if (drawables[0] != null) {
                canvas.save();
                // Adding the scroll offsets cancels the canvas scroll translation, so the
                // drawables stay fixed in the view while its content scrolls.
                canvas.translate(scrollX + getPaddingLeft(),
                        scrollY + compoundPaddingTop + (vspace -
                        drawables[0].getBounds().height()) / 2);
                drawables[0].draw(canvas);
                canvas.restore();
            }
            if (drawables[2] != null) {
                canvas.save();
                canvas.translate(scrollX + right - left - getPaddingRight() -
                        drawables[2].getBounds().width(), scrollY + compoundPaddingTop +
                        (vspace - drawables[2].getBounds().height()) / 2);
                drawables[2].draw(canvas);
                canvas.restore();
            }
            if (drawables[1] != null) {
                canvas.save();
                canvas.translate(scrollX + compoundPaddingLeft +
                        (hspace - drawables[1].getBounds().width()) / 2,
                        scrollY + getPaddingTop());
                drawables[1].draw(canvas);
                canvas.restore();
            }
            if (drawables[3] != null) {
                canvas.save();
                canvas.translate(scrollX + compoundPaddingLeft +
                        (hspace - drawables[3].getBounds().width()) / 2,
                        scrollY + bottom - top - getPaddingBottom() -
                        drawables[3].getBounds().height());
                drawables[3].draw(canvas);
                canvas.restore();
            }
        }

		switch(mode){
		case modeSingle:
			drawLabel(canvas, text);
			break;
		case modeCrossfade:
			// Each curve's progress is cast to an int layer alpha (0 to 255) and layers with alpha
			// not above 0 are skipped, so the full text and the short text can be painted over
			// each other at different opacities.
			float alpha = fadeInCurve.getProgress();
			if (alpha>0) {
				canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int)alpha, saveFlags);
				drawLabel(canvas, fullText);
				canvas.restore();
			}
			alpha = fadeOutCurve.getProgress();
			if (alpha>0) {
				canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int)alpha, saveFlags);
				drawLabel(canvas, text);
				canvas.restore();
			}
			break;
		case modeFullText:
			drawLabel(canvas, fullText);
			break;
		}
	}
	
	/**
	 * Draws at the baseline computed by the layout listener with the view's own paint; a null or
	 * empty label draws nothing.
	 */
	void drawLabel(Canvas canvas, String label){
		if(!TextUtils.isEmpty(label)){	
			canvas.drawText(label, textX, textY, getPaint());
		}
	}
}
