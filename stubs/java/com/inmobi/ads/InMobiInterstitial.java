/*
 * No ad is fetched over the network in this stub, and onAdRewardActionCompleted, onAdInteraction
 * and onUserLeftApplication are never fired, unlike the InMobi SDK, which fetches ads remotely and
 * can report those as the user acts.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the InMobi SDK's InMobiInterstitial (ad service, not rebuilt): only the members this project calls.
 * A load with a placement id above 0 gets an ad; a show of that ad is displayed and then dismissed.
 */
public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long mPlacementId;
    private final InterstitialAdListener2 mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId > 0) {
                    mReady = true;
                    mListener.onAdReceived(InMobiInterstitial.this);
                    mListener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    mListener.onAdLoadFailed(InMobiInterstitial.this,
                            new InMobiAdRequestStatus("REQUEST_INVALID", "placement id " + mPlacementId + " is not valid"));
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdDisplayFailed(InMobiInterstitial.this);
                }
            });
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdWillDisplay(InMobiInterstitial.this);
                mListener.onAdDisplayed(InMobiInterstitial.this);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
