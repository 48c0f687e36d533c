/*
 * Button built as a RectClickRelativeLayout that holds a centered TextView label. The label is
 * configured from RippleEffectButton attributes for corner radius, text, text color, text size and
 * a left drawable. setStyle picks one of four preset background and text-color pairs. The
 * one-argument constructor builds no label and skips the helper setup, so the label setters check
 * for a null label.
 */
package com.special.widgets.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.special.widgets.R;
import com.special.widgets.layout.RectClickRelativeLayout;

/**
 * 水波纹按钮
 * 
 */
public class RippleEffectButton extends RectClickRelativeLayout {
	
    private TextView label;
    private int style = 0;

    public RippleEffectButton(Context context) {
		super(context);
	}
    
    public RippleEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Fixed helper colors and padding, the same for every instance built with attributes.
        setHelperOffset(0xffffff, 0x505050);
        setHelperPadding(40, 0, 0, 0);

        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RippleEffectButton);

        applyRadius(arr);
        setupLabel(arr);
        arr.recycle();

        // Centers the layout's children, here the single label.
        setGravity(Gravity.CENTER);
    }

    /**
     * A missing rippleRadius gives a corner of 0.
     */
    private void applyRadius(TypedArray arr) {
        if (arr != null)
            setCorner(arr.getDimension(R.styleable.RippleEffectButton_rippleRadius, 0));
    }

    private void setupLabel(TypedArray arr) {
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        if (arr != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // retrieve attr styles
            String text = arr.getString(R.styleable.RippleEffectButton_rippleText);
            int textColor = arr.getColor(R.styleable.RippleEffectButton_rippleTextColor, Color.BLACK);
            // The default size is 18 scaled pixels converted to pixels, e.g. 36 px at
            // scaledDensity 2.0; it is applied with COMPLEX_UNIT_PX below so it is not scaled
            // twice.
            float textSize = arr.getDimensionPixelSize(R.styleable.RippleEffectButton_rippleTextSize, (int) (18 * metrics.scaledDensity));
            int drawablePadding = arr.getDimensionPixelOffset(R.styleable.RippleEffectButton_rippleDrawablePadding, 0);
            int drawableLeft = arr.getResourceId(R.styleable.RippleEffectButton_rippleDrawableLeft, 0);

            // apply to label
            label.setText(text);
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setCompoundDrawablePadding(drawablePadding);

            // apply drawableLeft
            if (drawableLeft > 0)
                label.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableLeft), null, null, null);
        }
        // The label is added even without attributes, as a plain centered TextView.
        addView(label);
    }
    
	/**
	 * Styles 1 to 4 pick the green, red, white and plain backgrounds; any other value is stored
	 * but changes neither background nor text color.
	 */
	public void setStyle(byte style)
	{
		this.style = style;
		applyStyleBackground();
		applyStyleTextColor();
	}
	
	private void applyStyleBackground()
	{
    	switch (style) 
        {
        case 1:
        	this.setBackgroundResource(R.drawable.widgets_drawable_ripple_button_bg_green);
            break;
            
        case 2:
        	this.setBackgroundResource(R.drawable.widgets_drawable_ripple_button_bg_red);
            break;
            
        case 3:
        	this.setBackgroundResource(R.drawable.widgets_drawable_ripple_button_bg_white);
            break;
            
        case 4:
        	this.setBackgroundResource(R.drawable.widgets_drawable_ripple_button_bg);
            break;
            
        default:
            break;
        }
	}
	
	private void applyStyleTextColor()
	{
		if(label == null){
			return;
		}
		
		// Styles 1 and 2 both use white text; colorId stays 0 for any other value, which the check
		// below skips.
		int colorId = 0;
    	switch (style) 
        {
        case 1:
        	colorId = R.color.widgets_color_white;
            break;
            
        case 2:
        	colorId = R.color.widgets_color_white;
            break;
            
        case 3:
        	colorId = R.color.widgets_color_505050;
            break;
            
        case 4:
        	colorId = R.color.widgets_color_ripple_empty_text_color;
            break;
            
        default:
            break;
        }
    	if (colorId != 0)
    		label.setTextColor(this.getResources().getColor(colorId));
	}

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // A null listener is ignored, so passing null does not clear an existing one.
        if (l != null)
            super.setOnClickListener(l);
    }

    /**
     * Returns null when the one-argument constructor was used.
     */
    public TextView getTextView() {
        return label;
    }

    public void setText(String text) {
        if (label == null || text == null)
            return;
        label.setText(text);
    }
    
    public void setText(Spanned text) {
        if (label == null || text == null)
            return;
        label.setText(text);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the label's enabled state in step with the button, so any state-dependent text
        // color follows it.
        if(label != null){
        	label.setEnabled(enabled);
        }
    }
    
    public void setTextColor(int color)
    {
    	if (label == null)
    		return;
    	label.setTextColor(color);
    }

    @Override
    public void setHelperOffset(int backgroundColor, int touchColor) {
        super.setHelperOffset(backgroundColor, touchColor);
    }

    @Override
    public void setHelperPadding(int fadeOutStartAlpha, int fadeOutEndAlpha, int fadeInStartAlpha, int fadeInEndAlpha) {
        super.setHelperPadding(fadeOutStartAlpha, fadeOutEndAlpha, fadeInStartAlpha, fadeInEndAlpha);
    }

}
