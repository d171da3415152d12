package com.meizu.advertise.api;

/** Stand-in for the Meizu ad SDK's ClosableAdListener (ad service, not rebuilt): only the callbacks this project implements. */
public interface ClosableAdListener {

    void onLoadFinished();

    void onError(String message);

    void onNoAd(long reason);

    void onExposure();

    void onClick();

    void onClose();
}
