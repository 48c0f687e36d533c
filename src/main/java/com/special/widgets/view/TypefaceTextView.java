/*
 * Text view that loads an asset font through FontUitls, named by al_text_font or defaulting to an
 * OpenSans regular file name. It can fake bold, and shows text in upper case when al_text_all_caps
 * is set and the locale language is English. Every layout pass is reported to an optional
 * LayoutListener.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.widgets.R;
import com.special.widgets.utils.FontUitls;

import java.util.Locale;

public class TypefaceTextView extends AppCompatTextView {
    private String fontName;
    private LayoutListener layoutListener = null;

    public interface LayoutListener{
        /**
         * layout执行完成的回调函数
         * @param textView
         */
        void onLayout2(TypefaceTextView textView);
    }

    public TypefaceTextView(Context context) {
        this(context, null);
        // this(context, null) has already run the three-argument constructor, which set fontName
        // and applied the font, so this repeats that work.
        if (TextUtils.isEmpty(fontName)) {
            fontName = "OPENSANS_REGULAR.TTF";
        }
        applyFont();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TypefaceTextView, defStyle, 0);

        boolean allCaps = false;

        fontName = a.getString(R.styleable.TypefaceTextView_al_text_font);
        if (TextUtils.isEmpty(fontName)) {
            fontName = "OPENSANS_REGULAR.TTF";
        }
        boolean isBoldText = a.getBoolean(
                R.styleable.TypefaceTextView_al_text_bold, false);
        getPaint().setFakeBoldText(isBoldText);

        // All-caps is honoured only for English-language locales; elsewhere the attribute is
        // ignored.
        if (isEnglishLocale(context)) {
            allCaps = a.getBoolean(
                    R.styleable.TypefaceTextView_al_text_all_caps, false);
        }

        if (allCaps) {
            // The transformation changes only the displayed text; getText still returns the
            // original.
            setTransformationMethod(new UppercaseTransformation(context));
        }
        applyFont();
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after every layout pass, whether or not the bounds changed.
        if (layoutListener != null) {
            layoutListener.onLayout2(this);
        }
    }

    public void setOnLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * A font that fails to load gives Typeface.DEFAULT; a null typeface leaves the current one.
     */
    private void applyFont() {
        if (!TextUtils.isEmpty(fontName)) {
            // Exceptions thrown while loading are swallowed and leave the current typeface in
            // place.
            try {
                Typeface typeface = FontUitls.loadTypeface(getContext(),
                        fontName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        }
    }

    public static boolean isEnglishLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            // Only language codes are compared, so any English region, such as en-GB or en-US,
            // matches.
            return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        }
        return false;
    }

    private static class UppercaseTransformation implements TransformationMethod {
        private Locale locale;

        public UppercaseTransformation(Context context) {
            locale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Uses the locale captured at construction, not the one current at draw time; null
            // text passes through unchanged.
            return source != null ? source.toString().toUpperCase(locale)
                    : source;
        }

        /**
         * Upper-casing does not depend on focus, so focus changes need no action.
         */
        @Override
        public void onFocusChanged(View view, CharSequence sourceText,
                                   boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }

}
