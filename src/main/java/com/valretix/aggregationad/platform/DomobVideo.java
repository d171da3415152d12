/*
 * Connects an independent-video SDK to the aggregation video-platform contract. Every preload
 * posts a cache-start event. The first one initializes the SDK manager with the app key on the UI
 * thread and registers one listener. Later preloads either mark ready from the cached flag or ask
 * the SDK to check availability. The availability callback sets the shared status and cache flag,
 * and show presents video only while the status is ready. Playback callbacks post analytics and
 * call the caller's VideoEventListener, using a reward flag that is set on complete play and
 * cleared on close or error.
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
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

/**
 * 第三方广告平台 Domob Video
 *
 */
public class DomobVideo extends VideoBasePlatform {
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private static final String TAG = "ValretixAd_DomobVideo";

    private DomobListener mDomobListener;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    /**
     * Set true only when availability reports a finished cache. Start of a load and the
     * downloading or no-video states clear it. It lets a later preload go straight to ready
     * without asking the SDK.
     */
    private boolean isCacheReady;
    private Context mContext;
    private boolean isReward;
    /**
     * Set only by show with a non-empty id. It is null before the first show, so ready and failure
     * callbacks that come earlier carry a null id.
     */
    private String mOurBlockId;
    private static final String VERSION = "1.1.2";
    public static final String NAME = "Domob";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener
            pVideoEventListener) {

        try {
            Class sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Domob is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Domob preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pAppSecret);
        }
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        // The context comes from the first activity seen and is not replaced by later preloads.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }

        // Posted with an empty block id on every preload that passes the class check, before the
        // branch below.
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START,
                        VERSION, NAME, AggregationAdConfiguration.VideoAd));
        // The listener field is assigned inside the posted runnable, so it stays null until that
        // runnable has run on the UI thread.
        if(mDomobListener==null){
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status becomes loading. Ready comes only from videoVailable reporting a
                    // finished cache.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    //初始化广告位
                    IndependentVideoManager.newInstance().init(mActivity, pAppkey);
                    IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
                    //添加监听
                    mDomobListener = new DomobListener();
                    IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
                }
            });
        }else{
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Domob preload isCacheReady-->" + isCacheReady);
            }
            // With a cached video the status becomes ready with no SDK call. Otherwise
            // checkVideoAvailable is called, and its answer arrives through videoVailable.
            if (isCacheReady) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            } else {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
            }
        }
    }
    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DomobVideo show: " + pActivity);
        }
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // Presenting changes neither the status nor the cache flag here. Only the listener's
        // availability callback moves them.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            //显示视频广告
            IndependentVideoManager.newInstance().presentIndependentVideo(pActivity);
        }
    }

    private class DomobListener implements IndependentVideoListener {

        @Override
        public void videoDidStartLoad() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoDidStartLoad");
            }
            // Clears only the cache flag and leaves the status as it is.
            isCacheReady = false;
        }
        @Override
        public void videoDidFinishLoad(boolean isFinished) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoDidFinishLoad-->" + isFinished);
            }
            // Tells the listener the video is ready but leaves the status unchanged, so show still
            // waits for videoVailable to report a finished cache.
            if (isFinished && mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }
        }
        @Override
        public void videoDidLoadError(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoPlayError-->" + error);
            }
            // Clears the reward flag and reports failure to the listener. The status is left as it
            // is.
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }
        @Override
        public void videoDidClosed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoDidClosed");
                Log.d(TAG, "Domob isReward-->" + isReward);
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            // The reward event follows the end event, and only after a complete play with no later
            // play error. The flag is cleared after the listener call, so each playback starts
            // unrewarded.
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD,
                                VERSION, NAME, AggregationAdConfiguration.VideoAd));
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            isReward = false;
        }
        @Override
        public void videoCompletePlay() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoCompletePlay");
            }
            // Only a full play earns the reward. A videoPlayError before closing clears it again.
            isReward = true;
        }

        @Override
        public void videoPlayError(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Domob videoPlayError-->" + error);
            }
            // Clearing the flag here makes a close after a play error report no reward.
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void videoWillPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Domob videoWillPresent");
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void videoVailable(IndependentVideoAvailableState availableState) {
            // Downloading and no-video both set failed rather than loading, so show refuses until
            // a finished cache sets ready. Only the finished-cache case posts the video-ready
            // event, and that event carries an empty block id.
            switch (availableState) {
                case VideoStateDownloading:
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "Domob VideoStateDownloading");
                    }
                    isCacheReady = false;
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    break;
                case VideoStateFinishedCache:
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "Domob VideoStateFinishedCache");
                    }
                    isCacheReady = true;
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY,
                                    VERSION, NAME, AggregationAdConfiguration.VideoAd));
                    break;
                case VideoStateNoExist:
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "Domob VideoStateNoExist");
                    }
                    isCacheReady = false;
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    break;
            }
        }
    }

    /**
     * Removes the listener from the SDK and clears the field, so a later preload on this instance
     * takes the first-call branch and registers a listener again.
     */
    public void onDestroy(){
        if(mDomobListener!=null){
            IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
            mDomobListener = null;
        }
    }
}
