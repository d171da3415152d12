package idreamsky.housead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import idreamsky.housead.listener.InterstitialHouseAdListener;

/**
 * Stand-in for the house-ad interstitial SDK's InterstitialHouseAdSDK (written from the project's calls alone, after
 * the house-ad video SDK): only the members HouseAdInterstitial calls. init loads an ad unprompted and reports it
 * loaded when the app key is non-empty, failed otherwise; a show of a loaded ad reports show, close, then loads the
 * next one unprompted.
 */
public class InterstitialHouseAdSDK {

    private static InterstitialHouseAdSDK sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private String mAppKey;
    private String mBlockId;
    private InterstitialHouseAdListener mListener;
    private boolean mCacheReady;

    public static synchronized InterstitialHouseAdSDK getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialHouseAdSDK();
        }
        return sInstance;
    }

    public void init(Activity activity, String appKey, String blockId, InterstitialHouseAdListener listener) {
        mActivity = activity;
        mAppKey = appKey;
        mBlockId = blockId;
        mListener = listener;
        load();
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
                    mListener.onAdClose(activity, mBlockId);
                }
            }
        });
        load();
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
