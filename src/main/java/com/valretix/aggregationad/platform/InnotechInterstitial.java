/*
 * Adapts the Innotech PrebidsInterstitialView to the aggregation interstitial listener. preload()
 * posts a request report, marks the adapter loading and builds and loads a fresh view on the UI
 * thread. InnotechListener then moves mStatusCode to ready, failed or shown and forwards each SDK
 * event to the analytics and the listener. show() plays only a ready ad, so after one showing
 * another preload() is needed before the next.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import org.prebids.ads.PrebidsInterstitialView;

/**
 * Interstitial广告平台 -- Innotech. Every preload builds a new PrebidsInterstitialView; status 0 idle, 1 loading,
 * 2 ready, 3 shown, 4 failed.
 */
public class InnotechInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_InnotechInterstitial";
    public static final String NAME = AggregationAdConfiguration.Innotech;
    public static final String VERSION = AggregationAdConfiguration.InnotechVersion;

    /**
     * Replaced on each preload() and only used on the UI thread.
     */
    private PrebidsInterstitialView mInterstitialView;
    private Context mContext;
    /**
     * Activity from the latest preload(); every listener callback gets it, even after show() was
     * called with another activity.
     */
    private Activity mActivity;
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private InterstitialAggregationAdEventListener mListener;
    /**
     * Stays empty until a non-empty app block id arrives, so reports never carry null.
     */
    private String mAppBlockId = "";

    @Override
    public void preload(Activity pActivity, final String pAppKey, final String pBlockId, String pAppSecret, String pAppBlockId, InterstitialAggregationAdEventListener pListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech preload: " + pAppKey + " " + pBlockId + " " + pAppBlockId);
        }
        // A null listener keeps the one registered earlier.
        if (pListener != null) {
            mListener = pListener;
        }
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        //上报14-用户请求广告
        report("14");
        // Set before the runnable runs, so getStatusCode() reports loading as soon as preload()
        // returns.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        // An empty key or block id is reported by the SDK through onAdFailed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new view per preload drops the previous view along with its listener.
                mInterstitialView = new PrebidsInterstitialView(mActivity, pAppKey, pBlockId);
                mInterstitialView.setAdListener(new InnotechListener());
                mInterstitialView.loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech show: " + pAppBlockId);
        }
        // Updating the id here makes the show, click and close reports that follow carry the id
        // given to show().
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a ready ad is shown; otherwise nothing happens.
                if (mInterstitialView != null && mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                    //上报16-请求数据后准备投放广告
                    report("16");
                    mInterstitialView.showAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech getStatusCode: " + ourBlockId + "   " + mStatusCode);
        }
        return mStatusCode;
    }

    private void report(String eventType) {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, eventType, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
    }

    /**
     * Callbacks read mAppBlockId and mActivity when they fire, so they use the values current
     * then, not those from preload time.
     */
    private class InnotechListener implements PrebidsInterstitialView.Listener {

        @Override
        public void onAdLoaded() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdLoaded");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            //上报13-广告加载完毕
            report("13");
            if (mListener != null) {
                mListener.onCacheReady(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdFailed(String reason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdFailed: " + reason);
            }
            // Failed status makes show() do nothing until another preload().
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mListener != null) {
                mListener.onAdFailed(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdPresent");
            }
            // Leaving ready here means a second show() of the same ad does nothing.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            //上报8-展示
            report("8");
            if (mListener != null) {
                mListener.onAdShow(mActivity, mAppBlockId, NAME);
            }
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdClick");
            }
            //上报10-点击
            report("10");
            if (mListener != null) {
                mListener.onAdClick(mActivity, mAppBlockId);
            }
        }

        /**
         * Dismissal leaves the status at shown until the next preload().
         */
        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdDismissed");
            }
            //上报9-关闭
            report("9");
            if (mListener != null) {
                mListener.onAdClose(mActivity, mAppBlockId);
            }
        }
    }
}
