/** Stand-in for the GDT SDK's SplashAD (ad service, not rebuilt): only the members this project calls; it adds nothing to its container. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

public class SplashAD {
    /** Error code of a fetch without a usable app id or position id. */
    public static final int ERROR_EMPTY_ID = 4001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private final SplashADListener mListener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    /** With a usable app id and position id, exposed then closed; else the no-ad callback. */
    public void fetchAndShowIn(ViewGroup container) {
        if (mListener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPosId)) {
                    mListener.onNoAD(ERROR_EMPTY_ID);
                    return;
                }
                mListener.onADExposure();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClosed();
                    }
                });
            }
        });
    }
}
