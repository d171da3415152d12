/** Stand-in for the Google Mobile Ads SDK's InterstitialAd (ad service, not rebuilt): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Loading makes no network request in this stub: success depends only on the ad unit id being
 * non-empty, unlike the Google Mobile Ads SDK, and onAdLeftApplication is never fired.
 */
public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Loaded with a usable ad unit id, else the load failure. */
    public void loadAd(AdRequest request) {
        mLoading = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(1);
                }
            }
        });
    }

    /** A loaded ad reports opened, then closed. */
    public void show() {
        if (!mLoaded || mListener == null) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdOpened();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdClosed();
                    }
                });
            }
        });
    }
}
