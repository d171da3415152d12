/*
 * Wraps the OPPO interstitial SDK behind BasePlatform. preload checks that the SDK class can be
 * loaded and records the listener, context, app key and our block id. It then reports a request
 * and, on the UI thread, initializes the SDK while the shared oppoStatus flag is false. Next it
 * either reloads the existing ad or, after one second, creates a new InterstitialAd whose listener
 * drives statusCode and forwards events. statusCode is the shared state: preload sets it to
 * loading, the SDK callbacks move it to ready, failed or finished, and show calls showAd only when
 * it reads ready, so show does nothing until onAdReady has followed a preload.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * OPPO插屏广告
 *
 */
public class OppoInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_OppoInterstitial";

    private Context mContext;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private InterstitialAd mInterstitialAd;
    /**
     * One status for the whole instance, whatever block id is asked for. It is written by preload,
     * by the delayed runnable and by the ad callbacks, and read by show and getStatusCode.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Starts empty and is replaced only by a non-empty ourBlockId from preload or show. Every
     * report and listener callback reads it when it fires, so a later show changes the id that
     * callbacks of the current ad report.
     */
    private String mOurBlockId = "";
    private String mAppkey;
    /**
     * mActivity and mBlockId together identify the current ad; they are set only in the delayed
     * runnable, right before the ad is created.
     */
    private Activity mActivity;
    private String mBlockId;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oppo preload： " + appKey + " " + blockId + " " + ourBlockId);
        }
        Class<?> mobAdClass;
        // Class.forName throws when the OPPO SDK is not on the classpath; the catch then returns
        // before any field, report or status is touched.
        try {
            mobAdClass = Class.forName("com.oppo.mobad.api.ad.InterstitialAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mobAdClass == null) {
            return;
        }
        // A null listener keeps whichever listener an earlier preload stored.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        // Returns after the listener is stored but before the context, report or status change, so
        // statusCode keeps its earlier value.
        if (activity == null) {
            return;
        }
        mContext = activity.getApplicationContext();

        // An empty blockId stops the preload before the request report and before statusCode is
        // set to loading.
        if (TextUtils.isEmpty(blockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Oppo blockId error: " + mOurBlockId);
            }
            return;
        }
        // mAppkey is read only by the first SDK init, so a key passed after that init has no
        // effect on it.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.OppoVersion,
                        "Oppo", AggregationAdConfiguration.InterstitialAd));
        // Set before the UI-thread work, so getStatusCode reports loading during the one-second
        // delay as well as during the load itself.
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 初始化配置
                if (!AggregationAdConfiguration.oppoStatus) {
                    AggregationAdConfiguration.oppoStatus = true;
                    // The flag is static in AggregationAdConfiguration, so init runs once for all
                    // instances; later preloads skip it even with a different app key.
                    MobAdManager.getInstance().init(mContext, mAppkey);
                }
                // An existing ad object of the same activity and blockId already has its listener
                // attached, so it is only reloaded.
                if (mInterstitialAd != null && mActivity == activity && blockId.equals(mBlockId)) {
                    // This code already runs on the main thread; posting to the main looper defers
                    // the reload to a later message on the same thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                            mInterstitialAd.loadAd();
                        }
                    });
                } else {
                    // mInterstitialAd is not replaced until this delayed runnable runs. Until then
                    // show() does nothing, as statusCode is 1, and another preload in that window
                    // takes this branch again; its runnable then finds the ad made here and makes
                    // none.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // 延迟1秒
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitialAd != null && mActivity == activity && blockId.equals(mBlockId)) {
                                return;
                            }
                            // The ad and every listener callback are bound to the activity passed
                            // to this preload, until a preload with another activity or blockId
                            // makes a new ad.
                            mActivity = activity;
                            mBlockId = blockId;
                            // The new ad takes the place of the previous one in mInterstitialAd;
                            // its listener captures the activity of this preload, which every
                            // callback below passes on.
                            mInterstitialAd = new InterstitialAd(activity, blockId);
                            mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                                @Override
                                public void onAdShow() {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d("IInterstitialAdListener", "onAdShow");
                                    }
                                    // Finished, not init, so show will not call showAd again until
                                    // a later preload leads to another onAdReady.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.OppoVersion,
                                                    "Oppo", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Oppo");
                                    }
                                }

                                @Override
                                public void onAdFailed(String msg) {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d("IInterstitialAdListener", "onAdFailed: " + msg);
                                    }
                                    // Unlike the other callbacks, a failure posts no analysis
                                    // event; it only sets the status and notifies the listener.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdReady() {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d("IInterstitialAdListener", "onAdReady");
                                    }
                                    // Ready is the only status on which show acts.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.OppoVersion,
                                                    "Oppo", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d("IInterstitialAdListener", "onAdClick");
                                    }
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.OppoVersion,
                                                    "Oppo", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    // Closing leaves statusCode untouched, so it stays finished
                                    // from onAdShow until the next preload sets loading.
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d("IInterstitialAdListener", "onAdDismissed");
                                    }
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.OppoVersion,
                                                    "Oppo", AggregationAdConfiguration.InterstitialAd));
                                    if (mInterstitialAggregationAdEventListener != null) {
                                        mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                                    }
                                }
                            });

                            // Set again because this runnable runs one second after preload, and a
                            // callback of an earlier ad may have changed the status in between.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                            mInterstitialAd.loadAd();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oppo show: " + activity + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            // mOurBlockId is updated before the activity is used, so it changes even when the show
            // attempt fails.
            mOurBlockId = ourBlockId;
        }
        try {
            // A null activity throws NullPointerException here, and the catch below swallows it,
            // so show has no effect.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The status is read when the runnable runs, not when show is called; if it is
                    // not ready the call is dropped with no callback to the listener.
                    if (mInterstitialAd != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.OppoVersion,
                                        "Oppo", AggregationAdConfiguration.InterstitialAd));
                        mInterstitialAd.showAd();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Oppo getStatusCode： " + statusCode);
        }
        return statusCode;
    }
}
