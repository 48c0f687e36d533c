/*
 * Shows a notice made of an image, a message and a button, inflated from a layout into this
 * LinearLayout. The constructor reads the optional image, text and button-text attributes, then
 * inflates the layout and applies only the values that were given, so the layout's own content
 * stays otherwise. The setters change the child views later, and a listener passed to
 * setOnRefreshClick runs when the button is clicked.
 */
package com.special.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.special.widgets.R;

/**
 * 刷新提示view
 * 
 */
public class RefreshNotifyView extends LinearLayout {

    /**
     * Found once in initView; every setter checks for null before touching them.
     */
    private ImageView refreshImageView;
    private TextView refreshTextView;
    private Button refreshBtn;

    // attributes
    private int refreshImageRes = 0;
    private String refreshText;
    private String refreshBtnText;

    public RefreshNotifyView(Context context) {
        this(context, null);
    }

    public RefreshNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshNotifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // readAttributes must run first, because initView reads the fields it fills.
        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshNotifyView);

        // If refresh_image is absent the current value, 0, comes back, and initView takes 0 as
        // "keep the layout's image".
        refreshImageRes = ta.getResourceId(R.styleable.RefreshNotifyView_refresh_image,
                refreshImageRes);
        refreshText = ta.getString(R.styleable.RefreshNotifyView_refresh_text);
        refreshBtnText = ta.getString(R.styleable.RefreshNotifyView_refresh_btn_text);

        // Recycling hands the TypedArray back for reuse, so it must not be read after this.
        ta.recycle();
    }

    private void initView(Context context) {
        // Passing this as the parent attaches the layout's views to this LinearLayout, so root is
        // this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.widgets_layout_refresh_notify_view, this);

        refreshImageView = (ImageView) root.findViewById(R.id.refresh_notify_image);
        refreshTextView = (TextView) root.findViewById(R.id.refresh_notify_text);
        refreshBtn = (Button) root.findViewById(R.id.refresh_notify_btn);

        if (refreshImageRes != 0) {
            refreshImageView.setImageResource(refreshImageRes);
        }

        // A missing or empty attribute leaves the layout's text in place.
        if (!TextUtils.isEmpty(refreshText)) {
            refreshTextView.setText(refreshText);
        }

        if (!TextUtils.isEmpty(refreshBtnText)) {
            refreshBtn.setText(refreshBtnText);
        }
    }

    public void setRefreshImage(int resId) {
        if (refreshImageView != null) {
            refreshImageView.setImageResource(resId);
        }
    }

    public void setRefreshText(int resId) {
        if (refreshTextView != null) {
            refreshTextView.setText(resId);
        }
    }

    public void setRefreshText(String text) {
        if (refreshTextView != null) {
            refreshTextView.setText(text);
        }
    }

    public void setRefreshBtnText(int resId) {
        if (refreshBtn != null) {
            refreshBtn.setText(resId);
        }
    }

    public void setRefreshBtnText(String text) {
        if (refreshBtn != null) {
            refreshBtn.setText(text);
        }
    }

    public void setRefreshBtnVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the hidden button's space, so the layout does not
        // shift.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (refreshBtn != null) {
            refreshBtn.setVisibility(visibility);
        }
    }

    /**
     * Each call replaces the button's previous click handler; a null listener gives a handler that
     * does nothing.
     */
    public void setOnRefreshClick(final OnRefreshClickListener listener) {
        if (refreshBtn != null) {
            refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRefreshClick();
                    }
                }
            });
        }
    }

    public interface OnRefreshClickListener {

        public void onRefreshClick();

    }

}
