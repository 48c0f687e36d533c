/*
 * Base type for the home header cards, such as the temperature and junk cards, so the host can
 * drive either through the same refresh, cooling, background and click hooks.
 */
package com.special.home.card.headerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 新的易变区
 */

public abstract class NewMainHeaderView extends RelativeLayout {

    public NewMainHeaderView(Context context) {
        // Passes null attrs to RelativeLayout.
        super(context, null);
    }

    public NewMainHeaderView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, as the subclasses' two-argument constructors do.
        super(context, attrs, -1);
    }

    public NewMainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void refreshHeader(View headBgView);

    /**
     * The default ignores the listener; cards that report background changes override it.
     */
    public void setCallback(HeaderBackgroundListener callback) {
    }

    /**
     * In the shown cards, true while the warning style is shown.
     */
    public abstract boolean getCoolState();

    public abstract void setCoolingState(View headBgView);

    public abstract void setHeaderBgView(View headerBgView);

    public abstract void setOnBroomClickListener(OnClickListener onBroomClickListener);

    public abstract void setOnJunkBtnClickListener(OnClickListener onClickListener);

    public abstract void setTitleBgImageView(ImageView titleBgImageView);

}
