/*
 * Abstract base for ad entries: it stores an ad's ids, style, source, extras and report flags,
 * while subclasses supply the platform id, style, view type, texts and URLs. Impressions go from
 * recordImpression to reportShow, which fills the shared params object and reports it once through
 * AdLogic's dismisser. Clicks go through onAdClick or recordClick into handleClick, which refills
 * params, rebuilds the logic handler and dispatches both through AdLogic's starter. A view must be
 * attached first through onShown, registerView or setUiObject. invoke offers numbered commands,
 * and many interface getters simply forward to other methods.
 */
package com.cmcm.ad.data.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.adhandlelogic.AdLogic;
import com.cmcm.ad.data.preload2.AdMainLogic;
import com.cmcm.ad.data.preload2.AdMainLogic.AdConfig;
import com.cmcm.ad.data.view.ViewSource;
import com.cmcm.ad.download.DownloadProgress;
import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.provider.params.AdParamsImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 所有广告条目基类
 */
public abstract class BaseAdItem implements com.cmcm.ad.data.core.item.AdItem {
    /**
     * 广告类型
     */
    protected int adType;

    /**
     * 广告位ID
     */
    protected String posId;

    /**
     * 上报用的 unid
     */
    protected String unitId;

    /**
     * 广告样式
     */
    protected int adStyle;

    /**
     * 视图类型
     */
    protected int viewType;

    /**
     * 位置
     */
    protected int position;

    /**
     * 展现的view.
     */
    protected View adView;

    /**
     * 时间戳.
     */
    protected long timestamp;
    /**
     * 展现次数
     */
    protected int showCount;

    /**
     * adItem 对应的广告位设置.
     */
    public AdConfig slotInfo;

    /**
     * 是否加载完毕
     */
    private boolean loaded;


    /**
     * 是否上报了展现
     */
    protected boolean reportedShow;

    /**
     * 是否上报了点击
     */
    protected boolean reportedClick;

    /**
     * 是否被销毁
     */
    private boolean destroyed;

    /**
     * 广告来源
     */
    protected String source;

    /**
     * 点击处理器
     */
    protected com.cmcm.ad.adhandlelogic.api.AdParams logicHandler;

    /**
     * 上报参数
     */
    protected  AdParams params;

    /** 上下文 */
    private Context context;

    /**
     * 优先级，-1 时使用平台ID
     */
    private int priority;


    /**
     * 额外参数
     */
    private Map<String, String> extras = new HashMap<>();

    /**
     * 广告展现场景
     */
    protected int posidScene;

    /**
     * 开始时间
     */
    protected long startTime;


    /**
     * 设置位置
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }


    /**
     * 设置视图类型
     * @param viewType 视图类型
     */
    @Override
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        // The field starts at 0, so an item never given a priority reports 0; only an explicit -1
        // falls back to getPlatformId.
        if (priority != -1) {
            return priority;
        }
        return getPlatformId();
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    /**
     * Also returned by getProviderId and used as the priority fallback.
     */
    public abstract int getPlatformId();

    /**
     * Reported as the request id in fillReportParams.
     */
    protected abstract String getSubType();

    /**
     * Only sets the flag; the view, params and handler are kept.
     */
    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }


    @Override
    public void setSlotInfo(AdConfig slotInfo) {
        this.slotInfo = slotInfo;
    }


    /**
     * Hook for the pos id sent in report params; by default it is the item's own posId.
     */
    protected String getReportPosId() {
        return posId;
    }

    protected abstract int getStyle();

    /**
     * setViewType, setStyle and setShowScene store the viewType field, but the value reported as
     * count comes from this method.
     */
    public abstract int getViewType();

    public abstract String
    getDeepLink();

    protected abstract String getCtaText();

    /**
     * Holds the value given to setActionType; it also becomes the logic handler's type and the
     * result of getDownloadType.
     */
    @Override
    public int getActionType() { return actionType; }

    @Override
    public abstract String getTitle();

    @Override
    public String getPicUrl() { return getImageUrl(); }

    @Override
    public String getDesc() { return getDescription(); }

    @Override
    public abstract String getIconUrl();
    @Override
    public int getAdStyle() {return adStyle;}

    /**
     * Base items have no URL list, so getImageUrls and getImageList return null as well.
     */
    @Override
    public List<String> getUrls() {return null;}
    @Override
    public DownloadProgress getDownloadProgress() {return null;}
    @Override
    public void setDownloadProgress(DownloadProgress progress) {}

    /**
     * Returns the URL given to setPkgUrl; getLandingUrl returns it too.
     */
    @Override
    public String getClickUrl() {
        return pkgUrl;
    }

    @Override
    public boolean isReported(boolean isClick) {
        return isClick ? reportedClick : reportedShow;
    }

    @Override
    public void markReported(boolean isClick) {
        if(isClick){
            this.reportedClick = true;
        }else{
            this.reportedShow = true;
        }
    }
    /**
     * Clears both flags, which lets reportShow send another impression; invoke code 2 calls it
     * only when needsReset is true.
     */
    @Override
    public void resetReported() {
        reportedShow = reportedClick = false;
    }


    protected int getLandingPageType() {
        return 0;
    }

    protected String getPlacement() {
        return null;
    }

    /**
     * Reuses one params object per item and resets it first, so each fill starts clean and invoke
     * code 3 can hand it out afterwards.
     */
    protected void fillReportParams() {
        if (params == null) {
            params = new AdParamsImpl();
        }
        params.reset();

        params.setPosId(getReportPosId());

        // Item values go into the params slots under the names shown here: CTA text as scene name,
        // deep link as page key, style as index, view type as count and sub type as request id.
        params.setSceneName(getCtaText());
        params.setPageKey(getDeepLink());
        params.setIndex(getStyle());
        params.setCount(getViewType());
        params.setRequestId(getSubType());

        params.setPlacement(getPlacement());
        params.setTrackUrls(getTargetInterface());

        // Without slot config, the page size is left as reset set it.
        if (slotInfo != null) {
            params.setPageSize(slotInfo.requestVersion);
        }

        // Both flags come from overridable hooks that default to true.
        params.setAutoLoad(isReportEnabled());

        params.setShowAd(isAutoDownload());

        params.putExtra("lp", getLandingPageType());
        params.putExtra("unid", unitId);
        params.putExtra("title", getTitle());
        params.putExtra("desc", getDesc());
        params.putExtra("pic_url", getPicUrl());
        params.putExtra("icon_url", getIconUrl());
        // The base getExtraValue returns null, so appname stays null unless a subclass overrides
        // it, even when the extras map holds ad_appname.
        params.putExtra("appname", getExtraValue("ad_appname"));
        if (getSource() != null) {
            String adSource = null;
            // For type 4, the source "abc_123" reports "123", while a source with no underscore
            // reports null; other types report the source as it is.
            if (getAdType() == 4) {//类型4的来源需按下划线拆分，取第二段
                String[] sourceParts = getSource().split("_");
                if (sourceParts != null && sourceParts.length > 1) {
                    adSource = sourceParts[1];
                }
            } else {
                adSource = getSource();
            }
            params.putExtra("source_posid", adSource);
        }

        params.putExtra("posid_scene", posidScene);
    }

    /**
     * Supplies the track URLs for the report; base items send null.
     */
    protected String getTargetInterface() {
        return null;
    }

    /**
     * Reuses and resets one handler; onAdUnShow drops it, so the next click builds a fresh one.
     */
    protected void initLogicHandler() {
        if (logicHandler == null) {
            logicHandler = new com.cmcm.ad.adhandlelogic.model.AdParamsImpl();
        }
        logicHandler.reset();
        logicHandler.setType(getActionType());
        logicHandler.setMessage("");
        logicHandler.setAdItem(this);
        // A set context wins; otherwise adView must be non-null, or this line throws
        // NullPointerException.
        logicHandler.setContext(context == null ? adView.getContext() : context);
        logicHandler.setCancelable(true);
        logicHandler.setCallback(null);
        logicHandler.putExtra("key_wormhole", isWormhole());
        logicHandler.putExtra("key_rootview", adView);
        // The enabled flag is set only when slot config exists, and it takes the config's
        // click-download tip setting.
        if (slotInfo != null) {
            logicHandler.setEnabled(slotInfo.showClickDownloadTip);
        }
    }

    protected boolean isWormhole() {
        return false;
    }

    @Override
    public void onShowReported(View adView) {
        // The start event is logged even when the view is null.
        AdMainLogic.logEvent(
                "AdMainLogic",
                posId,
                "onAdShow",
                "start",
                null);

        // A null view leaves the stored view and the show count unchanged.
        if (adView == null) {
            return;
        }

        this.adView = adView;
        // Counts every call with a non-null view, whether or not an impression was reported.
        showCount++;
    }


    @Override
    public void onAdUnShow() {
        AdMainLogic.logEvent(
                "AdMainLogic",
                posId,
                "onAdUnShow",
                "start",
                null);
        if (logicHandler != null) {
            logicHandler.reset();
        }
        logicHandler = null;
    }

    @Override
    public void onAdClick() {
        AdMainLogic.logEvent(
                "AdMainLogic",
                posId,
                "onAdClick",
                "start",
                null);

        // Without an attached view, the click is only logged; onShown, registerView or setUiObject
        // must come first.
        if (adView == null) {
            return;
        }
        handleClick();
    }

    @Override
    public void onClickEvent(Object event) {
        onAdClick();
    }

    /**
     * Order matters: params and handler are filled before the onClickReported hook sees them and
     * before dispatch. The reportedClick flag is not touched here.
     */
    public void handleClick() {
        fillReportParams();
        initLogicHandler();


        onClickReported();

        AdLogic.getInstance().getStarter().dispatch(params, logicHandler);
    }

    protected void onClickReported() { }

    protected void afterShowReported() { }

    protected void reportShow() {
        AdMainLogic.logEvent(
                "AdMainLogic",
                posId,
                "adReportShow",
                "start",
                null);
        // Blocks a second impression until resetReported clears the flag.
        if (isReported(false)) {
            AdMainLogic.logEvent(
                    "AdMainLogic",
                    posId,
                    "adReportShow",
                    "fail",
                    "HasReportShow");
            return;
        }

        fillReportParams();

        AdLogic.getInstance().getDismisser().report(params);
        afterShowReported();


        AdMainLogic.logEvent(
                "AdMainLogic",
                posId,
                "adReportShow",
                "success",
                null);

        // The flag is set only after the report and the hook have run, so an exception in either
        // leaves it unset.
        reportedShow = true;
    }

    @Override
    public void recordStartTime() {
        this.startTime = System.currentTimeMillis();

    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void putExtra(String key, String value) {
        // Empty keys or values are ignored, so an entry cannot be cleared this way.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            extras.put(key, value);
        }
    }

    /**
     * 返回第一个额外参数的值
     */

    @Override
    public String getFirstExtra() {
        if (extras.size() == 0) {
            return "";
        }
        // HashMap order is unspecified, so the "first" entry is whichever one the iterator yields,
        // not the first one put.
        Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (next == null)
                return "";
            else
                return next.getValue();
        }

        return "";

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }


    @Override
    public int getShowCount() {
        return showCount;
    }

    @Override
    public void resetShowCount() {
        showCount = 0;
    }

    /** 广告需不需要重置 */
    @Override
    public boolean needsReset() {
        return false;
    }

    protected boolean isReportEnabled(){
        return true;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    protected boolean isAutoDownload(){
        return true;
    }

    @Override
    public boolean isCustomRender() {
        return false;
    }

    @Override
    public Object invoke(Object ...param) {
        // A missing command code, or one that is not an Integer, returns null.
        if(param == null||param.length == 0){
            return null;
        }
        Object code = param[0];
        if(code == null || !(code instanceof Integer)){
            return null;
        }

        //1.额外参数 2.重置上报状态 3.上报参数 4.视图来源 5.按下位置
        switch ((Integer)code){
            case 1:
                return getExtraByKey(param);
            case 2:
                if(needsReset()){
                    resetReported();
                }
                return null;
            case 3:
                // Fills params only if none exist yet; otherwise it returns them as last filled.
                if(params==null){
                    fillReportParams();
                }

                return params;
            case 4:
                return getViewSource();
            case 5:
                // Needs the code plus x and y; the casts require Integer arguments, or they throw
                // ClassCastException.
                if(param.length<3){
                    return null;
                }
                int downX = (int) param[1];
                int downY = (int) param[2];
                reportDownPosition(downX,downY);
                return null;
        }
        return null;
    }

    @Override
    public ViewSource getViewSource() {
        return null;
    }

    @Override
    public int getDefault() {
        return 0;
    }

    @Override
    public Object getExtraValue(String key) {
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isPreload() {
        return false;
    }

    @Override
    public boolean hasClickGuide() {
        return false;
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    /**
     * 按键取额外参数
     * @param param 第二个元素为键
     * @return 对应的值，没有时为 null
     */
    private String getExtraByKey(Object ...param) {
        // The key is the second argument; anything other than a String gives null.
        if (extras == null || extras.size() == 0 || param.length < 2) {
            return null;
        }

        Object key = param[1];
        if(key==null||!(key instanceof String)){
            return null;
        }

        return extras.get(key);
    }

    protected void reportDownPosition(int x,int y){
        // Does nothing until params exist, that is, after a report, a click or invoke code 3.
        if(params!=null){
            params.putExtra("donw_x",x);
            params.putExtra("donw_y",y);
        }
    }

    @Override
    public int getSubStyle() {
        return 0;
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getButtonText() {
        return "";
    }

    @Override
    public String getAdSourceName() {
        return "";
    }

    public String getSource() { return source; }
    /**
     * 点击行为类型: 1 下载, 2 落地页, 3 浏览器, 4 deeplink
     */
    protected int actionType;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /** 设置广告位ID */
    public void setPosId(String posId) {
        this.posId = posId;
    }

    /** 设置广告类型(广告来源) */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    /** 广告应用的包名 */
    protected String packageName = "";

    public void setPackageName(String packageName) {
        // Null is stored as an empty string.
        this.packageName = packageName == null ? "" : packageName;
    }

    /** 设置广告来源 */
    public void setSource(String source) {
        this.source = source;
    }

    /** 设置上报用的 unid */
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** 设置上下文 */
    public void setContext(Context context) {
        this.context = context;
    }

    /** 记录加载时间，isExpired 以此计算缓存时长 */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The style picks the view the ad is shown in (DefaultAdViewFactory reads it as view type). */
    @Override
    public void setStyle(int style) {
        this.adStyle = style;
        // Style and scene both overwrite viewType, so the last call wins: setStyle(3) then
        // setShowScene(5) leaves adStyle at 3 and viewType at 5.
        setViewType(style);
    }

    /** The scene the ad is shown in; it also picks the view the scene shows it in. */
    @Override
    public void setShowScene(int scene) {
        this.posidScene = scene;
        setViewType(scene);
    }

    /** 点击跳转地址 */
    protected String pkgUrl;

    @Override
    public void setPkgUrl(String url) {
        this.pkgUrl = url;
    }

    @Override
    public void onShown(View view) {
        // Only records the view and the count; the impression report comes from recordImpression.
        onShowReported(view);
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public int getAdFormat() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 0;
    }

    @Override
    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public List<String> getImageUrls() {
        return getUrls();
    }

    @Override
    public String getLandingUrl() {
        return getClickUrl();
    }

    @Override
    public int getDownloadType() {
        return getActionType();
    }

    @Override
    public String getAdId() {
        return unitId;
    }

    @Override
    public void registerView(View view) {
        this.adView = view;
    }

    @Override
    public String getAppName() {
        // Reads the extras map directly, unlike fillReportParams, which asks getExtraValue.
        Object name = getExtra("ad_appname");
        return name == null ? null : String.valueOf(name);
    }

    @Override
    public List<String> getImageList() {
        return getImageUrls();
    }

    @Override
    public int getScreenType() {
        return 0;
    }

    @Override
    public boolean isHandledByStyle() {
        return isCustomRender();
    }

    @Override
    public boolean isReady() {
        return isLoaded();
    }

    @Override
    public Object getAdObject(String key) {
        return getExtraValue(key);
    }

    @Override
    public Object passThrough(Object... args) {
        // An array passed here becomes invoke's parameter array itself, so args[0] is the command
        // code.
        return invoke(args);
    }

    @Override
    public int getEcpm() {
        return 0;
    }

    @Override
    public int getProviderId() {
        return getPlatformId();
    }

    @Override
    public int getStyleId() {
        return getStyle();
    }

    @Override
    public void setUiObject(Object object) {
        // Anything other than a View is ignored.
        if (object instanceof View) {
            this.adView = (View) object;
        }
    }

    @Override
    public void recordImpression() {
        // Sends the impression at most once until the report flags are reset.
        reportShow();
    }

    @Override
    public void recordClick() {
        // Goes straight to handleClick, skipping the log and the view check in onAdClick, so it
        // needs a context or an attached view.
        handleClick();
    }
}
