package com.special.picturerecovery.view;

import android.view.View;

/**
 * A holder that says which kind of row it is; the grid pins it at the top, in the group of that
 * kind.
 */
public abstract class TypedViewHolder extends GroupViewHolder {

    public TypedViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getHolderType();

    @Override
    public int getGroupId() {
        return getHolderType();
    }
}
