package com.valretix.aggregationad.listener;

/**
 * 请求状态监听
 */
public interface RequestStateListener {
	/**
	 * 服务器返回错误码时会响调
	 */
	void onRequestFailed(int code);

	/**
	 * 开始请求时调用
	 */
	void onRequestStart();


	/**
	 * 请求成功后调用
	 */
	void onRequestSuccess();

	/**
	 * 广告配置请求后回调
	 * **/
	void onConfigRequestFinished(String adConfig);

}
