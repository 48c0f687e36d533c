package com.special.base.fragment;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The tab a page stands for: 1 home cards, 2 the second home tab, 7 news.
 */
@IntDef({1, 2, 7})
@Retention(RetentionPolicy.SOURCE)
public @interface PageType {
}
