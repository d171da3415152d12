package com.idreamsky.ad.video.housead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.idreamsky.ad.video.housead.listener.HouseAdListener;

/**
 * Stand-in for the house-ad video SDK's HouseAdVideoSDK (written from the project's calls alone): only the members
 * HouseAdVideo calls. init loads a video unprompted and reports it loaded when the app key is non-empty, failed
 * otherwise; a show of a loaded video reports show, reward, close, then loads the next one unprompted.
 */
public class HouseAdVideoSDK {

    private static HouseAdVideoSDK sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private String mAppKey;
    private String mBlockId;
    private HouseAdListener mListener;
    private boolean mCacheReady;

    public static synchronized HouseAdVideoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new HouseAdVideoSDK();
        }
        return sInstance;
    }

    public void init(Activity activity, String appKey, String blockId, HouseAdListener listener) {
        mActivity = activity;
        mAppKey = appKey;
        mBlockId = blockId;
        mListener = listener;
        load();
    }

    public void setDebugLog(boolean debug) {
    }

    public boolean getCacheReady(Activity activity) {
        return mCacheReady;
    }

    public void show(final Activity activity) {
        if (!mCacheReady) {
            return;
        }
        mCacheReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow(activity, mBlockId);
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdReward(activity, mBlockId);
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdClose(activity, mBlockId);
                }
            }
        });
        load();
    }

    public void onDestory() {
        mListener = null;
        mCacheReady = false;
    }

    private void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCacheReady = !TextUtils.isEmpty(mAppKey);
                if (mListener == null) {
                    return;
                }
                if (mCacheReady) {
                    mListener.onAdLoaded(mActivity, mBlockId);
                } else {
                    mListener.onAdFailed(mActivity, mBlockId, 1);
                }
            }
        });
    }
}
