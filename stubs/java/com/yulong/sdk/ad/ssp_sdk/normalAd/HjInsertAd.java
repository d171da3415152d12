package com.yulong.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yulong.sdk.ad.ssp_sdk.HjAdManager;
import com.yulong.sdk.ad.ssp_sdk.listener.HjInsertAdListener;

/**
 * Stand-in for the CoolPad SDK's HjInsertAd interstitial (ad service, not rebuilt): only the members this project calls.
 * loadAd reports ready for a non-empty position id while HjAdManager is initialised, an error otherwise; showAd of a
 * ready ad reports display, then close.
 */
public class HjInsertAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private HjInsertAdListener mListener;
    private boolean mReady;

    public HjInsertAd(Activity activity, String posId) {
        mPosId = posId;
    }

    public void setHjInsertAdListener(HjInsertAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mPosId) && HjAdManager.sInitialised;
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onAdReady();
                } else {
                    mListener.onAdError("empty position id or HjAdManager not initialised", -1);
                }
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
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
                    mListener.onDisplayAd();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCloseAd(0);
                }
            }
        });
    }

    public void clearAd() {
        mReady = false;
    }
}
