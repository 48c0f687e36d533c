/*
 * A TextView that applies the typeface named by its txfont layout attribute, loaded through
 * TypefaceCache; setTypeface(String) does the same at runtime and ignores null.
 */
package com.cm.content.onews.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.special.common.typeface.TypefaceCache;
import com.special.news.R;

public class StyleTextView extends TextView {
    private static int[] TYPEFACE_ATTRS = new int[] {
        android.R.attr.typeface
    };
    
    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The TypedArray is recycled after reading; when txfont is absent, the default typeface is
        // kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
        CharSequence typeface = a.getString(R.styleable.StyleTextView_txfont);
        if(null != typeface) {
            setTypeface(typeface.toString());
        }
        a.recycle();
    }

    public void setTypeface(String name) {
        if(null == name) {
            return;
        }
        
        setTypeface(TypefaceCache.loadTypeface(getContext(), name));
    }
}
