package com.special.picturerecovery.result;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The rows the photo groups hand out (photos, bucket headers, dividers, the tab and text rows),
 * ordered by priority; getSpanCount gives the spacing a row keeps.
 */
public abstract class AppInitializer extends ResultItem implements Comparable<Object> {

    public int comparePriority(@NonNull AppInitializer other) {
        return Integer.compare(priority, other.priority);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return comparePriority((AppInitializer) o);
    }

    public int getSpanCount(Context context) {
        return 0;
    }

    @Override
    public int getSpacing(Context context) {
        return getSpanCount(context);
    }
}
