/** Stand-in for the Adview SDK's AdViewNative (ad service, not rebuilt): only the members this project calls; ad reports are logged. */
package com.kuaiyou.adnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import adserver.AdServer;

public class AdViewNative {
    private static final String TAG = "AdViewNative";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppKey;
    private final String mPosId;
    private final NativeAdListener mListener;

    public interface NativeAdListener {
        void onAdRecieved(NativeAd ad);

        void onAdRecieveFailed(String reason);
    }

    public AdViewNative(Context context, String appKey, String posId, NativeAdListener listener) {
        mAppKey = appKey;
        mPosId = posId;
        mListener = listener;
    }

    /** One ad with pictures on the stand-in ad server for a usable app key, else the failure callback. */
    public void requestAd() {
        // In this stub the answer depends only on whether the app key is empty, and it is posted
        // to the main thread with no ad fetched from a server. Any position id, even an empty one,
        // yields an ad.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAppKey)) {
                    mListener.onAdRecieveFailed("empty app key");
                    return;
                }
                mListener.onAdRecieved(new NativeAd(mPosId));
            }
        });
    }

    public static class NativeAd {
        private final String mPosId;

        NativeAd(String posId) {
            mPosId = posId;
        }

        public String getTitle() {
            return "Adview ad " + mPosId;
        }

        public String getDesc() {
            return "Native ad of position " + mPosId;
        }

        public String getIconUrl() {
            return AdServer.staticUrl("icon.png");
        }

        public String getImageUrl() {
            return AdServer.staticUrl("image.png");
        }

        public void reportImpression(View view) {
            Log.i(TAG, "impression: " + mPosId);
        }

        public void reportClick(View view) {
            Log.i(TAG, "click: " + mPosId);
        }

        public void unbindView(View view) {
            Log.i(TAG, "unbind: " + mPosId);
        }
    }
}
