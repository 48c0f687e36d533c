/*
 * A picture slot that shows either a clickable add image or a chosen bitmap with a delete button,
 * and reports each action to one listener using the slot's own id as the index. Calling setImage
 * fills the slot and stops add clicks. A delete tap clears the slot, makes add clickable again and
 * hides the delete button. Calling show and hide toggle the whole slot.
 */
package com.special.setting.feedback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.special.setting.R;

public class FeedbackAddView extends RelativeLayout {

    public interface FeedbackOperListener {
        void onAddClick(int index);

        void onImageDeleted(int index);

        void onImageSet();

        void onAfterDelete();
    }

    /**
     * Reported as the index in every listener callback; it stays 0 until setId is called.
     */
    private int viewId;
    public ImageView addImage;
    public ImageView deleteImage;
    /**
     * There is a single listener, so a later set replaces the earlier one, and null turns all
     * callbacks off.
     */
    private FeedbackOperListener operListener;

    // The id is kept in a field of its own and is not passed on to View.
    @Override
    public void setId(int id) {
        viewId = id;
    }

    @Override
    public int getId() {
        return viewId;
    }

    public void setOnFeedbackOperListener(FeedbackOperListener listener) {
        operListener = listener;
    }

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.set_feedback_tag_feedback_add_view_layout,
                this);
        addImage = (ImageView) findViewById(R.id.add_image);
        deleteImage = (ImageView) findViewById(R.id.delete_img);
        addImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != operListener) {
                    operListener.onAddClick(getId());
                }
            }
        });
        deleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The slot is cleared only when a listener is set; without one, tapping delete
                // changes nothing.
                if (null != operListener) {
                    operListener.onImageDeleted(getId());
                    deleteImage.setVisibility(View.GONE);
                    // Clearing the picture and making add clickable again undoes setImage and
                    // returns the slot to its empty state.
                    addImage.setImageDrawable(null);
                    addImage.setClickable(true);
                }
                // onImageDeleted fires before the slot is cleared and onAfterDelete fires after
                // it, so the listener sees the slot empty only in the second callback.
                if (null != operListener) {
                    operListener.onAfterDelete();
                }
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        addImage.setImageBitmap(bitmap);
        // Add taps are blocked while a picture is shown, so only delete can empty the slot.
        addImage.setClickable(false);
        deleteImage.setVisibility(View.VISIBLE);
        // onImageSet runs after the bitmap and delete button are already in place.
        if (null != operListener) {
            operListener.onImageSet();
        }
    }

    /**
     * setImage shows the delete button and a delete tap hides it, so after those calls this
     * reports whether the slot is empty.
     */
    public boolean isDeleteHidden() {
        return deleteImage.getVisibility() == View.GONE;
    }

    public boolean isHidden() {
        return getVisibility() == View.GONE;
    }

    public void show() {
        // The check skips setVisibility when the slot is already visible.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }
}
