/*
 * Text view that applies a font named in the txfont XML attribute, loaded through FontCache;
 * setTypeface(String) does the same from code.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.font.FontCache;
import com.special.widgets.R;

public class StyleTextView extends AppCompatTextView {

    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
        String typeface = a.getString(R.styleable.StyleTextView_txfont);

        if (typeface != null) {
            setTypeface(typeface);
        }

        // The TypedArray must be recycled after reading; no attribute is read past this point.
        a.recycle();
    }


    public void setTypeface(String font) {
        // A missing attribute or a null name leaves the current typeface untouched.
        if (font == null) {
            return;
        }
        setTypeface(FontCache.loadFromAsset(getContext(), font));
    }

    private static int[] typefaceAttrs = new int[]{
            android.R.attr.typeface
    };
}
