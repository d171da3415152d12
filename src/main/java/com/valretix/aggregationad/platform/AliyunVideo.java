/*
 * Adapts the NGA video SDK to the aggregation layer's VideoBasePlatform contract. preload first
 * checks that the SDK class is on the classpath, then either starts a one-time SDK init or, once
 * init has succeeded, asks the SDK to load an ad on the UI thread. The inner listener turns SDK
 * callbacks into status-code changes, analytics events and VideoEventListener calls, and show
 * plays the cached controller. The status, controller, reward flag and block id are fields shared
 * between the outer methods and the listener. A preload that triggers init returns without
 * loading, so another preload after init succeeds is needed before any ad loads.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.utility.ContextUtil;

public class AliyunVideo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_AliyunVideo";
    private static final String VERSION = "2.0.3";
    private static final String NAME = "Aliyun";
    public static final String CLASS_NAME = "cn.sirius.nga.properties.NGAVideoProperties";

    /**ad init status*/
    private boolean isInit;
    /**sdk init in progress*/
    private boolean isIniting;

    private Activity mActivity;
    private String mBlockId;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private NGAVideoProperties mNgaVideoProperties;
    private AliyunVideoListener mVideoListener;
    /**
     * Goes from INIT to LOADING in preload, to READY in onReadyAd and to FINISHED in onShowAd. It
     * becomes FAILED on a bad argument, an init failure, a show that cannot play, or onErrorAd.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**valretix ourblockId*/
    private String mAppBlockId;

    /**
     * Set by onReadyAd and cleared by onCompletedAd, so each completed playback needs a new load
     * before show can play again.
     */
    private NGAVideoController mController;

    /**
     * Raised by onCompletedAd and consumed by onCloseAd, which reports it and then resets it to
     * false so the next ad starts unrewarded.
     */
    boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Aliyun getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    /**
     * Validates the activity and block id before any SDK work; if either is invalid the status
     * becomes FAILED and the method returns without notifying the listener. A missing SDK class
     * returns even earlier and leaves the status as it was.
     */
    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Aliyun preload: " +  pAppkey + "   " + pBlockId);
        }


        //检查是否加入依赖
        Class sdkClass = null;
        try {
            // Class.forName throws when the NGA SDK is not bundled, which is how the adapter
            // detects the optional dependency.
            sdkClass = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (sdkClass != null) {
            // A null listener keeps the one stored by an earlier preload rather than clearing it.
            if (pVideoEventListener != null) {
                mVideoEventListener = pVideoEventListener;
            }
            if (pActivity == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "activity error");
                }
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }
            mActivity = pActivity;
            // The application context is kept for analytics posts and the network check in show,
            // so those do not hold on to the activity.
            mContext = pActivity.getApplicationContext();

            if (TextUtils.isEmpty(pBlockId)) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "pBlockId error");
                }
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }
            mBlockId = pBlockId;

            // Init and load never happen in the same call. The first call only starts init and
            // returns, and isIniting stops a second init while the first is pending. Calls made
            // during init also return without loading.
            if (!isInit) {
                if (!isIniting) {
                    isIniting = true;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NGASDK ngasdk = NGASDKFactory.getNGASDK();
                            ngasdk.setDebugMode(true);
                            // Both callbacks clear isIniting, so after a failed init the next
                            // preload call starts init again.
                            ngasdk.init(mActivity.getApplication(), pAppkey, new NGASDK.InitCallback() {
                                @Override
                                public void success() {
                                    isIniting = false;
                                    isInit = true;
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.i(TAG, "Aliyun Video init success");
                                    }

                                }

                                @Override
                                public void fail(Throwable throwable) {
                                    isIniting = false;
                                    isInit = false;
                                    if (throwable != null) {
                                        throwable.printStackTrace();
                                    }
                                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.i(TAG, "Aliyun Video init fail");
                                    }
                                }
                            });
                        }
                    });

                }
                return;
            }
            // Posted once per load attempt after init, with an empty block id, because the app
            // block id only arrives through show.
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            // The properties object and its listener are built once and reused; later preloads
            // only issue another loadAd on the same properties.
            if (mNgaVideoProperties == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNgaVideoProperties = new NGAVideoProperties(pActivity, pAppkey, mBlockId);
                        mVideoListener = new AliyunVideoListener();
                        mNgaVideoProperties.setListener(mVideoListener);
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        ngasdk.loadAd(mNgaVideoProperties);

                    }
                });

            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        ngasdk.loadAd(mNgaVideoProperties);
                    }
                });
            }
            // Set right after the Runnable is posted, so callers can see LOADING before the UI
            // thread has issued the request.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        }
    }

    /**
     * The id passed here is kept for all later reports, including callbacks for later loads; until
     * show first supplies one, the listener callbacks report a null id.
     */
    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Aliyun show: " + pOurBlockId);
        }
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mAppBlockId = pOurBlockId;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plays only when a controller from onReadyAd still holds a cached ad and
                // ContextUtil reports the network as "wifi". In any other case the status becomes
                // FAILED and onPlayFailed is called instead.
                if (mController != null && mController.hasCacheAd() && ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.VideoAd));
                    mController.showAd();
                } else {
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(pActivity, mAppBlockId);
                    }
                }
            }
        });
    }

    private class AliyunVideoListener implements NGAVideoListener {
        @Override
        public void onRequestAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onRequestAd");
            }
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onReadyAd");
            }
            // Storing the controller here is what lets show play; without a ready callback every
            // show call ends in onPlayFailed.
            mController = (NGAVideoController) controller;
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_VIDEO_READY, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onShowAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onShowAd");
            }
            // FINISHED is set as soon as playback starts, not at close, so a caller polling the
            // status sees the ad as used once it is on screen.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, "Aliyun");

            }
        }

        @Override
        public void onCompletedAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onCompletedAd");
            }
            isReward = true;
            // Clearing the controller means a later show fails until a fresh load reaches
            // onReadyAd again.
            mController = null;
        }

        @Override
        public void onClickAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onClickAd");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);

            }
        }

        /**
         * Finish is reported here, in this order: event "2", event "3" only when rewarded, then
         * onVideoFinished.
         */
        @Override
        public void onCloseAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.v(TAG, "onCloseAd");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);

            }
            isReward = false;
        }

        @Override
        public void onErrorAd(int code, String msg) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Aliyun Video onErrorAd code-->" + code + "  msg-->" + msg);
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            // Error code 13002 also triggers onPlayFailed before onVideoFailed; every other code
            // reports only onVideoFailed.
            if (code == 13002 && mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mAppBlockId);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mAppBlockId);

            }
        }
    }

}
