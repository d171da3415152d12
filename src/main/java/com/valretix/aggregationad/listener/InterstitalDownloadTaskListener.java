/*
 * Download task callback passing the NativeAdBean involved on success and on failure.
 */
package com.valretix.aggregationad.listener;

import com.valretix.aggregationad.bean.NativeAdBean;

public interface InterstitalDownloadTaskListener {
	
	/**
	 * 下载成功后回调
	 */
	void onDownLoadSucceed(NativeAdBean bean);
	
	/**
	 * 下载失败后回调
	 */
	void onDownLoadFailure(NativeAdBean bean);

}
