package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import adserver.AdServer;

/**
 * Stand-in for the InMobi SDK's InMobiNative (ad service, not rebuilt): only the members this project calls.
 * A load with a placement id above 0 gets an ad whose pictures are on the stand-in ad server; impressions,
 * clicks and unbinds of a loaded ad are logged under the tag "InMobiNative".
 */
public class InMobiNative {

    private static final String TAG = "InMobiNative";

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
    }

    private final long mPlacementId;
    private final NativeAdListener mListener;
    private boolean mLoaded;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId > 0) {
                    mLoaded = true;
                    mListener.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    mListener.onAdLoadFailed(InMobiNative.this,
                            new InMobiAdRequestStatus("REQUEST_INVALID", "placement id " + mPlacementId + " is not valid"));
                }
            }
        });
    }

    public String getAdTitle() {
        return mLoaded ? "Native ad " + mPlacementId : null;
    }

    public String getAdDescription() {
        return mLoaded ? "Stand-in native ad of placement " + mPlacementId : null;
    }

    public String getAdIconUrl() {
        return mLoaded ? AdServer.staticUrl("icon.png") : null;
    }

    public String getAdImageUrl() {
        return mLoaded ? AdServer.staticUrl("image.png") : null;
    }

    public void bindView(View view) {
        if (mLoaded) {
            Log.i(TAG, "impression " + mPlacementId);
        }
    }

    public void reportAdClick() {
        if (mLoaded) {
            Log.i(TAG, "click " + mPlacementId);
        }
    }

    public void unbindView() {
        if (mLoaded) {
            Log.i(TAG, "unbind " + mPlacementId);
        }
    }
}
