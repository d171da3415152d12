/*
 * Adapts the Innotech PrebidsSplashView to the aggregation splash listener. preload() only records
 * the key, block and listener. show() posts two request reports on the UI thread and builds a
 * splash view inside the activity's content frame, which loads itself. InnotechSplashListener
 * turns the SDK's present, click, dismiss and failure callbacks into reports and listener calls.
 * No callback changes mStatusCode, so once preload() has run it stays ready.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import org.prebids.ads.PrebidsSplashView;

/**
 * Splash广告平台 -- Innotech
 */
public class InnotechSplash extends BaseSplashPlatform {

    // preload() only stores the settings and sets status 2 right away; the splash is requested and
    // shown only in show().
    private static final String TAG = "ValretixAd_InnotechSplash";
    public static final String NAME = AggregationAdConfiguration.Innotech;
    private static final String VERSION = AggregationAdConfiguration.InnotechVersion;
    // 广告状态
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private String mAppkey;
    // 请求的广告block
    private String mBlockId;
    // 上层block
    private String mAppBlockId = "";
    /**
     * Application context from the latest preload(), used only by report().
     */
    private Context mContext;
    /**
     * Activity from preload(); listener callbacks receive it even when show() was given a
     * different one.
     */
    private Activity mActivity;
    /**
     * Built anew on each show(); nothing else in this class uses it after loadAd().
     */
    private PrebidsSplashView mSplashView;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: " + ourBlockId);
        }
        return mStatusCode;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void preload(Activity pActivity, String appKey, String pBlockId, String appSecret, String pAppBlockId, InterstitialAggregationAdEventListener pListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech_Splash preload: " + appKey + "   " + pBlockId);
        }
        mContext = pActivity.getApplicationContext();
        mActivity = pActivity;
        // Stored as given, even when empty, unlike mAppBlockId.
        mAppkey = appKey;
        mBlockId = pBlockId;
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        mInterstitialAggregationAdEventListener = pListener;
        // Reported as ready at once; an empty key or block id ends in onAdFailed from show().
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final Activity pActivity, String blockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Innotech_Splash show: " + pAppBlockId);
        }
        // A null activity skips the request and both reports.
        if (pActivity != null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 上报请求广告 33
                    report("33");
                    // 上报广告开始预请求 16
                    report("16");
                    // The SDK draws the splash into the activity's content view.
                    mSplashView = new PrebidsSplashView(pActivity, (ViewGroup) pActivity.findViewById(android.R.id.content), mAppkey, mBlockId);
                    mSplashView.setAdListener(new InnotechSplashListener());
                    mSplashView.loadAd();
                }
            });
        }
    }

    private void report(String eventType) {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, eventType, VERSION, NAME, AggregationAdConfiguration.SplashAd));
    }

    /**
     * Only onAdFailed posts no report; the other three callbacks each post an event before calling
     * the listener.
     */
    private class InnotechSplashListener implements PrebidsSplashView.Listener {

        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdPresent-->");
            }
            // 上报广告开始播放 35
            report("35");
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mAppBlockId, NAME);
            }
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdClick-->");
            }
            // 上报广告被点击 36
            report("36");
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mAppBlockId);
            }
        }

        /**
         * Reports and notifies only; this class does not remove mSplashView itself.
         */
        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdDismissed-->");
            }
            // 上报广告播放完毕 37
            report("37");
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onAdFailed(String pReason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdFailed-->" + pReason);
            }
            // The listener call is the only trace of a failure here; mStatusCode stays ready.
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mAppBlockId);
            }
        }
    }
}
