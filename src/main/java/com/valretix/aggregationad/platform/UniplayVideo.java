/*
 * Adapts the Uniplay VideoAd to VideoBasePlatform for rewarded video. preload validates its input,
 * stores activity, context and listener, posts a cache-start event and creates or reloads the ad
 * on the UI thread. show plays only in status 2 and otherwise reports onPlayFailed. The inner
 * listener moves mStatusCode and records in isReward whether the current play earned a reward,
 * passing that on when the ad is dismissed. On a failure it uses the status at that moment to tell
 * a load failure from a play failure.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * Rewarded video through the Uniplay VideoAd. mStatusCode is 0 before preload, 1 loading, 2
 * ready, 3 after show and 4 after a failed load or play.
 */
public class UniplayVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_UniplayVideo";
    /**
     * Public, unlike the other constants; returned by getPlatformName and passed with
     * onVideoStarted.
     */
    public static final String NAME = AggregationAdConfiguration.Uniplay;
    private static final String VERSION = AggregationAdConfiguration.UniplayVersion;

    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Set only by onVideoComplete and cleared on dismiss or failure, so it carries only the reward
     * of the current play.
     */
    private boolean isReward = false;
    /**
     * Null until a show with a non-empty id, since preload never sets it; onVideoReady before any
     * such show passes null to the listener.
     */
    private String mOurBlockId;

    private Context mContext;
    private Activity mActivity;
    /**
     * Created by the first load task on the UI thread and reused afterwards.
     */
    private VideoAd mVideoAd;
    private VideoEventListener mVideoEventListener;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "UniplayVideo getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    /**
     * 预加载广告
     *
     * @param pAppkey  Uniplay的key
     * @param pBlockId Uniplay的blockId
     */
    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        }
        if (pActivity == null) {
            return;
        }
        // Missing keys only log and return: unlike the interstitial adapter, the status, stored
        // activity and listener keep their earlier values and no listener call is made.
        if (TextUtils.isEmpty(pAppkey) || TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Uniplay appkey and blockId must not be null");
            }
            return;
        }
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        // Replaced on every valid preload, null included.
        mVideoEventListener = pVideoEventListener;
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        // No ourBlockId is known at preload, so event 6 carries an empty one.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                "", AggregationAdConfiguration.POST_CACHE_START, VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // The ad and its listener are created once on the UI thread and reloaded by later calls.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keys of later preloads do not reach the ad, because it is reused.
                if (mVideoAd == null) {
                    mVideoAd = new VideoAd(pActivity, pAppkey, pBlockId);
                    mVideoAd.setAdListener(new UniplayVideoListener());
                }
                mVideoAd.loadAd();
            }
        });
    }

    /**
     * 展示广告
     */
    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay show statusCode-->" + mStatusCode);
        }
        // Example: in status 2 show moves to 3 and posts the show event before the UI-thread play;
        // in 0, 1, 3 or 4 the listener gets onPlayFailed right away.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY && mVideoAd != null) {
            // This 3 is what onAdFailed later reads to class a failure as a play failure.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.showAd(pActivity);
                }
            });
        } else if (mVideoEventListener != null) {
            mVideoEventListener.onPlayFailed(pActivity, mOurBlockId);
        }
    }

    //视频的回调
    private class UniplayVideoListener implements VideoAdListener {

        @Override
        public void onAdReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onAdReady");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            // The ready event carries no block id, like the cache-start event, while the listener
            // is given mOurBlockId.
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    "", AggregationAdConfiguration.POST_VIDEO_READY, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onAdPresent");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onVideoComplete() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onVideoComplete");
            }
            // Only completion grants the reward, so a dismissal without it reports false.
            isReward = true;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION, NAME, AggregationAdConfiguration.VideoAd));
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onAdClick");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onAdDismissed");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Reset after it is passed on so the next play starts unrewarded.
            isReward = false;
        }

        @Override
        public void onAdFailed(String message) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Video onAdFailed：" + message);
            }
            // A failure after show is a play failure; before it, a load failure.
            boolean playing = mStatusCode == AggregationAdConfiguration.STATUS_CODE_FINISHED;
            // Example: a failure while loading (status 1) calls onVideoFailed, one after show
            // (status 3) calls onPlayFailed; either way the status becomes 4.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            // Cleared so a failed play does not carry a reward into the next one.
            isReward = false;
            if (mVideoEventListener != null) {
                if (playing) {
                    mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                } else {
                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                }
            }
        }
    }
}
