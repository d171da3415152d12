/*
 * Wraps the Coolpad HjInsertAd interstitial behind the aggregation platform interface. preload
 * creates and loads the ad on the UI thread, and later preloads schedule a reload. A private
 * listener records the status and forwards display, click, close and error events to the
 * aggregation listener. getStatusCode and show read the status that the listener writes, so show
 * does nothing until a callback has set STATUS_CODE_READY. Most steps post an analytics event
 * tagged with mOurBlockId. onDestroy releases the ad and the SDK manager, so the next preload
 * starts from the beginning again.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.yulong.sdk.ad.ssp_sdk.HjAdManager;
import com.yulong.sdk.ad.ssp_sdk.listener.HjInsertAdListener;
import com.yulong.sdk.ad.ssp_sdk.normalAd.HjInsertAd;

/**
 * Coolpad SDK interstitial impl
 * <p>
 * Coolpad SDK 插屏逻辑实现类
 */
public class CoolPadInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_CoolPadInterstitial";
    /**
     * The aggregation-side block ID, kept apart from the Coolpad block ID that is passed to the
     * HjInsertAd constructor.
     */
    private String mOurBlockId;
    //状态码：2 缓存就绪，3 开始展示，4 加载失败
    private int mStatusCode;

    /**
     * A main-looper handler, created together with the first ad in preload and used only for the
     * delayed reloads that later preloads schedule.
     */
    private Handler mHandler;
    /**
     * The application context taken from the preload activity and passed to every analytics post.
     */
    private Context mContext;
    /**
     * The activity from the latest accepted preload, handed to the aggregation listener in the
     * callbacks; show displays through its own activity argument instead.
     */
    private Activity mActivity;

    /**
     * mHjInsertAd：插屏广告类
     */
    private HjInsertAd mHjInsertAd;
    /**
     * 聚合插屏的监听
     */
    private InterstitialAggregationAdEventListener mAdEventListener;

    /**
     * The class name that preload probes by reflection, so the rest of preload runs only when the
     * Coolpad SDK class can be loaded.
     */
    public static final String CLASS_NAME = "com.yulong.sdk.ad.ssp_sdk.HjAdManager";

    /**
     * Clears the interstitial, loaded or not, with its status, and shuts down the SDK-wide
     * HjAdManager. Once mHjInsertAd is null, the next preload goes back through the
     * init-and-create path.
     */
    public void onDestroy() {
        if (mHjInsertAd != null) {
            mHjInsertAd.clearAd();
            mHjInsertAd = null;
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
        }

        // This runs even when no ad exists, so every call shuts down the manager.
        HjAdManager.onDestroy();
    }

    /**
     * The ourBlockId argument is not read, because the instance keeps one status for its single
     * ad.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Coolpad getStatusCode: " + mStatusCode);
        }
        // Returns the value last set by a listener callback: 2 ready, 3 displayed, 4 error. It
        // stays 0 until the first callback, because preload never sets it, and onDestroy sets it
        // back to 0.
        return mStatusCode;
    }

    /**
     * 预加载广告，缓存起来以便后续展示
     */
    @Override
    public void preload(final Activity pActivity, final String pAppKey, final String pBlockId,
                        String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener pListener) {
        // If the SDK class cannot be loaded, Class.forName throws and the catch prints the trace
        // and returns before any field is touched.
        try {
            Class<?> coolpad = Class.forName(CLASS_NAME);
            if (coolpad == null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "coolpad is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (pActivity == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "context must not be null");
            }
            return;
        }
        if (TextUtils.isEmpty(pAppKey)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "appKey must not be null");
            }
        }
        // A null activity above and an empty block ID here stop the preload. The app key check
        // above only logs, and only in debug mode.
        if (TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "blockId must not be null");
            }
        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Coolpad prelaod: " + pAppKey + " " + pBlockId + " " + ourBlockId);
            }

            // Kept for the listener callbacks, which hand mActivity, mOurBlockId and
            // mAdEventListener to the aggregation layer.
            this.mOurBlockId = ourBlockId;
            this.mActivity = pActivity;
            this.mContext = pActivity.getApplicationContext();
            this.mAdEventListener = pListener;

            // Reports the request before any load starts, tagged with the Coolpad SDK version
            // constant and the platform name.
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,
                            AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));

            // The first preload must initialise the SDK with the app key before it creates
            // HjInsertAd, and it attaches the listener before loadAd so the ready or error
            // callback reaches it.
            if (mHjInsertAd == null) {
                mHandler = new Handler(Looper.getMainLooper());
                // runOnUiThread runs the block at once when the caller is already on the UI
                // thread, and otherwise posts it to that thread.
                pActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        //初始化
                        HjAdManager.init(mContext, pAppKey);
                        //插屏广告监听
                        HjInsertAdListenerImpl hjInsertAdListener = new HjInsertAdListenerImpl();
                        //新建插屏广告对象
                        mHjInsertAd = new HjInsertAd(pActivity, pBlockId);
                        //设置插屏广告监听
                        mHjInsertAd.setHjInsertAdListener(hjInsertAdListener);
                        //拉取广告
                        mHjInsertAd.loadAd();
                    }
                });
            } else {
                // Later preloads wait 500 ms and reload only if no ad is ready, so a cached ad is
                // never replaced by a fresh load. An onDestroy in between leaves nothing to reload.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHjInsertAd != null && !mHjInsertAd.isAdReady()) {
                            mHjInsertAd.loadAd();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, final String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Coolpad show: " + blockId + " " + pOurBlockId);
        }
        // The listener callbacks report under this field, so they use the block ID from the most
        // recent preload or show call.
        mOurBlockId = pOurBlockId;
        // Only a READY status shows the ad; while loading, after a failure or after a display, the
        // call only updates mOurBlockId.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                            AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mHjInsertAd is read when the runnable runs, not when show was called.
                    mHjInsertAd.showAd();
                }
            });
        }
    }

    /**
     * 插屏的监听
     */
    private class HjInsertAdListenerImpl implements HjInsertAdListener {
        /**
         * Sets READY, which turns on show, and posts the cache-ready event without notifying the
         * aggregation listener.
         */
        @Override
        public void onAdReady() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdReady");
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));
        }

        @Override
        public void onDisplayAd() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onDisplayAd");
            }
            // FINISHED turns show off, so a second show for the same load is ignored until a
            // reload reports ready again.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, "CoolPad");
            }
        }

        /**
         * clickType is only logged; it does not change the event that is posted.
         */
        @Override
        public void onClickAd(int clickType) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onClickAd click_type-->" + clickType);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));
            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        /**
         * The status stays FINISHED from the display, so after a close show remains off until the
         * next onAdReady.
         */
        @Override
        public void onCloseAd(int closeType) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onCloseAd closeType-->" + closeType);
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                    mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.CoolPadVersion, "CoolPad", AggregationAdConfiguration.InterstitialAd));
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        /**
         * Only this callback posts no analytics event; it marks FAILED, which also keeps show off,
         * and informs the listener.
         */
        @Override
        public void onAdError(String msg, int code) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdError msg-->" + msg + "  code-->" + code);
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }

    }

}
