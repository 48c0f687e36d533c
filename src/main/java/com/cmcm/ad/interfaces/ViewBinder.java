package com.cmcm.ad.interfaces;

import android.view.View;

/**
 * View 对象接口
 */
public interface ViewBinder {

    /**
     * 设置 View 所携带的数据
     *
     * @param action
     * @param view
     * @param adItem
     */
    void bindView(int action, View view, AdItem adItem);

    /* The same event under the names the ad views send it by. */
    default void onAdOperate(int action, View view, AdItem adItem) {
        bindView(action, view, adItem);
    }

    default void onAdAction(int action, View view, AdItem adItem) {
        bindView(action, view, adItem);
    }
}
