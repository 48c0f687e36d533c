/*
 * Holds the views of one regular card row, looked up once when the holder is created, for
 * MainListAdapter to fill on each bind. The holder also switches between the arrow and the action
 * button and shows or hides the unlock icon. The views are public fields that the adapter writes
 * to directly.
 */
package com.special.home.card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.home.R;

public class MainListItemHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mainLayout;

    public ImageView iconImage;

    public TextView titleText;

    public TextView descText;

    public Button actionButton;

    public ImageView arrowImage;

    public LinearLayout buttonLayout;

    public ImageView unlockVideoIcon;


    public MainListItemHolder(@NonNull View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        // findViewById returns null for an id the layout lacks; only unlockVideoIcon is
        // null-checked before use.
        mainLayout = view.findViewById(R.id.rl_main_list_item);
        iconImage = view.findViewById(R.id.iv_main_list_item);
        titleText = view.findViewById(R.id.tv_main_title);
        descText = view.findViewById(R.id.tv_main_desc);
        actionButton = view.findViewById(R.id.btn_main_list_item);
        arrowImage = view.findViewById(R.id.img_main_list_item_arrow);
        unlockVideoIcon = view.findViewById(R.id.iv_unlock_video);

        buttonLayout = view.findViewById(R.id.ll_btn_main_list_item);
    }

    /**
     * The arrow and the button area are mutually exclusive: exactly one of them is visible after
     * this call.
     */
    public void setArrowVisible(boolean arrowVisible) {
        if(arrowVisible){
            buttonLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        }else{
            buttonLayout.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
        }
    }

    public void setUnlockVideoVisible(boolean visible) {
        // Without the icon in the layout, this call does nothing.
        if(unlockVideoIcon == null){
            return;
        }
        if(visible){
            unlockVideoIcon.setVisibility(View.VISIBLE);
        }else{
            unlockVideoIcon.setVisibility(View.GONE);
        }
    }
}
