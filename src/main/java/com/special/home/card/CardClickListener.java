/*
 * Callbacks MainListAdapter fires from footer buttons and item rows.
 */
package com.special.home.card;

import android.view.View;

public interface CardClickListener {

    void onTopClick();

    void onItemClick(View v, int i);

    void onIconClick();
}
