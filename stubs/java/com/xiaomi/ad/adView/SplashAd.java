/** Stand-in for the Xiaomi ad SDK's SplashAd (ad service, not rebuilt): only the members this project calls; it adds nothing to its container. */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.xiaomi.ad.SplashAdListener;

public class SplashAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SplashAdListener mListener;

    public SplashAd(Context context, ViewGroup container, int defaultImageId, SplashAdListener listener) {
        mListener = listener;
    }

    /** With a usable position id, presented then dismissed; else the failure callback. */
    public void requestAd(final String positionId) {
        if (mListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(positionId)) {
                    mListener.onAdFailed("empty position id");
                    return;
                }
                mListener.onAdPresent();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdDismissed();
                    }
                });
            }
        });
    }
}
