package com.cmcm.ad.videoad.fullscreen.base;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.videoad.load.callback.AdErrorListener;
import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.videoad.load.callback.AdShowOptions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 全屏视频广告实体基类
 */
public abstract class BaseFullScreenVideoAd implements AdResult {

    // 广告placeId
    private String placeId;
    // 广告id
    private String sourceId;
    // 广告加载时间
    private long createTime;
    // 广告第一次展示时间
    private long firstShowTime;
    // 展示形式  1 或 2，其他值按 1 处理
    private int displayType;
    // 广告数据是否被无效化
    private AtomicBoolean used = new AtomicBoolean(false);
    // 广告数据是否可用
    private boolean loaded;


    /**
     * 构造函数
     *
     * @param placeId     广告位
     * @param sourceId    广告id
     * @param displayType 展示形式  1 或 2
     */
    public BaseFullScreenVideoAd(String placeId, String sourceId, int displayType) {
        // createTime is taken here, so the validity windows start when the object is built.
        this.placeId = placeId;
        this.displayType = displayType;
        this.sourceId = sourceId;
        this.createTime = System.currentTimeMillis();

        if (this.displayType != 1 && this.displayType != 2) {
            this.displayType = 1;
        }
    }


    /**
     * 获取广告位id
     *
     * @return placeid
     */
    @Override
    public final String getPlaceId() {
        // Null or empty is replaced by "" and stored, so callers never receive null.
        if (TextUtils.isEmpty(placeId)) {
            placeId = "";
        }
        return placeId;
    }

    /**
     * 获取广告id
     *
     * @return 广告id
     */
    @Override
    public final String getAdId() {
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = "";
        }
        return sourceId;
    }

    /**
     * firstShowTime stays 0 until the first call. After that it never changes.
     */
    public final void recordFirstShow() {
        // 只记录广告第一次展示时间
        if (this.firstShowTime != 0L)
            return;

        this.firstShowTime = System.currentTimeMillis();
    }


    /**
     * 广告的创建时间
     *
     * @return 时间
     */
    protected long getCreateTime() {
        return createTime;
    }

    /**
     * 广告的第一次展示时间
     *
     * @return 时间
     */
    protected long getFirstShowTime() {
        return firstShowTime;
    }


    /**
     * 广告数据是否可用
     *
     * @return true:可用 false:不可用
     */
    @Override
    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * 广告数据是否被使用过
     *
     * @return true: 被使用过  false: 未被使用
     */
    public boolean isUsed() {
        // Backed by an AtomicBoolean so a mark made on one thread is seen by others. Nothing in
        // this class clears the flag.
        return used.get();
    }

    /**
     * 标记广告已经被使用
     */
    public void markUsed() {
        used.set(true);
    }

    /**
     * 加载广告
     *
     * @param listener 错误监听
     */
    public abstract void fetch(AdErrorListener listener);

    public abstract void fetchWithCallback(AdShowOptions options);

    /**
     * 展示广告
     */
    public abstract void show(Activity activity);

}
