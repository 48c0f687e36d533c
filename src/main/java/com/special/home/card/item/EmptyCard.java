/*
 * Card that sets no text or icon and does nothing on click, refresh or subtitle refresh; its
 * function type is 99.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.view.View;

public class EmptyCard extends HomeCard {

    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int getFuncType() {
        return 99;
    }
}
