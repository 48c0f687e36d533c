/*
 * Inflates a layout holding an icon image and a red dot into a circular touch-effect layout. A
 * click hides the dot and then notifies the listener set through setOnBtnClickListener. XML
 * attributes, or their default drawables, pick both images when an AttributeSet is given. The
 * setGiftBtnImage overloads replace the icon later, and a null bitmap falls back to the stored
 * resource id.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.special.utils.LayoutUtils;
import com.special.widgets.R;

public class RedPointButton extends CircleTouchEffectLayout {

    private Context context;
    public OnBtnClickListener clickListener;

    private ImageView btnImage;
    private ImageView redPoint;

    private int giftBtnImageRes = 0;

    public RedPointButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widgets_layout_head_red_point_btn, this);
        getCircleHelper().setColors(0x567DC4, 0x7797D0);
        // Must follow the inflate, because applyAttributes finds the two image views inside the
        // inflated layout.
        applyAttributes(attrs);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dot is hidden before the listener runs, so the listener sees it already
                // gone.
                hideRedPoint();
                if (clickListener != null) {
                    clickListener.onClick(RedPointButton.this);
                }
            }
        });
    }

    public RedPointButton(Context context) {
        // A null AttributeSet skips applyAttributes' styling, so the images come from the inflated
        // layout unchanged.
        this(context, null);
        this.context = context;
    }

    private void applyAttributes(final AttributeSet attrs) {
        btnImage = (ImageView) findViewById(R.id.btn);
        redPoint = (ImageView) findViewById(R.id.red);

        // Attributes that are not set fall back to the default message icon and red-dot drawables.
        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.HomeRedPointButton);
            int btnIconIndex = attrsArray.getResourceId(R.styleable.HomeRedPointButton_btn, R.drawable.widgets_drawable_message_icon);
            int redPointIconIndex = attrsArray.getResourceId(R.styleable.HomeRedPointButton_red, R.drawable.widgets_drawable_in_push_btn_red_point);
            attrsArray.recycle();

            btnImage.setBackgroundDrawable(context.getResources().getDrawable(btnIconIndex));
            redPoint.setBackgroundDrawable(context.getResources().getDrawable(redPointIconIndex));
        }
    }

    public void setGiftBtnImage(int resourceId) {
        this.giftBtnImageRes = resourceId;
        // A resource id of 0 means none was set, and the normal button drawable is used. The id is
        // stored so that the Bitmap overload can fall back to it.
        if (giftBtnImageRes != 0) {
            btnImage.setBackgroundDrawable(context.getResources().getDrawable(giftBtnImageRes));
        } else {
            btnImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.widgets_drawable_in_push_btn_normal));
        }
    }

    public void setGiftBtnImage(Bitmap bitmap) {
        if (bitmap == null) {
            // 没有图片时回退到资源图片，未设置资源时使用默认图片
            setGiftBtnImage(giftBtnImageRes);
        } else {
            btnImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        clickListener = listener;
    }

    public void hideRedPoint() {
        LayoutUtils.setVisibilityIfChanged(redPoint, View.GONE);
    }

    public ImageView getImageBtn() {
        return btnImage;
    }

    public interface OnBtnClickListener {
        public void onClick(View view);
    }
}
