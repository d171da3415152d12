/*
 * Adapts the house ad SDK, which is reached through InterstitialHouseAdSDK.getInstance(), to the
 * aggregation interstitial interface. preload first checks that the SDK class can be loaded,
 * stores the listener, activity and block id, and posts a request event. On the first call it
 * initializes the SDK on the UI thread with a private callback object; on later calls it only
 * reads the SDK's cache state. The callbacks in HouseAdListenerImpl move the status and forward
 * events, and show displays only when the SDK itself reports its cache ready. Every event and
 * callback uses the fields written by the latest preload or show.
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

import idreamsky.housead.InterstitialHouseAdSDK;
import idreamsky.housead.listener.InterstitialHouseAdListener;

/**
 * Interstitial adapter for the house ad SDK. The factory keeps one instance for "Valretix" and
 * "Housead". Status codes: 0 before preload, 1 while loading, 2 when the cache is ready, 3 once the
 * ad is shown, 4 after a load failure.
 */
public class HouseAdInterstitial extends BasePlatform {

    //平台名
    public static final String NAME = AggregationAdConfiguration.HouseAd;
    //平台版本号
    public static final String VERSION = AggregationAdConfiguration.HouseAdVersion;
    private static final String TAG = "ValretixAd_HouseAdInterstitial";
    //广告SDK类全名
    public static final String CLASS_NAME = "idreamsky.housead.InterstitialHouseAdSDK";
    /**
     * Written by preload, partly from the UI-thread runnable, and by the SDK callbacks;
     * getStatusCode returns it unchanged.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private Activity mActivity;
    private Context mContext;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Stays null until the first preload's runnable has run; it decides between initialization and
     * a cache check in preload, and show does nothing at all while it is null.
     */
    private InterstitialHouseAdSDK mInterstitialHouseAdSDK;
    private HouseAdListenerImpl mAdListenerImpl;
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret,
                        String pOurBlockId, InterstitialAggregationAdEventListener pListener) {
        //判断平台SDK是否存在
        try {
            // Class.forName throws when the SDK class is not on the classpath, and the catch then
            // returns before any field is stored or event posted.
            Class sdk = Class.forName(CLASS_NAME);
            if (sdk == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "HouseAd is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pOurBlockId);
        }

        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // Unlike the block id, the listener is replaced on every call, including by null, which
        // silences all later callbacks.
        mInterstitialAggregationAdEventListener = pListener;
        mActivity = pActivity;
        // Reassigned each preload from the activity just passed in, which must therefore be
        // non-null.
        mContext = mActivity.getApplicationContext();
        //请求上报
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));

        // The SDK loads by itself after init and after every close, so later preloads only read the
        // cache state.
        if (mInterstitialHouseAdSDK == null) {
            // The status moves to loading only when this runnable runs, so a status query made
            // right after the first preload returns can still see the earlier value.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialHouseAdSDK = InterstitialHouseAdSDK.getInstance();
                    mAdListenerImpl = new HouseAdListenerImpl();
                    mInterstitialHouseAdSDK.init(mActivity, pAppkey, pBlockId, mAdListenerImpl);
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                }
            });
        } else {
            // Later preloads start no load of their own; they only map the SDK's cache flag to
            // ready or loading.
            if (mInterstitialHouseAdSDK.getCacheReady(mActivity)) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            } else {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAdInterstitial show: " + pActivity);
        }
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // 上报
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));

        if (mInterstitialHouseAdSDK != null) {
            // Readiness is asked of the SDK again here instead of trusting mStatusCode, which may
            // be out of date.
            if (mInterstitialHouseAdSDK.getCacheReady(pActivity)) {
                mInterstitialHouseAdSDK.show(pActivity);
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "HouseAd \u672a\u5c31\u7eea");
                }
                if (mInterstitialAggregationAdEventListener != null) {
                    // Passes the pOurBlockId argument itself, so an empty id reaches the listener
                    // even though mOurBlockId kept an earlier value.
                    mInterstitialAggregationAdEventListener.onAdFailed(pActivity, pOurBlockId);
                }
            }
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "HouseAd getStatusCode: " + mStatusCode);
        }
        // The block id argument is not consulted; one status covers the instance.
        return mStatusCode;
    }

    /**
     * Callbacks from the house ad SDK. Each forwards to the listener stored by preload and reports
     * the block id kept by the last preload or show.
     */
    private class HouseAdListenerImpl implements InterstitialHouseAdListener {

        @Override
        public void onAdLoaded(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdLoaded");
            }
            // Ready is only set here, when the SDK finishes caching, and the cache-ready event is
            // posted before onCacheReady.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            //缓存完成上报
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdFailed(Activity pActivity, String blockId, int errorCode) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdFailed: " + errorCode);
            }
            // No analysis event is posted for a load failure; only the status and the listener are
            // updated.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdShow(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdShow");
            }
            // Finished is set when the SDK confirms the ad was shown, not when show() is called.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            //展示上报
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdClick(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdClick");
            }
            //广告点击回调上报
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdClose(Activity pActivity, String blockId) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                // Closing does not change the status; it stays at finished until a later preload
                // or onAdLoaded updates it.
                Log.d(TAG, "onAdClose");
            }
            //关闭上报
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }
    }
}
