/*
 * Adapts the house-ad video SDK to the aggregation layer's video platform contract. preload
 * initialises the SDK singleton on the UI thread, show plays the cached ad or reports a play
 * failure, and an inner listener turns SDK callbacks into status codes, analytics events and
 * VideoEventListener calls. The outer object and its listener share state: mStatusCode is read by
 * the caller through getStatusCode, mOurBlockId comes from show and tags later reports, and
 * isReward is set by the reward callback, then read and reset by the close callback. preload must
 * run before show, since it sets mContext and the SDK object that show relies on.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.idreamsky.ad.video.housead.HouseAdVideoSDK;
import com.idreamsky.ad.video.housead.listener.HouseAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

public class HouseAdVideo extends VideoBasePlatform {

    //平台名
    public static final String NAME = "Valretix";
    //平台版本号
    public static final String VERSION = "0.4.0";
    private static final String TAG = "ValretixAd_HouseAdVideo";
    //广告SDK类全名
    public static final String CLASS_NAME = "com.idreamsky.ad.video.housead.HouseAdVideoSDK";
    /**
     * Lifecycle state read by the aggregator. It starts at INIT and becomes LOADING once the SDK
     * is initialised or while the cache is empty. It is READY when a loaded ad is confirmed
     * cached, FINISHED once playback starts, and FAILED on a load or play failure.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Null until the first preload's UI-thread runnable assigns the SDK singleton, and set back to
     * null by onDestory so that the next preload initialises it again.
     */
    private HouseAdVideoSDK mHouseAdVideoSDK;
    private HouseAdListenerImpl mAdListenerImpl;
    /**
     * Only show updates this id, and only with a non-empty value; every later report and listener
     * call carries it. It stays null until such a show, so load callbacks that fire earlier pass a
     * null id.
     */
    private String mOurBlockId;
    /**
     * Records whether the SDK granted a reward during the current playback; onAdClose uses it to
     * choose the reward report and the flag for onVideoFinished, then clears it so the next video
     * starts unrewarded.
     */
    private boolean isReward=false;


    /**
     * 获取平台的名称
     *
     * @return
     */
    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * 平台当前自己的状态，
     *
     * @return
     */
    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 调用平台预缓存，保留与接口，具体有平台自己实现
     *
     * @param pActivity
     * @param pBlockId
     * @param pVideoEventListener
     */
    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {

        //判断平台SDK是否存在
        try {
            // Class.forName throws when the SDK is not on the classpath; the catch then ends
            // preload before any SDK type is touched.
            Class sdk = Class.forName(CLASS_NAME);
            if (sdk == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "HouseAd is not exist!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        }

        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        // The application context is the one used by every later analytics post in this class,
        // including those from the listener callbacks.
        mContext = mActivity.getApplicationContext();
        //初始化上报
        AnalysisBuilder.getInstance().postEvent(
                mContext,
                InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // On the first preload, initialisation is posted to the UI thread, so the SDK field and
        // LOADING status appear only when the runnable runs, not when preload returns.
        if (mHouseAdVideoSDK == null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mHouseAdVideoSDK = HouseAdVideoSDK.getInstance();
                    mAdListenerImpl = new HouseAdListenerImpl();
                    // The listener passed here is the route by which load, show, reward and close
                    // events reach this class.
                    mHouseAdVideoSDK.init(mActivity, pAppkey, pBlockId, mAdListenerImpl);

                    mHouseAdVideoSDK.setDebugLog(true);
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                }

            });
        } else {
            // Later preloads send no new request and only re-read the SDK cache: a cached ad gives
            // READY, an empty cache gives LOADING.
            if (mHouseAdVideoSDK.getCacheReady(mActivity)) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            } else {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            }
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Nulling the field after destroying the SDK makes a later show skip playback and a later
     * preload build and initialise the SDK again.
     */
    public void onDestory() {
        if (mHouseAdVideoSDK != null) {
            mHouseAdVideoSDK.onDestory();
            mHouseAdVideoSDK = null;
        }
    }


    /**
     * 展示广告
     *
     * @param pActivity
     * @param pBlockId
     */
    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAdVideo show: " + pActivity);
        }
        // An empty id keeps the previous one, so repeated shows without an id still tag events
        // with the last known block.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // 上报
        AnalysisBuilder.getInstance().postEvent(
                mContext,
                InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.VideoAd));


        // With no SDK, because preload has not finished or onDestory ran, show still sends the
        // show report but neither plays nor notifies the listener.
        if (mHouseAdVideoSDK != null) {
            if (mHouseAdVideoSDK.getCacheReady(pActivity)) {
                mHouseAdVideoSDK.show(pActivity);
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "HouseAd \u672a\u5c31\u7eea");
                }
                // This path passes the caller's pOurBlockId, while the SDK callbacks pass the
                // stored mOurBlockId.
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(pActivity, pOurBlockId);
                }
            }
        }
    }


    /**
     * Writes the outer fields directly; most callbacks post an analytics event, and each callback
     * reaches mVideoEventListener only when one is set.
     */
    private class HouseAdListenerImpl implements HouseAdListener {

        /**
         * 广告请求失败
         *
         * @param
         */
        public void onAdFailed(Activity pActivity, String blockId, int errorCode) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdFailed");
            }

            // FAILED tells the aggregator this platform currently has no ad to offer.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(pActivity, mOurBlockId);
            }

        }

        public void onAdClick(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdClick");
            }
            //广告点击回调上报
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, VERSION, NAME, AggregationAdConfiguration.VideoAd));


            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }

        }

        public void onAdClose(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "HouseAd onAdClose  isReward-->" +isReward);
            }
            //视频播放完成关闭事件上报
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            // The reward report follows the end-of-video report and is sent only when onAdReward
            // fired during this playback.
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance()
                                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION, NAME, AggregationAdConfiguration.VideoAd));
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(pActivity, mOurBlockId,isReward);
            }
            isReward=false;

        }

        public void onAdLoaded(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdLoaded");
            }

            boolean cacheReady = mHouseAdVideoSDK.getCacheReady(mActivity);
            Log.d(TAG, "onAdLoaded getCacheReady -->" + cacheReady);
            // The ready report uses an empty block id because a load is not tied to any show call.
            if (mHouseAdVideoSDK != null && cacheReady) {
                // 上报
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance()
                                .generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY, VERSION, NAME, AggregationAdConfiguration.VideoAd));

                if (mVideoEventListener != null) {
                    // The status becomes READY only when a listener is set; without one it keeps
                    // its previous value.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            }

        }

        public void onAdReward(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdReward");
            }
            if (mVideoEventListener != null) {
                // The reward is recorded only when a listener is set, so without one the close
                // callback sends no reward report and passes false.
                isReward=true;
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
            }

        }

        public void onAdShow(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdShow");
            }
            //开始播放广告上报
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION, NAME, AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                // Starting playback moves the status to FINISHED, so the aggregator stops seeing
                // this platform as READY until a later preload or load changes it.
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }

        }

        public void onPlayFailed(Activity pActivity, String blockId) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onPlayFailed");
            }
            if (mVideoEventListener != null) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                mVideoEventListener.onPlayFailed(pActivity, mOurBlockId);
            }
        }
    }

}
