/*
 * Bridges Yumi interstitial callbacks to the aggregation. Each callback writes statusCode directly
 * on the YumiInterstitial it was built with. It then posts a Yumi analytics event under that
 * object's current block id and forwards to the aggregation listener when one was given. Every
 * callback dereferences the YumiInterstitial, so it must be non-null. The listener, activity and
 * context are fixed at construction.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Passes Yumi interstitial callbacks to the aggregation listener and sets statusCode on the owning
 * YumiInterstitial. Yumi loads once, so only these callbacks move YumiInterstitial to ready.
 */
public class YumiListener implements IYumiInterstititalListener {
    private static final String TAG = "ValretixAd_YumiListener";

    /**
     * Used only for the analytics posts.
     */
    private Context mContext;
    /**
     * Passed to every aggregation listener call.
     */
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private YumiInterstitial mYumiInterstitial;

    /**
     * Nothing is checked here: a null YumiInterstitial fails on the first callback, while a null
     * listener only skips forwarding.
     */
    public YumiListener(Context context, Activity activity,
                        InterstitialAggregationAdEventListener interstitialAggregationAdEventListener,
                        YumiInterstitial yumiInterstitial) {
        mContext = context;
        mActivity = activity;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        mYumiInterstitial = yumiInterstitial;
    }

    @Override
    public void onInterstitialPrepared() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialPrepared");
        }
        // Status is set before the event and the listener call, so both run with the interstitial
        // already marked ready.
        mYumiInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        //上报创建缓存
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mYumiInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_CACHE_READY
                        , AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(String error) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialPreparedFailed: " + error);
        }
        // Marks the failure without posting an event; the listener still gets onAdFailed.
        mYumiInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialExposure() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialExposure");
        }
        // Status 3 is set when Yumi reports the ad on screen.
        mYumiInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        //上报插屏播放
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mYumiInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADSHOW
                        , AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mYumiInterstitial.getOurBlockId(), AggregationAdConfiguration.Yumi);
        }
    }

    @Override
    public void onInterstitialClicked() {
        // Only reports and forwards; the status is unchanged.
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialClicked");
        }
        //上报广告点击
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mYumiInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADCLICK
                        , AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        // Closing leaves the status as it is; in this listener only onInterstitialPrepared marks
        // it ready again.
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onInterstitialClosed");
        }
        //上报插屏关闭
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mYumiInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADCLOSE
                        , AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }
}
