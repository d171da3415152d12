/**
 * Stand-in for the Mobvista SDK's MVInterstitialHandler (ad service, not rebuilt): only the members this project calls.
 * A preload with a non-empty "unit_id" loads; a show of a loaded ad reports shown, then closed.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MVInterstitialHandler {

    private final String mUnitId;
    private InterstitialListener mListener;
    private boolean mLoaded;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        Object unitId = properties == null ? null : properties.get("unit_id");
        mUnitId = unitId == null ? "" : unitId.toString();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    /**
     * In this stub, loading succeeds only because unit_id is non-empty, and no ad is fetched.
     * Codes 0 to 4 in post stand for load success, load failure, shown, show failure and closed.
     */
    public void preload() {
        post(mUnitId.length() > 0 ? 0 : 1);
    }

    public void show() {
        if (!mLoaded) {
            post(3);
            return;
        }
        mLoaded = false;
        post(2);
        post(4);
    }

    private void post(final int what) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    mLoaded = true;
                }
                if (mListener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        mListener.onInterstitialLoadSuccess();
                        break;
                    case 1:
                        mListener.onInterstitialLoadFail("empty unit_id");
                        break;
                    case 2:
                        mListener.onInterstitialShowSuccess();
                        break;
                    case 3:
                        mListener.onInterstitialShowFail("no ad loaded");
                        break;
                    default:
                        mListener.onInterstitialClosed();
                        break;
                }
            }
        });
    }
}
