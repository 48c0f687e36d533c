/*
 * Restyles the button for one of three integer states; each state sets text colour, text size,
 * height, margins and background. Sizes are scaled through DimensionUtils, and any other state
 * value leaves the button unchanged.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.special.widgets.R;
import com.special.widgets.utils.DimensionUtils;
import com.special.widgets.utils.ViewLayoutUtils;

public class StateButton extends AppCompatButton {
    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context) {
        super(context);
    }

    /**
     * State 1 uses white text, a scaled height of 37, side margins of 13 and a bottom margin of
     * 15. States 0 and 2 share height 44 and margins 1,0,1,3, and differ only in colour and
     * background drawable. The value -3 is passed as given for the width and top margin.
     */
    public void setState(int type) {
        final Context context = getContext();
        switch (type) {
            case 1:
                setTextColor(Color.WHITE);
                setTextSize(getButtonTextSize(context));
                ViewLayoutUtils.setSize(this, -3, DimensionUtils.heightScaledToPx(context, 37));
                ViewLayoutUtils.setMargins(this, DimensionUtils.widthScaledToPx(context, 13), -3, DimensionUtils.widthScaledToPx(context, 13), DimensionUtils.heightScaledToPx(context, 15));
                setBackgroundResource(R.drawable.widgets_drawable_result_button_bg);
                break;
            case 2:
                setTextColor(Color.parseColor("#9D9D9D"));
                setTextSize(getButtonTextSize(context));
                ViewLayoutUtils.setSize(this, -3, DimensionUtils.heightScaledToPx(context, 44));
                ViewLayoutUtils.setMargins(this, 1, 0, 1, 3);
                setBackgroundResource(R.drawable.widgets_drawable_playcard_button_bg_disable);
                break;
            case 0:
                setTextColor(Color.parseColor("#00A45F"));
                setTextSize(getButtonTextSize(context));
                ViewLayoutUtils.setSize(this, -3, DimensionUtils.heightScaledToPx(context, 44));
                ViewLayoutUtils.setMargins(this, 1, 0, 1, 3);
                setBackgroundResource(R.drawable.widgets_drawable_playcard_button_bg);
                break;
            default:
                break;
        }
    }

    public static int getButtonTextSize(Context context) {
        // setTextSize(float) reads this value as sp, so the result is a height-scaled 16 sp.
        return DimensionUtils.heightScaledValue(context, 16);
    }
}
