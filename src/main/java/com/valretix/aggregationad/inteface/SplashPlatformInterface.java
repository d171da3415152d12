/*
 * Contract a third-party splash platform implements: preload by our block id with results sent to
 * the listener, show it, and receive the host screen's pause, resume and destroy lifecycle calls.
 */
package com.valretix.aggregationad.inteface;

import android.app.Activity;

import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 开屏第三方平台需要实现的接口
 *
 */
public interface SplashPlatformInterface {
	public void preload(Activity context, String thirdPartyKey, String thirdBlockId, String thirdPartySecret, String valretixBlockId, InterstitialAggregationAdEventListener listener);

	public void show(Activity context, String thirdBlockId, String valretixBlockId);

	public void onPause();

	public void onResume();

	public int getStatusCode(String valretixBlockId);

	public void onDestory();
}
