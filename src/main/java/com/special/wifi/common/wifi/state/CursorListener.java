package com.special.wifi.common.wifi.state;

import android.database.Cursor;

/**
 * Callback receiving the cursor of a database query
 */
public interface CursorListener {

    /**
     * Receives the cursor produced by a database query once it is available.
     */
    void onCursorLoaded(Cursor cursor);

}
