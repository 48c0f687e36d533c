package com.special.common.newmain.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The feature a home card opens: 2 junk clean, 3 boost, 4 privacy check, 5 photo recovery, 6
 * account check, 7 virus scan, 8 Wi-Fi boost, 9 power saving, 10 cooler, 99 none.
 */
@IntDef({2, 3, 4, 5, 6, 7, 8, 9, 10, 99})
@Retention(RetentionPolicy.SOURCE)
public @interface MainFuncType {
}
