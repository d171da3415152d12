/*
 * Wraps the Chartboost SDK as an interstitial ad platform. preload first returns early if the
 * Chartboost class cannot be loaded, then stores the listener, activity and context. On the UI
 * thread it starts Chartboost once and installs a delegate, then either marks the ad ready (if one
 * is cached at "Default") or posts a request event and asks Chartboost to cache one. The
 * delegate's callbacks move statusCode through its states, post analysis events and notify the
 * listener. Chartboost holds a single delegate, so the static sDelegate and sVideoDelegate let the
 * interstitial delegate stay installed and pass rewarded-video callbacks on to the video platform.
 * mContext is set only by preload, so the events posted from show depend on an earlier preload.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Chartboost插屏广告平台实现类。Chartboost只有一个delegate：插屏的delegate把视频回调转给
 * ChartboostVdieo的delegate，两者都能收到回调。
 */
public class ChartBoostInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_ChartBoostInterstitial";

    /**
     * preload loads this class by name to find out whether the Chartboost SDK is present; if it is
     * missing, the platform does nothing.
     */
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";

    public static final String NAME = AggregationAdConfiguration.Chartboost;

    public static final String VERSION = AggregationAdConfiguration.ChartboostVersion;

    /**
     * The video delegate, and the interstitial delegate currently set on Chartboost (null until an
     * interstitial preload has set one).
     */
    private static ChartboostDelegate sVideoDelegate;
    private static ChartboostDelegate sDelegate;

    /**
     * Starts empty, and only a non-empty id from preload or show replaces it, so events and
     * callbacks carry the last non-empty id seen.
     */
    private String mOurBlockId = "";

    private Activity mActivity;

    private Context mContext;

    private InterstitialAggregationAdEventListener mListener;

    /**
     * Stays null until the first preload's UI-thread runnable runs, and serves as a once-only
     * guard so startWithAppId and setDelegate run once per instance.
     */
    private ChartboostSDKDelegate mDelegate;

    /**
     * 状态码：默认0，加载中1，已加载2，广告已展示3，广告加载失败4
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    /**
     * Called by ChartboostVdieo instead of Chartboost.setDelegate, so that an interstitial delegate
     * already set keeps its place and forwards the video callbacks.
     */
    static void setVideoDelegate(ChartboostDelegate delegate) {
        // The video delegate is always stored, so an interstitial delegate installed later still
        // has somewhere to forward video callbacks.
        sVideoDelegate = delegate;
        // When an interstitial delegate is already installed, Chartboost keeps it and the video
        // callbacks reach this delegate through its forwarding methods.
        if (sDelegate == null) {
            Chartboost.setDelegate(delegate);
        }
    }

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, final String appSecret,
                        String ourBlockId, InterstitialAggregationAdEventListener listener) {
        try {
            // When the SDK is absent, Class.forName throws ClassNotFoundException, which the catch
            // below handles by returning.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost preload: " + activity + " " + appkey + " " + blockId + " " + ourBlockId);
        }

        // An empty ourBlockId keeps the id stored earlier.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mListener = listener;
        mActivity = activity;
        // The application context is taken from the first preload's activity and kept for every
        // later event.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDelegate == null) {
                    // Only the first preload's appkey and appSecret start the SDK; later preloads
                    // with other keys reuse the session that is already running.
                    Chartboost.startWithAppId(mActivity, appkey, appSecret);
                    mDelegate = new ChartboostSDKDelegate();
                    // sDelegate is set before setDelegate, so a later setVideoDelegate sees it and
                    // leaves this delegate in place.
                    sDelegate = mDelegate;
                    Chartboost.setDelegate(mDelegate);
                }
                // All cache, check and show calls use the "Default" location.
                if (Chartboost.hasInterstitial("Default")) {
                    // A cached ad is marked ready directly: no request event is posted, nothing is
                    // cached and onCacheReady is not called.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                } else {
                    // 上报请求事件
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    // The status stays loading until didCacheInterstitial or
                    // didFailToLoadInterstitial changes it.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    Chartboost.cacheInterstitial("Default");
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost show: " + activity + " " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a cached interstitial, show does nothing and no listener is told.
                if (Chartboost.hasInterstitial("Default")) {
                    // 上报展示操作
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                            .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    Chartboost.showInterstitial("Default");
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Chartboost getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    /**
     * Reads and writes the fields of the instance whose preload created it, so every callback
     * updates that instance's status and listener.
     */
    private class ChartboostSDKDelegate extends ChartboostDelegate {

        @Override
        public void didCacheInterstitial(String location) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didCacheInterstitial");
            }
            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            // 上报缓存完成事件
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mListener != null) {
                mListener.onCacheReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didFailToLoadInterstitial: " + error);
            }
            // A failed load moves the status to failed without posting an analysis event.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mListener != null) {
                mListener.onAdFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didDisplayInterstitial");
            }
            // The status becomes finished as soon as the ad is displayed, not when it is
            // dismissed.
            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            // 上报展示事件
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mListener != null) {
                mListener.onAdShow(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didClickInterstitial");
            }
            // 上报点击事件
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mListener != null) {
                mListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "didDismissInterstitial");
            }
            // 上报关闭事件
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mListener != null) {
                mListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        // 视频回调转给ChartboostVdieo的delegate
        @Override
        public void didInitialize() {
            if (sVideoDelegate != null) {
                sVideoDelegate.didInitialize();
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didCacheRewardedVideo(location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didFailToLoadRewardedVideo(location, error);
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            // With no video delegate registered this returns true and Chartboost may display the
            // video; otherwise the video delegate decides.
            return sVideoDelegate == null || sVideoDelegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didDisplayRewardedVideo(location);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didClickRewardedVideo(location);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didCompleteRewardedVideo(location, reward);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            if (sVideoDelegate != null) {
                sVideoDelegate.didDismissRewardedVideo(location);
            }
        }
    }
}
