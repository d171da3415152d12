package com.valretix.aggregationad.listener;

/**
 * 积分墙广告事件监听
 */
public interface IntergralWallAdEventListener {
	
	/**
	 * 积分墙广告开始
	 */
	public void onIntergralWallAdStarted();
	
	/**
	 * 积分墙广告缓存已准备就绪回调
	 */
	public void onIntergralWallAdReady();
	
	/**
	 * 积分墙广告展现回调
	 */
	public void onIntergralWallAdShow();
	
	/**
	 * 积分墙用户获得奖励
	 */
	public void onIntergralWallAdUserReward(Object object);

}
