/** Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (ad service, not rebuilt): only the callbacks this project implements. */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
