/** Stand-in for the Dianview (Dianjoy) SDK's InterstitialAd (ad service, not rebuilt): only the members this project calls. */
package com.dianjoy.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private final String mAppKey;
    private final String mBlockId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Activity activity, String appKey, String blockId) {
        mAppKey = appKey;
        mBlockId = blockId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /** Ready when both ids are usable, else the error callback. */
    public void loadAd() {
        post(!TextUtils.isEmpty(mAppKey) && !TextUtils.isEmpty(mBlockId) ? 0 : 1);
    }

    public boolean isAdReady() {
        return mReady;
    }

    /** A loaded ad reports present then dismissed; without one, the error callback. */
    public void showAd(Activity activity) {
        if (!mReady) {
            post(1);
            return;
        }
        mReady = false;
        post(2);
        post(3);
    }

    private void post(final int what) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what < 2) {
                    mReady = what == 0;
                }
                if (mListener == null) {
                    return;
                }
                switch (what) {
                    case 0: mListener.onAdReady(); break;
                    case 1: mListener.onAdFailed("no ad: empty appKey/blockId or nothing loaded"); break;
                    case 2: mListener.onAdPresent(); break;
                    default: mListener.onAdDismissed();
                }
            }
        });
    }
}
