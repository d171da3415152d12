/*
 * Wraps the Meizu interstitial SDK behind the aggregator's BasePlatform contract. preload checks
 * by reflection that the Meizu Interstitial class is present and initialises AdManager once per
 * process. It then creates a new Interstitial whose anonymous listener drives statusCode, forwards
 * load, failure, exposure, click and close events to the aggregation listener, and posts analytics
 * reports. show displays the ad on the UI thread only while statusCode is READY, and getStatusCode
 * returns that field. statusCode is shared between the request path and the SDK callbacks, and it
 * gates both new requests and display.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.ClosableAdListener;
import com.meizu.advertise.api.Interstitial;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class MeizuInterstitial extends BasePlatform {

    /**
     * Replaced by each preload that passes the guards; show uses it only while statusCode is
     * READY.
     */
    private Interstitial mInterstitial;
    private Context mContext;
    /**
     * Moves from INIT to LOADING in preload, then to READY, FAILED or FINISHED from the SDK
     * callbacks.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Static, so AdManager.init runs once per process with the appKey of the first instance to
     * reach it; appKeys passed later are not used for init.
     */
    private static boolean isInited = false;
    private static final String TAG = "InterstitialAd_Meizu";
    /**
     * App-side block id used in every report and listener call; it holds the last non-empty value
     * passed to preload or show.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String
            appSecret, String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            // Class.forName throws when the Meizu library is absent, and the catch then ends
            // preload before any Meizu class is touched.
            Class clazz = Class.forName("com.meizu.advertise.api.Interstitial");

            if (clazz == null) {//类不存在，不需要继续下面的方法调用
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();//找不到这个类，返回错误
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Meizu preload: " + blockId + " " + ourBlockId);
        }
        // The context is taken from the first activity seen and kept for later calls.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // An empty Meizu block id ends the call without touching statusCode, so no request is made
        // and no callback follows.
        if (TextUtils.isEmpty(blockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Meizu blockId is null!!!");
            }
            return;
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if(!isInited){
            AdManager.init(mContext, appKey);
            isInited = true;
        }
        // already loading or loaded: nothing to request
        if (statusCode == AggregationAdConfiguration.STATUS_CODE_LOADING || statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            return;
        }

        // Set before the request, so a second preload that arrives while loading stops at the
        // guard above.
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;

        //上报14-用户请求广告
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));

        // Each callback reports with the activity from this preload call and with mOurBlockId as
        // it stands when the callback fires.
        mInterstitial = new Interstitial(activity, blockId, new ClosableAdListener() {

            @Override
            public void onLoadFinished() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onLoadFinished");
                }
                // READY is the value that both show and the preload guard test.
                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                }
                //上报13-广告加载完毕
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));
            }

            @Override
            public void onError(String message) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onError: " + message);
                }
                // FAILED lets the preload guard through again, so the next preload issues a fresh
                // request; failures post no report.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                }
            }

            @Override
            public void onNoAd(long reason) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onNoAd: " + reason);
                }
                // A no-fill result is handled the same way as onError.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                }
            }

            @Override
            public void onExposure() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onExposure");
                }
                // Exposure leaves statusCode at READY; only onClose moves it on.
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Meizu");
                }

                //上报8-展示
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));
            }

            @Override
            public void onClick() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onClick");
                }
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                }

                //上报10-点击
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));
            }

            @Override
            public void onClose() {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onClose");
                }
                // FINISHED lets the preload guard through, so the next preload loads a new ad.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                if (interstitialAggregationAdEventListener != null) {
                    interstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                }
                //上报9-关闭
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        // A null activity is rejected before the id is updated, so mOurBlockId stays unchanged.
        if (activity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "activity error!!!");
            }
            return;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Meizu show: " + activity + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Both conditions must hold; otherwise the call does nothing and notifies no listener.
        if (mInterstitial != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //上报16-请求数据后准备投放广告
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.MeizuVersion, "Meizu", AggregationAdConfiguration.InterstitialAd));
                    // The show report goes out just before display; the exposure report comes
                    // later, from onExposure.
                    mInterstitial.show();
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Meizu getStatusCode: " + statusCode + " " + ourBlockId);
        }
        // The block id argument is only logged; a single status is kept for all block ids.
        return statusCode;
    }
}
