/** Stand-in for the Adview SDK's AdSpreadBIDView (ad service, not rebuilt): only the members this project calls; it adds nothing to its container. */
package com.kuaiyou.adbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdSpreadBIDView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAdViewListener mListener;

    /**
     * The request starts at once; its answer is posted, after the listener is set: with a usable app key the splash
     * is received, displayed, then closed; else the failure callback.
     */
    public AdSpreadBIDView(Context context, final String appKey, final ViewGroup container) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appKey)) {
                    mListener.onAdRecieveFailed(container, "empty app key");
                    return;
                }
                mListener.onAdRecieved(container);
                mListener.onAdDisplayed(container);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdClosedAd(container);
                    }
                });
            }
        });
    }

    public void setOnAdSpreadListener(OnAdViewListener listener) {
        mListener = listener;
    }
}
