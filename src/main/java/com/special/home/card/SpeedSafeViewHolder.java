/*
 * Looks up the speed test and safe check layouts of one list row once, when the holder is created,
 * so binding code can use those fields without searching the row again.
 */
package com.special.home.card;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.home.R;

public class SpeedSafeViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout speedTestLayout;
    public LinearLayout safeCheckLayout;

    public SpeedSafeViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        speedTestLayout = itemView.findViewById(R.id.layout_main_list_speed_test);
        safeCheckLayout = itemView.findViewById(R.id.layout_main_list_safe_check);
    }
}
