/*
 * Receives the AdView SDK's interstitial callbacks for one AdviewInterstitial. For each callback
 * it updates that object's statusCode, posts an analytics event tagged with its current block id,
 * and forwards the event to the aggregation listener. Received sets READY, displayed sets FINISHED
 * and a failed receive sets FAILED; click and close only report and forward. The remaining three
 * callbacks only log in debug mode.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Registered reflectively through setOnAdInstlListener, and holds a back-reference to the
 * AdviewInterstitial that owns the view.
 */
public class AdviewListener implements OnAdViewListener {
    private static final String TAG = "ValretixAd_AdviewListener";

    private Context mContext;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private Activity mActivity;
    private AdviewInterstitial mAdviewInterstitial;

    public AdviewListener(Activity activity, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener
            , AdviewInterstitial adviewInterstitial) {
        // The application context is used for reports, while the activity is passed to the
        // event-listener callbacks.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        mAdviewInterstitial = adviewInterstitial;
    }

    @Override
    public void onAdClicked(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClicked");
        }

        //上报广告点击
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADCLICK
                        , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));

        if (mInterstitialAggregationAdEventListener != null) {
            // The block id is read at callback time, so a click reports whichever id the last
            // preload or show stored.
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdDisplayed(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdDisplayed: " + view);
        }
        // Displaying moves the status to FINISHED, so the interstitial no longer reads as ready
        // once it is on screen.
        mAdviewInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;

        //上报插屏播放
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADSHOW
                        , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));

        if (mInterstitialAggregationAdEventListener != null) {
            // "Adview" is passed as the platform name, matching the label used in the reports.
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    @Override
    public void onAdRecieved(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdRecieved: " + view);
        }
        // READY also makes the next AdviewInterstitial preload skip rebuilding the view, which
        // keeps this cached ad.
        mAdviewInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        //上报创建缓存
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_CACHE_READY
                        , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdRecieveFailed(View view, String reason) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdRecieveFailed: " + view + "   " + reason);
        }

        // No report is posted for a failure. The listener is notified before the status changes,
        // so reading the status inside onAdFailed still returns the earlier value.
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mAdviewInterstitial.getOurBlockId());
        }
        mAdviewInterstitial.statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
    }

    @Override
    public void onAdClosedAd(View view) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClosedAd: " + view);
        }
        try {
            //把adview从ViewGroup移除
            if (mAdviewInterstitial.adInstlBIDView != null && mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                Method removeView = mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class);
                removeView.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        //上报插屏关闭
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                generateReportInfoBean(mAdviewInterstitial.getOurBlockId(), AggregationAdConfiguration.POST_ONADCLOSE
                        , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));

        // The status is not changed on close and stays FINISHED from onAdDisplayed until a new
        // load.
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdSpreadPrepareClosed() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdSpreadPrepareClosed");
        }
    }

    @Override
    public void onAdClosedByUser() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdClosedByUser");
        }
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup viewGroup, int first, int second) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdNotifyCustomCallback");
        }
    }
}
