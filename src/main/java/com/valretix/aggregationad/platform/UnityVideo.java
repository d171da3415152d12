/*
 * Adapts the Unity Ads SDK to the video-platform contract. preload first checks that the UnityAds
 * class loads and that the device runs API 16 or newer. It then posts a cache-start event and
 * initializes UnityAds with an inline listener. That listener turns each SDK callback into a
 * status change, analytics events and calls on the stored VideoEventListener. show later records
 * the activity and block id and, on the UI thread, plays an ad only if UnityAds reports ready. The
 * status code is static, so every UnityVideo instance reads and writes the same value, and
 * getStatusCode just returns it.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideo extends VideoBasePlatform {

    private static final String TAG = "ValretixAd_UnityVideo";

    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Shared by all instances. It starts at INIT and becomes LOADING when initialize is called;
     * after that only the SDK callbacks change it, except when a later preload with a key resets
     * it to LOADING.
     */
    private static int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Block id passed to events and listener calls. It stays empty until show supplies a non-empty
     * id, so a ready callback that arrives before the first show reports an empty id.
     */
    private String mOurBlockId = "";

    /**
     * blockid and appSecret are not used here. Nothing is started if the UnityAds class cannot be
     * loaded or the device is below API 16.
     */
    @Override
    public void preload(final Activity activity, final String appkey, final String blockid,
                        String appSecret, final VideoEventListener videoEventListener) {
        try {
            // Class.forName throws ClassNotFoundException when the SDK is absent from the build,
            // and the catch turns that into an early return.
            Class<?> unity = Class.forName("com.unity3d.ads.UnityAds");
            if (unity == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Unity is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Unity can not run in API lower than 16!!!");
            }
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Unity preload: " + activity + " " + appkey);
        }

        // The activity and context come from the first call only; later preloads reuse them,
        // although show replaces the activity on every call.
        if (mActivity == null) {
            mActivity = activity;
        }

        if (mContext == null) {
            // The application context is used for every analytics post, including the posts made
            // from SDK callbacks.
            mContext = activity.getApplicationContext();
        }

        //log
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                "",
                AggregationAdConfiguration.POST_CACHE_START,
                AggregationAdConfiguration.UnityVersion,
                "Unity",
                AggregationAdConfiguration.VideoAd));

        UnityAds.setDebugMode(true);

        // A null listener leaves any earlier listener in place, so callbacks keep reporting to it.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        // With an empty key nothing is initialized and the status is not touched, which leaves it
        // at INIT on a first call.
        if (!TextUtils.isEmpty(appkey)) {
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            UnityAds.initialize(mActivity, appkey, new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onUnityAdsReady: " + placementId);
                    }
                    // READY is what getStatusCode reports until playback starts or an error
                    // arrives.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            "",
                            AggregationAdConfiguration.POST_VIDEO_READY,
                            AggregationAdConfiguration.UnityVersion,
                            "Unity",
                            AggregationAdConfiguration.VideoAd));
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                    }
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onUnityAdsStart: " + placementId);
                    }
                    // Once playback starts the status becomes FINISHED, so getStatusCode does not
                    // report READY while this ad plays.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            AggregationAdConfiguration.POST_START_VIDEO,
                            AggregationAdConfiguration.UnityVersion,
                            "Unity",
                            AggregationAdConfiguration.VideoAd));
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, "Unity");
                    }
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onUnityAdsFinish: " + placementId + "   " + finishState.toString());
                    }
                    // After playback the status goes back to READY only if the SDK already has
                    // another ad ready. Otherwise it stays FINISHED until onUnityAdsReady fires
                    // again.
                    if (UnityAds.isReady()) {
                        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    } else {
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                    }

                    // COMPLETED posts the end and reward events and reports finished with true.
                    // SKIPPED posts only the end event and reports false. Any other state posts
                    // nothing and reports a play failure.
                    if (finishState == UnityAds.FinishState.COMPLETED) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_END_VIDEO,
                                AggregationAdConfiguration.UnityVersion,
                                "Unity",
                                AggregationAdConfiguration.VideoAd));
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_TYPE_REWARD,
                                AggregationAdConfiguration.UnityVersion,
                                "Unity",
                                AggregationAdConfiguration.VideoAd));
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, true);
                        }
                    } else if (finishState == UnityAds.FinishState.SKIPPED) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_END_VIDEO,
                                AggregationAdConfiguration.UnityVersion,
                                "Unity",
                                AggregationAdConfiguration.VideoAd));
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, false);
                        }
                    } else {
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                        }
                    }
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "onUnityAdsError: " + unityAdsError.toString() + "   " + message);
                    }
                    // An SDK error sets FAILED and calls onVideoFailed with the current block id.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                    }
                }
            });
        }
    }

    /**
     * The activity is replaced on every call, but the block id is replaced only by a non-empty
     * value. If the activity is null, nothing is scheduled.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourblockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Unity show: " + activity + " " + ourblockId);
        }

        mActivity = activity;

        if (!TextUtils.isEmpty(ourblockId)) {
            mOurBlockId = ourblockId;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the SDK is not ready nothing is shown, no event is posted and no
                    // listener method is called.
                    if (UnityAds.isReady()) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_SDK_SHOW,
                                AggregationAdConfiguration.UnityVersion,
                                "Unity",
                                AggregationAdConfiguration.VideoAd));
                        UnityAds.show(mActivity);
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Unity getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return "Unity";
    }

}
