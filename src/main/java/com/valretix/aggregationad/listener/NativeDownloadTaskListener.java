/*
 * Download task callback carrying the NativeAdBean plus a package name and app name, both on
 * success and on failure.
 */
package com.valretix.aggregationad.listener;

import com.valretix.aggregationad.bean.NativeAdBean;

public interface NativeDownloadTaskListener {
	
	/**
	 * 下载成功后回调
	 */
	void onDownLoadSucceed(NativeAdBean bean,String packageName, String appName);
	
	/**
	 * 下载失败后回调
	 */
	void onDownLoadFailure(NativeAdBean bean,String packageName, String appName);

}
