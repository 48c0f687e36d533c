/*
 * Lets a controller update a screen's bottom bar and reach that screen's grid and context.
 */
package com.special.picturerecovery;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public interface ResultView {
    void updateBottomBar(int action);

    RecyclerView getRecyclerView();

    Context getContext();
}
