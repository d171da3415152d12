/*
 * Adapts an AdMob interstitial to the BasePlatform interface. preload checks that the SDK class is
 * present and posts a request report. On the UI thread it then either reloads the existing
 * InterstitialAd for the same activity or builds a new one. The new ad's listener reports each ad
 * event through AnalysisBuilder and the caller's listener, and it retries failed loads. statusCode
 * is shared by preload, the listener and getStatusCode, and moves from INIT to LOADING, READY,
 * FAILED or FINISHED as events arrive. show displays the ad only once it has loaded.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.HashMap;

public class AdMobInterstitial extends BasePlatform {
    public static final String NAME = "AdMob";
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";
    public static final String VERSION = AggregationAdConfiguration.AdMobVersion;
    private static final String TAG = "ValretixAd_AdMobInterstitial";
    /**
     * Last known ad state, written on the UI thread by preload and the ad listener and read by
     * getStatusCode.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Holds at most one entry, keyed by NAME, counting load retries since the last successful load
     * or reset.
     */
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();
    /**
     * Application context of the first activity passed to preload, kept for all later report
     * posts.
     */
    private Context mContext;
    /**
     * Block id sent with every report. preload and show replace it only with a non-empty id, and
     * the listener reads it when each event fires, so callbacks use the latest value.
     */
    private String mOurBlockId = "";
    /**
     * Activity the current InterstitialAd was built with; a preload from any other activity builds
     * a new ad.
     */
    private Activity mActivity;

    @Override
    public void preload(final Activity context, String appKey, final String blockId, String appSecret, String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // The AdMob SDK is optional; skip when it is not on the classpath
        try {
            // A missing class makes forName throw, and the catch returns before any field is set.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(mContext == null){
            mContext = context.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Once retries are used up, a new preload resets the count so this load gets a fresh set
        // of retries; a count still below the limit is kept.
        if(mRetryCounts.containsKey(NAME) && mRetryCounts.get(NAME) == AggregationAdConfiguration.RETRY_LIMIT){
            mRetryCounts.clear();
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdMob preload: " + context + " " + blockId + " " + ourBlockId);
        }

        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad unit id and listener are set once per activity. A different blockId in
                // later preloads from that activity is ignored, and statusCode is not reset here.
                if (mInterstitialAd != null && mActivity == context) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "AdMob preload again： " + mInterstitialAd.isLoading() + "    "+ mInterstitialAd.isLoaded()+"   "+statusCode);
                    }
                    loadAd();
                } else {
                    mActivity = context;
                    // Replaces any earlier ad and listener; the new callbacks capture this
                    // activity and pass it to the caller's listener.
                    mInterstitialAd = new InterstitialAd(context);
                    mInterstitialAd.setAdUnitId(blockId);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClosed");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                            if (interstitialAggregationAdEventListener != null) {
                                interstitialAggregationAdEventListener.onAdClose(context, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                            }
                            // Failure is recorded before retrying, so getStatusCode reports FAILED
                            // while a retry is in flight.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                            if (interstitialAggregationAdEventListener != null) {
                                interstitialAggregationAdEventListener.onAdFailed(context, mOurBlockId);
                            }

                            // Retry loading up to three times
                            if (mRetryCounts.containsKey(NAME)) {
                                // If RETRY_LIMIT were 3, the first failure stores 1 and reloads,
                                // the second and third raise it to 2 and 3 and reload, and the
                                // fourth finds 3, not below the limit, so loading stops after
                                // three retries.
                                int count = mRetryCounts.get(NAME);
                                if (count < AggregationAdConfiguration.RETRY_LIMIT) {
                                    count++;
                                    mRetryCounts.put(NAME, count);
                                    loadAd();
                                }
                            } else {
                                mRetryCounts.put(NAME, 1);
                                loadAd();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdLeftApplication");
                            }

                            // Leaving the application is reported as a click, POST_ONADCLICK.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                            if (interstitialAggregationAdEventListener != null) {
                                interstitialAggregationAdEventListener.onAdClick(context, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdOpened");
                            }
                            // FINISHED remains until a later load succeeds or fails, because the
                            // reuse path in preload does not reset statusCode.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;

                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                            if (interstitialAggregationAdEventListener != null) {
                                interstitialAggregationAdEventListener.onAdShow(context, mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdLoaded");
                            }
                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;

                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                            if (interstitialAggregationAdEventListener != null) {
                                interstitialAggregationAdEventListener.onCacheReady(context, mOurBlockId);
                            }
                            // A successful load clears the retry count so later failures start
                            // counting from zero.
                            if (mRetryCounts.containsKey(NAME)) {
                                mRetryCounts.clear();
                            }
                        }
                    });
                    // Set before the first request so the state reads LOADING while it is in
                    // flight.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    loadAd();
                }
            }
        });

    }

    @Override
    public void show(final Activity context, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdMob show: " + context + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is loaded nothing happens and the caller gets no callback.
                // POST_SDK_SHOW is posted just before show, so it is counted even if the ad then
                // does not open.
                if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    mInterstitialAd.show();
                }
            }
        });
    }


    @Override
    public int getStatusCode(String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            // Logged whenever ourBlockId is non-empty, whatever DEBUG_MODE is.
            Log.i(TAG, "AdMob getStatusCode: " + ourBlockId + " " + statusCode);
        }
        return statusCode;
    }

    /**
     * Needs mInterstitialAd to be set; it is only reached after the ad is built on the UI thread.
     * No request is made while an ad is already loaded, so a repeated preload keeps the ready ad
     * instead of replacing it.
     */
    private void loadAd() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdMob loadAd: " + mInterstitialAd.isLoaded());
        }
        if (!mInterstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(request);
        }
    }
}
