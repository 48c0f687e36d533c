/*
 * Uppercases the text a view displays, using the locale read from the context's configuration when
 * the object is built; null text is passed through and focus changes are ignored.
 */
package com.special.wifi.antivirus.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformationMethod implements TransformationMethod {

    private Locale locale;

    public AllCapsTransformationMethod(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    public CharSequence getTransformation(CharSequence source, View view) {
        if (source != null) {
            // Only the toString() form is uppercased, so any spans or styling on the source are
            // dropped.
            source = source.toString().toUpperCase(locale);
        }
        return source;
    }

    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
