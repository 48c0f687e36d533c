/*
 * Base RecyclerView holder that reports a group id, which PicRecoveryGridLayoutManager reads to
 * decide which rows stack as pinned rows.
 */
package com.special.picturerecovery.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getGroupId();
}
