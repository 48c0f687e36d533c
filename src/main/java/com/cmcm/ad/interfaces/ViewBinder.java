package com.cmcm.ad.interfaces;

import android.view.View;

/**
 * View 对象接口
 */
public interface ViewBinder {

    /**
     * 设置 View 所携带的数据
     *
     * @param slotId
     * @param view
     * @param adProvider
     */
    void bindView(int slotId, View view, AdItem adProvider);

    /* The same event under the names the ad views send it by. */
    default void onAdOperate(int slotId, View view, AdItem adProvider) {
        bindView(slotId, view, adProvider);
    }

    default void onAdAction(int slotId, View view, AdItem adProvider) {
        bindView(slotId, view, adProvider);
    }
}
