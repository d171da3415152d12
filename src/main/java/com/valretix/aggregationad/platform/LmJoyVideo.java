/*
 * Adapts the VideoSdk rewarded-video library to the aggregation layer's video platform contract.
 * preload stores the activity, context and listener that later steps use, reports a cache start
 * and initialises the SDK on the UI thread. getStatusCode polls the SDK's readiness into the
 * isReady flag, and show plays the video only once mStatusCode reads READY. The inner listener
 * turns SDK playback callbacks into analytics reports, status changes and VideoEventListener
 * calls, carrying the reward flag from play-finish to close. preload must run before show, because
 * show posts its work through mActivity.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;
import com.md.videosdkshell.VideoSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class LmJoyVideo extends VideoBasePlatform {
    private static final String CHANNEL_ID = "default";
    private static final String TAG = "ValretixAd_LmJoyVideo";
    public static final String CLASS_NAME = "com.md.videosdkshell.VideoSdk";
    public static final String NAME = "Lmjoy";
    private static final String VERSION = "20170810";

    /**
     * Readiness as reported by the SDK's OnReadyListenner callback; it is written asynchronously,
     * so getStatusCode only sees a value set by an earlier query.
     */
    private boolean isReady;
    /**
     * Status shown to the aggregator: LOADING after init, READY once getStatusCode sees isReady,
     * FAILED on a play failure and FINISHED when the detail page closes.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private String mBlockId;
    private String mAppBlockId;
    private LmJoyListener mLmJoyListener;
    /**
     * Set when playback finishes and handed to onVideoFinished on close, then cleared so that each
     * play starts unrewarded.
     */
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmjoyVideo getStatusCode: " + mStatusCode);
        }
        // Readiness takes two calls. When isReady is false, this call only asks the SDK and
        // returns the current status; the callback sets isReady, and the next call promotes the
        // status to READY. onNotReady clears the flag but leaves mStatusCode unchanged.
        if (isReady) {
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        } else {
            VideoSdk.inReady(new OnReadyListenner() {
                @Override
                public void onIsReady() {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onIsReady");
                    }
                    isReady = true;
                }

                @Override
                public void onNotReady(String message) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onNotReady -- >" + message);
                    }
                    isReady = false;
                }
            });
        }
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, final VideoEventListener pVideoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmJoyVideo preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pAppSecret);
        }
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        // The application context, not the activity, is what the analytics posts receive.
        mContext = mActivity.getApplicationContext();
        mBlockId = pBlockId;

        // Reported with an empty block id, since preload has no app block id to attach.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // Initialisation runs on the UI thread, and LOADING is set inside the runnable, so the
        // status changes only once that runnable has run.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                VideoSdk.init(mContext, pAppkey, CHANNEL_ID);
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "LmjoyVideo show: " + pAppBlockId);
        }
        // An empty id keeps the value from the previous show, so reports carry the latest
        // non-empty id given.
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        // Calls made before getStatusCode has reported READY do nothing and notify no listener.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            // Clearing the flag makes the next getStatusCode ask the SDK again instead of reusing
            // the old readiness.
            isReady = false;
            // One listener instance is created lazily and reused for every play.
            if (mLmJoyListener == null) {
                mLmJoyListener = new LmJoyListener();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //上报16-请求数据后准备投放广告
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.VideoAd));

                    // The show report is posted before playback starts, and the start-video report
                    // right after the play call returns.
                    VideoSdk.playStimulateVideo(mLmJoyListener);

                    //上报1
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                }
            });
        }
    }

    private class LmJoyListener implements OnPlayListenner {

        @Override
        public void onPlayFinish() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayFinish");
            }
            // Finishing playback is what earns the reward; onVideoDetailClose reads this flag
            // later.
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }

            //上报3-广告展示的时候
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION, NAME, AggregationAdConfiguration.VideoAd));
        }

        @Override
        public void onPlayFail(String message) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayFail-->" + message);
            }
            // Only the status changes here; no listener is notified and no report is posted.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        }

        @Override
        public void onDownloadAction() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onDownloadAction");
            }

            //上报4-广告点击的时候
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, VERSION, NAME, AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onVideoDetailClose() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoDetailClose");
            }
            // Example: a finish followed by a close passes isReward true to onVideoFinished, while
            // a close with no preceding finish passes false.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;

            //上报2-用户关闭广告详情页
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }
    }
}
