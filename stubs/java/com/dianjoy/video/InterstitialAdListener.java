/** Stand-in for the Dianview (Dianjoy) SDK's InterstitialAdListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.dianjoy.video;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
