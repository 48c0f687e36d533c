/*
 * Looks up the feedback and about buttons of one list row once, when the holder is created, so
 * binding code can attach listeners to them directly.
 */
package com.special.home.card;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.home.R;

public class FeedbackAboutViewHolder extends RecyclerView.ViewHolder {
    public Button feedbackButton;
    public Button aboutButton;

    public FeedbackAboutViewHolder(@NonNull View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        feedbackButton = itemView.findViewById(R.id.btn_main_list_feedback);
        aboutButton = itemView.findViewById(R.id.btn_main_list_about);
    }
}
