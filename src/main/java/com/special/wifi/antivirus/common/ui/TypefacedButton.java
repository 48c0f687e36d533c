package com.special.wifi.antivirus.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.alterel.wifi.R;
import com.special.wifi.antivirus.compat.TypefaceCache;
import com.special.wifi.antivirus.ui.AllCapsTransformationMethod;

@SuppressLint("AppCompatCustomView")
public class TypefacedButton extends Button {

    private String fontName;
    
    public TypefacedButton(Context context) {
        this(context, null);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedButton, defStyle, 0);
        fontName = a.getString(R.styleable.TypefacedButton_button_font);
        if (TextUtils.isEmpty(fontName)) {
            fontName = "";
        }
        boolean bold = a.getBoolean(R.styleable.TypefacedButton_button_bold, false);
        getPaint().setFakeBoldText(bold);
        boolean allCaps = TypefacedTextView.isEnglishLocale(context) && a.getBoolean(R.styleable.TypefacedButton_button_all_caps, false);
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformationMethod(context));
        }
        applyFont();
        a.recycle();
    }

    private void applyFont() {
        if (!TextUtils.isEmpty(fontName)) {
            try {
                final Typeface typeface = TypefaceCache.getTypeface(getContext(), fontName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        }
    }
}
