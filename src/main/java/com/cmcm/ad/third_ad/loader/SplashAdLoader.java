/*
 * Validates a splash placement id and the SDK state, reporting the first problem through an
 * optional callback. The checks run in order: empty id, non-numeric id, zero id, SDK not
 * initialised.
 */
package com.cmcm.ad.third_ad.loader;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

/**
 * 开屏广告加载器
 *
 */
public class SplashAdLoader {
    /**
     * 检查开屏广告位ID及SDK初始化状态，出错时回调
     *
     * @param adStrId  开屏广告位id
     * @param activity Activity
     * @param container 父容器
     * @param callback 错误回调事件
     */
    public void loadSplashAd(String adStrId, final Activity activity, final ViewGroup container, ErrorCallback callback) {
        if (TextUtils.isEmpty(adStrId)) {
            if (callback != null) {
                callback.onError(ERR_LOAD_NO_PLACE_ID, "快手开屏获取不到开屏ID");
            }
            return;
        }

        long adPositionId;

        try {
            // Example: "123" parses to 123 and passes; "12a", or a number outside long's range,
            // throws NumberFormatException and reports ERR_LOAD_PLACE_ID_INVALID.
            adPositionId = Long.parseLong(adStrId);
        } catch(NumberFormatException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(ERR_LOAD_PLACE_ID_INVALID, "快手开屏ID转换失败");
            }
            return;
        }

        // A numeric zero such as "0" or "-0" parses but is still rejected, with its own code
        // 50002.
        if (adPositionId == 0) {
            if (callback != null) {
                callback.onError(ERR_LOAD_PLACE_ID_ERROR, "快手开屏ID转换失败");
            }
            return;
        }


        if (!SdkInitState.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onError(ERR_LOAD_SDK_NO_INIT, "快手SDK没有初始化");
            }
            return;
        }
    }

    static final int ERR_LOAD_NO_PLACE_ID = 50000;
    static final int ERR_LOAD_PLACE_ID_INVALID = 50001;
    static final int ERR_LOAD_PLACE_ID_ERROR = 50002;
    static final int ERR_LOAD_SDK_NO_INIT = 50003;
}
