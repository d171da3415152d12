/** Stand-in for the Lenovo SDK's InterstitialListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.lestore.ad.sdk.listener;

public interface InterstitialListener {
    void onInterstitialShowSuccess(String scene);

    void onInterstitialRequestFailed(String message);

    void onInterstitialDismiss();
}
