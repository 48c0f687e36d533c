/*
 * Builds one list row in code: a title that takes the spare width, and a state label showing fixed
 * or to-fix in green or orange. setPermissionItemData stores the bean and refreshes both labels. A
 * tap is passed on only when the row holds a bean that is not fixed and the view's context
 * implements OnItemClickListener, so a host activity listens by implementing it.
 */
package com.alterel.security.accessibilitysuper.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionItemBean;
import com.special.permission.accessibilitysuper.R;

/**
 * A row of the one-key fix list: the permission's title and its state ("Fix" or "Done").
 * Tapping a row not yet fixed tells the host screen, when it listens (OnItemClickListener).
 */
public class PermissionItemView extends LinearLayout {

    /** the host screen hears taps on rows */
    public interface OnItemClickListener {
        void onPermissionItemClick(PermissionItemBean bean);
    }

    private final TextView title;
    private final TextView state;
    private PermissionItemBean bean;

    public PermissionItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16dp to pixels for the current screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 lets the title fill whatever width the state label leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        state = new TextView(context);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed rows ignore taps, and without a listening context the tap is dropped.
                if (bean != null && bean.getState() != PermissionItemBean.STATE_FIXED
                        && getContext() instanceof OnItemClickListener) {
                    ((OnItemClickListener) getContext()).onPermissionItemClick(bean);
                }
            }
        });
    }

    public void setPermissionItemData(PermissionItemBean bean) {
        this.bean = bean;
        title.setText(bean == null ? "" : bean.getTitle());
        // A null bean shows an empty title and the to-fix label in orange.
        boolean fixed = bean != null && bean.getState() == PermissionItemBean.STATE_FIXED;
        state.setText(fixed ? R.string.accessibility_super_item_fixed : R.string.accessibility_super_item_fix);
        state.setTextColor(fixed ? 0xff00B973 : 0xffF5A623);
    }
}
