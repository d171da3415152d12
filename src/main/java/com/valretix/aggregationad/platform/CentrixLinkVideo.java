/*
 * Adapts the CentrixLink video SDK to the aggregation layer's VideoBasePlatform. preload checks
 * that the SDK class loads, stores the activity, listener and application context, and reports a
 * cache-start event. On its first run it starts the shared SDK instance and registers the inner
 * listener; on later runs it only refreshes mStatusCode from isAdPlayable. show plays the ad only
 * when mStatusCode is READY. The listener's callbacks move mStatusCode, post analytics through
 * AnalysisBuilder and forward each event to the VideoEventListener, so preload has to run before
 * show, which needs mContext and mCentrixlink.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;

import java.util.Map;

/**
 * 融合sdk CentrixLink平台实现类
 */
public class CentrixLinkVideo extends VideoBasePlatform{
    private static final String TAG = "ValretixAd_CentrixLinkVideo";

    /**
     * Loaded by reflection in preload; when the SDK is not on the classpath Class.forName throws,
     * and preload returns before touching any field.
     */
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    /**
     * Only preload stores this. show ignores its own activity argument, so playAD and every
     * listener callback use the activity from the last preload.
     */
    private Activity mActivity;

    /**
     * Application context, taken on the first preload and kept afterwards; it is the context for
     * every analytics post from this object.
     */
    private Context mContext;

    /**
     * Set only by show, and only to a non-empty value. It stays null until then, and every report
     * and listener callback carries it.
     */
    private String mOurBlockId;

    /**
     * Null means this object has not started the SDK yet. preload uses it to choose between a full
     * start and a status refresh.
     */
    private Centrixlink mCentrixlink;

    /**
     * Kept so that onDestroy removes the same listener instance that preload registered.
     */
    private CentrixLinkListener mCentrixLinkListener;

    private VideoEventListener mVideoEventListener;

    /**
     * 状态码：默认0，未加载1，已加载2，广告正在播放3，广告播放失败4
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private String mBlockId;

    /**
     * Stamped by show; centrixLinkVideoADDidShow logs the time from show to display in debug mode.
     */
    private long startTime;

    /**
     * Lifecycle calls go straight to the SDK singleton rather than mCentrixlink, so they work
     * before preload and after onDestroy.
     */
    public void onResume() {
        Centrixlink.sharedInstance().onResume();
    }

    public void onPause() {
        Centrixlink.sharedInstance().onPause();
    }

    /**
     * mCentrixlink is cleared here, so a later preload on this object starts the SDK and adds the
     * listener again.
     */
    public void onDestroy() {
        // Taken from sharedInstance rather than mCentrixlink, so cleanup still reaches the SDK
        // when the field is already null.
        Centrixlink centrixLink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            // 移除监听
            centrixLink.removeEventListeners(mCentrixLinkListener);
        }
        centrixLink.setDebugCallBack(null);
        mCentrixlink = null;
    }

    @Override
    public String getPlatformName() {
        return "CentrixLink";
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "CentrixLinkSDK getStatusCode: " + mStatusCode);
        }

        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener videoEventListener) {
        try {
            // A missing class raises ClassNotFoundException, which the catch below turns into an
            // early return.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "CentrixLinkSDK is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "CentrixLinkSDK preload: activity-->" + activity + " appkey-->" + appkey
                    + " blockid-->" + blockId);
        }
        // These fields are assigned before the start branch because startWithAppID and the later
        // callbacks read mActivity.
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mBlockId = blockId;

        // Only the first preload sets the context; later calls with another activity keep the
        // first application context.
        if (mContext == null)
            mContext = activity.getApplicationContext();
        // 上报初始化事件
        AnalysisBuilder.getInstance().postEvent(
                mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                        AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.CentrixlinkVersion,
                        "CentrixLink", AggregationAdConfiguration.VideoAd));

        // First call: start the SDK with appkey and appSecret, then register the listener.
        // mStatusCode is left unchanged until centrixLinkHasPreloadAD fires. Later calls do not
        // restart the SDK. For example, a cached ad gives READY and no ad gives LOADING.
        if (mCentrixlink == null) {
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, appkey, appSecret);
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            } else
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "CentrixLinkSDK show: " + ourBlockId);
        }

        startTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(ourBlockId))
            mOurBlockId = ourBlockId;

        // Any status other than READY makes show a no-op, with no report and no failure callback.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            // 上报播放是操作
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                            AggregationAdConfiguration.CentrixlinkVersion,
                            "CentrixLink",
                            AggregationAdConfiguration.VideoAd));

            if (mCentrixlink != null) {
                // Even when the status is READY, the SDK is asked again, so an ad that became
                // unavailable since the last status change is not played.
                if (mCentrixlink.isAdPlayable()) {
                    mCentrixlink.playAD(mActivity);
                }
            }
        }
    }

    /**
     * Callbacks from the SDK. They write the outer mStatusCode and read the outer activity, block
     * id and listener.
     */
    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        public void centrixLinkHasPreloadAD(boolean isok) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkHasPreloadAD-->" + isok);
            }

            // A successful preload sets READY, notifies the listener and then posts the ready
            // report. A failure only sets LOADING, with no callback and no report.
            if (isok) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }

                // 上报缓存完成事件
                AnalysisBuilder.getInstance()
                        .postEvent(
                                mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        mOurBlockId,
                                        AggregationAdConfiguration.POST_VIDEO_READY,
                                        AggregationAdConfiguration.CentrixlinkVersion,
                                        "CentrixLink",
                                        AggregationAdConfiguration.VideoAd));
            } else {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            }
        }

        public void centrixLinkVideoADWillShow(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkVideoADWillShow-->");
            }
        }

        public void centrixLinkVideoADDidShow(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkVideoADDidShow-->");
                Log.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            }

            // Status becomes FINISHED once the ad is on screen, so a second show does nothing
            // until the close callback or a later preload moves it back to READY.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            // 上报开始播放事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO,
                            AggregationAdConfiguration.CentrixlinkVersion,
                            "CentrixLink",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "CentrixLink");
            }
        }

        public void centrixLinkVideoADClose(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkVideoADClose-->");
            }
            // On close the SDK is asked whether another ad is already playable. If so the status
            // goes straight to READY, so the next show can play without a new preload.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            } else {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            }

            // The map's playFinished flag decides both the reward report and the isReward
            // argument. For example, true posts the reward and close reports and then calls
            // onVideoFinished with true.
            final boolean isReward = (Boolean)map.get("playFinished");
            if (isReward) {
                // 上报播放完成事件
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD,
                                AggregationAdConfiguration.CentrixlinkVersion,
                                "CentrixLink",
                                AggregationAdConfiguration.VideoAd));

            }

            // 上报关闭事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO,
                            AggregationAdConfiguration.CentrixlinkVersion,
                            "CentrixLink",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
        }

        public void centrixLinkVideoADShowFail(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkVideoADShowFail-->");
            }
            // The FAILED status and the callback change together, and only when a listener is set.
            if (mVideoEventListener != null) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }

        public void centrixLinkVideoADAction(Map map) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "centrixLinkVideoADAction-->");
            }

            // 上报点击事件
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_TYPE_CLICK,
                            AggregationAdConfiguration.CentrixlinkVersion,
                            "CentrixLink",
                            AggregationAdConfiguration.VideoAd));

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
            }
        }

    }
}
