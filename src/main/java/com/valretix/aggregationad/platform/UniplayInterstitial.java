/*
 * Adapts the Uniplay InterstitialAd to the BasePlatform contract. preload checks its arguments,
 * posts a request event and, on the UI thread, creates the ad once and loads it. The inner
 * listener then moves mStatusCode, posts events and forwards them to the aggregation listener.
 * show plays only when mStatusCode is 2 and the ad exists, so preload must have run and onAdReady
 * must have fired first. getStatusCode ignores its block id argument and returns the single shared
 * status.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Wraps the Uniplay InterstitialAd. The factory keeps one instance, so the status is one for the
 * whole platform and the callbacks report the block id of the last preload or show.
 */
public class UniplayInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_UniplayInterstitial";
    private static final String NAME = AggregationAdConfiguration.Uniplay;
    private static final String VERSION = AggregationAdConfiguration.UniplayVersion;
    //状态码：0 初始，1 加载中，2 缓存就绪，3 开始展示，4 加载失败
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    /**
     * Set by preload or show only when the passed id is non-empty; every callback reads it when it
     * runs.
     */
    private String mOurBlockId;

    /**
     * Overwritten by each preload that gets a non-null activity and used for every analytics post.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Null until the first UI-thread load task runs, then kept for later loads and shows.
     */
    private InterstitialAd mInterstitialAd;
    //聚合插屏的监听
    private InterstitialAggregationAdEventListener mAdEventListener;

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode-->" + mStatusCode);
        }
        return mStatusCode;
    }

    /**
     * 预加载广告
     *
     * @param pAppkey  Uniplay的key
     * @param pBlockId Uniplay的blockId
     */
    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId,
                        String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // A null activity returns before any field or the status changes.
        if (pActivity == null) {
            return;
        }
        this.mActivity = pActivity;
        this.mContext = pActivity.getApplicationContext();
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "preload appkey-->" + pAppkey);
            Log.i(TAG, "preload blockId-->" + pBlockId);
        }
        // Missing keys set status 4 and return before the listener is stored, so no callback and
        // no event follow, and the listener from an earlier preload stays.
        if (TextUtils.isEmpty(pAppkey) || TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Uniplay appkey and blockId must not be null");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        }
        // Stored before loading starts so the load's callbacks reach this listener.
        mAdEventListener = interstitialAggregationAdEventListener;
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));

        // The ad and its listener are created once on the UI thread and reloaded by later calls.
        pActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Keys from later preloads are not applied, because the existing ad is reused and
                // only loadAd runs again.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(pActivity, pAppkey, pBlockId);
                    mInterstitialAd.setAdListener(new UniplayInterstitialListener());
                }
                mInterstitialAd.loadAd();
            }
        });
    }

    /**
     * 展示广告
     */
    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Uniplay show statusCode-->" + mStatusCode);
        }
        // Example: after onAdReady the status is 2, so show sets 3 and posts the show event; a
        // second show before another onAdReady finds 3 and only logs.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY && mInterstitialAd != null) {
            // Set to 3 at once rather than on onAdPresent, so a repeated show is turned away by
            // the check above.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.showAd(pActivity);
                }
            });
        } else {
            // When the ad is not ready nothing is played and the aggregation listener is not told.
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Uniplay is not fetch");
            }
        }
    }

    //插屏的回调
    private class UniplayInterstitialListener implements InterstitialAdListener {

        @Override
        public void onAdReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Interstitial onAdReady");
            }
            // Status 2 is set before the listener call, so a show made from onCacheReady passes
            // the ready check.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mAdEventListener != null) {
                mAdEventListener.onCacheReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Interstitial onAdPresent");
            }
            // Repeats the 3 that show already set.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, NAME);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Interstitial onAdClick");
            }
            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        }

        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Interstitial onAdDismissed");
            }
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        }

        @Override
        public void onAdFailed(String reason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Uniplay Interstitial onAdFailed：" + reason);
            }
            // Sets 4, which show treats as not ready; unlike the other callbacks no event is
            // posted.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
