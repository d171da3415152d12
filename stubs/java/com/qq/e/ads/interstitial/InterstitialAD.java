/** Stand-in for the GDT SDK's InterstitialAD (ad service, not rebuilt): only the members this project reaches by reflection. */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAD {
    /** Error code of a load without a usable app id or position id. */
    public static final int ERROR_EMPTY_ID = 4001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private InterstitialADListener mListener;
    private boolean mReady;

    public InterstitialAD(Activity activity, String appId, String posId) {
        mAppId = appId;
        mPosId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        mListener = listener;
    }

    /** Received with a usable app id and position id, else the no-ad callback. */
    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mPosId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onADReceive();
                } else {
                    mListener.onNoAD(ERROR_EMPTY_ID);
                }
            }
        });
    }

    /** A received ad opens, is exposed, then closes. */
    public void show(Activity activity) {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADOpened();
                mListener.onADExposure();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClosed();
                    }
                });
            }
        });
    }
}
