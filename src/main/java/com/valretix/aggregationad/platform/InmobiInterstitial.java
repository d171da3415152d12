/*
 * Wraps an InMobi interstitial for the aggregation layer. preload checks that the SDK is present,
 * stores the context, listener and block id, and posts a request event. Then, on the UI thread, it
 * builds the ad object once and starts loading, while later preloads only reload or confirm
 * readiness. The anonymous InMobi listener maps load, display, click and close callbacks to
 * statusCode, analytics events and the aggregation listener, and reloads after failures up to a
 * limit tracked in mRetryCounts. show plays the ad on the UI thread only when it is ready, and
 * getStatusCode returns one status for every block id.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InmobiInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_InmobiInterstitial";
    /**
     * One status shared by all block ids. It is INIT until the first ad object is built, LOADING
     * while a load is requested, and READY after a successful load or after a dismiss that leaves
     * a ready ad. It is FINISHED after display and FAILED after a load error.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private Context mContext;
    private InMobiInterstitial mInMobiInterstitial;
    /**
     * Placement id parsed from blockId when the ad object is built; a non-numeric id falls back to
     * 0.
     */
    private long realBlockId;
    /**
     * Retry counter stored under the single key "Inmobi". Absent means no failure since the last
     * success or reset; otherwise it holds how many automatic reloads have been issued.
     */
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();
    /**
     * Starts empty rather than null, so reports made before any id arrives carry an empty string.
     */
    private String mOurBlockId = "";
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mListener;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, final String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi preload: " + appKey + " " + blockId + " " + ourBlockId);
        }

        //判断平台sdk是否存在
        try {
            // Class.forName throws when the class is not on the classpath, and the catch then ends
            // preload without reporting or loading.
            Class sdk = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (sdk == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A counter that has reached RETRY_LIMIT is cleared, so a new preload gives the retry
        // logic a fresh allowance. For example, with a limit of 3 and a count of 3 the map
        // empties, and the next failure starts again at 1.
        if (mRetryCounts.containsKey("Inmobi") && mRetryCounts.get("Inmobi") == AggregationAdConfiguration.RETRY_LIMIT) {
            mRetryCounts.clear();
        }

        // The application context is taken once, from the first activity, and reused for every
        // report this object sends.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Activity and listener are replaced on every preload. The callbacks of the already built
        // ad object read these fields when they fire, so events go to the latest caller.
        mActivity = activity;
        mListener = interstitialAggregationAdEventListener;

        AnalysisBuilder.getInstance().postEvent(
                mContext,
                InterstitalAggregationSDK.getInstance()
                        .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));

        // All work on the ad object runs on the UI thread, so the statusCode changes made in this
        // runnable happen after preload returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mInMobiInterstitial == null) { //初始化mInMobiInterstitial进行缓存

                    // A missing app key or block id is only logged, and only in debug mode. The
                    // object stays null and statusCode is unchanged, so the next preload tries to
                    // build it again.
                    if (TextUtils.isEmpty(appKey)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.e(TAG, "Inmobi appkey error!!!");
                        }
                    } else if (TextUtils.isEmpty(blockId)) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.e(TAG, "Inmobi blockId error!!!");
                        }
                    } else {
                        // For example, "12345" gives 12345L, while "abc" throws, is caught and
                        // leaves 0.
                        try {
                            realBlockId = Long.valueOf(blockId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            realBlockId = 0;
                        }
                        //初始化SDK
                        InMobiSdk.init(activity, appKey);
                        // 设置日志ERROR级别
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

                        // The ad object is built once. Its listener reads the activity, event
                        // listener and mOurBlockId of the latest preload when it fires.
                        mInMobiInterstitial = new InMobiInterstitial(activity, realBlockId, new InMobiInterstitial.InterstitialAdListener2() {
                            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                                }
                                // Each failure notifies the listener and then may reload. The
                                // first failure stores 1 and reloads; later failures increment and
                                // reload while the count is below RETRY_LIMIT. With a limit of 3,
                                // failures one to three each trigger a reload and the fourth does
                                // not, so the count stays at 3 until a success or the next preload
                                // clears it.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                if (mListener != null) {
                                    mListener.onAdFailed(mActivity, mOurBlockId);
                                }
                                if (mRetryCounts.containsKey("Inmobi")) {
                                    if (mRetryCounts.get("Inmobi") < AggregationAdConfiguration.RETRY_LIMIT) {
                                        Integer count = mRetryCounts.get("Inmobi");
                                        count++;
                                        mRetryCounts.put("Inmobi", count);
                                        mInMobiInterstitial.load();
                                    }
                                } else {
                                    mRetryCounts.put("Inmobi", 1);
                                    mInMobiInterstitial.load();
                                }
                            }

                            // Only logged; receiving an ad does not yet mean it is ready, and
                            // readiness is signalled by onAdLoadSucceeded.
                            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdReceived");
                                }
                            }

                            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdLoadSucceeded");
                                }
                                // A successful load marks READY, posts the cache-ready report and
                                // tells the listener the cache is ready.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;

                                //请求批次成功
                                AnalysisBuilder.getInstance().postEvent(
                                        mContext,
                                        InterstitalAggregationSDK.getInstance()
                                                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));
                                if (mListener != null) {
                                    mListener.onCacheReady(mActivity, mOurBlockId);
                                }
                                // Clearing the counter after success means the next failure starts
                                // a new round of retries.
                                if (mRetryCounts.containsKey("Inmobi")) {
                                    mRetryCounts.clear();
                                }
                            }

                            // The reward, display-failure and will-display callbacks are only
                            // logged; they change no status and reach no listener.
                            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdRewardActionCompleted: " + map.size());
                                }
                            }

                            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdDisplayFailed");
                                }
                            }

                            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdWillDisplay");
                                }
                            }

                            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdDisplayed");
                                }
                                // Display moves the status to FINISHED, so the aggregator no
                                // longer sees a ready ad while it is on screen.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                AnalysisBuilder.getInstance().postEvent(
                                        mContext,
                                        InterstitalAggregationSDK.getInstance()
                                                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));

                                if (mListener != null) {
                                    mListener.onAdShow(mActivity, mOurBlockId, "Inmobi");
                                }
                            }

                            // InMobi reports a click as an interaction, which is forwarded as a
                            // click report and an onAdClick call.
                            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> params) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdInteraction");
                                }
                                AnalysisBuilder.getInstance().postEvent(
                                        mContext,
                                        InterstitalAggregationSDK.getInstance()
                                                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));
                                if (mListener != null) {
                                    mListener.onAdClick(mActivity, mOurBlockId);
                                }
                            }

                            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdDismissed");
                                }

                                // After closing, the status depends on whether the ad object still
                                // reports a ready ad: READY if so, otherwise FINISHED until a
                                // later preload requests a new load.
                                if (mInMobiInterstitial.isReady()) {
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                } else {
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                }
                                AnalysisBuilder.getInstance().postEvent(
                                        mContext,
                                        InterstitalAggregationSDK.getInstance()
                                                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));

                                if (mListener != null) {
                                    mListener.onAdClose(mActivity, mOurBlockId);
                                }
                            }

                            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onUserLeftApplication");
                                }
                            }
                        });

                        // This is the only place statusCode leaves INIT, and it happens right
                        // before the first load request.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        mInMobiInterstitial.load();
                    }
                } else if (!mInMobiInterstitial.isReady()) { //mInMobiInterstitial已初始化，但未缓存成功，继续进行缓存
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInMobiInterstitial.load();
                } else if (mInMobiInterstitial.isReady()) { //缓存成功
                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                }
            }
        });

    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi show:  " + ourBlockId);
        }

        // A non-empty id replaces the stored one before the UI-thread task runs, so the show
        // report and later callbacks carry it.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the object is missing or not ready, show does nothing: no report, no
                // playback and no listener call.
                if (mInMobiInterstitial != null && mInMobiInterstitial.isReady()) {
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance()
                                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.InmobiVersion, "Inmobi", AggregationAdConfiguration.InterstitialAd));
                    mInMobiInterstitial.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi getStatusCode: " + statusCode);
        }

        return statusCode;
    }
}
