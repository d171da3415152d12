package com.oppo.mobad.api.listener;

/** Stand-in for the OPPO ad SDK's IInterstitialAdListener (ad service, not rebuilt): only the callbacks this project implements. */
public interface IInterstitialAdListener {

    void onAdShow();

    void onAdFailed(String msg);

    void onAdReady();

    void onAdClick();

    void onAdClose();
}
