/*
 * Adapts the Oneway video SDK to the aggregation's VideoBasePlatform contract. preload stores the
 * activity, context and listener, posts event 6 and calls OnewaySdk.init with an anonymous
 * listener. That listener's callbacks then move statusCode, post events through report and forward
 * to the VideoEventListener. show only checks OnewaySdk.isReady on the UI thread and hands the
 * activity to the SDK. So statusCode changes only in preload and in the callbacks, and the block
 * id the callbacks report is whatever the last show stored.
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

import mobi.oneway.sdk.OnewaySdk;

/**
 * Video adapter for the Oneway SDK. Status goes from 0 to 1 on init, 2 when an ad is ready, 3 on start and 4 on
 * error. After a finish it is 2 if another ad is ready, else 3.
 */
public class OnewayVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_OnewayVideo";
    private static final String NAME = "Oneway";
    // AggregationAdConfiguration has no Oneway version constant.
    private static final String VERSION = "";

    /**
     * Kept from the first preload and replaced by every show; the callbacks pass it to the
     * listener.
     */
    private Activity mActivity;
    /**
     * Application context from the first preload; later preloads keep it, and report posts every
     * event with it.
     */
    private Context mContext;
    /**
     * Replaced only by a non-null listener, so a preload given null keeps the earlier one.
     */
    private VideoEventListener mVideoEventListener;
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Starts empty and is set only by a show with a non-empty id, so callbacks before the first
     * such show report an empty block id.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appkey, String blockid, String appSecret, VideoEventListener videoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oneway preload: " + activity + " " + appkey);
        }
        // Later preloads leave the first activity in place; only show replaces it.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Posted before the listener is stored or the SDK is started, and with no block id.
        report("", "6");
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }
        // An empty app key is reported by the SDK through onSdkError.
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        // Each preload initializes the SDK again with a fresh listener; its callbacks read the
        // fields when they run, so they see the activity and block id of the latest show.
        OnewaySdk.init(mActivity, appkey, new OnewaySdk.Listener() {
            @Override
            public void onAdReady() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdReady");
                }
                // Status is set before the listener is told, so a getStatusCode call made from
                // onVideoReady already returns 2.
                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                report("", "7");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            }

            @Override
            public void onAdShow() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdShow");
                }
                // Status 3 is set when the SDK reports the ad shown, not when show is called.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                report(mOurBlockId, "1");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                }
            }

            @Override
            public void onAdClick() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdClick");
                }
                report(mOurBlockId, "4");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
                }
            }

            /**
             * A completed video reports events 2 and 3 and a reward; a skipped one only event 2.
             */
            @Override
            public void onAdFinish(boolean completed) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdFinish: " + completed);
                }
                // Example: if the SDK already holds the next ad when one finishes, status goes to
                // 2 so getStatusCode reports it playable; otherwise it stays 3 until onAdReady.
                statusCode = OnewaySdk.isReady() ? AggregationAdConfiguration.STATUS_CODE_READY : AggregationAdConfiguration.STATUS_CODE_FINISHED;
                report(mOurBlockId, "2");
                if (completed) {
                    report(mOurBlockId, "3");
                }
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, completed);
                }
            }

            @Override
            public void onSdkError(String message) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onSdkError: " + message);
                }
                // Only this callback sets 4, and no event is posted for it.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourblockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oneway show: " + activity + " " + ourblockId);
        }
        mActivity = activity;
        if (!TextUtils.isEmpty(ourblockId)) {
            mOurBlockId = ourblockId;
        }
        // The ready check and the SDK show both run on the UI thread; when the SDK has no ad, the
        // listener gets onPlayFailed and statusCode is left unchanged.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OnewaySdk.isReady()) {
                    report(mOurBlockId, "16");
                    OnewaySdk.show(activity);
                } else if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(activity, mOurBlockId);
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        // Returns the value the SDK callbacks last set; it does not ask the SDK.
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oneway getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private void report(String blockId, String eventType) {
        // Posts one analytics event tagged with this platform's name, VERSION and the video ad
        // type, using the context stored by preload.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(blockId, eventType, VERSION, NAME, AggregationAdConfiguration.VideoAd));
    }
}
