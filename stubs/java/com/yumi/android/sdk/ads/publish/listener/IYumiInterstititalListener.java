package com.yumi.android.sdk.ads.publish.listener;

/**
 * Stand-in for the Yumi SDK's interstitial listener (ad service, not rebuilt): the callbacks YumiListener implements.
 */
public interface IYumiInterstititalListener {

    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(String error);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
