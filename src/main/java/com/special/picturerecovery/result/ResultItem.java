package com.special.picturerecovery.result;

import android.content.Context;

/**
 * One row of the photo recovery grid. priority is the adapter's view type (1 header, 2 tip,
 * 3 divider, 4 bucket header, 5 photo, 6 tab, 7 empty, 8 no permission, 9 scanning); spanSize is
 * how many of the grid's 4 columns it takes.
 */
public abstract class ResultItem {

    public static final int FULL_ROW = 4;

    public int priority;

    public int viewType;

    public int spanSize = FULL_ROW;

    /**
     * The gap kept around the row, in pixels.
     */
    public int getSpacing(Context context) {
        return 0;
    }
}
