/** Stand-in for the Facebook Audience Network SDK's InterstitialAd (ad service, not rebuilt): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Whether an ad loads depends only on the placement id being non-empty in this stub, with no
 * network request as in the Audience Network SDK, and onAdClicked is never fired.
 */
public class InterstitialAd implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** Loaded with a usable placement id, else the error callback. */
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mPlacementId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onAdLoaded(InterstitialAd.this);
                } else {
                    mListener.onError(InterstitialAd.this, new AdError("empty placement id"));
                }
            }
        });
    }

    /** A loaded ad reports displayed, then dismissed. */
    public void show() {
        if (!mLoaded || mListener == null) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialDisplayed(InterstitialAd.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onInterstitialDismissed(InterstitialAd.this);
                    }
                });
            }
        });
    }
}
