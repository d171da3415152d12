package com.valretix.aggregationad.inteface;

import android.app.Activity;

import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 插屏第三方平台需要实现的接口
 *
 */
public interface InterstitialPlatformInterface {
	
	/**
	 * Loads an ad for valretixBlockId in advance; the outcome is reported to the listener, keyed by
	 * that block id.
	 */
	public void preload(Activity context, String thirdPartyKey, String thirdBlockId, String thirdPartySecret, String valretixBlockId, InterstitialAggregationAdEventListener listener);
	
	public void show(Activity context, String thirdBlockId, String valretixBlockId);
	
	/**
	 * Status is tracked per block id, so each block has its own value.
	 */
	public int getStatusCode(String valretixBlockId);

}
