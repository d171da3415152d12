package com.yulong.sdk.ad.ssp_sdk.listener;

/** Stand-in for the CoolPad SDK's interstitial listener (ad service, not rebuilt): only the callbacks this project implements. */
public interface HjInsertAdListener {

    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    void onCloseAd(int closeType);

    void onAdError(String msg, int code);
}
