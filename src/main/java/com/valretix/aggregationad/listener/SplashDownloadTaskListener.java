/*
 * Download task callback giving a path on success and nothing on failure.
 */
package com.valretix.aggregationad.listener;

public interface SplashDownloadTaskListener {

    /**
     * 下载成功后回调
     */
    void onDownLoadSucceed(String path);

    /**
     * 下载失败后回调
     */
    void onDownLoadFailure();

}
