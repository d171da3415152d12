/*
 * Adapts Tapjoy rewarded video to the VideoBasePlatform contract. The first preload connects the
 * Tapjoy SDK on the UI thread; on success a placement with a content listener and a video listener
 * is created and content is requested, while later preloads only re-request on that placement.
 * show hands the availability check and showContent to a video executor. The two listener classes
 * drive the shared static statusCode and the isReward flag through ready, show, start, complete
 * and dismiss, post analytics events and forward to the stored VideoEventListener. onStop balances
 * the onActivityStart call made in preload.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.utility.ThreadPoolExecutorManger;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyVideo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_TapjoyVideo";

    public static final String NAME = "Tapjoy";
    public static final String CLASS_NAME = "com.tapjoy.Tapjoy";
    public static final String PLACEMENT_NAME = "Reward_VideoAd";
    /**
     * Static, so every TapjoyVideo instance reads and writes the same status. It becomes READY on
     * content ready, LOADING on content show and FINISHED on video start. It becomes FAILED on
     * connect failure, on video error, or when show finds no content.
     */
    public static int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private Activity mActivity;
    private String mBlockId;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Null until the first successful connect; preload uses it to choose between connecting and
     * re-requesting.
     */
    private TJPlacement directPlayPlacement;
    /**
     * Set only by show, so events and callbacks before the first show carry null.
     */
    private String mOurBlockId;
    /**
     * Cleared by onContentShow, set by onVideoComplete, read by onContentDismiss to decide whether
     * the reward event is posted.
     */
    public boolean isReward = false;

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, String appSecret,
                        VideoEventListener videoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "TapjoyVideo preload:");
        }

        // If the Tapjoy SDK class cannot be loaded, the exception ends preload before any
        // listener, activity or block id is stored.
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if(null == clazz) {
                Log.v(TAG, "Tapjoy is not exist!");
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        if(null != videoEventListener) {
            mVideoEventListener = videoEventListener;
        }

        if(activity != null){
            this.mActivity = activity;
        }

        // The context is taken once, from the first stored activity, and reused for all analytics
        // posts.
        if(mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        //设置广告位
        mBlockId = blockId;

        // The cache-start event carries an empty block id; mOurBlockId is only assigned in show.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START,
                        AggregationAdConfiguration.TapjoyVersion,
                        "Tapjoy",
                        AggregationAdConfiguration.VideoAd));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                // The first call connects. Once a placement exists, each preload only calls
                // requestContent, and its result arrives through TJPlacementImplListener.
                if(directPlayPlacement == null) {
                    Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                    // The connect flags turn on Tapjoy logging. onActivityStart is called before
                    // connect and is balanced by onActivityStop in onStop.
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
                    Tapjoy.onActivityStart(mActivity);
                    // The connect result arrives through this listener: success builds the
                    // placement, while failure only sets FAILED and does not notify the
                    // VideoEventListener.
                    Tapjoy.connect(mActivity, appkey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            TapjoyVideo.this.onConnectSuccess(mActivity);

                        }

                        @Override
                        public void onConnectFailure() {
                            TapjoyVideo.this.onConnectFailure();
                        }
                    });

                    // SDK debug output is switched on whatever the value of DEBUG_MODE.
                    Tapjoy.setDebugEnabled(true);

                }else {
                    directPlayPlacement.requestContent();
                }
            }

        });

    }

    /**
     * Runs after a successful connect. It posts a second cache-start event, then builds the
     * PLACEMENT_NAME placement and attaches both listeners before requestContent is called.
     */
    protected void onConnectSuccess(final Context context) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "ourblock-->" + mOurBlockId);
        }

        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START,
                        AggregationAdConfiguration.TapjoyVersion,
                        "Tapjoy",
                        AggregationAdConfiguration.VideoAd));

        TJPlacementImplListener listener = new TJPlacementImplListener();
        TJPlacementImplVideoListener videoListener = new TJPlacementImplVideoListener();

        directPlayPlacement = new TJPlacement(context, PLACEMENT_NAME, listener);
        directPlayPlacement.setVideoListener(videoListener);
        directPlayPlacement.requestContent();

    }

    /**
     * directPlayPlacement stays null after a failure, so the next preload tries to connect again.
     */
    protected void onConnectFailure() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "Tapjoy onConnectFailure");
        }
        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Tapjoy show: " + activity + " " + blockId + " " + ourBlockId);
        }

        // These fields are replaced on every show, so later callbacks report this activity and
        // this ourBlockId.
        mActivity = activity;
        mBlockId = blockId;
        mOurBlockId = ourBlockId;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The two timestamps bracket only the execute call that hands the task to the
                // video executor, not the display of the ad.
                long startTime = System.currentTimeMillis();
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "Tapjoy show startTime-->" + startTime);
                }

                ThreadPoolExecutorManger.getInstance().getVideoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Content available and ready: showContent is called. Available but not
                        // yet ready: nothing happens and no failure is reported. No placement or
                        // no content: onPlayFailed fires and the status becomes FAILED.
                        if (directPlayPlacement != null && directPlayPlacement.isContentAvailable()) {
                            if (directPlayPlacement.isContentReady()) {
                                directPlayPlacement.showContent();
                            }

                        } else {
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                            }

                        }

                    }
                });

                long endTime = System.currentTimeMillis();
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "Tapjoy show endTime-->" + endTime);
                    Log.d(TAG, "show time interval-->" + (endTime - startTime));
                }
            }
        });

    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "TapjoyVideo getStatusCode: " + statusCode);
        }

        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Balances the Tapjoy.onActivityStart made in preload, using the most recently stored
     * activity.
     */
    public void onStop() {
        Tapjoy.onActivityStop(mActivity);
    }


    /**
     * Video-phase callbacks: start sets FINISHED and calls onVideoStarted, complete only raises
     * isReward, and error sets FAILED and calls onPlayFailed.
     */
    private class TJPlacementImplVideoListener implements TJPlacementVideoListener{
        private static final String TAG = "TJPlacementImplVideoListener";

        @Override
        public void onVideoStart(TJPlacement placement) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onVideoStart");
            }

            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO,
                            AggregationAdConfiguration.TapjoyVersion,
                            "Tapjoy",
                            AggregationAdConfiguration.VideoAd));

            // The status becomes FINISHED once playback starts, so getStatusCode no longer reports
            // READY for content that has been used.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }

        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onVideoComplete");
            }
            // Only the flag is set here; the reward event and the listener report wait for
            // onContentDismiss.
            isReward = true;
        }

        @Override
        public void onVideoError(TJPlacement placement, String errorMessage) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onVideoError-->" + errorMessage);
            }

            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;

            if(mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }

        }

    }


    /**
     * Content-phase callbacks: ready, show, dismiss and request failure change state or notify the
     * listener, while purchase requests, request success and reward requests are only logged.
     */
    private class TJPlacementImplListener implements TJPlacementListener{
        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onContentDismiss(TJPlacement placement) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onContentDismiss");
            }
            // The reward event is posted only when isReward is true. The close event is posted
            // and the listener below receives the flag either way.
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD,
                                AggregationAdConfiguration.TapjoyVersion,
                                "Tapjoy",
                                AggregationAdConfiguration.VideoAd));
            }

            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO,
                            AggregationAdConfiguration.TapjoyVersion,
                            "Tapjoy",
                            AggregationAdConfiguration.VideoAd));
            // Example: show, start, complete, then dismiss posts the reward event and the end
            // event, then calls onVideoFinished with true. A dismiss before completion posts only
            // the end event and passes false.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                isReward = false;
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onContentReady");
            }
            // The ready event carries an empty block id, while the listener receives mOurBlockId.
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY,
                            AggregationAdConfiguration.TapjoyVersion,
                            "Tapjoy",
                            AggregationAdConfiguration.VideoAd));

            // READY is the state the aggregation layer reads through getStatusCode before it calls
            // show.
            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;

            if(mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }

        }

        @Override
        public void onContentShow(TJPlacement placement) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onContentShow");
            }
            // isReward is cleared at each new show, so a completion left from an earlier video
            // cannot reward this one; the status stays LOADING until onVideoStart.
            isReward = false;
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onPurchaseRequest");
            }
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onRequestSuccess");
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onRequestFailure");
            }
            // A request failure calls onVideoFailed but leaves statusCode unchanged.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            if(AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Tapjoy onRewardRequest");
            }
        }


    }





}
