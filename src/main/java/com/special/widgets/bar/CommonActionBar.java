/*
 * Title bar view that inflates its own back button and title into itself and routes back clicks.
 * The constructor reads XML attributes before inflating because initView sets the title's
 * visibility from showTitle. After XML inflation, onFinishInflate looks up an optional subtitle
 * descendant by the id given in subTitleViewId. A back click then calls the registered listener
 * and also clicks that subtitle view.
 */
package com.special.widgets.bar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.special.widgets.R;
import com.special.widgets.button.CircleImageButton;

public class CommonActionBar extends RelativeLayout {

    private View.OnClickListener onBackClickListener;

    private TextView titleView;
    private CircleImageButton backButton;

    private boolean showTitle = true;
    @IdRes
    private int subTitleViewId = 0;
    private View subTitleView;
    private boolean subTitleClickable = true;

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Without attributes, as when built in code, the defaults stay: title shown, no subtitle id
     * and subtitle clickable. An exception while reading is swallowed and keeps whatever values
     * were already set.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return ;
        }
        try {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.CommonActionBar);
            showTitle = typedArray.getBoolean(R.styleable.CommonActionBar_showTitle, true);
            subTitleViewId = typedArray.getResourceId(R.styleable.CommonActionBar_subTitleViewId, 0);
            subTitleClickable = typedArray.getBoolean(R.styleable.CommonActionBar_subTitleClickable, true);
            typedArray.recycle();
        } catch (Exception ignored) {
        }
    }

    private void initView(Context context) {
        Resources resources = getResources();
        // Applies the widgets color resource only when XML or a style gave no background, so a
        // declared background wins.
        if (getBackground() == null) {
            setBackgroundColor(resources.getColor(R.color.widgets_color_FF2F6BD6));
        }
        setGravity(Gravity.CENTER_VERTICAL);

        // Because the layout is attached to this view, inflate returns the bar itself, so the
        // lookups below search the bar's own descendants.
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.widgets_layout_common_action_bar, this, true);
        backButton = (CircleImageButton) rootView.findViewById(R.id.common_action_bar_back_btn);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackClick(v);
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.common_action_bar_title);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener runs first and the subtitle view is clicked second; each step is skipped when
     * its target is null.
     */
    private void dispatchBackClick(View view) {
        if (onBackClickListener != null) {
            onBackClickListener.onClick(view);
        }
        if (subTitleView != null) {
            subTitleView.performClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs only after XML inflation has added the children, so the subtitle id can be
        // resolved here; an id of 0 or one not found among the descendants leaves subTitleView
        // null.
        if (subTitleViewId == 0) {
            return ;
        }
        View subTitleView = findViewById(subTitleViewId);
        if (subTitleView == null) {
            return ;
        }
        if (!subTitleClickable) {
            subTitleView.setClickable(false);
            subTitleView.setEnabled(false);
        }
        this.subTitleView = subTitleView;
    }

    public void setOnClickBackListener (View.OnClickListener listener) {
        onBackClickListener = listener;
    }

    public void setTitle (@StringRes int res) {
        setTitle(getResources().getString(res));
    }

    public void setTitle (String title) {
        titleView.setText(title);
    }

}
