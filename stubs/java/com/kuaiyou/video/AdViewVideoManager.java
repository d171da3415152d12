/**
 * Stand-in for the Adview SDK's AdViewVideoManager (ad service, not rebuilt): only the members this project calls, plus
 * closeNextVideoEarly for the user's close of the next video before its end.
 */
package com.kuaiyou.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdViewVideoManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdViewVideoInterface mListener;
    private boolean mReady;
    private static boolean sCloseEarly;

    /**
     * The request starts at once: with a usable app key the video is received, then ready; else the failure
     * callback. The last argument (the project passes false) is not used by the stand-in.
     */
    public AdViewVideoManager(Context context, final String appKey, final String posId, AdViewVideoInterface listener, boolean flag) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appKey)) {
                    mListener.onFailedReceivedVideo("empty app key");
                    return;
                }
                mListener.onReceivedVideo("<VAST version=\"2.0\"><Ad id=\"" + posId + "\"/></VAST>");
                mReady = true;
                mListener.onVideoReady();
            }
        });
    }

    public void setVideoOrientation(int orientation) {
    }

    public static void closeNextVideoEarly() {
        sCloseEarly = true;
    }

    /** A ready video starts, finishes (unless closed early), then closes; else the play error callback. */
    public void playVideo(Context context) {
        if (mListener == null) {
            return;
        }
        final boolean ready = mReady;
        final boolean closeEarly = sCloseEarly;
        mReady = false;
        sCloseEarly = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    mListener.onPlayedError("no video ready");
                    return;
                }
                mListener.onVideoStartPlayed();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!closeEarly) {
                            mListener.onVideoFinished();
                        }
                        mListener.onVideoClosed();
                    }
                });
            }
        });
    }
}
