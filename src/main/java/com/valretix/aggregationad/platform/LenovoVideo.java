/*
 * Adapts the lestore SDK video ad to VideoBasePlatform: preload starts the SDK once, builds one
 * VideoAdvert with a LenovoListener on the UI thread and loads it, and later preloads reload only
 * when no load is in flight. show plays the loaded video and marks the status finished, and the
 * listener callbacks update mStatusCode and isReward, post analytics events and forward results to
 * the VideoEventListener. mAppBlockId used in events and callbacks comes only from show, and
 * onDestroy drops the listener so the next preload builds a fresh VideoAdvert.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class LenovoVideo extends VideoBasePlatform {
    private Activity mActivity;
    private LenovoListener mLenovoListener;
    private VideoEventListener mVideoEventListener;
    private String mAppKey;
    private String mAppBlockId;
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private VideoAdvert mVideoAdvert;
    private static final String TAG = "ValretixAd_LenovoVideo";
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
    private Context mContext;
    /**
     * True from the moment the video is shown until the dismiss or failure callback resets it;
     * onVideoFinished receives this value as the reward flag.
     */
    private boolean isReward;


    @Override
    public String getPlatformName() {
        return "LenovoAd";
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Clearing mLenovoListener is what makes the next preload take the first-time branch and build
     * a new VideoAdvert.
     */
    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
        }
        mLenovoListener = null;
    }

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        // Class.forName throws when the SDK class is absent; the catch prints it and preload
        // returns before any state is set.
        try {
            if (Class.forName(CLASS_NAME) == null) {
                Log.v(TAG, "Lenovo is not exist!");
                throw new RuntimeException("Lenovo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Lenovo preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        // A null activity returns here, so show will keep doing nothing until a preload with an
        // activity succeeds.
        if (pActivity == null) {
            return;
        }

        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }

        mVideoEventListener = pVideoEventListener;
        this.mActivity = pActivity;
        this.mAppKey = pAppkey;

        // mLenovoListener is assigned inside the UI runnable, so a second preload that arrives
        // before that runnable has run takes this branch again.
        if (mLenovoListener == null) {
            // The flag is shared with LenovoInterstitial, so the SDK is started once whichever ad
            // type preloads first.
            if (!AggregationAdConfiguration.lenovoStatus) {
                AggregationAdConfiguration.lenovoStatus = true;
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });
            // Loading is set on the calling thread right after the runnable is posted, before the
            // load actually starts, so a quick second preload skips the reload branch.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            // Event 6
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                    AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));
        } else if (mStatusCode != AggregationAdConfiguration.STATUS_CODE_LOADING) {
            // Any status other than loading, including failed and finished, triggers a reload of
            // the existing VideoAdvert.
            if (mVideoAdvert != null) {
                mVideoAdvert.loadVideoAd();
            }
        }
    }


    @Override
    public void show(final Activity pActivity, String pBlockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "LenovoVideo show: " + pActivity);
        // mAppBlockId stays null until the first show with a non-empty id, so events posted by
        // earlier load callbacks carry a null id.
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        // Without a prior successful preload mActivity is null and show does nothing at all, with
        // no event and no listener call.
        if (mActivity != null) {
            // Event 16
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId,
                    AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAdvert != null) {
                        mVideoAdvert.showVideoAd();
                    }
                    // Finished is set even when there is no VideoAdvert to show, so the next
                    // preload will reload.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                }
            });
        }
    }

    private class LenovoListener implements VideoAdvertListener {

        public void onVideoRequestSuccess() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoRequestSuccess");
            // Only the status and an analytics event change on success; the VideoEventListener
            // gets no ready callback.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            //Event 7
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId,
                    AggregationAdConfiguration.POST_VIDEO_READY, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));
        }

        public void onVideoRequestFailed(String message) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoRequestFailed-->" + message);
            // Failure also clears isReward so a stale true from an earlier show cannot reach
            // onVideoFinished.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mAppBlockId);
            }
            isReward = false;
        }

        public void onVideoShowSuccess() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoShowSuccess");
            // The reward flag is set at show time, not at the end of playback, so any shown video
            // ends with onVideoFinished reporting true.
            isReward = true;
            //Event 1
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId,
                    AggregationAdConfiguration.POST_START_VIDEO, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, "LenovoAd");
            }
        }

        /**
         * Events go out as 3 only when the video was shown, then 2. mStatusCode stays 3, so the
         * next preload reloads.
         */
        public void onVideoDismiss() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoDismiss");
            if (isReward) {
                // Event 3
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId,
                        AggregationAdConfiguration.POST_TYPE_REWARD, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));
            }
            //Event 2
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId,
                    AggregationAdConfiguration.POST_END_VIDEO, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                // The flag is passed before it is reset below, so the listener sees whether this
                // video was shown.
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }
    }
}
