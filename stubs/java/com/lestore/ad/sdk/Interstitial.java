/** Stand-in for the Lenovo SDK's Interstitial (ad service, not rebuilt): only the members this project calls. */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lestore.ad.sdk.listener.InterstitialListener;

public class Interstitial {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Requests and shows in one step: with a usable position id, shown then dismissed; else the request failure. */
    public Interstitial(Activity activity, final String positionId, final InterstitialListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(positionId)) {
                    listener.onInterstitialRequestFailed("empty position id");
                    return;
                }
                listener.onInterstitialShowSuccess(positionId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialDismiss();
                    }
                });
            }
        });
    }
}
