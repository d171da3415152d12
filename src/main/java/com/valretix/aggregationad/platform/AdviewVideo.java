/*
 * Wraps the AdView video SDK as a rewarded-video platform. preload checks that the SDK class loads
 * and that the activity and app key are present, stores the activity and listener, and builds an
 * AdViewVideoManager on the UI thread bound to the inner listener. That listener moves mStatusCode
 * from loading to ready, finished or failed, reports analytics events and forwards each event to
 * the VideoEventListener. show plays only after the ready callback has fired, so preload must run
 * first. The reward flag is set by the finish callback and handed over on close.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kuaiyou.video.AdViewVideoInterface;
import com.kuaiyou.video.AdViewVideoManager;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class AdviewVideo extends VideoBasePlatform {

    /**
     * Looked up with Class.forName at the start of preload; if the SDK is absent, the exception is
     * caught and preload returns before touching any state.
     */
    public static final String CLASS_NAME = "com.kuaiyou.video.AdViewVideoManager";

    private static final String TAG = "ValretixAd_AdViewVideo";

    private AdViewVideoManager mAdViewVideoManager;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private AdViewListenerImpl mAdViewListener;
    private Context mContext;
    /**
     * Only show assigns this, so callbacks that fire before the first show with a non-empty id
     * pass null to the listener.
     */
    private String mGameBlockId;
    /**
     * Read by getStatusCode; written only inside preload's UI-thread runnable and the listener
     * callbacks.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Set when a video plays to its end, read and cleared when it closes.
     */
    private boolean isReward;

    @Override
    public String getPlatformName() {
        return "Adview";
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, final String pBlockId, final String pAppSecret, VideoEventListener pVideoEventListener) {
        try {
            // A missing class throws rather than yielding a value, so the catch below is what ends
            // preload in that case.
            Class<?> adview = Class.forName(CLASS_NAME);
            if (adview == null && AggregationAdConfiguration.DEBUG_MODE)
                Log.e(TAG, "AdView is not exist!");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (pActivity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.e(TAG, "Activity not be null");
            return;
        }
        if (TextUtils.isEmpty(pAppkey)) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.e(TAG, "appkey not be null");
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "AdView preload: " + "activity-->" + pActivity + "\nappkey-->" + pAppkey + "\nblockid-->" + pBlockId + "\nappsecret" + pAppSecret);
        // The first preload's application context is kept, while the activity and listener below
        // are replaced on every call.
        if (mContext == null){
            mContext = pActivity.getApplicationContext();
        }
        mActivity = pActivity;
        mVideoEventListener = pVideoEventListener;

        // Reported with an empty block id on every preload that passes the checks, even when a
        // load is already running.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",AggregationAdConfiguration.POST_CACHE_START, "Adview", "Adview",AggregationAdConfiguration.VideoAd));

        // Skipping while loading keeps a repeat preload from building a second manager; after
        // ready, failed or finished, a new manager replaces the old one.
        if (mStatusCode != AggregationAdConfiguration.STATUS_CODE_LOADING) {
            // One listener instance is reused by every manager this object creates.
            if (mAdViewListener == null) {
                mAdViewListener = new AdViewListenerImpl();
            }
            // The status turns to loading only when this runnable runs, not when preload returns.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mAdViewVideoManager = new AdViewVideoManager(mActivity, pAppkey, pBlockId, mAdViewListener, false);
                    mAdViewVideoManager.setVideoOrientation(7);
                }
            });
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pGameBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "AdviewVideo: " + pGameBlockId);
        // An empty id keeps the previous one, so callbacks keep reporting the last non-empty id
        // passed to show.
        if (!TextUtils.isEmpty(pGameBlockId)) {
            mGameBlockId = pGameBlockId;
        }
        // If the ad is not ready or no manager exists, nothing plays and no listener callback
        // fires, so the caller sees no response.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY && mAdViewVideoManager != null) {
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, AggregationAdConfiguration.POST_SDK_SHOW, "Adview", "Adview",AggregationAdConfiguration.VideoAd));
            mAdViewVideoManager.playVideo(pActivity);
        }
    }

    private class AdViewListenerImpl implements AdViewVideoInterface {

        @Override
        public void onReceivedVideo(String vast) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onReceivedVideo vast-->" + vast);
        }

        @Override
        public void onFailedReceivedVideo(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onFailedReceivedVideo error-->" + error);
            // The failed status lets the next preload pass the loading check and start a fresh
            // manager.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoReady() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoReady");
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",AggregationAdConfiguration.POST_VIDEO_READY, "Adview", "Adview", AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mGameBlockId);
            }
        }

        @Override
        public void onVideoStartPlayed() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoStartPlayed");
            // Marking the start as finished means show will not play this manager again, and the
            // next preload may load a new one.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, AggregationAdConfiguration.POST_START_VIDEO, "Adview", "Adview", AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mGameBlockId, "Adview");
            }
        }

        @Override
        public void onVideoFinished() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoFinished");
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            // Only this callback sets the flag, so a video closed before reaching its end yields
            // false on close.
            isReward = true;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, "Adview", "Adview", AggregationAdConfiguration.VideoAd));
        }

        @Override
        public void onVideoClosed() {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onVideoClosed");
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mGameBlockId, AggregationAdConfiguration.POST_END_VIDEO, AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                // Passes the flag gathered since the last close: true after a full play, false if
                // the video closed early.
                mVideoEventListener.onVideoFinished(mActivity, mGameBlockId, isReward);
            }
            // Cleared after reporting so the next play starts unrewarded.
            isReward = false;
        }

        @Override
        public void onPlayedError(String error) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.d(TAG, "onPlayedError error-->" + error);
            // A playback error is sent through onPlayFailed, separate from the load failure sent
            // through onVideoFailed.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mGameBlockId);
            }
        }
    }
}
