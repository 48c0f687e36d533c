/*
 * A RelativeLayout that inflates a layout holding one image and shows progress by setting that
 * image's width to the same fraction of its own width. setProgress stores the value and posts the
 * resize to the view's message queue, so getWidth is read once layout has run. getProgress reports
 * a percentage of max, not the raw value.
 */
package com.special.power.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.special.superpower.R;

/**
 *  * 
 *  App待机扫描进度条
 *  
 */
public class BatteryProgressBar extends RelativeLayout {
    // 进度条总长度
    private int max = 100;

    // 当前进度
    private int progress = 0;

    // 进度图片
    private ImageView progressImage;

    // RelativeLayout params
    private LayoutParams layoutParams = null;

    public BatteryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, this);
        progressImage = (ImageView)findViewById(R.id.progress_);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        if (progress > max) {
            return;
        }

        // Progress only moves forward, except for a reset to 0 or a jump to max; with max 200 and
        // progress 80, a call with 50 is ignored.
        boolean goodProgress = (progress == 0) || (progress == max)
                || (progress > this.progress);
        if (goodProgress) {
            this.progress = progress;
            post(new Runnable() {
                @Override
                public void run() {
                    updateImageWidth();
                }
            });
        }
    }

    public int getProgress() {
        // Integer percent of max: progress 99 of max 200 gives 49, because the division truncates.
        return progress * 100 / max;
    }

    private int getViewLength() {
        return getWidth() * progress / max;
    }

    private void updateImageWidth() {
        progressImage.setAdjustViewBounds(true);
        layoutParams = (LayoutParams)progressImage.getLayoutParams();
        layoutParams.width = getViewLength();
        progressImage.setLayoutParams(layoutParams);
    }

}
