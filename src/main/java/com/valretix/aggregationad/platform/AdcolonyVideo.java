/*
 * Wraps the AdColony SDK as a rewarded-video platform for the aggregator. preload first checks by
 * reflection that the SDK is present, stores the activity, listener and zone id, then on the UI
 * thread configures AdColony and, on the first run only, registers an availability listener and a
 * V4VC reward listener. show builds a V4VC ad for the stored zone when its status is "active",
 * with this object as the ad listener, so the SDK later calls onAdColonyAdStarted and
 * onAdColonyAdAttemptFinished here. The static statusCode is shared by every instance and moves
 * through loading, ready and finished as these callbacks arrive. isReward is set by the reward
 * listener and is read and cleared when the attempt finishes; each step also posts an analytics
 * event.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

/**
 * Adcolony渠道
 */

public class AdcolonyVideo extends VideoBasePlatform implements AdColonyAdListener {

    private static final String TAG = "ValretixAd_AdcolonyVideo";

    /**
     * NAME is the platform label in every report and in onVideoStarted; CLASS_NAME is the SDK
     * class probed in preload; VERSION goes into every report.
     */
    public static final String NAME = "Adcolony";
    public static final String CLASS_NAME = "com.jirbo.adcolony.AdColonyAd";
    public static final String VERSION = AggregationAdConfiguration.AdcolonyVersion;

    /**
     * 渠道初始化状态
     * 0-无初始化操作
     * 1-有初始化操作，但未收到Available回调；
     * 2-有初始化操作，且收到Available回调；
     * 3-尝试拉取视频，并收到AttemptFinished回调；
     */
    public static int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    private Activity mActivity;
    /**
     * mBlockId is the AdColony zone id, used for configure and statusForZone; it stays null until
     * a non-empty id is supplied.
     */
    private String mBlockId;
    /**
     * Caller-side block id used in reports and listener callbacks; it stays "" until show supplies
     * one, so the ready callback can report an empty id.
     */
    private String mOurBlockId = "";
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private AdColonyV4VCAd ad;
    /**
     * Set only by a successful V4VC reward and cleared after onAdColonyAdAttemptFinished has
     * reported it.
     */
    public boolean isReward = false;
    /**
     * Guards the one-time registration of the AdColony listeners, so repeated preloads do not
     * stack duplicate callbacks.
     */
    private boolean isListening;

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                        VideoEventListener videoEventListener) {
        try {
            // Class.forName throws when the SDK is not on the classpath; the catch returns, so no
            // configuration or listener setup happens without the SDK.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                Log.v(TAG, "Adcolony is not exist!");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null listener keeps the one from an earlier preload.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        mActivity = activity;
        // The context is taken from the first activity only; later preloads keep it even if the
        // activity changes.
        if (mContext == null)
            mContext = mActivity;

        // An empty blockId keeps the previous zone, so configure below may receive null on a first
        // call without an id.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "AdColony preload: " + activity + " " + appkey + " blockId-->" + blockId);
                }

                //上报调用预加载
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                        generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START
                                , VERSION, NAME, AggregationAdConfiguration.VideoAd));

                // Runs on every preload; appkey is the AdColony app id and mBlockId the zone.
                AdColony.configure(mActivity, "version:1.0,store:google", appkey, mBlockId);
                // Set before the availability callback can move it to ready.
                statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;

                // Only the first preload run adds the availability listener and the V4VC listener.
                if (isListening) {
                    return;
                }
                isListening = true;
                AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
                    @Override
                    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "onAdColonyAdAvailabilityChange");
                        }
                        if (available) {
                            //上报创建缓存
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                                    generateReportInfoBean("", AggregationAdConfiguration.POST_VIDEO_READY
                                            , VERSION, NAME, AggregationAdConfiguration.VideoAd));

                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                            }
                        } else {
                            // Losing availability drops back to loading, so callers stop treating
                            // the platform as ready.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        }
                    }
                });

                AdColony.addV4VCListener(new AdColonyV4VCListener() {
                    @Override
                    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                        // Failed rewards leave the flag untouched, so it keeps whatever value it
                        // had until the attempt finishes.
                        if (reward.success()) {
                            isReward = true;
                        }
                    }
                });


            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdColony show: " + activity + " " + blockId + " " + ourBlockId + "   " + AdColony.statusForZone(blockId));
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any status other than "active" makes show do nothing, and no start or finish
                    // callback follows; exceptions from the SDK call are only printed.
                    if (AdColony.statusForZone(mBlockId).equals("active")) {
                        // The confirmation dialog is disabled, and this object receives the start
                        // and finish callbacks.
                        ad = new AdColonyV4VCAd().withConfirmationDialog(false).withListener(AdcolonyVideo.this);
                        //上报渲染视频
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                                generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW
                                        , VERSION, NAME, AggregationAdConfiguration.VideoAd));

                        // The show report is posted before ad.show(), so it is recorded even if
                        // playback never starts.
                        ad.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getStatusCode() {
        // Returns the static value, so every instance reports the same state.
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adcolony getStatusCode: " + statusCode);
        }
        //0-无初始化操作；
        //1-有初始化操作，但未收到Available回调；
        //2-有初始化操作，且收到Available回调；
        //3-尝试拉取视频，并收到AttemptFinished回调；
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdColonyAdAttemptFinished");
        }
        //上报视频关闭
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO
                        , VERSION, NAME, AggregationAdConfiguration.VideoAd));

        // Without a listener, only the end-video report is posted; status is not updated and
        // isReward is not cleared.
        if (mVideoEventListener != null) {
            //0-无初始化操作；
            //1-有初始化操作，但未收到Available回调；
            //2-有初始化操作，且收到Available回调；
            //3-尝试拉取视频，并收到AttemptFinished回调；

            if (mBlockId != null) {
                // After playback, a zone that is still "active" returns to READY so another show
                // can play at once; any other zone status leaves it FINISHED.
                if (AdColony.statusForZone(mBlockId).equals("active")) {
                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                } else {
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                }
            }

            // The reward report is posted only when the V4VC success callback arrived before this
            // attempt finished.
            if (isReward) {
                //上报视频完成
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                        generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD
                                , VERSION, NAME, AggregationAdConfiguration.VideoAd));
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }

            // Cleared so the next ad starts without this ad's reward.
            isReward = false;
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdColonyAdStarted");
        }

        // Playback start sets FINISHED, so the platform is not reported ready while a video is on
        // screen; the finish callback may set it back to READY.
        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;

        //上报视频播放
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO
                        , VERSION, NAME, AggregationAdConfiguration.VideoAd));

        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
        }
    }

    /**
     * Forwards the activity lifecycle to AdColony, using the activity stored by preload.
     */
    public void onResume() {
        AdColony.resume(mActivity);
    }

    public void onPause() {
        AdColony.pause();
    }


}
