/*
 * Builds a result page from the ResultPageData passed in the intent and fills its content frame
 * with a vendor ad or, when no ad loads, a function recommendation card. onCreate reads the data,
 * styles the top bar by show type, then shows content at once or, when the interstitial flow is
 * enabled, only after the interstitial callback fires. The content then slides up from the bottom.
 * Once the window has gained focus, later resumes swap in a freshly loaded ad with a
 * slide-out/slide-in pair, gated by the two animation flags. Back presses close an open landing
 * view first; otherwise they optionally show an interstitial, route by goToPage and finish.
 */
package com.special.result.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.vendor.PddCacheAd;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.ResultViewTTAdView;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.activity.BaseActivity;
import com.special.base.report.PageReporter;
import com.special.common.prefs.AppPrefs;
import com.special.common.push.PushHelper;
import com.special.concurrent.background.BackgroundThread;
import com.special.connector.commerce.CommerceCallback;
import com.special.connector.interfaces.INotificationToolService;
import com.special.connector.result.bean.ResultPageData;
import com.special.result.R;
import com.special.result.item.ResultFunctionItem;
import com.special.result.service.CommerceBridge;
import com.special.result.config.ResultConfig;
import com.special.result.launcher.InterstitialAdManager;
import com.special.result.launcher.ResultPageLauncher;
import com.special.result.report.CardAdReport;
import com.special.utils.Logger;
import com.special.utils.StatusBarTint;

public class WifiResultPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and registered at the end of onCreate and unregistered in onDestroy; a broadcast
     * with action com.action.tasktoback sends this task to the background.
     */
    private BroadcastReceiver tabToBackReceiver;

    /**
     * Page id copied from pageData; stays 0 when the bundle or data is missing, and is passed to
     * every report and to the notification check.
     */
    private int from;
    private ResultPageData pageData;

    private FrameLayout adContainer;
    private LinearLayout landingView;
    private AdViewPresenter adPresenter;
    private AdItem adData;
    private View adView;
    /**
     * False while the first ad is built; reloadAdView sets it true so later show and click reports
     * carry the refresh flag.
     */
    private boolean adRequested;
    /**
     * True from the start of a slideView until an end callback; onResume skips reloading while it
     * is set.
     */
    private boolean animating;
    private boolean pushViewAnimating;
    private FrameLayout replaceAdView;
    private LinearLayout contentLayout;
    /**
     * Snapshot taken in loadAdAndShow; it decides both the extra show report and whether
     * handleBack shows an interstitial.
     */
    private boolean adReady = false;
    private boolean useNewFlow;
    /**
     * Set once the window first gains focus and never cleared, so the first onResume, which comes
     * before focus, does not reload the ad.
     */
    private boolean showAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_page);
        // Order matters: setupTopBar reads pageData, and reportResultShown reads useNewFlow and
        // adReady, which loadAdAndShow assigns.
        readIntentData();
        setupTopBar();
        loadAdAndShow();
        reportResultShown();
        hideNotificationService();
        registerBackToTaskReceiver();
    }

    private void registerBackToTaskReceiver() {
        tabToBackReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // With false, the task is moved back only when this activity is the root of its
                // task.
                moveTaskToBack(false);
            }

        };
        registerReceiver(tabToBackReceiver, new IntentFilter("com.action.tasktoback"));
    }

    private void reportResultShown() {
        if (useNewFlow) {
            // 上报结果页展示
            CommerceBridge.getInstance().reportCommerce(1, from, 2, 1, 0);

        }
        if (adReady) {
            CommerceBridge.getInstance().reportCommerce(2, from, 2, 4, 0);

        }
        PageReporter.getInstance().report(102, from);
    }

    private void readIntentData() {
        Bundle bundle = getIntent().getBundleExtra("result_data");
        if (bundle == null) {
            return;
        }
        // A missing parcelable leaves pageData null and from at 0; loadPageInfo still runs with
        // that 0.
        pageData = bundle.getParcelable("result_data");
        if (pageData != null) {
            from = pageData.getFrom();
        }
        loadPageInfo();
    }

    private void loadPageInfo() {
        AppPrefs.getInstance().markFeatureUseTime(from);
    }

    private void loadAdAndShow() {
        useNewFlow = ResultConfig.isInterstitialEnabled();
        adReady = InterstitialAdManager.getInstance().isAdReady();

        // In the interstitial flow, content is built only in the callback and only when pageData
        // exists, so with null data the content frame stays empty; otherwise content is built
        // immediately regardless of pageData.
        if (useNewFlow) {
            ResultPageLauncher.showInterstitial(from, 1, new CommerceCallback() {

                @Override
                public void onResult() {
                    if (pageData != null) {
                        showResultContent();
                    }
                }
            });

        } else {
            showResultContent();
        }

    }

    // 结果页整体上移
    private void animatePushViewUp() {
        pushViewAnimating = true;
        Logger.errorWithTag("resultPage", "animUpPushView");
        AnimationSet animationSet = new AnimationSet(true);
        // Y moves from 1 parent height down to 0, so the content rises from below the screen into
        // place over 200 ms, and fillAfter keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pushViewAnimating = false;
                // Paired with setExposeTime(true) set just before the animation starts, so the TT
                // ad view is told when the slide-in window ends.
                if (adPresenter instanceof ResultViewTTAdView) {
                    ((ResultViewTTAdView) adPresenter).setExposeTime(false);
                }
            }

        });
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(animation);
        if (contentLayout != null) {
            if (adPresenter instanceof ResultViewTTAdView) {
                ((ResultViewTTAdView) adPresenter).setExposeTime(true);
            }
            contentLayout.startAnimation(animationSet);
        }
    }

    private void setupTopBar() {
        replaceAdView = (FrameLayout) findViewById(R.id.fl_root);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        ViewStub stub = (ViewStub) findViewById(R.id.vs_top_tb);
        // Without page data only the default top stub is inflated; the title stays unset and the
        // on-screen back button gets no listener, though the hardware back key is still handled in
        // onKeyDown.
        if (pageData == null) {
            stub.inflate();
        } else {
            TextView tvResultTitle = (TextView) findViewById(R.id.tv_result_title);
            String resultTitle = pageData.getTitleName();
            tvResultTitle.setText(TextUtils.isEmpty(resultTitle) ? "" : resultTitle);

            findViewById(R.id.btn_back).setOnClickListener(this);

            int showType = pageData.getShowType();
            // Type 0 is a plain colored top, 1 adds the primary and second texts, and 2 swaps to
            // the alternate top layout with a third text; any other value inflates neither stub
            // and applies no color.
            switch (showType) {
            case 0:
                stub.inflate();
                applyBackgroundColor(pageData.getBgColor());
                break;
            case 1:
                stub.inflate();
                applyBackgroundColor(pageData.getBgColor());
                bindTextViews(pageData);
                break;
            case 2:
                stub.setVisibility(View.GONE);
                stub = (ViewStub) findViewById(R.id.vs_top_lf);
                stub.inflate();
                applyBackgroundColor(pageData.getBgColor());
                stub.setVisibility(View.VISIBLE);
                bindTextViews(pageData);
                String thirdText = pageData.getTextThird();
                TextView textThird = (TextView) findViewById(R.id.tv_text_third);
                textThird.setText(TextUtils.isEmpty(thirdText) ? "" : thirdText);
                break;
            }
        }
    }

    private void applyBackgroundColor(int color) {
        // A color of 0 counts as unset and only tints the status bar with the default resource
        // color; fully transparent black cannot be chosen this way.
        if (color != 0) {
            // Any exception while tinting is printed and swallowed, so a missing view leaves the
            // page partly colored rather than crashing.
            try {
                applyStatusBarColor(color);
                replaceAdView.setBackgroundColor(color);
                findViewById(R.id.rl_top_view).setBackgroundColor(color);
                findViewById(R.id.rl_title).setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            applyStatusBarColor(getResources().getColor(R.color.result_main_bg_color));
        }
    }

    public void applyStatusBarColor(int color) {
        StatusBarTint.setStatusBarColor(this, replaceAdView, color);
    }

    private void bindTextViews(ResultPageData pageData) {
        String textPrimary = pageData.getTextPrimary();
        String textSecond = pageData.getTextSecond();
        TextView txtPrimary = (TextView) findViewById(R.id.tv_text_primary);
        TextView txtSecond = (TextView) findViewById(R.id.tv_text_second);
        txtPrimary.setText(TextUtils.isEmpty(textPrimary) ? "" : textPrimary);
        txtSecond.setText(TextUtils.isEmpty(textSecond) ? "" : textSecond);
    }

    /**
     * 显示结果页广告内容
     */
    private void showResultContent() {
        adContainer = (FrameLayout) findViewById(R.id.fl_content_view);
        landingView = (LinearLayout) findViewById(R.id.landing_view);
        adView = createAdView();
        // The fallback card is logged with reason 4 so the missing ad is recorded before the card
        // replaces it.
        if (adView != null) { // 优先显示广告
            adContainer.addView(adView);
        } else { // 无广告展示时, 显示功能推荐卡片
            new CardAdReport()
                    .setReason(4)
                    .setPageId(from)
                    .report();
            adView = ResultFunctionItem.create(this, from).createView();
            adContainer.addView(adView);
        }
        // Runs after either branch, so the slide-up happens whether an ad or the card was added.
        animatePushViewUp();
    }

    private View createAdView() {
        Logger.errorWithTag("resultPage", "createAdView");
        // Tries the primary keyword first and then the fallback keyword; null from both makes the
        // caller use the function card.
        String keyCode = ErrorCodes.KeywordCodes.caseCode;
        AdItem adItem = AdDelegate.getAdDelegate().loadAd(keyCode, null, false);
        if (adItem == null) {
            Logger.errorWithTag("resultPage", "启用备用广告");
            // 加载ad 失败时,使用备用广告
            adItem = AdDelegate.getAdDelegate().loadAd(ErrorCodes.KeywordCodes.charCode, null, false);
        }
        if (adItem == null) {
            return null;
        }

        // The PddCacheAd shows its landing page inside landingView, which handleBack hides and
        // onDestroy detaches.
        if (adItem instanceof PddCacheAd) {
            ((PddCacheAd) adItem).setContainer(landingView);
        }
        adItem.setShowScene(34);
        AdViewPresenter newAdPresenter = AdDelegate.getAdDelegate().createAdView(WifiResultPageActivity.this, adItem, null, null);
        if (newAdPresenter == null) {
            return null;
        }
        // The old presenter is destroyed only once a new one exists, so a failed reload keeps the
        // current ad alive.
        if (adPresenter != null) {
            adPresenter.destroy();
        }
        adPresenter = newAdPresenter;
        adData = adItem;
        adPresenter.setAdOperatorListener(new ViewBinder() {
            @Override
            public void bindView(int viewType, View view, AdItem bindData) {
                // 点击上报
                if (viewType == 0) {
                    // viewType 0 is reported as a click; adData is read when the click happens, so
                    // after a reload it describes the newest ad.
                    new CardAdReport()
                            .setAction(2)
                            .setRefresh(adRequested)
                            .setPageId(from)
                            .setAdType(adData.getCaseCount())
                            .setAdSource(adData.getAdSource())
                            .report();
                }
            }
        });

        adPresenter.invoke("is_touch_click", ResultConfig.isResultTouchEnabled());
        adPresenter.resume();
        // Third-party cards report their platform id as the ad type; every other item reports its
        // case count.
        int adType = adItem instanceof ThirdPartyAdCard
                ? ((ThirdPartyAdCard) adItem).getPlatformId() : adItem.getCaseCount();
        int armorType = adItem.getOpenType();
        // 展示上报
        new CardAdReport()
                .setAction(1)
                .setRefresh(adRequested)
                .setPageId(from)
                .setPosId(adItem.getPosId())
                .setAdType(adType)
                .setOpenType(armorType)
                .setAdSource(adItem.getAdSource())
                .report();
        PushHelper.initPushService();
        return adPresenter.getView();
    }

    private void reloadAdView() {
        // adContainer is null until showResultContent runs, for example while the interstitial
        // callback is still pending.
        if (adContainer == null) {
            return;
        }
        adRequested = true;
        View adView = createAdView();
        if (adView != null) {
            // The current view slides out to the left while the new one, appended after it, slides
            // in from the right.
            slideView(this.adView, false);
            adContainer.addView(adView);
            slideView(adView, true);
        }
    }

    public void slideView(final View view, final boolean show) {
        if (view == null || isFinishing()) {
            return;
        }
        animating = true;
        TranslateAnimation animation;
        if (show) {
            // Show moves X from 1 to 0 (enter from the right); hide moves X from 0 to -1 (leave to
            // the left); both take 1000 ms.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT,
                    0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        }
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.error("contentView.getChildCount():" + adContainer.getChildCount());
                // After a hide, index 0 is the oldest child because the new view was appended, so
                // [old, new] becomes [new]; after a show, adView is pointed at the new view so the
                // next reload slides it out.
                if (!show && adContainer.getChildCount() > 1) {
                    adContainer.removeViewAt(0);
                } else {
                    adView = view;
                }
                // Both slides run for the same duration, so whichever end callback fires clears
                // the flag for both.
                animating = false;
            }

        });
        view.startAnimation(animation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.errorWithTag("resultPage", "onWindowFocusChanged");
        if (hasFocus) {
            showAdContainer = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.errorWithTag("resultPage", "onResume");
        if (adPresenter != null) {
            // Refresh runs on every resume; a full reload follows only after focus and with no
            // slide animation running.
            adPresenter.refresh();
        }
        if (showAdContainer && !animating &&  !pushViewAnimating) {
            reloadAdView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adPresenter != null) {
            adPresenter.pause();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBack() {
        // 关闭广告landing view
        if (landingView != null && landingView.getVisibility() == View.VISIBLE) {
            landingView.setVisibility(View.GONE);
            return;
        }

        // adReady is read once in onCreate. With no ad ready and no page data, back just finishes.
        if (!adReady) {
            if (pageData != null) {
                jumpToPage(pageData.getGoToPage());
            }
            finish();
            return;
        }

        // Navigation and finish wait for the interstitial callback instead of running immediately.
        InterstitialAdManager.getInstance().showAd(this, from, new CommerceCallback() {

            @Override
            public void onResult() {
                if (pageData != null) {
                    jumpToPage(pageData.getGoToPage());
                }
                finish();
            }
        });
    }

    private void jumpToPage(int goToPage) {
        // 1 opens home with the launcher view disabled, 2 opens the splash screen, and any other
        // value only finishes the page.
        if (goToPage == 1) {
            ARouter.getInstance().build("/home/HomeActivity").withBoolean("show_launcher_view", false).navigation();
        } else if (goToPage == 2) {
            ARouter.getInstance().build("/splash/SplashActivity").navigation();
        }
    }

    private void hideNotificationService() {
        // Only pages 1 and 3 hide the notification; for every other page id this returns at once.
        if (from != 3 && from != 1) {
            return;
        }

        // The service lookup and call run on a background thread, and any exception there is
        // printed and ignored.
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                INotificationToolService notificationService;
                try {
                    notificationService = (INotificationToolService) ARouter.getInstance().build("/notification/INotificationToolService").navigation();
                    if (notificationService != null) {
                        notificationService.hideNotification();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabToBackReceiver != null) {
            unregisterReceiver(tabToBackReceiver);
        }
        if (adPresenter != null) {
            adPresenter.destroy();
        }
        // Detaching the container drops the PddCacheAd's reference to landingView; adData is
        // cleared only for this ad type.
        if (adData instanceof PddCacheAd) {
            ((PddCacheAd) adData).setContainer(null);
            adData = null;
        }
    }
}
