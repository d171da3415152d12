/*
 * Wraps an HjInsertAd interstitial so it can be preloaded, shown and polled for status through the
 * BasePlatform methods, and reports each stage through AnalysisBuilder and the aggregation
 * listener. preload stores the ids, context and listener, starts the SDK once per process, and
 * then on the UI thread either builds the single HjInsertAd and starts its load or reloads it when
 * it is not ready. The SDK callbacks move statusCode from loading to ready, finished or failed.
 * show only displays an ad that reports itself ready, and getStatusCode reads back whatever
 * statusCode the callbacks last set.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gionee.ad.sspsdk.HjAdManager;
import com.gionee.ad.sspsdk.listener.HjInsertAdListener;
import com.gionee.ad.sspsdk.normalAd.HjInsertAd;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class JinliInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_JinliInterstitial";
    private HjInsertAd mHjInsertAd;
    /**
     * Static, so HjAdManager.init runs once per process no matter how many JinliInterstitial
     * instances call preload; the appKey of that first call is the one the SDK is started with.
     */
    private static boolean isInit;
    private String mBlockId;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private Context mContext;
    private String mOurBlockId;
    /**
     * Public and shared by every block id this instance serves; the listener callbacks write it
     * from whatever thread the SDK uses to call them.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, final String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Jinli preload: " + appKey + " "+ blockId + " " + ourBlockId);
        // If the HjInsertAd class is missing at runtime, Class.forName throws, the exception is
        // printed, and preload returns without touching any state or telling the listener.
        Class<?> jinli = null;
        try {
            jinli = Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (jinli != null) {
            if (activity == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "activity error!!!");
                }
                return;
            }
            // Set only on the first preload, so later calls with another activity keep posting
            // events against the first application context.
            if(mContext == null) {
                mContext = activity.getApplicationContext();
            }
            // Empty ids and a null listener never overwrite earlier values; a second preload with
            // blockId "" keeps the block id from the first call.
            if (!TextUtils.isEmpty(blockId)) {
                mBlockId = blockId;
            }
            if (!TextUtils.isEmpty(ourBlockId)) {
                mOurBlockId = ourBlockId;
            }
            if (interstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
            }
            if (!isInit) {
                HjAdManager.init(activity.getApplicationContext(), appKey, true);
                isInit = true;
            }
            //Event 14
            AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                    AggregationAdConfiguration.POST_REQUEST_AD,AggregationAdConfiguration.JinliChannelVersion,"JinliChannel",AggregationAdConfiguration.InterstitialAd));
            // The HjInsertAd is created, loaded and given its listener on the UI thread, and the
            // same holds for showing it in show.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After the first preload the same ad object is reused and reloaded only when
                    // isAdReady is false, so a ready ad is not thrown away; a later blockId change
                    // does not reach this object because it was built with the old mBlockId.
                    if (mHjInsertAd != null) {
                        if (!mHjInsertAd.isAdReady()) {
                            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                            mHjInsertAd.loadAd();
                        }
                    } else {
                        // The callbacks below capture this call's activity and ourBlockId, so
                        // analytics events keep the first caller's ourBlockId while listener calls
                        // read the current mOurBlockId.
                        mHjInsertAd = new HjInsertAd(activity, mBlockId);
                        mHjInsertAd.setHjAdListener(new HjInsertAdListener() {

                            // A finished load sets the status to ready, posts the cache-ready
                            // event, and passes onCacheReady to the aggregation listener.
                            public void onAdReady() {
                                if (AggregationAdConfiguration.DEBUG_MODE)
                                    Log.d(TAG, "onAdReady");
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                        AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.JinliChannelVersion, "JinliChannel", AggregationAdConfiguration.InterstitialAd));
                                //event = 13 缓存回调(仅监听广告缓存状态，应用开发者不需要处理此接口)
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                                }
                            }

                            public void onDisplayAd() {
                                if (AggregationAdConfiguration.DEBUG_MODE)
                                    Log.d(TAG, "onDisplayAd");
                                // Marking finished when the ad appears makes getStatusCode stop
                                // reporting ready, and the next preload decides whether to reload
                                // by asking isAdReady.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                //Event 8
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                        AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.JinliChannelVersion, "JinliChannel", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Jinli");
                                }
                            }

                            public void onClickAd(int clickType) {
                                if (AggregationAdConfiguration.DEBUG_MODE)
                                    Log.d(TAG, "onAdReady: " + clickType);
                                //Event 10
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                        AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.JinliChannelVersion, "JinliChannel", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                                }
                            }

                            // Closing posts the close event but leaves statusCode unchanged, so it
                            // stays finished from onDisplayAd until the next preload.
                            public void onCloseAd(int closeType) {
                                if (AggregationAdConfiguration.DEBUG_MODE)
                                    Log.d(TAG, "onCloseAd: " + closeType);
                                //Event 9
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                                        AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.JinliChannelVersion, "JinliChannel", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                                }
                            }

                            // Failure only sets the failed status and calls the listener; unlike
                            // the other callbacks it posts no analytics event.
                            public void onAdError(String msg, int code) {
                                if (AggregationAdConfiguration.DEBUG_MODE)
                                    Log.d(TAG, "onAdError: " + msg + "   " + code);
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                }
                            }
                        });
                        // The status goes to loading before loadAd, so a poll that arrives while
                        // the request is in flight reads loading rather than the previous state.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        mHjInsertAd.loadAd();
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "Jinli show: " + ourBlockId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Event 16
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                        AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.JinliChannelVersion, "JinliChannel", AggregationAdConfiguration.InterstitialAd));
                // The show event is posted even when nothing can be shown; with no ad object or an
                // ad that is not ready, show returns quietly and the listener gets no callback.
                if (mHjInsertAd != null && mHjInsertAd.isAdReady()) {
                    mHjInsertAd.showAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE)
            Log.i(TAG, "getStatusCode: " + statusCode);
        // The ourBlockId argument is ignored; one status value covers every block id this instance
        // handles.
        return statusCode;
    }
}
