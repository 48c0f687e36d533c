/*
 * Toggle button that hides its on/off text and shows one of four checkbox drawables as its
 * background, chosen from its checked and enabled state. It also applies a font named by a layout
 * attribute. The three-argument constructor reads the font name, loads the typeface and then loads
 * the drawables. updateBackground reapplies the background after inflation and on each
 * drawable-state refresh, which toggling triggers.
 */
package com.special.widgets.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.special.widgets.R;
import com.special.widgets.utils.FontUitls;

/**
 * 自定义 ToggleButton
 * 
 */
public class CMToggleButton extends ToggleButton
{
	private String fontName;
	
    private Drawable enabledCheckedDrawable = null;
    private Drawable enabledUncheckedDrawable = null;
    private Drawable disabledUncheckedDrawable = null;
    private Drawable disabledCheckedDrawable = null;

    /**
     * Delegates through the two-argument constructor to the three-argument one, so loadDrawables
     * runs three times here, once per constructor; each run reassigns the same four fields.
     */
    public CMToggleButton(Context context)
    {
        this(context, null);
        loadDrawables(context);
    }

    public CMToggleButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        loadDrawables(context);
    }
    
    public CMToggleButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // The TypefaceButton array is recycled only after the font name has been read and the
        // typeface applied.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
            R.styleable.TypefaceButton, defStyle, 0);
        fontName = styledAttrs.getString(R.styleable.TypefaceButton_al_button_font);
        if(TextUtils.isEmpty(fontName)){
        	fontName = "OPENSANS_REGULAR.TTF";
        }
        loadTypeface();
        styledAttrs.recycle();
        loadDrawables(context);
    }

    /**
     * Fills the four state drawables and blanks the on/off text so only the background shows. The
     * disabled fields use the same resources as the enabled ones, so the enabled state does not
     * change the look. If a lookup throws, later fields keep their previous values, which are null
     * on a first run.
     */
    protected void loadDrawables(Context context)
    {   
        try
        {
            enabledUncheckedDrawable = context.getResources().getDrawable(
                    R.drawable.widgets_drawable_checkbox_unchecked);

            enabledCheckedDrawable = context.getResources().getDrawable(
                    R.drawable.widgets_drawable_checkbox_checked);

            disabledUncheckedDrawable = context.getResources().getDrawable(
                    R.drawable.widgets_drawable_checkbox_unchecked);

            disabledCheckedDrawable = context.getResources().getDrawable(
                    R.drawable.widgets_drawable_checkbox_checked);
        }
        catch (Exception e)
        {
        }
        this.setTextOff("");
        this.setTextOn("");
        
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        updateBackground();
    }

    @Override
    public void refreshDrawableState()
    {
        super.refreshDrawableState();
        updateBackground();
    }

    /**
     * Checked and enabled gives enabledCheckedDrawable, unchecked and disabled gives
     * disabledUncheckedDrawable, and likewise for the other two pairs.
     */
    private void updateBackground()
    {
        if (super.isChecked())
        {
            if (super.isEnabled())
                // checkbox checked - enabled
                setBackgroundDrawable(enabledCheckedDrawable);
            else
                // checkbox checked - disabled
                setBackgroundDrawable(disabledCheckedDrawable);
        }
        else
        {
            if (super.isEnabled())
                // checkbox unchecked - enabled
                setBackgroundDrawable(enabledUncheckedDrawable);
            else
                // checkbox unchecked - disabled
                setBackgroundDrawable(disabledUncheckedDrawable);
        }
    }
    
    /**
     * An empty name skips the lookup; a null typeface or any exception leaves the current typeface
     * unchanged.
     */
    private void loadTypeface()
    {
    	if(!TextUtils.isEmpty(fontName))
    	{
    		try
    		{
    			Typeface typeface = FontUitls.loadTypeface(getContext(), fontName);
    			if (typeface != null) {
    				this.setTypeface(typeface);
    			}
    		}catch(Exception e){
    			
    		}
    	}
    }
}
