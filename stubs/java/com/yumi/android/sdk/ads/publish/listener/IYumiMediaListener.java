package com.yumi.android.sdk.ads.publish.listener;

/**
 * Stand-in for the Yumi SDK's media (rewarded video) listener (ad service, not rebuilt): the callbacks YumiVideo
 * handles through a reflection proxy.
 */
public interface IYumiMediaListener {

    void onMediaPrepared();

    void onMediaPreparedFailed(String error);

    void onMediaExposure();

    void onMediaClicked();

    void onMediaIncentived();

    void onMediaClosed();
}
