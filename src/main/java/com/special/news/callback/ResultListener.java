package com.special.news.callback;

import com.special.news.base.BaseRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;

/**
 * Scenario对象的监听接口
 *
 */
public interface ResultListener {
	
	/**
	 * 通知调用者开始一次结果加载。
	 */
	void onBegin();

	/**
	 * 通知调用者Scenario的一个request有结果返回。
	 * 
	 * @param request 一个request实例
	 * @param oneResult request结果
	 * @param loadResult request对应的加载结果
	 */
	void onResult(BaseRequest request, ResultBase oneResult, LoadResult loadResult);

	/**
	 * 通知调用者Scenario所有的request结果返回。
	 */
	void onComplete(ResultMerger result);
}
