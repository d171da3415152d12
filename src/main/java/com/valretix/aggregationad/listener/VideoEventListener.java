package com.valretix.aggregationad.listener;

import android.app.Activity;

/**
 * 激励视频事件监听
 *
 */
public interface VideoEventListener {

	/**
	 * 激励视频缓存已准备就绪回调
	 * @param activity 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onVideoReady(Activity activity, String valretixBlockId);
	
	/**
	 * 激励视频广告点击回调
	 * @param activity 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onVideoClick(Activity activity, String valretixBlockId);
	
	/**
	 * 激励视频广告开始播放回调
	 */
	public void onVideoStarted(Activity activity, String valretixBlockId, String platformName);
	
	/**
	 * 激励视频广告播放完成回调
	 */
	public void onVideoFinished(Activity activity, String valretixBlockId , boolean canReward);
	
	/**
	 * 激励视频广告失败回调
	 */
	public void onVideoFailed(Activity activity, String valretixBlockId);
	
	/**
	 * 激励视频广告播放失败回调
	 */
	public void onPlayFailed(Activity activity, String valretixBlockId);
	
	/**
	 * 激励视频广告奖励回调
	 */
	@Deprecated
	public void onVideoReward(Activity activity, String valretixBlockId);
	
	/**
	 * 告知开发者再次预加载
	 */
	public void onVideoPreloadAgain(Activity activity, String valretixBlockId);

}
