/** Stand-in for the Xiaomi ad SDK's InterstitialAd (ad service, not rebuilt): only the members this project calls. */
package com.xiaomi.ad.adView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private boolean mReady;

    public InterstitialAd(Context context, Activity activity) {
    }

    /** Loaded with a usable position id, else the error callback. */
    public void requestAd(final String positionId, AdListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(positionId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdError(AdError.ERROR_EMPTY_ID);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** A loaded ad reports the show event, then the close event. */
    public void show() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdEvent(AdEvent.SHOW);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdEvent(AdEvent.CLOSE);
                    }
                });
            }
        });
    }
}
