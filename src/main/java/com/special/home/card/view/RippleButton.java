/*
 * Ripple-highlighted button that builds one centred TextView label from the RippleButton XML
 * attributes. The label's text, colour, size and left drawable come from those attributes.
 * setStyle chooses one of four background and text colour pairs.
 */
package com.special.home.card.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.special.home.R;

/**
 * 按钮控件
 */

public class RippleButton extends RectClickRelativeLayout {

	private int style = 0;
	private TextView label;

	/**
	 * This path creates no label, so getTextView returns null and the null-guarded setters do
	 * nothing.
	 */
	public RippleButton(Context context) {
		super(context);
	}

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ripple uses transparent colours, and only the fade-out start alpha is non-zero.
		setRectColors(0x00FFFFFF, 0x00505050);
		setRectAlphas(0x28, 0x0, 0x0, 0x0);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RippleButton);
		applyCorner(a);
		initText(a);
		// Recycled only after both readers have finished with the attributes.
		a.recycle();
		setGravity(Gravity.CENTER);
	}
	
	private void applyCorner(TypedArray a) {
		if (null != a) {
			float corner = a.getDimension(R.styleable.RippleButton_rippleRadius, 0);
			setCorner(corner);
		}
	}

	private void initText(TypedArray a){
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
		if(null != a){
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			String text = a.getString(R.styleable.RippleButton_rippleText);
			int textColor =  a.getColor(R.styleable.RippleButton_rippleTextColor, 0xFF000000);
			// The default is 18 sp in pixels. For example, a scaledDensity of 3 gives 54 px, and
			// it is applied as raw pixels so it is not scaled twice.
			float textSize = a.getDimensionPixelSize(R.styleable.RippleButton_rippleTextSize, (int) (18 * metrics.scaledDensity));
			int drawablePadding = a.getDimensionPixelOffset(R.styleable.RippleButton_rippleDrawablePadding, 0);
			int drawableLeftSrc = a.getResourceId(R.styleable.RippleButton_rippleDrawableLeft, 0);
			label.setText(text);
			label.setTextColor(textColor);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setCompoundDrawablePadding(drawablePadding);
			// A resource id of 0 means no attribute was given, so no drawable is set.
			if(drawableLeftSrc > 0){
				Drawable drawable = getResources().getDrawable(drawableLeftSrc);
				label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		}
        addView(label);
	}


	/**
	 * Styles 1 to 4 set a background and text colour together. Any other value leaves both
	 * unchanged.
	 */
	public void setStyle(byte b){
		this.style = b;
		applyBackground();
		applyTextColor();
	}

	private void applyBackground() {
		switch (style) {
			case 1:
				setBackgroundResource(R.drawable.ripple_button_bg_green);
				break;
			case 2:
				setBackgroundResource(R.drawable.ripple_button_bg_red);
				break;
			case 3:
				setBackgroundResource(R.drawable.ripple_button_bg_white);
				break;
			case 4:
				setBackgroundResource(R.drawable.ripple_button_bg_empty);
				break;
			default:
				break;
		}
	}

	private void applyTextColor(){
		if(null == label){
			return;
		}
		int colorId = 0;
		switch (style) {
			// Styles 1 and 2 both use white text and differ only in background.
			case 1:
				colorId = R.color.text_white;
				break;
			case 2:
				colorId = R.color.text_white;
				break;
			case 3:
				colorId = R.color.text_black;
				break;
			case 4:
				colorId = R.color.ripple_empty_text_color;
				break;
			default:
				return;
		}
		label.setTextColor(getResources().getColor(colorId));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// A null listener is ignored, so the current listener cannot be cleared by passing null.
		if(null != l){
			super.setOnClickListener(l);
		}
	}
	
	public TextView getTextView() {
	    return label;
	}

	public void setText(String text){
		if(null != label && null != text){
			label.setText(text);
		}
	}

	public void setText(Spanned spanned){
		if(null != label && null != spanned){
			label.setText(spanned);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(null != label){
			label.setEnabled(enabled);
		}
	}


	public void setTextColor(int color)
	{
		label.setTextColor(color);
	}

	public void setTextColorResourse(int ResId)
	{
		// From API 23, the theme-aware overload is used with no theme. Older versions use the
		// deprecated single-argument form.
		if (Build.VERSION.SDK_INT >= 23)
		{
			label.setTextColor(getResources().getColor(ResId, null));
		}else
		{
			label.setTextColor(getResources().getColor(ResId));
		}


	}

	@Override
	public void setRectColors(int backgroundColor, int touchColor) {
		super.setRectColors(backgroundColor, touchColor);
	}

	@Override
	public void setRectAlphas(int fadeOutStartAlpha, int fadeOutEndAlpha, int fadeInStartAlpha, int fadeInEndAlpha) {
		super.setRectAlphas(fadeOutStartAlpha, fadeOutEndAlpha, fadeInStartAlpha, fadeInEndAlpha);
	}
}
