package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Stand-in for the Yumi SDK's YumiMedia (rewarded video; ad service, not rebuilt): only the members this project
 * calls, by reflection. A request with a non-empty slot id reports prepared, an empty one reports a failure; a show
 * of a prepared video reports exposure, reward, then close.
 */
public class YumiMedia {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mSlotId;
    private IYumiMediaListener mListener;
    private boolean mPrepared;

    public YumiMedia(Activity activity, String slotId) {
        mSlotId = slotId;
    }

    public void setMediaEventListener(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = !TextUtils.isEmpty(mSlotId);
                if (mListener == null) {
                    return;
                }
                if (mPrepared) {
                    mListener.onMediaPrepared();
                } else {
                    mListener.onMediaPreparedFailed("empty slot id");
                }
            }
        });
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    public void showMedia() {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMediaExposure();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMediaIncentived();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMediaClosed();
                }
            }
        });
    }

    public void onDestroy() {
        mListener = null;
        mPrepared = false;
    }
}
