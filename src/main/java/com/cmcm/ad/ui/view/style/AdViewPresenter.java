/*
 * Contract for an object that renders AdViewData into a View: it gets its AdItem from setConfig,
 * renders in bindData, exposes the result through getView, and has refresh, pause, resume and
 * destroy hooks.
 */
package com.cmcm.ad.ui.view.style;

import android.view.View;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.ViewBinder;

/**
 * 渲染AdViewData内容成View
 */
public interface AdViewPresenter {
    /**
     * 设置AdItem
     */
    public void setConfig(AdItem adItem);
    /**
     * 获取该Presenter渲染出来的View
     */
    public View getView();

    public void refresh();

    public void setAdOperatorListener(ViewBinder adOperatorListener);

    public void destroy();

    /**
     * 绑定广告数据，渲染成View
     *
     * @param viewData 广告数据
     */
    public void bindData(AdViewData viewData);

    Object invoke(Object... args);

    void pause();

    void resume();
}
