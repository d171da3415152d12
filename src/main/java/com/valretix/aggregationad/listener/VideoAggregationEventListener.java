package com.valretix.aggregationad.listener;

import android.app.Activity;

/**
 * 激励视频事件监听
 */
public interface VideoAggregationEventListener {
	
	/**
	 * 激励视频广告请求成功回调
	 */
	public void onRequestSuccess();
	
	/**
	 * 激励视频缓存已准备就绪回调
	 */
	public void onVideoReady();
	
	/**
	 * 激励视频播放失败回调
	 */
	public void onPlayFailed();
	
	/**
	 * 激励视频广告关闭回调
	 */
	public void onAdClose(Activity activity, String valretixBlockId , boolean isVerify);

}
