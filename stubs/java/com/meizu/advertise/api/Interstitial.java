package com.meizu.advertise.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Meizu ad SDK's Interstitial (ad service, not rebuilt): only the members this project calls.
 * The constructor requests the ad: loaded for a non-empty id, an error otherwise; show of a loaded ad reports
 * exposure, then close.
 */
public class Interstitial {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ClosableAdListener mListener;
    private boolean mLoaded;

    public Interstitial(Activity activity, final String id, ClosableAdListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(id);
                if (mLoaded) {
                    mListener.onLoadFinished();
                } else {
                    mListener.onError("empty id");
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onExposure();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onClose();
            }
        });
    }
}
