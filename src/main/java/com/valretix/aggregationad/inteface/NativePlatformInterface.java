/*
 * Contract a third-party native ad platform implements: preload reports results to an
 * interstitial-style listener keyed by our block id, while show, click and unbindView act on a
 * NativeAdBean bound to a view.
 */
package com.valretix.aggregationad.inteface;

import android.app.Activity;
import android.view.View;

import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 原生广告接口
 *
 */
public interface NativePlatformInterface {

	public void preload(Activity context, String thirdPartyKey, String thirdBlockId, String thirdPartySecret, String valretixBlockId, InterstitialAggregationAdEventListener listener);
	
	public void show(Activity context, String thirdBlockId, NativeAdBean bean, View view);
	
	public void click(View v, NativeAdBean bean);
	
	public void unbindView(View v , NativeAdBean bean);
	
	public int getStatusCode(String valretixBlockId);

}
