/*
 * Adapts the Smaato interstitial SDK to the aggregation layer's BasePlatform contract. preload
 * checks the activity and the numeric keys, posts a request event, then on the UI thread builds
 * one Interstitial with a listener and starts an asynchronous load. Later preloads reuse that
 * object and only reload it. The preload path and the SDK callbacks move a single statusCode field
 * through INIT, LOADING, READY or FAILED, and FINISHED, and show and getStatusCode read that
 * field. Each SDK callback except the load failure posts an analytics event, and every callback
 * forwards to the stored aggregation listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class SmaatoInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_SmaatoInterstitial";

    /**
     * Created on the UI thread by the first preload that passes validation, then kept for the life
     * of this object; show does nothing while it is null.
     */
    private Interstitial mInterstitial;
    /**
     * One status for the whole platform, whatever ourBlockId is passed to getStatusCode; written
     * by preload on the calling thread and by the SDK callbacks.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Holds the last non-empty ourBlockId given to preload or show and is stamped on every event;
     * an empty or null argument keeps the previous value.
     */
    private String mOurBlockId = "";
    private Context mContext;

    /**
     * -1 marks "not parsed yet", and once a value is set later preload calls skip parsing. For
     * example, after "1001" is stored as 1001, a later call with "2002" still leaves 1001.
     */
    private long mAppkey = -1;
    private long mBlockId = -1;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret,
                        String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Smaato preload");
        }

        // Reflection probe: if the Smaato SDK class cannot be loaded, preload returns without
        // touching statusCode, so it keeps its previous value, such as INIT.
        Class clazz = null;
        try {
            clazz = Class.forName("com.smaato.soma.interstitial.Interstitial");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == clazz) {
            return;
        }

        // The listener is stored before the activity check, so it stays registered even when a
        // later check in this method fails.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        if (activity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "activity error");
            }
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        }
        // Analytics events use the application context rather than the activity.
        mContext = activity.getApplicationContext();

        if (TextUtils.isEmpty(appKey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appKey error");
            }
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        } else {
            // Long.valueOf rejects non-numeric text such as "abc" with NumberFormatException; that
            // marks the platform FAILED and returns before any request event is posted.
            if (-1 == mAppkey) {
                try {
                    mAppkey = Long.valueOf(appKey);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(blockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "blockId error");
            }
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        } else {
            if (-1 == mBlockId) {
                try {
                    mBlockId = Long.valueOf(blockId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    return;
                }
            }
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // The request event is posted on the calling thread, before the UI-thread work is queued.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                        AggregationAdConfiguration.SmaatoVersion,
                        "Smaato",
                        AggregationAdConfiguration.InterstitialAd));

        // Interstitial construction, listener registration and loading all run on the activity's
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is attached only when the Interstitial is first built, so its
                // callbacks keep reporting the activity from that first preload call, even if
                // later preloads pass a different one.
                if (mInterstitial == null) {
                    mInterstitial = new Interstitial(activity);
                    mInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
                        @Override
                        public void onReadyToShow() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onReadyToShow: " + mOurBlockId);
                            }
                            // READY is the only state in which show will display the ad.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                            mOurBlockId,
                                            AggregationAdConfiguration.POST_CACHE_READY,
                                            AggregationAdConfiguration.SmaatoVersion,
                                            "Smaato",
                                            AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onWillShow() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onWillShow");
                            }
                            // Once the ad is shown its status becomes FINISHED, so another show
                            // call does nothing until a new preload reaches READY again.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                            mOurBlockId,
                                            AggregationAdConfiguration.POST_ONADSHOW,
                                            AggregationAdConfiguration.SmaatoVersion,
                                            "Smaato",
                                            AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Smaato");
                            }
                        }

                        @Override
                        public void onWillOpenLandingPage() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onWillOpenLandingPage");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                            mOurBlockId,
                                            AggregationAdConfiguration.POST_ONADCLICK,
                                            AggregationAdConfiguration.SmaatoVersion,
                                            "Smaato",
                                            AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onWillClose() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onWillClose");
                            }

                            // Closing is reported, but statusCode is left unchanged, normally at
                            // FINISHED.
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                            mOurBlockId,
                                            AggregationAdConfiguration.POST_ONADCLOSE,
                                            AggregationAdConfiguration.SmaatoVersion,
                                            "Smaato",
                                            AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onFailedToLoadAd() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onFailedToLoadAd: " + mOurBlockId);
                            }
                            // A load failure sets FAILED and notifies the listener, but unlike the
                            // other callbacks it posts no analytics event.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                            }
                        }
                    });

                    //设置广告位
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "设置appkey和广告位： " + mAppkey + "   " + mBlockId);
                    }
                    // The numeric keys parsed in preload become the publisher and adspace ids
                    // before the first load; HTTPS-only is switched off.
                    mInterstitial.getAdSettings().setPublisherId(mAppkey);
                    mInterstitial.getAdSettings().setAdspaceId(mBlockId);
                    mInterstitial.getAdSettings().setHttpsOnly(false);
                    // LOADING is set just before the asynchronous request, so getStatusCode does
                    // not report READY or FAILED left over from an earlier cycle while the request
                    // runs.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInterstitial.asyncLoadNewBanner();
                } else {
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInterstitial.asyncLoadNewBanner();
                }

            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Smaato show: " + ourBlockId);
        }

        // Updates the id used by the show event and by all later callbacks.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // A call made before preload has built the Interstitial, or before READY, returns silently
        // with no event and no listener call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitial == null) {
                    return;
                }

                if (statusCode != AggregationAdConfiguration.STATUS_CODE_READY) {
                    return;
                }

                // POST_SDK_SHOW records that a show was requested; onWillShow records the actual
                // display later.
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                AggregationAdConfiguration.POST_SDK_SHOW,
                                AggregationAdConfiguration.SmaatoVersion,
                                "Smaato",
                                AggregationAdConfiguration.InterstitialAd));

                mInterstitial.show();

            }
        });


    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Smaato getStatusCode: " + statusCode + "");
        }
        return statusCode;
    }
}
