/*
 * Builds an ordered list of ad requesters for a placement from the request config and tries them
 * one at a time on a background pool. Each attempt is an AdLoadTask submitted to a second pool and
 * awaited with Future.get, so attempts never overlap. The loop stops at the first task that
 * returns true, which means either a loaded ad or the last requester. The list is built in the
 * constructor, rebuilt by ensureRequesters when empty, and may be reordered in place by prioritize
 * before each run.
 */
package com.cmcm.ad.loader.impl;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.ad.video.ThreadPools;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.AdShowFrequency;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.loader.listener.AdLoadListener;
import com.cmcm.ad.loader.listener.AdRequester;
import com.cmcm.ad.reward.AdExecutors;
import com.cmcm.ad.reward.loader.ConfigAdLoader;
import com.cmcm.ad.reward.loader.ParameterAdLoader;
import com.special.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 插屏广告加载器链
 */

public class AdLoaderChain {
    private List<AdRequester> requesters;
    private String placementId;
    private Handler handler;
    /**
     * The task for the requester now being tried; it is replaced on each loop step.
     */
    private AdLoadTask currentTask;
    private Activity activity;

    public AdLoaderChain(Activity activity, String placementId, Handler handler) {
        this.activity = activity;
        this.placementId = placementId;
        this.handler = handler;
        // Built eagerly; ensureRequesters rebuilds it later if the config had no usable items at
        // this point.
        requesters = createRequesters(activity, placementId);
    }

    public List<AdRequester> getRequesters() {
        ensureRequesters();
        return requesters;
    }

    /**
     * 发起广告加载
     */
    public void loadAds(final boolean reward, final AdLoadListener listener) {
        // Tops up an empty list before the work is queued, so the pool thread iterates the rebuilt
        // list.
        ensureRequesters();
        AdExecutors.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // size is read before prioritize, which only moves one element, so the count stays
                // the same.
                int size = requesters.size();
                prioritize(placementId, requesters);
                for (int i = 0; i < size; i++) {
                    AdRequester requester = requesters.get(i);
                    try {
                        Logger.error(placementId + ": use " + requester.getClass().getSimpleName() + " load ad ");
                        // Flags the previous attempt's task before the field is replaced.
                        cancel();
                        // Only the final index gets last set to true. With three requesters,
                        // indices 0 and 1 can fall through, and index 2 always ends the loop.
                        currentTask = new AdLoadTask(i == size - 1, requester, placementId, reward, listener, handler);

                        Future future = ThreadPools.getCachedPool().submit(currentTask);
                        // Blocks this pool thread until the task returns, normally no more than
                        // about 3000 ms per requester.
                        Boolean finished = (Boolean) future.get();
                        if (finished) {
                            break;
                        }

                    } catch (Exception e) {
                        // A requester that throws is logged, and the loop moves on to the next
                        // one.
                        e.printStackTrace();
                        Logger.error(placementId + ":" + requester.getClass().getSimpleName() + " " + "request reward video ad occur exception, message is " + e.toString());
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.error(placementId + ": InterstitialAdThreadPoolHelper [loadInterstitialAd] finish");
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancel() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * requesters 为空时重新创建
     */
    public void ensureRequesters() {
        // Rebuilding needs the activity; with a null activity the list stays as it is.
        if (requesters == null || requesters.size() == 0) {
            if (activity != null) {
                requesters = createRequesters(activity, placementId);
            }
        }
    }

    /**
     * json<---->requester
     */
    public List<AdRequester> createRequesters(Activity activity, String placementId) {
        // Keeps only items that have a type, a paramId and a positive weight. Types starting with
        // tt or gdt map to the two loader classes, and cm items are skipped.
        List<AdRequester> requesters = new ArrayList<AdRequester>(6);

        final List<AdDataItem> items = AdRequestConfig.getInstance().getDataItems(placementId);
        // No config for the placement yields an empty list, which ensureRequesters will try to
        // rebuild later.
        if (items == null) {
            return requesters;
        }
        for (AdDataItem item : items) {
            if (item == null || TextUtils.isEmpty(item.getType()) || TextUtils.isEmpty(item.paramId) || item.weight <= 0) {
                continue;
            }

            // The tt and gdt checks are case-sensitive prefix matches, while cm is compared whole
            // and ignoring case.
            if (item.getType().startsWith("tt")) {
                requesters.add(new ConfigAdLoader(activity, placementId, item.paramId));
            } else if ("cm".equalsIgnoreCase(item.getType())) {
               // cm 类型不在此加载
            } else if (item.getType().startsWith("gdt")) {
                requesters.add(new ParameterAdLoader(activity, placementId, item.paramId));
            }

        }
        return requesters;
    }

    /**
     * 调整广告平台顺序
     */
    public void prioritize(String placementId, List<AdRequester> requesters) {
        // When the frequency switch is on, the requester at pickIndex moves to the front. For
        // example, [A, B, C] with index 2 becomes [C, A, B]. Index 0 or an index past the end
        // leaves the order alone.
        if (!AdShowFrequency.getInstance().isSwitchOn(placementId)) {
            return;
        }
        int index = AdShowFrequency.getInstance().pickIndex(placementId);
        if (index == 0) {
            return;
        }
        if (index >= requesters.size()) {
            return;
        }
        // remove shifts the later items left and add(0) shifts all items right, so the others keep
        // their relative order.
        requesters.add(0, requesters.remove(index));
    }
}
