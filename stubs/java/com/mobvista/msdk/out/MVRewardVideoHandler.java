/**
 * Stand-in for the Mobvista SDK's MVRewardVideoHandler (ad service, not rebuilt): only the members this project calls.
 * A preload with a non-empty "unit_id" loads; a show of a loaded ad reports shown, completed (rewarded), then closed.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MVRewardVideoHandler {

    private final String mUnitId;
    private RewardVideoListener mListener;
    private boolean mLoaded;

    public MVRewardVideoHandler(Context context, Map<String, Object> properties) {
        Object unitId = properties == null ? null : properties.get("unit_id");
        mUnitId = unitId == null ? "" : unitId.toString();
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    /**
     * In this stub, loading succeeds only because unit_id is non-empty, and no video is fetched.
     * Every show of a loaded ad reports completion, so the reward is always earned, and
     * onVideoAdClick is never called.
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
        post(5);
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
                        mListener.onVideoLoadSuccess();
                        break;
                    case 1:
                        mListener.onVideoLoadFail("empty unit_id");
                        break;
                    case 2:
                        mListener.onVideoShowSuccess();
                        break;
                    case 3:
                        mListener.onVideoShowFail("no ad loaded");
                        break;
                    case 4:
                        mListener.onVideoComplete();
                        break;
                    default:
                        mListener.onVideoClosed();
                        break;
                }
            }
        });
    }
}
