/*
 * A text view that counts up from zero to a number given as a string, either as a two-decimal
 * amount or as an integer, chosen by the textType attribute. Callers pass text to setContent,
 * which can skip a repeat of the last value and then dispatches by type to animateDecimal or
 * animateInteger. Both paths strip commas and minus signs before parsing, and they show the given
 * text unchanged when parsing fails or the value is below a configured minimum. The integer path
 * calls NumListener during the run, so setNumListener must be called before integer content is
 * set.
 */
package com.special.clean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.special.clean.R;
import com.special.clean.prescan.ByteUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberRunningTextView extends AppCompatTextView {
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private NumListener numListener;
    /**
     * Animation length in milliseconds, from the duration attribute, default 1000.
     */
    private int duration;
    /**
     * Amounts below this float (default 0.1) are shown as given, without animating.
     */
    private float minMoney;
    /**
     * Integers below this (default 3) are shown as given, without animating.
     */
    private int minNum;
    private int textType;//0-金钱 1-整数类型
    private boolean useCommaFormat;
    /**
     * Last value passed to setContent while runWhenChange is on; used to skip an identical repeat.
     */
    private String lastText;
    private boolean runWhenChange;

    public interface NumListener {
        void onUnitStep();
        void onComplete();
    }

    public NumberRunningTextView(Context context) {
        this(context, null);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All attributes are read once here, and the TypedArray is recycled afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberRunningTextView);
        duration = typedArray.getInt(R.styleable.NumberRunningTextView_duration, 1000);
        textType = typedArray.getInt(R.styleable.NumberRunningTextView_textType, 0);
        useCommaFormat = typedArray.getBoolean(R.styleable.NumberRunningTextView_useCommaFormat, true);
        runWhenChange = typedArray.getBoolean(R.styleable.NumberRunningTextView_runWhenChange, true);
        minNum = typedArray.getInt(R.styleable.NumberRunningTextView_minNum, 3);
        minMoney = typedArray.getFloat(R.styleable.NumberRunningTextView_minMoney, 0.1f);
        typedArray.recycle();
    }

    public void setNumListener(NumListener numListener) {
        this.numListener = numListener;
    }

    /**
     * With runWhenChange on, calling setContent("12") twice animates only the first time; with it
     * off, every call animates.
     */
    public void setContent(String content) {
        if (runWhenChange) {
            // The first call, or any call after an empty value, animates without comparing.
            if (TextUtils.isEmpty(lastText)) {
                lastText = content;
                updateByType(content);
                return;
            } else {
                if (lastText.equals(content)) {
                    return;
                } else {
                    lastText = content;
                }
            }
        }
        updateByType(content);
    }

    private void updateByType(String content) {
        if (textType == 0) {
            animateDecimal(content);
        } else if (textType == 1) {
            animateInteger(content);
        }
    }

    public void animateDecimal(String content) {
        // Stripping signs and separators means "-1,234.5" is parsed as 1234.5, and the frames show
        // it without the minus sign.
        String s = content.replace(",", "").replace("-", "");
        BigDecimal target;
        try {
            target = new BigDecimal(s);
            // The comparison is done in float, so with the default minMoney of 0.1 a value of 0.05
            // is set directly.
            if (target.floatValue() < minMoney) {
                setText(content);
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setText(content);
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BigDecimalEvaluator(), new BigDecimal(0), target);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BigDecimal currentVal = (BigDecimal) animation.getAnimatedValue();
                // Each frame value is passed through a double so the "0.00" pattern can round it
                // to two decimals; for example, 1234.5678 becomes "1234.57".
                String text = decimalFormat.format(Double.parseDouble(currentVal.toString()));
                if (useCommaFormat) {
                    setText(ByteUtils.formatThousands(text));
                } else {
                    setText(text);
                }

            }
        });
        valueAnimator.start();

    }

    public void animateInteger(String content) {
        String s = content.replace(",", "").replace("-", "");
        final int target;
        try {
            // Values outside int range, such as "3000000000", throw NumberFormatException and are
            // shown as given.
            target = Integer.parseInt(s);
            if (target < minNum) {
                setText(content);
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setText(content);
            return;
        }
        
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator = ValueAnimator.ofInt(0, target);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentVal = (int) animation.getAnimatedValue();
                // Intermediate values of 1000 or more are shown in thousands and fire onUnitStep
                // on each such frame; for example, 2500 / 1000f = 2.5 is formatted by ".00" as
                // "2.50".
                if (currentVal >= 1000 && currentVal != target) {
                    numListener.onUnitStep();
                    DecimalFormat decimalFormat = new DecimalFormat(".00");
                    float data = currentVal / 1000f;
                    String number = decimalFormat.format(data);
                    setText(number);
                } else if (currentVal == target) {
                    numListener.onComplete();
                    setText(String.valueOf(currentVal));
                } else {
                    setText(String.valueOf(currentVal));
                }
            }
        });
        valueAnimator.start();
    }
}
