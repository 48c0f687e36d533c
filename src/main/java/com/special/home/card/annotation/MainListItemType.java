package com.special.home.card.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds a home list item type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MainListItemType {
}
