package com.special.news.callback;

/**
 * Every callback gets the token that ties it back to its Source.
 */
public interface LoadCallback {

	/**
	 * 开始加载Source内容
	 * 
	 * @param token
	 *            用于识别对应的Source对象
	 */
	void onStart(LoadToken token);

	/**
	 * 收到错误消息
	 * 
	 * @param token
	 *            用于识别对应的Source对象
	 * @param e
	 *            异常
	 * @param errCode
	 *            错误码
	 */
	void onError(LoadToken token, Exception e, int errCode);

	/**
	 * 收到载体消息
	 * 
	 * @param token
	 *            用于识别对应的Source对象
	 * @param message
	 *            消息
	 */
	void onMessage(LoadToken token, String message);

}
