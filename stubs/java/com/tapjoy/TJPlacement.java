package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the Tapjoy SDK's TJPlacement (ad service, not rebuilt): only the members this project calls, plus
 * closeNextVideoEarly for the user's close of the next video before its end.
 * A request on a named placement makes its content ready; showing it reports show, video start, video
 * complete (not when closed early), then dismiss.
 */
public class TJPlacement {

    private final String mName;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener;
    private volatile boolean mContentReady;
    private static volatile boolean sCloseEarly;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        mName = placementName;
        mListener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        mVideoListener = videoListener;
    }

    public void requestContent() {
        mContentReady = !TextUtils.isEmpty(mName);
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (mContentReady) {
                    mListener.onRequestSuccess(TJPlacement.this);
                    mListener.onContentReady(TJPlacement.this);
                } else {
                    mListener.onRequestFailure(TJPlacement.this, new TJError());
                }
            }
        });
    }

    public boolean isContentAvailable() {
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public static void closeNextVideoEarly() {
        sCloseEarly = true;
    }

    public void showContent() {
        if (!mContentReady) {
            return;
        }
        mContentReady = false;
        final boolean closeEarly = sCloseEarly;
        sCloseEarly = false;
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                mListener.onContentShow(TJPlacement.this);
                if (mVideoListener != null) {
                    mVideoListener.onVideoStart(TJPlacement.this);
                }
            }
        });
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoListener != null && !closeEarly) {
                    mVideoListener.onVideoComplete(TJPlacement.this);
                }
            }
        });
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                mListener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
