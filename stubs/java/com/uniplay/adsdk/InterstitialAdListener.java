/** Stand-in for the Uniplay SDK's InterstitialAdListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.uniplay.adsdk;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
