package com.valretix.aggregationad.apk.download;

/**
 * download task interface which is used to listen the current state of
 * the download task
 *
 */
public interface DownloadTaskListener {
    int STATUS_PREPARING = -1;
    int STATUS_DEFAULT = 1;
    int STATUS_PAUSED = 2;
    int STATUS_DOWNLOADING = 3;
    int STATUS_DONE = 4;
    int STATUS_EXCEPTION = 5;
    int STATUS_CANCELED = 6;

    /**
     * the download task is started
     * @param task
     */
    void onDownloadStart(DownloadTask task);

    /**
     * the download task is paused
     * @param task
     */
    void onDownloadPause(DownloadTask task);

    /**
     * the download task is finished
     * @param task
     */
    void onDownloadComplete(DownloadTask task,String downloadType);

    /**
     * the download task is exception
     * @param task
     */
    void onDownloadException(DownloadTask task);

    /**
     * the download task is canceled
     * @param task
     */
    void onDownloadCancel(DownloadTask task);

    /**
     * the download progress has been changed
     * @param task
     */
    void onDownloadChange(DownloadTask task,int newProgress,String downloadType);
}
