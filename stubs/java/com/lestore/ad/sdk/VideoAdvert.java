/** Stand-in for the Lenovo SDK's VideoAdvert (ad service, not rebuilt): only the members this project calls. */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class VideoAdvert {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoAdvertListener mListener;
    private boolean mReady;

    public VideoAdvert(Activity activity, String positionId, VideoAdvertListener listener) {
        mListener = listener;
    }

    /** Ready once LestoreAD.init has run, else the request failure. */
    public void loadVideoAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // In this stub, readiness only shows whether LestoreAD.init has run, and no video
                // is fetched. The position id given to the constructor is ignored.
                mReady = LestoreAD.sInitialised;
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onVideoRequestSuccess();
                } else {
                    mListener.onVideoRequestFailed("LestoreAD is not initialised");
                }
            }
        });
    }

    /** A loaded video reports shown (watched through), then dismissed. */
    public void showVideoAd() {
        if (!mReady || mListener == null) {
            return;
        }
        mReady = false;
        final VideoAdvertListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoShowSuccess();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoDismiss();
                    }
                });
            }
        });
    }

    public void destroy() {
        mReady = false;
        mListener = null;
    }
}
