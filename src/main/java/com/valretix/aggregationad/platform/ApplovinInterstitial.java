/*
 * Adapts the AppLovin interstitial SDK to BasePlatform. preload checks that the AppLovin classes
 * are present, then on the UI thread caches the SDK instance, builds the interstitial dialog with
 * display and click listeners, and requests the next interstitial ad. The received ad is kept in a
 * field, and show renders it through the dialog. preload, show and the SDK callbacks share the
 * status code, the stored ad, the current activity and the reporting block id. Each callback turns
 * an SDK event into a status change, an analytics post and an
 * InterstitialAggregationAdEventListener call, and show can render only after adReceived has
 * stored an ad.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class ApplovinInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_ApplovinInterstitial";

    private Context mContext;

    /**
     * A single status for the whole adapter: LOADING when a request starts, READY on adReceived,
     * FAILED on failedToReceiveAd and FINISHED on adDisplayed.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = null;
    private AppLovinSdk mAppLovinSdk = null;
    /**
     * Replaced on each successful load; show renders whichever ad was stored last.
     */
    private AppLovinAd mAppLovinAd = null;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Starts empty and is replaced only by a non-empty id from preload or show. Callbacks read it
     * when they fire, so they report the most recent id rather than the one in use when they were
     * registered.
     */
    private String mOurBlockId = "";
    /**
     * The activity the dialog was created for, compared by reference to decide whether the dialog
     * must be rebuilt.
     */
    private Activity mActivity;

    /**
     * Returns silently when the AppLovin dialog class cannot be loaded, leaving the status
     * unchanged and the listener uncalled.
     */
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            Class clazz = Class.forName("com.applovin.adview.AppLovinInterstitialAdDialog");
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin preload: " + activity + " " + appKey + " " + blockId + " " + ourBlockId);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The listener, context and dialog are all assigned inside this Runnable, so they are set
        // on the UI thread rather than on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
                mContext = activity.getApplicationContext();
                // The request event is posted on every preload, without first checking whether an
                // ad is already loaded.
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                if (mAppLovinSdk == null) {
                    // The SDK instance is fetched once and kept for building dialogs.
                    mAppLovinSdk = AppLovinSdk.getInstance(mContext);
                }
                // The dialog and its listeners are built again whenever a preload comes from
                // another activity. Their callbacks report that activity, while the event listener
                // is read from the field on every call.
                if (appLovinInterstitialAdDialog == null || mActivity != activity) {
                    mActivity = activity;
                    appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(mAppLovinSdk, activity);
                    appLovinInterstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "adDisplayed");
                            }
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Applovin");
                            }
                        }
                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "adHidden");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }
                    });
                    appLovinInterstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "adClicked");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }
                    });
                }
                // LOADING is set before the request starts; adReceived or failedToReceiveAd later
                // overwrites it.
                statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                // Each preload issues a fresh request even if an earlier ad is still stored; a new
                // adReceived replaces mAppLovinAd.
                AppLovinSdk.getInstance(mContext).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "adReceived");
                        }
                        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                        mAppLovinAd = appLovinAd;
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                        }

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "failedToReceiveAd: " + errorCode);
                        }
                        // Failure only updates the status and calls onAdFailed; unlike the success
                        // path, it posts no analytics event.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                        }
                    }
                });

            }
        });
    }

    /**
     * When the dialog or a loaded ad is missing, nothing is shown and nothing is reported, so the
     * caller gets no failure callback from this path.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin show: " + activity + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appLovinInterstitialAdDialog != null && mAppLovinAd != null) {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.ApplovinVersion, "Applovin", AggregationAdConfiguration.InterstitialAd));
                    appLovinInterstitialAdDialog.showAndRender(mAppLovinAd);
                }
            }
        });
    }

    /**
     * The ourBlockId argument is not used: the same adapter-wide status is returned for any block
     * id.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Applovin getStatusCode: " + statusCode);
        }
        return statusCode;
    }

}
