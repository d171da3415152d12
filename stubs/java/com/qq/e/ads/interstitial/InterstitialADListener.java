/** Stand-in for the GDT SDK's InterstitialADListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int errorCode);

    void onADOpened();

    void onADLeftApplication();

    void onADClosed();

    void onADExposure();

    void onADClicked();
}
