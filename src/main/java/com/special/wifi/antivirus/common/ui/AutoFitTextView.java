package com.special.wifi.antivirus.common.ui;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alterel.wifi.R;
import com.special.utils.ScreenUtils;

public class AutoFitTextView extends TypefacedTextView {
	private boolean fitted = false;
	private float originalTextSize = -1F;
	private float minTextSize;
	private Paint measurePaint;
	private float currentTextSize;

	public AutoFitTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		originalTextSize = getTextSize();
		final Theme theme = context.getTheme();
		final TypedArray t = theme.obtainStyledAttributes(attrs, R.styleable.AutoFitTextView, 0, 0);
		try {
			minTextSize = t.getDimension(R.styleable.AutoFitTextView_minTextSize, ScreenUtils.dpToPx(context, 9F));
		} finally {
			t.recycle();
		}
	}

	private void fitTextToWidth(final String text, final int width) {
		if (width <= 0) return;

		measurePaint = new Paint();
		measurePaint.set(getPaint());

		final int availableWidth = width - getPaddingLeft() - getPaddingRight();

		final float[] widths = new float[text.length()];
		final Rect textBounds = new Rect();
		measurePaint.getTextBounds(text, 0, text.length(), textBounds);
		int measuredWidth = textBounds.width();

		currentTextSize = getTextSize();

		while (measuredWidth >= availableWidth) {
			fitted = true;
			if (currentTextSize <= minTextSize) break;

			currentTextSize -= 1F;
			measurePaint.setTextSize(currentTextSize);

			final int charsFit = measurePaint.getTextWidths(text, widths);

			measuredWidth = 0;
			for (int i = 0; i < charsFit; i++) {
				measuredWidth += widths[i];
			}
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
	}

	@Override
	public void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
		fitted = false;
		if (originalTextSize > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (!this.fitted) {
			fitTextToWidth(getText().toString(), getWidth());
		}

		super.onDraw(canvas);
	}
}
