/*
 * Wraps the Facebook Audience Network interstitial behind BasePlatform's preload, show and
 * getStatusCode calls. preload checks that the SDK class exists, records the context and reporting
 * id, and posts a request event. On the UI thread it then creates the ad once and starts a load.
 * The ad's listener updates the shared statusCode and forwards each event to analytics and to the
 * aggregation event listener. show displays only an ad the SDK reports as loaded, so preload must
 * have run first or show does nothing.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class FacebookInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_FacebookInterstitial";
    /**
     * A single status for the whole instance. preload and the ad callbacks move it through INIT,
     * LOADING, READY, FINISHED and FAILED, and getStatusCode returns it whatever block id is asked
     * about.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Reporting id used in every analytics event and listener call; it starts empty and is
     * replaced only by a non-empty ourBlockId passed to preload or show, so a null or empty
     * argument keeps the previous value.
     */
    private String mOurBlockId = "";
    /**
     * Application context taken from the first preload's activity and never replaced afterwards;
     * it is used only for analytics posts.
     */
    private Context mContext;
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public void preload(Activity activity,
                        String appKey,
                        String blockId,
                        String appSecret,
                        String ourBlockId,
                        InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {

        // Class.forName throws when the Facebook SDK is not on the classpath; the catch returns
        // before any field is set or any event is posted, so status stays INIT.
        try {
            //验证未集成不去加载
            Class<?> clazz = Class.forName("com.facebook.ads.InterstitialAd");
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }


        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook preload: " + activity + " " + blockId + " " + ourBlockId);
        }
        // The request event is posted on the calling thread before the UI-thread work, so it is
        // reported even when the ad turns out to be loaded already and no new load starts.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
        // The activity and event listener are assigned inside this runnable, so callbacks that
        // fire before it runs still report to the previous preload's activity and listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
                // The ad and its listener are built once. The callbacks read the activity, event
                // listener and mOurBlockId of the latest preload when they fire.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(mContext, blockId);
                    mInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialDisplayed: " + ad);
                            }
                            // The status is set to FINISHED as soon as the ad is on screen, so a
                            // caller polling getStatusCode does not treat the displayed ad as
                            // still ready to show.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId, "Facebook");
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onInterstitialDismissed: " + ad);
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
                            //广告缓存状态重置
                            if (mInterstitialAd.isAdLoaded()) {
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            } else {
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            }
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
                            }
                        }


                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onError: " + ad.getPlacementId() + " " + adError.getErrorMessage());
                            }

                            // Errors set FAILED and notify the listener, but unlike the other
                            // callbacks they post no analytics event.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
                            }
                        }


                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdLoaded: " + ad);
                            }

                            // READY lets show display the ad and makes the next preload skip
                            // reloading it.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClicked: " + ad);
                            }

                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
                            }
                        }

                    });
                    // LOADING is set before loadAd, so a getStatusCode call made before onAdLoaded
                    // or onError reports that a load is under way.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInterstitialAd.loadAd();
                } else {
                    // A repeat preload reloads only when nothing is cached. For example, preload,
                    // then onAdLoaded (READY), then preload again: no load starts and the status
                    // stays READY.
                    if (!mInterstitialAd.isAdLoaded()) {
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        mInterstitialAd.loadAd();
                    }
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook show: " + activity + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When preload's runnable has not yet created the ad, or the ad is not loaded,
                    // the call silently does nothing and statusCode is left as it was.
                    if (mInterstitialAd != null) {
                        if (mInterstitialAd.isAdLoaded()) {
                            // The SDK_SHOW event records the attempt to show; the actual display
                            // is reported later from onInterstitialDisplayed.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.FacebookVersion, "Facebook", AggregationAdConfiguration.InterstitialAd));
                            mInterstitialAd.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (ourBlockId != null && AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Facebook getStatusCode: " + ourBlockId + " " + statusCode);
        }
        return statusCode;
    }

}
