package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's AdColonyV4VCReward (ad service, not rebuilt): only the members this project calls.
 */
public class AdColonyV4VCReward {

    private final boolean mSuccess;

    AdColonyV4VCReward(boolean success) {
        mSuccess = success;
    }

    public boolean success() {
        return mSuccess;
    }
}
