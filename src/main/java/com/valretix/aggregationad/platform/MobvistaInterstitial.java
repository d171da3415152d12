/*
 * Adapts the Mobvista interstitial SDK to the aggregation platform interface. preload stores
 * configuration and then, on the UI thread, initializes the SDK once per process through the
 * shared AggregationAdConfiguration.mobvistaStatus flag. The first preload with a block id builds
 * one MVInterstitialHandler and its listener; later preloads reuse that handler and call preload
 * on it again. statusCode moves from INIT to LOADING, then READY or FAILED through the listener,
 * and to FINISHED once an ad shows. show only displays an ad while the status is READY, and every
 * SDK event is reported to AnalysisBuilder and forwarded to the aggregation listener under
 * mOurBlockId.
 */
package com.valretix.aggregationad.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial广告平台 -- Mobvista
 */
@SuppressLint({"LongLogTag"})
public class MobvistaInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_MobvistaInterstitial";
    // Mobvista类名
    private static final String CLASS_NAME = "";
    // 广告状态
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    // MobVista MTGAppSecret
    private String mAppSecret;
    // MobVista MTGAppKey
    private String mAppkey;
    // 请求的广告blockId
    private String mBlockId = "";
    // 上层需要请求的广告blockId
    private String mOurBlockId = "";
    // 上下文
    private Context mContext;

    // Replaced only by a non-null argument, so a preload with a null listener keeps the earlier
    // one.
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    // Interstitial
    private MVInterstitialHandler mMvInterstitialHandler;


    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, final String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        // Only the first preload's application context is kept; it is used for SDK init and every
        // analytics report.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Empty arguments never overwrite stored values, so earlier keys and ids survive repeated
        // preloads.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // An empty block id starts no load and triggers onAdFailed at once, leaving statusCode
        // unchanged.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 配置只初始化一次
                    if (!AggregationAdConfiguration.mobvistaStatus) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG, "Mobvista init: " + appKey);
                        }
                        AggregationAdConfiguration.mobvistaStatus = true;
                        // 设置开发者信息
                        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                        // Built from this call's appSecret and appKey arguments, secret first,
                        // rather than from the stored fields.
                        Map<String, String> map = sdk.getMVConfigurationMap(appSecret, appKey);
                        // 初始化sdk
                        sdk.init(map, mContext);
                    }
                    // 上报MobVista 6
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_START, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                    // An existing handler is reloaded; it keeps the unit_id and Activity from when
                    // it was created, so a later different blockId updates mBlockId but not the
                    // handler.
                    if (mMvInterstitialHandler != null) {
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        mMvInterstitialHandler.preload();
                    } else {
                        HashMap<String, Object> properties = new HashMap<String, Object>();
                        // 广告位ID
                        properties.put("unit_id", mBlockId);
                        // The handler and the listener callbacks below hold the Activity from this
                        // first preload.
                        mMvInterstitialHandler = new MVInterstitialHandler(activity, properties);
                        mMvInterstitialHandler.setInterstitialListener(new InterstitialListener() {
                            /**插屏加载成功 */
                            @Override
                            public void onInterstitialLoadSuccess() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialLoadSuccess");
                                }
                                // READY is the only status under which show displays the ad.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                // 上报广告缓存成功 13
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                                }
                            }

                            /**插屏加载失败 */
                            @Override
                            public void onInterstitialLoadFail(String message) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialLoadFail: " + message);
                                }
                                // Load failure reports no analytics event; the listener gets
                                // onAdFailed and statusCode blocks show until a later preload
                                // succeeds.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                }
                            }

                            /**插屏展示成功 */
                            @Override
                            public void onInterstitialShowSuccess() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialShowSuccess");
                                }
                                // FINISHED makes a second show do nothing until another preload
                                // sets LOADING and a new load succeeds.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                // 上报广告开始播放 8
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "Mobvista");
                                }
                            }

                            /**插屏展示失败 */
                            @Override
                            public void onInterstitialShowFail(String message) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialShowFail: " + message);
                                }
                                // Show failure is handled like load failure: status becomes FAILED
                                // and onAdFailed is sent.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                                }

                            }

                            /**插屏关闭 */
                            @Override
                            public void onInterstitialClosed() {
                                // Closing leaves statusCode at FINISHED; a new preload is needed
                                // before the next show.
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialClosed");
                                }
                                // 上报广告播放完毕 9
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                                }
                            }

                            /**插屏被点击 */
                            @Override
                            public void onInterstitialAdClick() {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onInterstitialAdClick");
                                }
                                // 上报广告被点击 10
                                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                                if (mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                                }
                            }
                        });
                        // The listener is registered before this first preload call, so load
                        // results reach it; LOADING is what getStatusCode reports meanwhile.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        mMvInterstitialHandler.preload();
                    }
                }
            });
        } else {
            // Uses the listener and block id kept from earlier calls, because neither is updated
            // on this path when the arguments are null or empty.
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista show: " + ourBlockId);
        }
        // Updating the id here changes the id that later callbacks report.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The status check runs on the UI thread; when not READY, or before any handler exists,
        // nothing is shown and no callback follows.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The blockId argument is not used; the handler's unit id was fixed when it was
                // created.
                if (mMvInterstitialHandler != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                    // 上报广告开始预请求 16
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.MobvistaVersion, "Mobvista", AggregationAdConfiguration.InterstitialAd));
                    mMvInterstitialHandler.show();
                }
            }
        });
    }

    // Ignores ourBlockId; one status covers this whole instance.
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mobvista getStatusCode: " + ourBlockId + "   " + statusCode);
        }
        return statusCode;
    }

}
