/*
 * Builds a composite view by inflating a scan-path-and-tips layout, adding it as a full-width,
 * content-height child, and looking up the path title, random-tip and scene-tip text views. Every
 * constructor runs initContext, which stores the context and calls initViews. As a result, the
 * child views and the TextRotator wrapping the path title exist as soon as construction returns,
 * and the public setters rely on that.
 */
package com.special.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.widgets.R;
import com.special.widgets.view.TextRotator;

import java.util.List;
import java.util.Timer;

public class ScanPathAndTipsShowLayout extends RelativeLayout {
    
    private Context  context         = null;
    private View     rootView        = null;
    private RelativeLayout pathLayout = null;
    private TextView pathTitleView   = null;
    private TextView randomTipView   = null;
    private TextView sceneTipView = null;
    private TextRotator tipsAnimator = null;
    private Timer randomTipTimer = null;
    private Timer sceneTipTimer  = null;
    private List<String> pathTitles  = null;
    private View sceneTipLayout = null;
    private View randomTipLayout = null;
    private boolean isScanning  = false;
    private View pathContainer = null;
    
    private boolean isTipsEnabled = true;

    private boolean isAnimating   = false;

    private boolean isPaused      = false;

    private boolean isSceneTipShown = false;

    private boolean isRandomTipShown = false;
    
    private List<String> randomTips = null;
    private List<String> sceneTips = null;
    
    public ScanPathAndTipsShowLayout(Context context) {
        super(context);
        initContext(context);
        
    }
    public ScanPathAndTipsShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initContext(context);
    }

    public ScanPathAndTipsShowLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.initContext(context);
    }

    /**
     * tipsAnimator is created in every constructor, so the background normally goes through the
     * TextRotator; the direct call on the title view applies only when the rotator is null.
     */
    public void setTextBackground(int resId) {
        if (tipsAnimator != null) {
            tipsAnimator.setBackgroundRes(resId);
        } else {
            pathTitleView.setBackgroundResource(resId);
        }
    }
    
    public void setCommonTextGravity(int gravity) {
        // Acts on the same title view the TextRotator wraps.
        pathTitleView.setGravity(gravity);
    }
    
    private void initContext(Context context) {
        this.context = context;
        initViews();
    }
    private void initViews() {
        // Inflating with a null parent drops the XML root's layout params, which is why addView
        // supplies explicit ones.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.phone_boost_layout_scan_path_and_tips_layout, null);
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pathLayout = (RelativeLayout) rootView.findViewById(R.id.path_layout);
        pathTitleView  = (TextView) rootView.findViewById(R.id.tv_path_title);
        // pathContainer is a second reference to the same path layout view.
        pathContainer = pathLayout;
        randomTipView = (TextView) rootView.findViewById(R.id.tv_radom_tip);
        sceneTipView = (TextView) rootView.findViewById(R.id.tv_scene_tip);
        
        tipsAnimator = new TextRotator(pathTitleView);
    }
}
