package com.special.home.card.callback;

/**
 * 刷新数据回调
 */

public interface RefreshCallback {

    /**
     * 刷新卡片数据
     */

    void onRefresh();
}
