/**
 * Stand-in for the Adview SDK's AdInstlBIDView (ad service, not rebuilt): only the members this project reaches by
 * reflection. A shown ad is a plain child view, which the caller removes with removeView on close.
 */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

public class AdInstlBIDView extends RelativeLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAdViewListener mListener;
    private View mAdView;

    /** The request starts at once (the project always preloads); its answer is posted, after the listener is set. */
    public AdInstlBIDView(Context context, final String appKey, boolean preload) {
        super(context);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appKey)) {
                    mListener.onAdRecieveFailed(AdInstlBIDView.this, "empty app key");
                    return;
                }
                mAdView = new View(getContext());
                mListener.onAdRecieved(mAdView);
            }
        });
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        mListener = listener;
    }

    /** A received ad is displayed, then closed. */
    public void showInstl(Activity activity) {
        final View ad = mAdView;
        if (ad == null || mListener == null) {
            return;
        }
        mAdView = null;
        addView(ad);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdDisplayed(ad);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdClosedAd(ad);
                    }
                });
            }
        });
    }
}
