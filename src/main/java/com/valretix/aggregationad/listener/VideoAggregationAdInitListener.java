/*
 * Callback telling the caller whether initialization finished or failed, with no details.
 */
package com.valretix.aggregationad.listener;

public interface VideoAggregationAdInitListener {
	
	/**
	 * 初始化完成回调
	 */
	public void onInitFinished();
	
	/**
	 * 初始化失败回调
	 */
	public void onInitFailed();

}
