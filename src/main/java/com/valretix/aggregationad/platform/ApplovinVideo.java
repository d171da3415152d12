/*
 * Wraps the AppLovin incentivized interstitial as a rewarded video platform. preload creates the
 * ad object once, starts a load and moves statusCode from loading to ready or failed, posting
 * cache start and ready events. show runs on the UI thread and displays only when the SDK reports
 * an ad ready; its playback, display and click callbacks post analytics events and forward to the
 * stored VideoEventListener. The fullyWatched flag from playback end is held in isReward until the
 * ad is hidden, where it decides the reward event and the finish callback, and is then cleared.
 * preload must run before show, since show does nothing while the ad object is null.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import java.util.Map;

/**
 * 功能描述：Applovin视频实现类
 */
public class ApplovinVideo extends VideoBasePlatform {
    private static final String TAG = "ValretixAd_ApplovinVideo";
    /**
     * 广告状态： 0 初始化状态  1 加载中  2加载完成  3 开始播放   4加载失败
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Applovin对应广告位类对象
     */
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;
    /**
     * Set from fullyWatched when playback ends and read when the ad is hidden. It is reset to
     * false after each hide so a later show starts unrewarded.
     */
    public boolean isReward = false;
    /**
     * Application context captured on the first preload and reused for every analytics post; it
     * stays null until then.
     */
    private Context mContext;
    /**
     * Block id used in callbacks and reports. Only show sets it, so load callbacks that fire
     * before the first show pass the empty string.
     */
    private String mOurBlockId = "";
    /**
     * Listener kept across calls; a null argument to preload leaves the earlier listener in place.
     */
    private VideoEventListener mVideoEventListener;


    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret, VideoEventListener videoEventListener) {
        // Class.forName throws when the AppLovin SDK class is not on the classpath, and the catch
        // then returns before any state changes.
        try {
            if (Class.forName("com.applovin.sdk.AppLovinAd") == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "Applovin is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin preload: " + activity + " " + appkey + " " + blockId);
        }
        // Only the first activity's application context is kept; later activities do not replace
        // it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (videoEventListener != null)
            mVideoEventListener = videoEventListener;
        // The cache start event is posted with an empty block id, because preload does not receive
        // our block id.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
        // The SDK is initialized and the ad object created only once. Later preloads reuse the
        // same object and only start a new load.
        if (appLovinIncentivizedInterstitial == null) {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        }
        // Marked loading before the asynchronous request, so getStatusCode reports the pending
        // load until a callback below replaces it.
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int errorCode) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "failedToReceiveAd: " + errorCode);
                }

                // The ad object is kept after a failed load, so a later preload retries with it.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(activity, mOurBlockId);
                }
            }

            @Override
            public void adReceived(final AppLovinAd appLovinAd) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "adReceived: " + appLovinAd);
                }
                // Ready lets callers that poll getStatusCode know show will find an ad.
                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(activity, mOurBlockId);
                }
            }
        });
    }


    /**
     * The blockId argument is not used. An empty ourBlockId keeps the previous value, so reports
     * keep the last non-empty id.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin show: " + activity + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId))
            mOurBlockId = ourBlockId;

        // The readiness check and display run on the UI thread, so show returns before the ad
        // appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appLovinIncentivizedInterstitial != null) {
                    // When no ad is ready nothing is shown and no callback fires, so callers
                    // should check getStatusCode first.
                    if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));

                        // The reward listener callbacks are left empty; the reward is judged only
                        // by fullyWatched from the playback listener.
                        appLovinIncentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
                            @Override
                            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

                            }

                            @Override
                            public void userOverQuota(AppLovinAd appLovinAd, Map map) {

                            }

                            @Override
                            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

                            }

                            @Override
                            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

                            }

                            @Override
                            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                            }
                        }, new AppLovinAdVideoPlaybackListener() {
                            @Override
                            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "videoPlaybackEnded: " + appLovinAd + "   " + percentViewed + "   " + fullyWatched);
                                }
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
                                // For example, playback that ends with fullyWatched true gives
                                // isReward true, and a video left part way gives false, which
                                // adHidden then reports.
                                isReward = fullyWatched;
                            }

                            @Override
                            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "videoPlaybackBegan: " + appLovinAd);
                                }
                                // Playback start moves the status to STATUS_CODE_FINISHED, the
                                // same value adHidden uses when no further ad is ready.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoStarted(activity, mOurBlockId, "Applovin");
                                }
                            }
                        }, new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "adDisplayed: " + appLovinAd);
                                }
                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "adHidden: " + appLovinAd);
                                }

                                // After hiding, the status goes back to ready if the SDK already
                                // holds another displayable ad, otherwise to finished, so a new
                                // preload is needed.
                                if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                } else {
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                }

                                if (mVideoEventListener != null) {
                                    // The reward event and the finish callback both sit inside the
                                    // listener null check, so without a listener no reward event
                                    // is posted.
                                    if (isReward) {
                                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
                                    }
                                    mVideoEventListener.onVideoFinished(activity, mOurBlockId, isReward);
                                }
                                // Cleared so the next show does not inherit this reward.
                                isReward = false;
                            }
                        }, new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(AppLovinAd appLovinAd) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "adClicked: " + appLovinAd);
                                }
                                // Each click is reported with our block id before the listener is
                                // told.
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_CLICK, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.VideoAd));
                                if (mVideoEventListener != null) {
                                    mVideoEventListener.onVideoClick(activity, mOurBlockId);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns one of the states 0 to 4 described on statusCode.
     */
    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        // Same platform string used in every analytics report and in onVideoStarted.
        return "Applovin";
    }
}
