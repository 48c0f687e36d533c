package com.cmcm.ad.ui.factory;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.cmcm.ad.ui.view.style.AdViewPresenter;

/**
 * 广告VIEW 工厂接口
 */
public interface AdViewFactory {

	/**
	 * 创建表示一条广告的presenter
	 * parentView 输入参数 如果parentView为null 或parentView非广告显式 则创建一个新的，否则在parentView中填充
	 */
	public AdViewPresenter createView(Context context, AdItem adItem, AdViewData data, View parentView ,boolean reUseView);
	
}
