/*
 * Builds a switch-style button by inflating a layout into this RelativeLayout. On the first draw
 * it sets the background image and this view to the width of the auto-fitting text, and it sets
 * the text area to the image height. A touch listener swaps the image background between pressed
 * and normal drawables without consuming the event. If inflation fails, the child fields stay
 * null, no touch listener is installed and the first-draw sizing is skipped.
 */
package com.special.widgets.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.widgets.R;
import com.special.widgets.view.FontFitTextView;

/**
 * 左右切换按钮背景样式
 * 
 */
public class SwitchButtonView extends RelativeLayout {
    private View               rootView       = null;
    private ImageView          switchImage    = null;
    private View               labelView      = null;
    private FontFitTextView    switchText     = null;
    /**
     * Set after the first-draw sizing, so dispatchDraw resizes only once instead of on every draw.
     */
    private boolean            widthSynced    = false;                        // 宽度是否同步
    private TextView           sizeText       = null;
    private int                durationMillis = 500;

    public SwitchButtonView(Context context) {
        super(context);
        initViews(context);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SwitchButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so switchText already has a laid-out width to copy.
        super.dispatchDraw(canvas);
        /** 设置同一的宽度 */
        if (widthSynced == false && switchImage != null) {
            ViewGroup.LayoutParams params = switchImage.getLayoutParams();
            // The image takes the text width, so the background spans exactly the label.
            params.width = switchText.getWidth();
            switchImage.setLayoutParams(params);

            params = getLayoutParams();
            params.width = switchText.getWidth();
            setLayoutParams(params);

            // The text container takes the image height, so the label area covers the whole
            // background.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findViewById(R.id.text_layout)
                    .getLayoutParams();
            param.height = switchImage.getHeight();
            findViewById(R.id.text_layout).setLayoutParams(param);
            // setLayoutParams requests a new layout and redraw; without this flag every later draw
            // would resize again.
            widthSynced = true;
        }

    }

    private void initViews(Context context) {
        try {
            // With a null parent, the layout's root params are ignored; addView below supplies
            // wrap-content width and match-parent height instead.
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.widgets_layout_switch_button_view, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            return;
        }
        addView(rootView, new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // These lookups search the just-added rootView, so they succeed only after addView.
        switchImage = (ImageView) findViewById(R.id.img_switch);
        switchText = (FontFitTextView) findViewById(R.id.tv_switch);
        labelView = switchText;
        sizeText = (TextView) findViewById(R.id.tv_size);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (switchImage == null) {
                    return false;
                }
                // DOWN shows the pressed drawable and UP or CANCEL restores the normal one; MOVE
                // leaves it unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchImage
                            .setBackgroundResource(R.drawable.widgets_drawable_title_right_btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    switchImage
                            .setBackgroundResource(R.drawable.widgets_drawable_title_right_btn);
                }
                // Returning false leaves the event to normal handling, so click listeners on this
                // view still fire.
                return false;
            }
        });
    }

    /***
     * 设置当前显示值
     * 
     * @param currentText
     *            显示的文本
     */
    public void setCurrentText(CharSequence currentText) {
        // Looks up tv_switch on each call instead of using the cached field, and does nothing when
        // the view is absent, as after a failed inflation.
        TextView text = (TextView) findViewById(R.id.tv_switch);
        if (null != text) {
            text.setText(currentText);
        }
    }

    /**
     * Returns null when inflation failed.
     */
    public TextView getTextView(){
        return switchText;
    }
}
