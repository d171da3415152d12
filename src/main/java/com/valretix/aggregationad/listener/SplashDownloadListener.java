/*
 * Download callback: success gives the file path; failure carries no detail.
 */
package com.valretix.aggregationad.listener;

public interface SplashDownloadListener {

    public void onDownloadSucceeded(String path);

    public void onDownloadFailed();

}
