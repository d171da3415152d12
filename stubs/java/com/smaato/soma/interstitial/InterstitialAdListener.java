package com.smaato.soma.interstitial;

/** Stand-in for the Smaato SDK's InterstitialAdListener (ad service, not rebuilt): only the callbacks this project implements. */
public interface InterstitialAdListener {

    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
