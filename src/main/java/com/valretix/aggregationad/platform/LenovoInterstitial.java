/*
 * Adapts the lestore SDK interstitial to BasePlatform; preload only starts the SDK once and
 * immediately reports the slot as ready, and the real request happens inside show. show checks the
 * ids, then on the main thread builds a new Interstitial with a listener whose callbacks set
 * statusCode, post analytics events and forward to the aggregation listener. A show success marks
 * the slot finished, which blocks further shows until a dismiss or request failure returns it to
 * ready. getStatusCode returns that single shared status.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lestore.ad.sdk.Interstitial;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.listener.InterstitialListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class LenovoInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_LenovoInterstitial";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private Context mContext;
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Static and bound to the main looper, so every instance posts show work to the main thread
     * whichever thread calls show.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Lenovo preload: " + ourBlockId);
        Class<?> lenovo = null;
        try {
            lenovo = Class.forName("com.lestore.ad.sdk.Interstitial");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (lenovo != null) {
            // The listener is stored before the activity check, so a preload with a null activity
            // still replaces the listener used by later show calls.
            if (interstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
            }
            if (activity == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) Log.e(TAG, "activity error");
                // A null activity only sets the failed status; onAdFailed is not called here.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            } else {
                mContext = activity.getApplicationContext();
                //LestoreAD初始化统计代码
                if (!AggregationAdConfiguration.lenovoStatus) {
                    AggregationAdConfiguration.lenovoStatus = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LestoreAD.init(mContext);
                        }
                    });
                }
                // Ready is reported without any network request, because this SDK fetches the ad
                // only when an Interstitial is built in show.
                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onCacheReady(activity, ourBlockId);
                }
            }
        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Lenovo show: " + blockId + " " + ourBlockId);
        // With an empty blockId or ourBlockId, the listener gets onAdFailed and statusCode is left
        // as it was.
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(ourBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE)
                Log.e(TAG, "lenovo show blockId error!!!");
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
            }
            return;
        }
        // The work first goes through the main-looper handler; once it runs on the main thread,
        // runOnUiThread runs its runnable straight away.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a ready slot may request. After a success sets finished, a second
                        // show does nothing until dismiss or a failed request sets ready again; a
                        // slot that failed in preload can never pass this check.
                        if (statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                            //Event 14
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                    AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.InterstitialAd));
                            // The Interstitial is not stored in a field; its listener, holding
                            // this call's activity and ids, is the only thing that updates state
                            // afterwards.
                            new Interstitial(activity, blockId, new InterstitialListener() {
                                public void onInterstitialShowSuccess(String scene) {
                                    if (AggregationAdConfiguration.DEBUG_MODE)
                                        Log.d(TAG, "onInterstitialShowSuccess: " + scene);
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                    //Event 8
                                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                            AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdShow(activity, ourBlockId, "LenovoAd");
                                    }
                                }

                                public void onInterstitialRequestFailed(String message) {
                                    if (AggregationAdConfiguration.DEBUG_MODE)
                                        Log.d(TAG, "onInterstitialRequestFailed: " + message);
                                    // A failed request puts the slot back to ready rather than
                                    // failed, so the next show can try again at once.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                                    }
                                }

                                public void onInterstitialDismiss() {
                                    if (AggregationAdConfiguration.DEBUG_MODE)
                                        Log.d(TAG, "onInterstitialDismiss");
                                    // Dismissing also sets ready, so the same instance can show
                                    // another interstitial.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                    //Event 9
                                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                            AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.LenovoVersion, "LenovoAd", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdClose(activity, ourBlockId);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Lenovo getStatusCode: " + statusCode);
        // The ourBlockId argument is ignored; one status covers every block id.
        return statusCode;
    }


}
