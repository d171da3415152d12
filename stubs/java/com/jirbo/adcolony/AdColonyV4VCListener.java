package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's V4VC listener (ad service, not rebuilt): only the callbacks this project implements.
 */
public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
