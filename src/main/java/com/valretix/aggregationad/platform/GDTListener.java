/*
 * Receives the GDT interstitial SDK's callbacks and turns each into a status change on the owning
 * GDTInterstitial, an analytics event and an event-listener call. GDTInterstitial creates an
 * instance on each preload and hands it to the SDK. Each instance keeps the activity, block id and
 * event listener it was built with, so later changes to GDTInterstitial's mOurBlockId do not
 * affect its reports.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.qq.e.ads.interstitial.InterstitialADListener;

public class GDTListener implements InterstitialADListener {
    private static final String TAG = "ValretixAd_GDTListener";
    private GDTInterstitial mGdtInterstitial;
    private Activity mActivity;
    private Context mContext;
    private String mOurBlockId;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * The activity must be non-null, because its application context is read at once for
     * analytics.
     */
    public GDTListener(Activity activity,
                       String ourBlockId,
                       InterstitialAggregationAdEventListener interstitialAggregationAdEventListener,GDTInterstitial gdtInterstitial) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
         mOurBlockId = ourBlockId;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        mGdtInterstitial = gdtInterstitial;
    }

    @Override
    public void onADReceive() {
        // READY is the only status in which GDTInterstitial.show displays the ad and the next
        // preload skips reloading it.
        mGdtInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
        }
    }

    @Override
    public void onNoAD(int errorCode) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "GDT errorcode： " + errorCode);
        }
        // FAILED makes the next preload start a new load.
        mGdtInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;

        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
        }

    }

    @Override
    public void onADOpened() {
        // FINISHED on open stops show from displaying the same ad again and makes the next preload
        // load a new one. The show analytics event is sent from onADExposure, not here.
        mGdtInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId, "GDT");
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
        }
    }

    @Override
    public void onADExposure() {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));

    }

    @Override
    public void onADClicked() {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
        }
    }
}
