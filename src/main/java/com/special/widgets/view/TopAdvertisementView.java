/*
 * Linear layout that inflates a banner layout holding an image and a status text. Each constructor
 * runs initView. setAdStatus maps the enum to a hidden status text or one of two string resources,
 * and setAdImage looks up the image view on each call.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.special.widgets.R;

public class TopAdvertisementView extends LinearLayout{
    public enum AdStatus{NORMAL, AUTO_AD, MANUAL};

    private Context context;
    private TextView statusText;

    public TopAdvertisementView(Context context) {
        super(context);
        initView(context);
    }

    public TopAdvertisementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopAdvertisementView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 进行一些view的初始化动作
     * @param context
     */
    private void initView(Context context){
        this.context = context;
        // Inflating with attachToRoot false still uses this view for the root's layout params; the
        // view is then added explicitly below.
        View contentView = LayoutInflater.from(this.context)
                .inflate(R.layout.widgets_layout_top_ad_view, this, false);
        statusText = (TextView)contentView.findViewById(R.id.text_ad_status);
        this.addView(contentView);
    }

    /**
     * Replaces all padding, so left, right and bottom become 0.
     */
    public void setPaddingTop(int top){
        this.setPadding(0, top, 0, 0);
    }

    public void setAdImage(Bitmap bitmap){
        // The lookup result is used without a null check, so the inflated layout must contain this
        // id.
        ImageView imageView = (ImageView)findViewById(R.id.find_top_ad_imageview);
        imageView.setImageBitmap(bitmap);
    }

    public void setAdStatus(AdStatus status){
        // A null status throws here, since switching on an enum dereferences it.
        switch (status){
            case NORMAL:
                statusText.setVisibility(View.GONE);
                break;

            case AUTO_AD:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.widgets_string_ad_surprise_pull);
                break;

            case MANUAL:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.widgets_string_ad_release_open);
                break;
        }
    }
}
