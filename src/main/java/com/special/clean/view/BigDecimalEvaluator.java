/*
 * Interpolates linearly between two BigDecimal values for property animation, returning start +
 * (end − start) × fraction; both values must be BigDecimal or the casts throw.
 */
package com.special.clean.view;

import android.animation.TypeEvaluator;

import java.math.BigDecimal;

class BigDecimalEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
                BigDecimal startFloat = (BigDecimal) startValue;
        return ((BigDecimal) endValue).subtract(startFloat).multiply(new BigDecimal(fraction + "")).add(startFloat);
    }
}
