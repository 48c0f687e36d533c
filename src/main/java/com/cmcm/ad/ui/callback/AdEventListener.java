package com.cmcm.ad.ui.callback;

import com.cmcm.ad.interfaces.AdItem;

/**
 * 本类定义 监听广告事件
 */
public class AdEventListener {

	/**
	 * @param adItem 事件关联广告
	 */
	public void onAdEvent(AdItem adItem){

	}
}
