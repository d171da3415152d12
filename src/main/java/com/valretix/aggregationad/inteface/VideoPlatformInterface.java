/*
 * Rewarded video platform contract; unlike the others, preload gets no block id of ours and
 * getStatusCode takes none, so status is not per block.
 */
package com.valretix.aggregationad.inteface;

import android.app.Activity;

import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * 激励视频第三方平台需要实现的接口
 *
 */
public interface VideoPlatformInterface {
	
	public void preload(Activity activity ,String key , String thirdPartyBlockId , String thirdPartySecret , VideoEventListener listener);
	
	public void show(Activity activity ,String thirdPartyBlockId , String ourBlockId);
	
	public int getStatusCode();
	
	public String getPlatformName();

}
