/*
 * Adapts Chartboost rewarded video, always at location "Default", to the aggregation layer's
 * VideoBasePlatform. preload checks that the SDK class loads and that appkey and the listener are
 * present. On the first call it posts work to the UI thread that reports cache start, starts the
 * SDK, installs the delegate through ChartBoostInterstitial, drives onCreate and onStart by hand
 * and caches a video. Later calls re-cache or mark READY. show checks the SDK cache on the UI
 * thread and either plays or reports onPlayFailed. The inner delegate updates the static
 * statusCode and the isReward flag, posts analytics and forwards events. Because automatic
 * activity callbacks are turned off, the host has to call the lifecycle forwarders.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * Chartboost视屏广告平台实现类
 */
public class ChartboostVdieo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_ChartboostVideo";

    /**
     * Used by preload's reflection check; a missing class makes Class.forName throw, and preload
     * returns before any state is set.
     */
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";

    public static final String NAME = "Chartboost";

    /**
     * Starts empty, so reports posted before the first show, such as the ready report, carry an
     * empty block id.
     */
    private String mOurBlockId = "";

    /**
     * Replaced by preload when its activity is non-null and by every show. The lifecycle
     * forwarders and the delegate callbacks use whichever was stored last.
     */
    private Activity mActivity;

    /**
     * Application context from the first preload that reaches this point; it is the context for
     * all analytics posts.
     */
    private Context mContext;

    private VideoEventListener mVideoEventListener;

    /**
     * Null until the runnable posted by preload has run on the UI thread; preload uses it to tell
     * a first start from a re-cache.
     */
    private ChartboostSDKDelegate mDelegate;

    private String mBlockId;

    /**
     * 状态码：默认0，未加载1，已加载2，广告正在播放3，广告播放失败4
     */
    public static int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    /**
     * Set by didCompleteRewardedVideo and read when the video is dismissed. For example, complete
     * sets it to true; dismiss then posts the reward and close reports, calls onVideoFinished with
     * true and resets it to false.
     */
    public boolean isReward = false;

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, final String appSecret,
            final VideoEventListener videoEventListener) {
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "Chartboost is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // An empty appkey or a null listener returns before any field is assigned, so a rejected
        // call leaves the earlier state intact.
        if (TextUtils.isEmpty(appkey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appkey not be null");
            }

            return;
        }

        if (videoEventListener == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "videoEventListener not be null");
            }

            return;
        }

        mVideoEventListener = videoEventListener;

        if (activity != null) {
            mActivity = activity;
        }

        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        // Stored only when non-empty, so an empty argument keeps the previous block id.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost preload: " + activity + " " + appkey + " " + blockId);
        }

        // mDelegate is set only inside the posted runnable. It stays null, and this branch is
        // taken again, until the UI thread has run it.
        if (mDelegate == null) {
            // The SDK start runs on the UI thread. Its order is report, start, turn off automatic
            // activity callbacks, build and hand over the delegate, call onCreate and onStart by
            // hand, then cache and mark LOADING.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "appkey-->" + appkey);
                    }
                    // 上报初始化事件
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                                    AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.ChartboostVersion,
                                    "Chartboost", AggregationAdConfiguration.VideoAd));

                    Chartboost.startWithAppId(mActivity, appkey, appSecret);
                    // 手动处理onStart onStop回调
                            Chartboost.setActivityCallbacks(false);
                            mDelegate = new ChartboostSDKDelegate();

                    // Chartboost只有一个delegate：经ChartBoostInterstitial设置，插屏也能收到回调
                    ChartBoostInterstitial.setVideoDelegate(mDelegate);


                    Chartboost.onCreate(mActivity);
                    Chartboost.onStart(mActivity);

                    // "Default" is the same location that hasRewardedVideo and showRewardedVideo
                    // use, so caching and showing refer to one slot.
                    Chartboost.cacheRewardedVideo("Default");
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                }
            });

        } else {
            // 如果没有缓存广告 则请求广告
            if (!Chartboost.hasRewardedVideo("Default")) {
                // 上报初始化事件
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                                AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.ChartboostVersion,
                                "Chartboost",
                                AggregationAdConfiguration.VideoAd));

                statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                Chartboost.cacheRewardedVideo("Default");
            } else {
                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            }
        }

    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost show: " + activity + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        mActivity = activity;

        // show ignores statusCode and asks the SDK directly on the UI thread, so a cached video
        // plays whatever the stored status says.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Chartboost.hasRewardedVideo("Default")) {
                    // 上报播放是操作
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId,
                                    AggregationAdConfiguration.POST_SDK_SHOW,
                                    AggregationAdConfiguration.ChartboostVersion,
                                    "Chartboost",
                                    AggregationAdConfiguration.VideoAd));


                    Chartboost.showRewardedVideo("Default");
                } else {
                    if (mVideoEventListener != null) {
                        // The failure callback gets the ourBlockId argument as passed, which may
                        // be empty, not mOurBlockId. The status turns FAILED only when a listener
                        // is set.
                        mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    }
                }
            }
        });

    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return "Chartboost";
    }

    // 手动处理onStart onStop回调
    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    // 手动处理onResume onPause回调
    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    public void onDestory() {
        Chartboost.onDestroy(mActivity);
    }

    /**
     * Installed once by preload and shared with interstitials through ChartBoostInterstitial;
     * every callback writes the outer statusCode and isReward.
     */
    private class ChartboostSDKDelegate extends ChartboostDelegate {
        private static final String TAG = "ChartboostBeanDeletege";

        @Override
        public void didInitialize() {
            super.didInitialize();
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Chartboost SDK is initialized and ready!");
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didCacheRewardedVideo");
            }

            // 上报缓存完成事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            AggregationAdConfiguration.POST_VIDEO_READY,
                            AggregationAdConfiguration.ChartboostVersion,
                            "Chartboost",
                            AggregationAdConfiguration.VideoAd));

            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
            }

        }




        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didClickRewardedVideo");
            }

            // 上报点击事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            AggregationAdConfiguration.POST_TYPE_CLICK,
                            AggregationAdConfiguration.ChartboostVersion,
                            "Chartboost",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didDisplayRewardedVideo");
            }
            // Status becomes FINISHED as soon as the video is displayed; the next preload sets it
            // back to LOADING or READY.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;

            // 上报开始播放事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            AggregationAdConfiguration.POST_START_VIDEO,
                            AggregationAdConfiguration.ChartboostVersion,
                            "Chartboost",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "Chartboost");
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didDismissRewardedVideo");
            }

            // The completion report is posted only for a rewarded view. A video closed early posts
            // only the close report, and onVideoFinished fires with false.
            if (isReward) {
                // 上报播放完成事件
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_TYPE_REWARD,
                                AggregationAdConfiguration.ChartboostVersion,
                                "Chartboost",
                                AggregationAdConfiguration.VideoAd));
            }
            // 上报关闭事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            AggregationAdConfiguration.POST_END_VIDEO,
                            AggregationAdConfiguration.ChartboostVersion,
                            "Chartboost",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);

                // reset
                isReward = false;
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didCompleteRewardedVideo");
            }

            // Only the flag is set here; the reward report and callback wait until the video is
            // dismissed.
            isReward = true;
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didFailToLoadRewardedVideo");
                Log.d(TAG, "error-->" + error.toString());
            }

            // A load failure clears any pending reward, sets FAILED and notifies the listener. No
            // report is posted for it.
            isReward = false;
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "shouldDisplayRewardedVideo");
            }
            // Leaves the display decision to the SDK's default delegate behaviour and only adds
            // debug logging.
            return super.shouldDisplayRewardedVideo(location);
        }

    }


}
