package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Stand-in for the OPPO ad SDK's InterstitialAd (ad service, not rebuilt): only the members this project calls.
 * loadAd reports ready for a non-empty position id, a failure otherwise; showAd of a ready ad reports show, then close.
 */
public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private IInterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String posId) {
        mPosId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mPosId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onAdReady();
                } else {
                    mListener.onAdFailed("empty position id");
                }
            }
        });
    }

    public void showAd() {
        if (!mReady) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        });
    }
}
