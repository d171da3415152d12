/*
 * Wraps the Dianjoy InterstitialAd behind the aggregation platform interface. preload checks the
 * key and block ID, sets LOADING, and then either creates the ad or reloads it. Readiness is held
 * in isCacheReady, which both the SDK's onAdReady callback and a getStatusCode poll of isAdReady
 * can set, so the cache-ready event is posted once per load, by whichever path sees it first. show
 * uses up the flag, marks FINISHED and displays on the UI thread. The callbacks forward show,
 * click, close and failure to the aggregation listener and post analytics under mOurBlockId.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianjoy.video.InterstitialAd;
import com.dianjoy.video.InterstitialAdListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class DianviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_DianviewInterstitial";
    //状态码：1 加载中，2 缓存就绪，3 开始展示，4 加载失败
    private int mStatusCode;
    //是否缓存准备好
    private boolean isCacheReady = false;
    //点入Sdk插屏的ID和聚合的blockID
    private String mBlockId;

    /**
     * Overwritten by both preload and show, so every callback reports under the latest value.
     */
    private String mOurBlockId;

    private Context mContext;
    /**
     * The activity from the latest preload, passed back in the listener callbacks; show displays
     * through its own argument instead.
     */
    private Activity mActivity;
    private InterstitialAd mInterstitialAd;
    //聚合插屏的监听
    private InterstitialAggregationAdEventListener mAdEventListener;
    private DianviewInterstitialListener mDianviewListener;

    /**
     * Polls the SDK: when isAdReady is true, it sets READY and the flag, and posts the cache-ready
     * event only if onAdReady has not already set the flag. When false, it returns the stored
     * status unchanged, for example LOADING after preload or FINISHED after show.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // Before the ad object exists, the stored status is returned as is; it stays 0 until a
        // preload passes validation.
        if (mInterstitialAd != null) {
            boolean canShow = mInterstitialAd.isAdReady();

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "getStatusCode canShow-->" + canShow);
            }
            if (canShow) {
                if (!isCacheReady) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "DianView AnalysisBuilder CACHE_READY");
                    }
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                    AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
                }
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                isCacheReady = true;
            }
        }
        return mStatusCode;
    }

    /**
     * 预加载广告
     *
     * @param pAppkey  点入的Sdk的key
     * @param pBlockId 点入的Sdk的blockId
     */
    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId,
                        String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // These fields are set before validation, so even a rejected preload replaces the
        // activity, context and IDs; a null pActivity throws on the next line.
        this.mActivity = pActivity;
        this.mContext = pActivity.getApplicationContext();
        this.mBlockId = pBlockId;
        this.mOurBlockId = ourBlockId;

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "preload appkey-->" + pAppkey);
            Log.i(TAG, "preload blockId-->" + pBlockId);
        }
        // An empty app key or an empty block ID ends the preload after logging, and the listener
        // and status keep their old values.
        if (TextUtils.isEmpty(pAppkey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview appkey must not be null");
            }
        } else if (TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview blockId must not be null");
            }
        } else {
            mAdEventListener = interstitialAggregationAdEventListener;
            // LOADING is set before the asynchronous load and holds until a poll sees isAdReady or
            // onAdFailed sets FAILED.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));

            // The first preload builds the ad on the UI thread; later preloads call loadAd on the
            // calling thread and reuse the first key and block ID, even when new ones are passed.
            if (mInterstitialAd == null) {
                pActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mInterstitialAd = new InterstitialAd(pActivity, pAppkey, pBlockId);
                        mDianviewListener = new DianviewInterstitialListener();
                        mInterstitialAd.setAdListener(mDianviewListener);
                        mInterstitialAd.loadAd();
                    }
                });
            } else {
                mInterstitialAd.loadAd();
            }
        }

    }

    /**
     * 展示广告
     */
    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        this.mOurBlockId = pOurBlockId;
        if (mDianviewListener == null) {
            mDianviewListener = new DianviewInterstitialListener();
        }
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Dianview show isCacheReady-->" + isCacheReady);
        }
        // Only the flag gates the display. Clearing it and setting FINISHED before the runnable
        // runs stops a second show call from displaying again.
        if (isCacheReady) {
            isCacheReady = false;
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
                    // Displays on the activity passed to show, not the one stored by preload.
                    mInterstitialAd.showAd(pActivity);
                }
            });

        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianview is not fetch");
            }
        }
    }

    //插屏的回调
    private class DianviewInterstitialListener implements InterstitialAdListener {

        @Override
        public void onAdReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdReady");
            }
            // Sets the flag and sends the "13" event that the next getStatusCode poll then skips.
            // Status 2 comes from that poll.
            if (!isCacheReady) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
            }
            isCacheReady = true;
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdPresent");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, "Dianview");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
            // Clears the flag as show does, so another cache-ready event needs a fresh readiness
            // signal.
            isCacheReady = false;
        }

        /**
         * Changes no status; it only forwards the click and posts the click event.
         */
        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdClick");
            }
            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
        }

        /**
         * The status stays as onAdPresent left it, until a poll sees isAdReady true and sets
         * READY.
         */
        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdDismissed");
            }
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.DianviewVersion, "Dianview", AggregationAdConfiguration.InterstitialAd));
        }

        /**
         * Marks FAILED and informs the listener without posting an analytics event; a later poll
         * that sees isAdReady true still replaces FAILED with READY.
         */
        @Override
        public void onAdFailed(String reason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianview Interstitial onAdFailed：" + reason);
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
