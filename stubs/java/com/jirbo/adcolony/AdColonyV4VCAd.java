package com.jirbo.adcolony;

import java.util.ArrayList;

/**
 * Stand-in for the AdColony SDK's AdColonyV4VCAd (ad service, not rebuilt): only the members this project calls.
 * show reports started, a successful reward to the V4VC listeners, then attempt finished.
 */
public class AdColonyV4VCAd extends AdColonyAd {

    private AdColonyAdListener mListener;

    public AdColonyV4VCAd withConfirmationDialog(boolean confirm) {
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        final AdColonyAdListener listener = mListener;
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                }
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                AdColonyV4VCReward reward = new AdColonyV4VCReward(true);
                for (AdColonyV4VCListener v4vcListener : new ArrayList<AdColonyV4VCListener>(AdColony.sV4VCListeners)) {
                    v4vcListener.onAdColonyV4VCReward(reward);
                }
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                }
            }
        });
    }
}
