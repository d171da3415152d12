package com.valretix.aggregationad.listener;

import android.app.Activity;

/**
 * 广告事件回调
 *
 */
public interface InterstitialAggregationAdEventListener {
	
	/**
	 * 插屏缓存准备就绪后调用
	 * @param context 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onCacheReady(Activity context, String valretixBlockId);

	/**
	 * 广告被点击时调用
	 * @param context 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onAdClick(Activity context, String valretixBlockId);

	/**
	 * 广告被展示时调用
	 * @param context 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onAdShow(Activity context, String valretixBlockId, String platformName);

	/**
	 * 广告被关闭时调用
	 * @param context 调用这个方法的 Activity 对象
	 * @param valretixBlockId  开发者申请的 blockId
	 */
	public void onAdClose(Activity context, String valretixBlockId);

	/**
	 * 当广告展现失败时调用
	 * @param context 调用这个方法的 Activity 对象
	 * @param valretixBlockId 开发者申请的 blockId
	 */
	public void onAdFailed(Activity context, String valretixBlockId);

}
