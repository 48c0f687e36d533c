/*
 * Linear layout that inflates a title-right layout and keeps references to its switch and count
 * text views; setCount shows the count only when it is positive.
 */
package com.special.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.widgets.R;

public class TopTitleRightCountView extends LinearLayout{

    private Context context = null;
    private View contentView = null;
    private FontFitTextView switchText = null;
    private TextView countText = null;

    public TopTitleRightCountView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TopTitleRightCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 进行view的一些初始化操作
     */
    private void initViews(){
        // Inflated with a null root, so the root's XML layout attributes are dropped; a
        // wrap_content width and match_parent height are supplied instead.
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.widgets_layout_top_title_right_count, null);
        this.addView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Searched through this view, so these find the children of the content just added.
        switchText = (FontFitTextView) findViewById(R.id.tv_switch);
        countText = (TextView) findViewById(R.id.tv_size);
    }

    public void setCount(int count) {
        if (countText != null) {
            // Zero or negative counts hide the text view instead of showing a number.
            if (count > 0) {
                countText.setVisibility(View.VISIBLE);
                // Concatenation passes a String, since setText(int) would treat the count as a
                // resource id.
                countText.setText("" + count);
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    }
}
