package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's ad listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
