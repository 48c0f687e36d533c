/*
 * A loading indicator that inflates its own layout of a circle, an icon and a caption, and starts
 * spinning the circle as soon as it is constructed. setType swaps the circle and icon drawables
 * and shows or hides the caption for three presets. The other setters adjust single parts
 * afterwards. Only the attribute-set constructor exists, so the view is built from a layout or
 * with explicit attributes.
 */
package com.special.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.widgets.R;

public class LoadingView extends RelativeLayout {

    private LoadingType type;

    // 旋转的圈
    private ImageView circle;

    private ImageView icon;

    private TextView text;

    public void setType(LoadingType type) {
        this.type = type;
        applyType();
    }

    /**
     * A null type matches no branch and leaves the views unchanged. Neither BIG nor SMALL touches
     * the icon's visibility, so an icon hidden by RADAR stays hidden until setLoadingIconVisible
     * is called.
     */
    private void applyType() {
        if (LoadingType.BIG == type) {
            circle.setImageResource(R.drawable.widgets_drawable_loading_circle_big);
            icon.setImageResource(R.drawable.widgets_drawable_loading_icon_big);
            text.setVisibility(VISIBLE);
        } else if (LoadingType.SMALL == type) {
            circle.setImageResource(R.drawable.widgets_drawable_loading_circle_small);
            icon.setImageResource(R.drawable.widgets_drawable_loading_icon_small);
            text.setVisibility(GONE);
        } else if (LoadingType.RADAR == type) {
            circle.setImageResource(R.drawable.widgets_drawable_loading_circle_big);
            icon.setVisibility(GONE);
            text.setVisibility(GONE);
        }
    }

    public void setLoadingText(String txt) {
        text.setText(txt);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widgets_layout_loading_view, this);
        circle = (ImageView) findViewById(R.id.loading_cicle);
        icon = (ImageView) findViewById(R.id.loading_icon);
        text = (TextView) findViewById(R.id.loading_tv);

        // The circle must already be looked up before the animation attaches, so this call comes
        // after the findViewById calls.
        startRotation();
    }

    /**
     * 起动旋转动画
     */
    private void startRotation() {
        // 以图片中心旋转
        RotateAnimation rAnim = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Going from 359 to 0 degrees turns the circle counterclockwise, one full turn every 800
        // ms.
        rAnim.setDuration(800);
        rAnim.setRepeatMode(Animation.RESTART);
        // -1 equals Animation.INFINITE; the linear interpolator keeps the speed constant across
        // restarts.
        rAnim.setRepeatCount(-1);
        rAnim.setInterpolator(new LinearInterpolator());
        circle.startAnimation(rAnim);
    }

    public void setLoadingTextVisible(boolean visible) {
        if (visible) {
            text.setVisibility(VISIBLE);
        } else {
            text.setVisibility(GONE);
        }
    }

    /**
     * 设置正文字体的颜色
     */
    public void setLoadingTextColor(int color) {
        if (text != null) {
            text.setTextColor(color);
        }
    }

    /**
     * 设置circle
     */
    public void setLoadingCircle(int resId) {
        if (circle != null) {
            circle.setImageResource(resId);
        }
    }

    public void setLoadingIconVisible(int visibility) {
        if (icon != null) {
            icon.setVisibility(visibility);
        }
    }

    public enum LoadingType {
        BIG, SMALL, RADAR
    }

}
