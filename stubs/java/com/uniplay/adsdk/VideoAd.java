/** Stand-in for the Uniplay SDK's VideoAd (ad service, not rebuilt): only the members this project calls. */
package com.uniplay.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VideoAd {
    private final String mAppKey;
    private final String mBlockId;
    private VideoAdListener mListener;
    private boolean mReady;

    public VideoAd(Activity activity, String appKey, String blockId) {
        mAppKey = appKey;
        mBlockId = blockId;
    }

    public void setAdListener(VideoAdListener listener) {
        mListener = listener;
    }

    /** Ready when both ids are usable, else the error callback. */
    public void loadAd() {
        post(!TextUtils.isEmpty(mAppKey) && !TextUtils.isEmpty(mBlockId) ? 0 : 1);
    }

    /** A loaded video reports present, complete (reward), then dismissed; without one, the error callback. */
    public void showAd(Activity activity) {
        if (!mReady) {
            post(1);
            return;
        }
        mReady = false;
        post(2);
        post(3);
        post(4);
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
                    case 3: mListener.onVideoComplete(); break;
                    default: mListener.onAdDismissed();
                }
            }
        });
    }
}
