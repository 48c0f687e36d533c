/*
 * Abstract FrameLayout base for ad views, with setConfig as the single entry point for binding an
 * ad. setConfig stores the ad, clears old listeners, resets subclass views and inflates the
 * subclass layout once. It then lets the subclass bind, attaches click and touch listeners across
 * the view tree and finishes with onBindComplete and, for most show types, onAfterBind. resume
 * registers the view for exposure and reports a show, and detaching from the window unregisters
 * it. Clicks report a click or download action and forward to the ViewBinder, touches pass down
 * and up coordinates to the ad, and invoke accepts two boolean settings by key.
 */
package com.cmcm.ad.ui.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.ad.R;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.AdShowHelper;
import com.cmcm.ad.data.vendor.BaiduCacheAd;
import com.cmcm.ad.data.vendor.GdtCacheAd;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.data.vendor.ThirdPartyAdCardLite;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdMarker;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.request.listener.AdNativeRequester;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.cmcm.ad.ui.view.widget.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AdBaseView extends FrameLayout implements AdViewPresenter, View.OnClickListener, View.OnTouchListener {

    /**
     * Changed only through invoke("not_recycle", Boolean).
     */
    protected boolean notRecycle = true;//是否不回收此view，默认为true
    /**
     * Replaced on every setConfig; most methods here return early when it is null.
     */
    protected AdItem adData;
    /**
     * 设置广告行为事件回调
     */
    protected ViewBinder adOperatorListener;
    /**
     * 广告资源准备回调
     */
    protected AdMarker adResPrepareListener;
    //部分广告位点击后立即执行不触摸屏幕松开
    private boolean isTouchClick = false;

    public AdBaseView(Context context) {
        // Chains to the three-argument constructor with null attributes and default style 0.
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean hasBound = false;

    /**
     * Root of the inflated subclass layout; it stays null if inflation failed.
     */
    private ViewGroup childView = null;
    public ViewGroup containerView = null;

    private void inflateLayout(AdItem ad) {
        Context context = getContext();
        // Because of this early return, getChildLayout is consulted only on the first bind of an
        // instance; later ads reuse that layout.
        if (getChildCount() > 0) {
            return;//如果已经加载过布局，则不再加载
        }

        // The container measures and lays out the ad's layout, so that the ad shows.
        containerView = new FrameLayout(context);

        View child = null;
        // A failed inflation is tried once more. If the second attempt also fails, the error is
        // only printed, child stays null and bindViews is never called.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutRes = getChildLayout();
            // Inflating with a null parent drops the layout params of the XML root, which is why
            // addChildView sets MATCH_PARENT explicitly.
            child = inflater.inflate(layoutRes, null);
        } catch (Throwable e) {
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                int layoutRes = getChildLayout();
                child = inflater.inflate(layoutRes, null);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        if (child == null) {
            return;
        }
        // Assumes the layout root is a ViewGroup; any other root throws ClassCastException here.
        childView = (ViewGroup) child;
        addChildView(containerView, child);
        bindViews(child);
    }

    /**
     * 将子视图以全屏尺寸加入容器，并把容器加入本视图
     */
    private void addChildView(ViewGroup vg, View child) {
        child.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        vg.addView(child);
        vg.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Goes through super.addView directly, so the container becomes the only child of this
        // FrameLayout.
        super.addView(vg);
    }

    /**
     * 绑定广告<br>
     *
     * @param ad
     */
    @Override
    public final void setConfig(AdItem ad) {
        this.adData = ad;
        // Clears the listeners and clickable flags from the previous ad before the views are reset
        // and rebound.
        unbindListeners(this);
        resetViews();
        // Inflation happens before onAdBound, so the fields assigned in bindViews are available
        // when the subclass binds the ad.
        inflateLayout(ad);
        onAdBound(ad);
        // Runs after onAdBound, so it also covers any views the subclass changed. It binds nothing
        // for the vendor types that bindListeners skips.
        bindListeners(this, this, this);
        onBindComplete();

        if (this.adData instanceof GdtCacheAd) {
            handleCardAd();
        } else if (this.adData instanceof KsCacheAd) {
            checkAd();
        }  else if (this.adData instanceof BaiduCacheAd) {
            handleNativeAd();
        }
        // getShowType is called without a null check, so setConfig requires a non-null ad. Show
        // type 5 skips the onAfterBind hook.
        if(this.adData.getShowType() != 5){
            onAfterBind();
        }
    }

    public AdItem getBindAd() {
        return this.adData;
    }

    @Override
    public void setAdOperatorListener(ViewBinder listener) {
        this.adOperatorListener = listener;
        if (this.adData != null) {
            // Operation 8 hands the listener to the ad only when an ad is already bound; setConfig
            // does not repeat this, so a listener set before setConfig is not passed to the ad.
            this.adData.handleOperation(8, this.adOperatorListener);
        }
    }

    public ViewBinder getAdOperatorListener() {
        return adOperatorListener;
    }

    public void setAdResPrepareListener(AdMarker listener) {
        this.adResPrepareListener = listener;
    }

    public AdMarker getAdResPrepareListener() {
        return adResPrepareListener;
    }

    /**
     * 视图添加到窗口时触发
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLogger.logInfoTagged("AdBaseView", "onAttachedToWindow:" + this.getClass().getName());
    }

    /**
     * 视图从窗口移除时触发，注销广告视图
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLogger.logInfoTagged("AdBaseView", "onDetachedFromWindow:" + this.getClass().getName());
        if (adData != null) {
            AdLogger.logInfoTagged("AdBaseView", "unregist ad view:" + adData.getTitle());
            // Pairs with registerView in resume, so exposure tracking ends when the view leaves
            // the window.
            adData.unregisterView();
        }
    }

    @Override
    public void resume() {
        // 广告曝光
        if (adData != null) {
            // Registers this view with the ad for exposure tracking.
            adData.registerView(this);
        }

        // 上报展示日志
        this.reportAction(3);
        // Calls getPlacementId on adData without a check, so resume needs a bound ad.
        AdShowHelper.recordShow(adData.getPlacementId());

        if (this.adData instanceof ThirdPartyAdCard) {
            AdLogger.logDebugTagged("AdSDK_USE",  this.adData.getPlacementId() + "  展示" + getAdTypeName(adData) );
        }
    }

    private String getAdTypeName(AdItem adItem) {
        String name = "未知广告";
        // Checked in order: ThirdPartyAdCard first, then GdtCacheAd, then KsCacheAd, with the
        // unknown label as fallback. resume calls this only for ThirdPartyAdCard, so only the
        // first branch is reached from there.
        if (adItem instanceof ThirdPartyAdCard) {
            name = "头条广告";
        } else if(adItem instanceof GdtCacheAd) {
            name = "广点通广告";
        } else if(adItem instanceof KsCacheAd) {
            name = "快手广告";
        }

        return name;
    }

    @Override
    public void pause() {
    }

    /**
     * 处理外部传入的设置项
     */
    @Override
    public Object invoke(Object... args) {
        if (args == null) {
            return null;
        }
        // A null args array returns null, but an empty one throws ArrayIndexOutOfBoundsException
        // here. A recognised key also needs a second element at args[1].
        Object key = args[0];
        if (key == null || !(key instanceof String)) {
            return null;
        }
        //广告位不回收
        if ("not_recycle".equals(key)) {
            // A non-Boolean value leaves the flag unchanged. Example: invoke("not_recycle", false)
            // sets notRecycle to false, and invoke always returns null.
            Object value = args[1];
            if (!(value instanceof Boolean)) {
                return null;
            }
            this.notRecycle = ((Boolean) value).booleanValue();
        }
        //是否点击不触摸屏幕松开
        if ("is_touch_click".equals(key)) {
            Object value = args[1];
            if (!(value instanceof Boolean)) {
                return null;
            }
            this.isTouchClick = ((Boolean) value).booleanValue();
        }
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void destroy() {

    }

    public View getTipView() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 绑定广告之前重置view,以便下次重新绑定
     */
    public abstract void resetViews();

    /**
     * 获取子类View需要的布局，如果有多布局，则自行判断
     *
     * @return 布局ID
     */
    public abstract int getChildLayout();

    /**
     * 广告绑定完成后调用，由子类实现
     */
    protected void onAfterBind() {
    }

    /**
     * 子类绑定控件
     *
     * @param root 根view
     */
    public abstract void bindViews(View root);

    /**
     * 绑定完成
     */
    public abstract void onBindComplete();

    /**
     * 绑定广告
     *
     * @param ad
     */
    public abstract void onAdBound(AdItem ad);

    /**
     * 上报广告行为
     *
     * @param action 行为类型
     */
    protected void reportAction(int action) {
        if (adData == null) {
            return;
        }
        AdNativeRequester reporter = AdProviders.getInstance().getNativeAdProvider();
        if (reporter == null) {
            return;
        }
        String placementId = adData.getPlacementId();
        int adType = adData.getAdType();
        String imageUrl = adData.getImageUrl();
        // gif图片为2，其他为1
        reporter.reportLoadStart(placementId, adType, !TextUtils.isEmpty(imageUrl) && imageUrl.endsWith("gif") ? 2 : 1, action, adData);
    }

    /**
     * 绑定监听器
     *
     * @param root             根view
     * @param listener         （不能为空）
     * @param touchListener（可以为空）
     */
    public void bindListeners(@NonNull View root, @NonNull OnClickListener listener, @Nullable OnTouchListener touchListener) {
        // Nothing is bound when no ad is stored, or for ThirdPartyAdCard, ThirdPartyAdCardLite and
        // BaiduCacheAd ads.
        if (this.adData == null) {
            return;
        }
        if (adData instanceof ThirdPartyAdCard) {
            return;
        }

        if (adData instanceof ThirdPartyAdCardLite) {
            return;
        }

        // A CycleViewPager is skipped together with its whole subtree.
        if(root instanceof CycleViewPager){
            return;
        }

        if(adData instanceof BaiduCacheAd){
            return;
        }
        // The listeners are set on the group itself as well as, through the recursion below, on
        // every descendant.
        root.setOnClickListener(listener);
        root.setOnTouchListener(touchListener);

        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                bindListeners(vg.getChildAt(i), listener, touchListener);
            }
        }
    }

    /**
     * 注销监听器
     *
     * @param root 根view
     */
    public void unbindListeners(@NonNull View root) {
        root.setOnClickListener(null);
        // setOnClickListener makes a view clickable, so clickable is reset explicitly here;
        // otherwise views would stay clickable with no listener attached.
        root.setClickable(false);
        root.setOnTouchListener(null);
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                unbindListeners(vg.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (this.adData != null) {
            // The ad handles the click before the click is reported or forwarded.
            this.adData.handleClick(null);
        }

        // 点击上报
        boolean isLuckDraw = false;
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {

            String action = (String) tag;

            // A view tagged with the download string reports action 5; every other click reports
            // action 4, so each click sends exactly one report.
            if (getResources().getString(R.string.adsdk_download_download).equals(action)) {
                //上报下载点击日志
                this.reportAction(5);
                isLuckDraw = true;
            }
        }

        if (!isLuckDraw) {
            this.reportAction(4);
        }

        // 自定义广告点击事件分发
        ViewBinder binder = this.getAdOperatorListener();
        if (binder != null) {
            // Operation 0 is passed this view and the bound ad.
            binder.onAdOperate(0, this.getView(), this.adData);
        }
    }


    //部分广告位点击后立即执行不触摸屏幕松开
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is intercepted; later events of the same gesture still go through the
        // normal dispatch.
        if (isTouchClick && event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchClick();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                if (this.adData != null) {
                    // Coordinates come from getX/getY, which are relative to the touched view;
                    // operation 5 marks the press and operation 6 the release.
                    this.adData.handleOperation(5, downX, downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                if (this.adData != null) {
                    this.adData.handleOperation(6, upX, upY);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }

    /**
     * 获得本视图及其所有子视图
     *
     * @return
     */
    protected List<View> getClickAbleViews() {
        // Despite the name, every view in the tree is collected whether or not it is clickable, in
        // pre-order starting with this view; 10 is only the initial capacity.
        List<View> result = new ArrayList<View>(10);
        collectClickableViews(this, result);
        return result;
    }

    private void checkAd() {
        if(adData == null){
        }
    }

    private void handleCardAd() {
        if (adData == null) {
            return;
        }
        GdtCacheAd gdtCacheAd = (GdtCacheAd) adData;
    }

    private void handleNativeAd() {
        if (adData == null) {
            return;
        }
        BaiduCacheAd indexAd = (BaiduCacheAd) adData;
    }

    /**
     * 递归收集视图及其所有子视图
     *
     * @param v
     * @param outViews
     */
    private void collectClickableViews(View v, List<View> outViews) {
        if (v == null) {
            return;
        }
        if (outViews == null) {
            return;
        }

        // The parent is added before its children, so the list order matches a depth-first walk of
        // the tree.
        outViews.add(v);

        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                collectClickableViews(parent.getChildAt(i), outViews);
            }
        }
    }


    /**
     * 触摸点击时触发此回调
     */

    private void onTouchClick() {
    }


}
