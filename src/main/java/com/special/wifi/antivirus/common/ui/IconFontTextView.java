package com.special.wifi.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows an icon glyph as text. The font comes from the text_font attribute, as for any
 * TypefacedTextView.
 */
public class IconFontTextView extends TypefacedTextView {

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the glyph's background with a colour resource.
     */
    public void setBackgroundColorResource(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }
}
