package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Smaato SDK's Interstitial (ad service, not rebuilt): only the members this project calls.
 * asyncLoadNewBanner reports ready when the settings hold a positive publisher and adspace id, a failure
 * otherwise; show of a ready ad reports will-show, then will-close.
 */
public class Interstitial {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdSettings mAdSettings = new AdSettings();
    private InterstitialAdListener mListener;
    private boolean mReady;

    /** The ids the ad is requested with. */
    public static class AdSettings {
        private long mPublisherId;
        private long mAdspaceId;

        public void setPublisherId(long publisherId) {
            mPublisherId = publisherId;
        }

        public void setAdspaceId(long adspaceId) {
            mAdspaceId = adspaceId;
        }

        public void setHttpsOnly(boolean httpsOnly) {
        }
    }

    public Interstitial(Activity activity) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    public void asyncLoadNewBanner() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = mAdSettings.mPublisherId > 0 && mAdSettings.mAdspaceId > 0;
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onReadyToShow();
                } else {
                    mListener.onFailedToLoadAd();
                }
            }
        });
    }

    public void show() {
        if (!mReady) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWillShow();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWillClose();
                }
            }
        });
    }
}
