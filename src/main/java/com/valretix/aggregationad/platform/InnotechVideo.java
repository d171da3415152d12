/*
 * Adapts the Innotech rewarded video SDK to VideoEventListener. preload() posts a report with an
 * empty block id, marks loading and builds a new PrebidsRewardedVideoAd on the UI thread.
 * InnotechVideoListener moves mStatusCode to ready, failed or shown and forwards each event as a
 * report and a listener call. show() plays only a ready ad and otherwise calls onPlayFailed. A
 * reward flag set during playback is carried to the dismiss callback, which reports it, passes it
 * on and then clears it.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import org.prebids.ads.PrebidsRewardedVideoAd;

/**
 * Rewarded video adapter over the Innotech SDK. Every preload builds a new PrebidsRewardedVideoAd; status 0 new,
 * 1 loading, 2 ready, 3 shown, 4 failed.
 */
public class InnotechVideo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_InnotechVideo";
    private static final String VERSION = AggregationAdConfiguration.InnotechVersion;
    private static final String NAME = AggregationAdConfiguration.Innotech;

    private Activity mActivity;
    private Context mContext;
    /**
     * Replaced only by a non-null listener in preload().
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Rebuilt on every preload(), so each load uses the key and block passed last.
     */
    private PrebidsRewardedVideoAd mRewardedVideoAd;
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**valretix ourblockId, set by show*/
    private String mAppBlockId = "";
    /**Set by onReward, read and cleared on dismiss.*/
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech preload: " + pAppkey + "   " + pBlockId);
        }
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        // Reported with an empty block id, since preload() receives no aggregation block id.
        report("", "6");
        // Set on the calling thread before the SDK object exists, so getStatusCode() returns
        // loading at once.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        // An empty key or block id is reported by the SDK through onAdFailed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardedVideoAd = new PrebidsRewardedVideoAd(mActivity, pAppkey, pBlockId);
                mRewardedVideoAd.setAdListener(new InnotechVideoListener());
                mRewardedVideoAd.loadAd();
            }
        });
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech show: " + pOurBlockId);
        }
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mAppBlockId = pOurBlockId;
        }
        // The show activity replaces the preload one, so later callbacks go to the activity that
        // showed the video.
        mActivity = pActivity;
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other status, e.g. loading (1) or already shown (3), is answered with
                // onPlayFailed instead of waiting.
                if (mRewardedVideoAd != null && mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                    report(mAppBlockId, "16");
                    mRewardedVideoAd.showAd();
                } else if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(pActivity, mAppBlockId);
                }
            }
        });
    }

    private void report(String blockId, String eventType) {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(blockId, eventType, VERSION, NAME, AggregationAdConfiguration.VideoAd));
    }

    private class InnotechVideoListener implements PrebidsRewardedVideoAd.Listener {
        @Override
        public void onAdLoaded() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onAdLoaded");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            // Before any show() mAppBlockId is still empty, so this report and onVideoReady then
            // carry an empty id.
            report(mAppBlockId, "7");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdFailed(String reason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onAdFailed: " + reason);
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onAdPresent");
            }
            // Leaving ready means the same ad cannot be shown twice; a new preload() is needed.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            report(mAppBlockId, "1");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onAdClick");
            }
            report(mAppBlockId, "4");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onReward() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onReward");
            }
            // Only recorded; the reward is reported later, together with the close.
            isReward = true;
        }

        /**
         * Events 2, then 3 only when rewarded, then onVideoFinished.
         */
        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Innotech Video onAdDismissed");
            }
            report(mAppBlockId, "2");
            if (isReward) {
                report(mAppBlockId, "3");
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            // Cleared after the listener call so the next video starts unrewarded.
            isReward = false;
        }
    }
}
