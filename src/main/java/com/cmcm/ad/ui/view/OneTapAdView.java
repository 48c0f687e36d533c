/*
 * Result-page ad view that adds entry animations to the base ad binding. bindViews finds the
 * curtain and the download layout. The view is itself a curtain reach listener: when it is passed
 * to setCurtainReachListener, onReach runs playEntryAnimations. That plays a circular reveal on
 * the reveal image and slides and fades in the app icon from the left and the download layout from
 * the right.
 */
package com.cmcm.ad.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.cmcm.ad.ui.view.widget.CurtainView;

/**
 * 一键加速，结果页的展示广告view
 */
public class OneTapAdView extends BaseCmAdView implements
        CurtainView.ReachListener {

    private View downloadLayout;
    private CurtainView curtainView;
    private AsyncImageView revealImage;

    public OneTapAdView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.cmcm.ad.ui.view.base.BaseCmAdView#getChildLayout()
     */
    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_one_tap;
    }

    /* (non-Javadoc)
     * @see com.cmcm.ad.ui.view.base.BaseCmAdView#bindViews(android.view.View)
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        curtainView = (CurtainView) view.findViewById(R.id.acc_onetap_res_ad_curtain);
        downloadLayout = view.findViewById(R.id.acc_onetap_result_ad_dl_layout);
    }

    /* (non-Javadoc)
     * @see com.cmcm.ad.ui.view.base.BaseCmAdView#onAdBound(com.cmcm.ad.interfaces.AdItem)
     */
    @Override
    public void onAdBound(AdItem adItem) {
        super.onAdBound(adItem);
    }

    /* (non-Javadoc)
     * @see com.cmcm.ad.ui.view.base.BaseCmAdView#bindData(com.cmcm.ad.ui.view.style.AdViewData)
     */
    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    /* (non-Javadoc)
     * @see com.cmcm.ad.ui.view.widget.CurtainView.ReachListener#onReach()
     */
    @Override
    public void onReach() {
        playEntryAnimations();
    }

    /**
     * Moves the view sideways and back while fading it in, both over 400 ms after a 300 ms delay;
     * null or gone views are skipped. The offset is half the padding on that side, so a left
     * padding of 40 px takes the icon to -20 px and back to 0.
     */
    private void animateSlide(View view, boolean isLeft) {
        if (view != null && view.getVisibility() != GONE) {
            view.clearAnimation();
            int paLeft = view.getPaddingLeft() / 2;
            int paRight = view.getPaddingRight() / 2;
            AccelerateInterpolator cInterpolator = new AccelerateInterpolator();
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, isLeft ? -paLeft : paRight, 0);
            slideAnimator.setInterpolator(cInterpolator);
            slideAnimator.setDuration(400);
            slideAnimator.setStartDelay(300);
            ObjectAnimator fadeAnimator;
            // ImageViews fade through imageAlpha, an int from 0 to 255 that changes only the drawn
            // image. Other views fade their whole alpha from 0 to 1.
            if (view instanceof ImageView) {
                fadeAnimator = ObjectAnimator.ofInt(view, "imageAlpha", 0, 255);
            } else {
                fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            }
            fadeAnimator.setInterpolator(cInterpolator);
            fadeAnimator.setDuration(400);
            fadeAnimator.setStartDelay(300);
            slideAnimator.start();
            fadeAnimator.start();
        }
    }

    private void playCircularReveal(View target) {
        if (target != null && target.getVisibility() != GONE) {
            target.clearAnimation();
            // createCircularReveal exists only from API 21, so older devices get no reveal.
            if (Build.VERSION.SDK_INT <= 20) {
                return;
            }
            // The circle grows from the bottom-centre point to the view's diagonal, which reaches
            // every corner. A 300 x 400 view starts at (150, 400) and ends at radius 500.
            Animator animator =
                    ViewAnimationUtils.createCircularReveal(target, target.getWidth() / 2, target.getHeight(), 0, (float) Math.hypot(target.getWidth(), target
                            .getHeight()));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * set animation reach listener
     * @param listener
     */
    public void setCurtainReachListener(CurtainView.ReachListener listener){
        // curtainView is set in bindViews, so a call made before binding does nothing.
        if (curtainView != null) {
            curtainView.setReachListener(listener);
        }
    }

    /**
     * Plays the reveal and slide-in animations of the ad views.
     */
    public void playEntryAnimations() {
        playCircularReveal(revealImage);
        animateSlide(appIcon, true);
        animateSlide(downloadLayout, false);
    }
}
