/*
 * Wraps the Xiaomi interstitial SDK for the aggregator. preload checks that the Xiaomi
 * InterstitialAd class exists, validates its four required arguments, and records the listener,
 * activity and app block id. On the UI thread it then either initialises the SDK and creates the
 * ad on first use, or requests again when the existing ad is not ready. The inner MiAdlistener
 * converts SDK load, error and event callbacks into mStatusCode changes, analytics reports and
 * aggregation listener calls. getStatusCode prefers the ad's own isReady over the stored code, and
 * show displays only a ready ad.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public class MiInterstitial extends BasePlatform {

    public static final String CLASS_NAME = "com.xiaomi.ad.adView.InterstitialAd";
    public static final String VERSION = "20170622";
    public static final String NAME = "Xiaomi";
    private static final String TAG = "ValretixAd_MiInterestitial";

    /**
     * Created once on the UI thread and then reused; later preloads only request on it again.
     */
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    private Activity mActivity;
    /**
     * Holds the int default until a preload's runnable sets LOADING; getStatusCode consults it
     * only while the ad is not ready.
     */
    private int mStatusCode;
    private InterstitialAggregationAdEventListener mListener = null;
    private String mAppBlockId;
    /**
     * A single listener, created together with the ad and passed to every later request.
     */
    private MiAdlistener mMiAdlistener;

    @Override
    public void preload(Activity pActivity, final String pAppKey, final String pBlockId, String pAppSecret, String pAppBlockId, InterstitialAggregationAdEventListener pListener) {
        try {
            // Class.forName throws when the class is missing, so the catch is what stops preload;
            // the null branch only logs and lets preload continue.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "MiInterestitial is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();//找不到这个类，返回错误
            return;
        }

        // Each required argument is checked in turn, and a failed check returns before any field
        // changes, so earlier state stays in place.
        if (pActivity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "pActivity must not be null!");
            }
            return;
        }

        if (TextUtils.isEmpty(pAppKey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appKey must not be null!");
            }
            return;
        }

        if (TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "blockId must not be null");
            }
            return;
        }

        if (TextUtils.isEmpty(pAppBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "AppBlockId must not be null");
            }
            return;
        }
        mListener = pListener;
        mContext = pActivity.getApplicationContext();
        mActivity = pActivity;
        mAppBlockId = pAppBlockId;
        //上报14-用户请求广告
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(pAppBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        // On first use the SDK is initialised, debug mode is switched on and the ad is created,
        // all inside the runnable; the field is only assigned when that runnable runs.
        if (mInterstitialAd == null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AdSdk.initialize(mContext, pAppKey);
                    AdSdk.setDebugOn();
                    mInterstitialAd = new InterstitialAd(mContext, mActivity);
                    mMiAdlistener = new MiAdlistener();
                    mInterstitialAd.requestAd(pBlockId, mMiAdlistener);
                    // LOADING is set after requestAd returns, inside the same runnable.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                }
            });
        } else {
            // A ready ad is kept as it is: no new request is made and the status does not change.
            if (!mInterstitialAd.isReady()) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mInterstitialAd.requestAd(pBlockId, mMiAdlistener);
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    }
                });
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, final String pAppBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "MiInterstitial show: " + activity + " " + pAppBlockId);
        }
        // Stored even when empty or null, unlike in preload, so later callbacks report with this
        // id.
        mAppBlockId = pAppBlockId;
        // Readiness comes from the SDK here, not from mStatusCode; an ad that is not ready makes
        // the call do nothing.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //上报16-请求数据后准备投放广告
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(pAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    mInterstitialAd.show();
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // Example: if the ad's isReady is true, this returns READY even while mStatusCode still
        // reads LOADING; if no ad has been created yet, it returns the stored code.
        return mInterstitialAd != null && mInterstitialAd.isReady() ? AggregationAdConfiguration.STATUS_CODE_READY : mStatusCode;
    }


    private class MiAdlistener implements AdListener {

        @Override
        public void onAdError(AdError pAdError) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                // pAdError may be null, so the log falls back to an empty name.
                Log.d(TAG, "onAdError-->" + (pAdError == null ? "" : pAdError.name()));
            }
            // 4 lets the next preload request again.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            // The listener is told about the failure, but no failure report is posted.
            if (mListener != null) {
                mListener.onAdFailed(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdEvent(AdEvent pAdEvent) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "AdEvent-->" + pAdEvent.name());
            }
            // Events are dispatched on their numeric mType: 0 is handled as exposure, 1 as click
            // and 2 as close; other values are ignored.
            switch (pAdEvent.mType) {
                case 0:
                    // The status becomes FINISHED at exposure rather than at close, so from here
                    // on getStatusCode returns FINISHED whenever the ad does not report ready.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                    //上报8-展示
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    if (mListener != null) {
                        mListener.onAdShow(mActivity, mAppBlockId, NAME);
                    }
                    break;
                // Close changes no status; it only posts a report and calls the listener.
                case 2:
                    //上报9-关闭
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    if (mListener != null) {
                        mListener.onAdClose(mActivity, mAppBlockId);
                    }
                    break;
                case 1:
                    //上报10-点击
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    if (mListener != null) {
                        mListener.onAdClick(mActivity, mAppBlockId);
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onAdLoaded() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdLoaded");
            }
            // The status is set before the listener is called, so a getStatusCode call made inside
            // onCacheReady returns READY.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            //上报13-广告加载完毕
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mListener != null) {
                mListener.onCacheReady(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onViewCreated(View pView) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onViewCreated");
            }
        }
    }
}
