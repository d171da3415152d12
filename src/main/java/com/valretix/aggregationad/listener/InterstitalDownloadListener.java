/*
 * Callback told, with the NativeAdBean concerned, whether a download succeeded or failed.
 */
package com.valretix.aggregationad.listener;

import com.valretix.aggregationad.bean.NativeAdBean;

public interface InterstitalDownloadListener 
{
	public void onDownloadSucceeded(NativeAdBean bean);
	
	public void onDownloadFailed(NativeAdBean bean);

}
