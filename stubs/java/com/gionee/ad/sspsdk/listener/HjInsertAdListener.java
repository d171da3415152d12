package com.gionee.ad.sspsdk.listener;

/** Stand-in for the Gionee (Jinli) SDK's interstitial listener (ad service, not rebuilt): only the callbacks this project implements. */
public interface HjInsertAdListener {

    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    void onCloseAd(int closeType);

    void onAdError(String msg, int code);
}
