/*
 * Shows one full-screen interstitial ad obtained through AdDelegate and reports each stage to
 * analytics. start() stores the caller's callback in a static field and launches the activity with
 * from and sense extras. onCreate reads those extras, then loadAd fetches an ad for the key built
 * from them, falling back to a generic key if none is found. It then styles the ad by source type,
 * builds its view, adds the view with a close button and reports the show. finish() invokes the
 * stored callback once and clears it, and onNewIntent repeats the read-and-load steps on a reused
 * instance.
 */
package com.special.commerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.data.loader.PddLoader;
import com.cmcm.ad.data.vendor.PddCacheAd;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.base.application.BaseApplication;
import com.special.commerce.adapter.TouchClickConfig;
import com.special.commerce.stats.InterstitialShowReport;
import com.special.commerce.stats.ShadowInterstitialReport;
import com.special.common.push.PushHelper;
import com.special.connector.commerce.CommerceCallback;
import com.special.utils.ScreenUtils;

@Route(path = "/commerce/InterstitialActivity")
public class InterstitialActivity extends Activity {
    /**
     * Page id from the intent; it selects the ad key and decides the cleanup in onDestroy.
     */
    private int from = 0;
    private int sense = 0;
    private AdItem adData;
    /**
     * True when the ad came from the fallback key; it selects adType 3 rather than 2 in reports.
     */
    private boolean fallback;
    View adView;
    /**
     * Assigned only for source type 50013, so only those ads are refreshed on resume and paused on
     * stop.
     */
    AdViewPresenter adViewHolder = null;

    private RelativeLayout rootView;
    private LinearLayout landingView;
    /**
     * Makes a back press dispatch and finish only once.
     */
    boolean backPressed = false;
    /**
     * Static, so it is shared by all instances; a second start before finish replaces the earlier
     * callback.
     */
    private static CommerceCallback pendingListener;

    /**
     * Launching from the application context requires FLAG_ACTIVITY_NEW_TASK; readIntent reads
     * back only from and sense.
     */
    public static void start(int from , boolean isJump , long delayTime, int sense , CommerceCallback listener) {
        pendingListener = listener;
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getAppContext(), InterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("from", from);
        intent.putExtra("is_jump" , isJump);
        intent.putExtra("delay_time",delayTime);
        intent.putExtra("sense",sense);
        BaseApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitial_activity_layout);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // A transparent decor background lets the ad layout set the visible backdrop.
        decorView.setBackgroundColor(0x00000000);
        // initViews runs first because loadAd needs rootView, landingView, from and sense.
        initViews();
        loadAd();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.interstitial_root_view);
        landingView = (LinearLayout)findViewById(R.id.landing_view);
        
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        readIntent(intent);
    }

    private void loadAd(){
        //传递 pageId,sense
        new ShadowInterstitialReport().setAdType(1)
                .setPageId(from)
                .setScene(sense)
                .setAction(4).report();
        // A null result means no ad is available for the page and scene key.
        adData = AdDelegate.getAdDelegate().obtainAd(CommerceHelper.resolveKey(from, sense),null,false);
        if(adData == null){
            //传递 pageId,sense
            new ShadowInterstitialReport().setReason(2)
                    .setAdType(3)
                    .setPageId(from)
                    .setScene(sense)
                    .setAction(4).report();
            // The second attempt uses a shared fallback key and marks fallback for later reports.
            adData = AdDelegate.getAdDelegate().obtainAd(ErrorCodes.KeywordCodes.breakCode,null,false);
            fallback = true;
        }
        // If both attempts fail, the show report carries code 5 and the activity closes.
        if(adData == null){
            new InterstitialShowReport().reportShow((byte) 2,
                    CommerceHelper.resolveKey(from, sense), adData, (byte) 5 , (byte) sense);
            finish();
            return;
        }
        if(fallback){
            //传递 pageId,sense
            new ShadowInterstitialReport().setAdType(3)
                    .setScene(sense)
                    .setPageId(from)
                    .setAction(5).report();
        } else {
            //传递 pageId,sense
            new ShadowInterstitialReport().setAdType(2)
                    .setScene(sense)
                    .setPageId(from)
                    .setAction(5).report();
        }
        // The display style depends on source type: 50013 uses 23, 70026 uses 24, and any other
        // uses 35.
        if(adData.getSourceType() == 50013){
            adData.setStyle(23);
        } else if(adData.getSourceType() == 70026){
            adData.setStyle(24);
        } else {
            adData.setStyle(35);
        }
        // A PddCacheAd is given landingView as its container and an empty listener before its view
        // is built.
        if(adData instanceof PddCacheAd){
            ((PddCacheAd) adData).setContainer(landingView);
            ((PddCacheAd) adData).setAdListener(new PddLoader.PendingAd() {
            });
        }
        // This local holder drives the current ad; the field keeps a reference only for source
        // type 50013.
        AdViewPresenter adViewHolder = AdDelegate.getAdDelegate().createAdView(this, adData, null, null);
        // If no view can be built, the show report carries code 7 and the activity closes.
        if(adViewHolder == null){
            new InterstitialShowReport().reportShow((byte) 2,
                    CommerceHelper.resolveKey(from, sense), adData, (byte) 7
                    ,(byte)sense);
            finish();
            return;
        }
        if(adData.getSourceType() == 50013){
            this.adViewHolder = adViewHolder;
        }
        // The cloud-configured touch-click switch is passed to the presenter by key.
        adViewHolder.invoke("is_touch_click", TouchClickConfig.isTouchClickEnabled());
        adViewHolder.setAdOperatorListener(createAdListener());
        adViewHolder.resume();
        adView = adViewHolder.getView();
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        rootView.addView(adView);
        // The close button is added after the ad view, so it is drawn above it.
        addCloseButton();
        ShadowInterstitialReport shadowInterstitialReport = new ShadowInterstitialReport().setPageId(from)
                .setScene(sense)
                .setAction(6);
        if (fallback) {
            //传递 pageId,sense
            shadowInterstitialReport.setAdType(3)
                    .report();
        } else {
            //传递 pageId,sense
            shadowInterstitialReport.setAdType(2)
                    .report();
        }
        // The success report uses the ad's own position id rather than the resolved key.
        new InterstitialShowReport().reportShow((byte) 1,
                adData.getPosId(), adData, (byte) 0
                ,(byte)sense);

        //广告展示了通知外面
        CommerceHelper.dispatchTo(1, adData,sense);
        PushHelper.initPushService();
    }

    private void addCloseButton() {
        final View view = LayoutInflater.from(this).inflate(R.layout.interstitial_close_btn_layout, null);
        if (view == null) {
            return;
        }
        // Styles 3 and 4 from cloud config switch to the borderless close drawable; the default is
        // 0.
        int style =CloudConfig.getIntValue(1, "cm_interstitial_style", "style", 0);
        if(style == 3 || style == 4){
            view.findViewById(R.id.app_close).setBackgroundResource(R.drawable.no_border_close_btn);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtils.dipToPx(this, 30f),
                ScreenUtils.dipToPx(this, 19f));
        // In RelativeLayout rules, -1 is TRUE, pinning the button to the top-right corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.setMargins(0, ScreenUtils.dipToPx(this, 14f),ScreenUtils.dipToPx(this, 18f),0);

        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the close button dispatches code 4, the same code as ad action 1.
                CommerceHelper.dispatchTo(4, adData,sense);
                finish();
            }
        });
        rootView.addView(view);
    }

    private ViewBinder createAdListener(){
        return new ViewBinder() {
            @Override
            public void bindView(int action, View view, AdItem adItem) {
                // Action 1 dispatches code 4; action 0 dispatches code 2 and sends the close
                // report; every action then closes the activity.
                if(action == 1){
                    CommerceHelper.dispatchTo(4, adData,sense);
                } else if(action == 0) {
                    CommerceHelper.dispatchTo(2, adData,sense);
                    reportClose();
                }
                finish();
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance reads the new extras and loads another ad into the same rootView.
        if (intent == null) {
            finish();
            return;
        }
        readIntent(intent);
        loadAd();
    }

    private void readIntent(Intent intent) {
        from = intent.getIntExtra("from" ,0);
        sense = intent.getIntExtra("sense",0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        // The callback is released before the activity actually finishes, so the caller is
        // notified on each finish path.
        releaseListener();
        super.finish();
    }

    private void releaseListener(){
        CommerceCallback commerceCallback = pendingListener;
        if (commerceCallback != null) {
            // The field is cleared after the call, so repeated finish calls notify only once.
            commerceCallback.onResult();
            pendingListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adViewHolder != null) {
            adViewHolder.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            backPressed = true;
            // A back press dispatches code 3, distinct from the close codes 2 and 4.
            CommerceHelper.dispatchTo(3, adData,sense);
            finish();
        }
    }

    //分析埋点
    public void reportClose() {
        // Reports action 7 (close), tagged with the same adType choice as the show report.
        ShadowInterstitialReport shadowInterstitialReport = new ShadowInterstitialReport().setPageId(from)
                .setScene(sense)
                .setAction(7);
        if (fallback) {
            //传递 pageId,sense
            shadowInterstitialReport.setAdType(3)
                    .report();
        } else {
            //传递 pageId,sense
            shadowInterstitialReport.setAdType(2)
                    .report();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adViewHolder != null) {
            adViewHolder.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootView is cleared for every page id except 5 and 1.
        if (from != 5 && from != 1) {
            if(rootView != null){
                rootView.clearAnimation();
                rootView = null;
            }
        }
        // Removing the container and listener means the cached ad no longer references this
        // activity's layout after it is destroyed.
        if(adData instanceof PddCacheAd){
            ((PddCacheAd) adData).setContainer(null);
            ((PddCacheAd) adData).setAdListener(null);
            adData = null;
        }
    }
}
