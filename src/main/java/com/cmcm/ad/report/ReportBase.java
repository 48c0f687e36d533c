/*
 * Holds the JSON payload, event name and enabled flag shared by every report class. Subclass
 * constructors set the name and write defaults through putParam, and callers then overwrite fields
 * with setters. report serializes the JSON and hands it, with the name and flag, to the provider's
 * reporter. Subclasses may override shouldReport to sample, using the config readers, channel
 * match and randomHit helpers here.
 */
package com.cmcm.ad.report;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.providers.AdProviders;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.util.FeatureSwitch;
import com.special.common.break_animation.ActivityLauncher;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报基类，该类维护了通用的数据上报流程
 * 用户实现具体上报类型时，只需要集成该类，和自定义属性参数就好了
 */
public abstract class ReportBase {

    //上报的json,所有的参数都加入到该json对象
    protected JSONObject json = null;
    // 上报开关，上报时随数据一起交给上报接口
    protected boolean enabled = false;
    //事件名字
    protected String eventName = "";

    public ReportBase() {
        json = new JSONObject();
    }

    /**
     * 上报数据
     */
    public void report() {
        // Sends nothing when the payload is missing or shouldReport declines.
        if (json == null) {
            return;
        }
        if (!shouldReport()) {
            return;
        }
        String jsonStr = json.toString();
        AdProviders.getInstance().getReporter().reportJson(eventName, jsonStr, enabled);
    }

    /**
     * 将key - value放入json对象中
     */
    protected void putParam(String key, Object value) {
        // A null key or value is ignored, so the previous value for that key, usually the
        // constructor default, stays. Putting an existing key replaces its value.
        if (json == null || value == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected void enable() {
        enabled = true;
    }
    protected void setEventName(String name) {
        eventName = name;
    }
    protected boolean shouldReport() {
        return true;
    }

    /**
     * 从云控配置的map中读取相应的string值
     */
    protected String getConfigString(String key) {
        // An empty key returns the default channel string without consulting config; a missing
        // provider returns null rather than that default.
        if (TextUtils.isEmpty(key)) {
            return "2010007252";
        }
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings == null) {
            return null;
        }
        return settings.getStringSetting(1, "adsdk_infoc_report", key, "2010007252");
    }
    /**
     * 从云控配置的map中读取相应的int值
     */
    protected int getConfigInt(String key) {
        if (TextUtils.isEmpty(key)) {
            return 1;
        }
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings == null) {
            return 0;
        }
        return settings.getIntSetting(1, "adsdk_infoc_report", key, 1);
    }
    /**
     * 匹配渠道号，channel可为逗号分隔的多个渠道
     */
    protected boolean isChannelMatch(String channel) {
        // When the feature switch is on, every channel counts as a match.
        if (FeatureSwitch.isEnabled()) {
            return true;
        }
        String appChannel = ActivityLauncher.getChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = "2010007252";
        }
        if (channel.equals(appChannel)) {
            return true;
        }
        // A comma list matches if any non-empty entry equals the app channel. With config "a,,b"
        // and channel b this returns true, while "a, b" does not match b because the entry keeps
        // its leading space.
        String[] configArr = channel.split(",");
        if (configArr != null && configArr.length != 0) {
            for (String ch : configArr) {
                if (TextUtils.isEmpty(ch)) {
                    continue;
                }
                if (ch.equals(appChannel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param range 命中概率为1/range，小于等于0时按1处理
     */
    protected boolean randomHit(int range) {
        if (range <= 0) {
            range = 1;
        }
        // A new Random seeded with the current time is created per call, and range 20 gives about
        // a 5% chance of drawing 0. Two calls in the same millisecond share a seed and so give the
        // same result.
        return new Random(System.currentTimeMillis()).nextInt(range) == 0;
    }
}
