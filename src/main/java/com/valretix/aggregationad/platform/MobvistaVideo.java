/*
 * Adapts Mobvista's rewarded video handler to VideoEventListener. preload() rejects an empty block
 * id at once. Otherwise it marks loading and, on the UI thread, initialises the Mobvista SDK once
 * per process through a shared flag, creates the handler on first use and asks it to preload.
 * MobvistaVideoListener turns the load, show, click, complete and close callbacks into statusCode
 * changes, reports and listener calls. show() plays only a ready video and otherwise calls
 * onPlayFailed right away. mOurBlockId is learned only in show(), so events before the first show
 * carry an empty id.
 */
package com.valretix.aggregationad.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频广告平台 -- Mobvista
 */
@SuppressLint({"LongLogTag"})
public class MobvistaVideo extends VideoBasePlatform {

    // statusCode: 0 idle, 1 loading, 2 cached and ready, 3 shown, 4 load failed.
    private static final String TAG = "ValretixAd_MobvistaVideo";
    private static final String NAME = AggregationAdConfiguration.Mobvista;
    private static final String VERSION = AggregationAdConfiguration.MobvistaVersion;
    // 广告状态
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    // 上层需要请求的广告blockId, set by show
    private String mOurBlockId = "";
    // Latest activity from preload() or show(); callbacks receive whichever was set last.
    private Activity mActivity;
    // Application context from the first preload() only.
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    // Reused for the adapter's whole lifetime; each later preload() only calls preload() on it
    // again.
    private MVRewardVideoHandler mRewardVideoHandler;
    // Set by onVideoComplete, read and cleared on close.
    private boolean isReward = false;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, VideoEventListener videoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista preload: " + appKey + " " + blockId);
        }
        // A null listener keeps the one registered earlier.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }
        mActivity = activity;
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty block id fails without touching the SDK; the listener gets mOurBlockId, which
        // is empty unless show() ran before.
        if (TextUtils.isEmpty(blockId)) {
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(activity, mOurBlockId);
            }
            return;
        }
        // Set on the calling thread, so a second preload before the runnable runs is skipped.
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 配置只初始化一次, shared with MobvistaInterstitial
                if (!AggregationAdConfiguration.mobvistaStatus) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "Mobvista init: " + appKey);
                    }
                    AggregationAdConfiguration.mobvistaStatus = true;
                    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                    Map<String, String> map = sdk.getMVConfigurationMap(appSecret, appKey);
                    sdk.init(map, mContext);
                }
                // 上报开始缓存视频 6
                report("", "6");
                // The handler keeps the unit_id of the first preload.
                if (mRewardVideoHandler == null) {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    // 广告位ID
                    properties.put("unit_id", blockId);
                    mRewardVideoHandler = new MVRewardVideoHandler(activity, properties);
                    mRewardVideoHandler.setRewardVideoListener(new MobvistaVideoListener());
                }
                // Runs on every preload(), reusing the same handler and its listener.
                mRewardVideoHandler.preload();
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista show: " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading, failed or shown status (1, 4 or 3) gives onPlayFailed instead of a
                // show.
                if (mRewardVideoHandler != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                    // 上报广告开始预请求 16
                    report(mOurBlockId, "16");
                    mRewardVideoHandler.show();
                } else if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(activity, mOurBlockId);
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private void report(String blockId, String eventType) {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(blockId, eventType, VERSION, NAME, AggregationAdConfiguration.VideoAd));
    }

    private class MobvistaVideoListener implements RewardVideoListener {
        @Override
        public void onVideoLoadSuccess() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoLoadSuccess");
            }
            // Back to ready after each successful load, so a preload() after a show makes the
            // handler playable again.
            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            // 上报视频缓存完成 7
            report(mOurBlockId, "7");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoLoadFail(String message) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoLoadFail: " + message);
            }
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoShowSuccess() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoShowSuccess");
            }
            // Shown status blocks a second show() of the same video until the next load succeeds.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            // 上报开始播放 1
            report(mOurBlockId, "1");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onVideoShowFail(String message) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoShowFail: " + message);
            }
            // Uses the failed status as a load failure does, so show() refuses until another load
            // succeeds; the listener gets onPlayFailed, not onVideoFailed.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoAdClick");
            }
            // 上报点击 4
            report(mOurBlockId, "4");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoComplete() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoComplete");
            }
            // Marks the reward for the close callback; nothing is reported yet.
            isReward = true;
        }

        /** Events 2, then 3 only when rewarded, then onVideoFinished. */
        @Override
        public void onVideoClosed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoClosed");
            }
            report(mOurBlockId, "2");
            if (isReward) {
                report(mOurBlockId, "3");
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Reset after the listener call so the next video starts unrewarded.
            isReward = false;
        }
    }
}
