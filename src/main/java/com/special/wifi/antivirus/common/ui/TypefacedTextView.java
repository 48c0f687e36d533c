/*
 * A TextView whose three-argument constructor reads three custom attributes: a font name, a
 * fake-bold flag and an all-caps flag. The other two constructors chain into it. The font is
 * looked up through TypefaceCache, and if that lookup throws or finds nothing, the inherited
 * typeface is kept. The view also reports each layout pass to an optional listener and remembers
 * the value last passed to setMaxLines.
 */
package com.special.wifi.antivirus.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.wifi.antivirus.compat.TypefaceCache;
import com.special.wifi.antivirus.ui.AllCapsTransformationMethod;

import java.util.Locale;

/**
 * TextView which supports pluggable fonts.
 */
@SuppressLint("AppCompatCustomView")
public class TypefacedTextView extends TextView {
    
    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray is recycled only after every attribute has been read and the font
        // applied, so new reads must go before the recycle call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView, defStyle, 0);
 
        fontName = typedArray.getString(R.styleable.TypefacedTextView_text_font);
        if (TextUtils.isEmpty(fontName)) {
            // A missing attribute is turned into an empty string, so applyFont only has to test
            // for emptiness.
            fontName = "";
        }

        final boolean bold = typedArray.getBoolean(R.styleable.TypefacedTextView_text_bold, false);
        getPaint().setFakeBoldText(bold);
        final boolean allCaps = typedArray.getBoolean(R.styleable.TypefacedTextView_text_all_caps, false);
        // Caps are turned on only when the configured locale's language is English; elsewhere the
        // flag is ignored.
        if (allCaps && isEnglishLocale(context)) {
            setTransformationMethod(new AllCapsTransformationMethod(context));
        }
        applyFont();
        typedArray.recycle();
    }

    private String fontName;

    private void applyFont() {
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        // Any exception from the cache lookup is swallowed, so a bad font name leaves the default
        // typeface in place.
        try {
            Typeface tf = TypefaceCache.getTypeface(getContext(),  fontName);
            if (tf != null) {
                setTypeface(tf);
            }
        } catch (Exception e) {

        }
    }

    public static boolean isEnglishLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            // Only the language code is compared, so English in any region counts as English; a
            // null locale gives false.
            return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        }
        return false;
    }

    private OnLayoutListener onLayoutListener = null;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The listener runs after the superclass has laid out, so it sees the final bounds.
        if(onLayoutListener != null){
            onLayoutListener.onViewLayout(this);
        }
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    private boolean singleLine;
    private int maxLines;
    public interface OnLayoutListener{
        void onViewLayout(TypefacedTextView v);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
    }

    /**
     * Returns the value last passed to setMaxLines, or 0 if that override never ran.
     */
    public int getMaxLinesInternal() {
        return maxLines;
    }

}
