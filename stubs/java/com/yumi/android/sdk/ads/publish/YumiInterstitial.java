package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Stand-in for the Yumi SDK's YumiInterstitial (ad service, not rebuilt): only the members this project calls, by
 * reflection. A request with a non-empty slot id reports prepared, an empty one reports a failure; a show of a
 * prepared ad reports exposure, then close, and in auto mode (the constructor's flag) the next ad is prepared again.
 */
public class YumiInterstitial {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mSlotId;
    private final boolean mAuto;
    private IYumiInterstititalListener mListener;
    private boolean mPrepared;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        mSlotId = slotId;
        mAuto = auto;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = !TextUtils.isEmpty(mSlotId);
                if (mListener == null) {
                    return;
                }
                if (mPrepared) {
                    mListener.onInterstitialPrepared();
                } else {
                    mListener.onInterstitialPreparedFailed("empty slot id");
                }
            }
        });
    }

    public void showInterstitial(boolean flag) {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialExposure();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClosed();
                }
            }
        });
        if (mAuto) {
            requestYumiInterstitial();
        }
    }
}
