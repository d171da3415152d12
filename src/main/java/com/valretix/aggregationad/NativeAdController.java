/*
 * Drives native ads for one block. The constructor starts preloading right away, or, while the
 * block configuration is not ready yet, polls once a second through a Handler until it is.
 * getNativeBean picks a third-party platform for a block and returns that platform's cached ad
 * only when its icon and image files exist locally. The show, click and close callbacks hand the
 * ad to the platform that supplied it and then run another preload pass, so each interaction
 * refills the cache. Each preload pass is gated by the global network rule and walks the
 * not-yet-ready platform configs of this controller's block. It creates each platform instance
 * lazily and calls preload only for platforms that are neither ready nor loading.
 */
package com.valretix.aggregationad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.aggregationad.bean.BlockNativeConfigBean;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.bean.NativeGlobalConfigBean;
import com.valretix.aggregationad.bean.ThirdPartyNativeBean;
import com.valretix.aggregationad.database.AdInfoDB;
import com.valretix.aggregationad.factory.NativeFactory;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.NativeAggregationAdEventListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;
import com.valretix.aggregationad.platform.BaseNativePlatform;
import com.valretix.aggregationad.utility.ContextUtil;

import java.io.File;
import java.util.List;

/**
 * 原生广告控制器
 */
public class NativeAdController {
    private static final String TAG = "ValretixAd_" + NativeAdController.class.getSimpleName();
    // 原生相关handler的标识
    private final static int CONFIG_CHECK = 1;
    // 原生相关的全局配置
    private NativeGlobalConfigBean mNativeGlobalConfigBean;
    // 程序的上下文
    private Context mAppContext;
    /**
     * Kept for the controller's lifetime; it is passed to every platform preload and show call,
     * and its application context is used for network checks.
     */
    private Activity mActivity;
    // 当前控制器的块id
    private String mOurBlockId;
    // 当前控制中需要定制化支持的事件监听器
    private NativeAggregationAdEventListener mNativeAggregationAdEventListener;
    /**
     * Polls for the block config; each controller keeps its own, so each preloads its own block.
     */
    private Handler mHandler;

    /**
     * The SDK-init check throws only in debug mode; in release the controller continues even
     * without an SDK application context. A null activity or an empty blockId always throws. A
     * null listener leaves the field null, and every relayed callback below checks for that before
     * forwarding.
     */
    public NativeAdController(Activity activity, String blockId,
            NativeAggregationAdEventListener listener) {
        if (NativeAggregationSDK.getInstance().getAppContext() == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                throw new IllegalArgumentException("Please init sdk first!!!");
            }
        }
        if (activity == null) {
            throw new IllegalArgumentException("Activity param is error!");
        } else {
            mActivity = activity;
            mAppContext = mActivity.getApplicationContext();
        }
        if (TextUtils.isEmpty(blockId)) {
            throw new IllegalArgumentException("BlockId param is error!");
        }
        mOurBlockId = blockId;
        if (listener != null) {
            mNativeAggregationAdEventListener = listener;
        }
        // While the block config is unavailable, preloading is deferred to the handler's poll
        // instead of running now.
        if (!BlockConfigManager.getInstance().checkConfig()) {
            initHandler();
            mHandler.sendEmptyMessageDelayed(CONFIG_CHECK, 1000);
        } else {
            downloadAd();
        }
    }

    /**
     * Creates the handler at most once per controller; later calls keep the existing instance.
     */
    private void initHandler() {
        if (mHandler == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "new handler: " + mOurBlockId);
            }
            // Handler() binds to the calling thread's Looper, so a controller that finds the
            // config missing must be built on a thread that has one, such as the main thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CONFIG_CHECK:
                            // Drops any other queued check of this controller, so only one
                            // polling chain survives.
                            mHandler.removeMessages(CONFIG_CHECK);
                            // Re-arms itself every 1000 ms until the config check passes, then
                            // runs one preload pass and stops polling.
                            if (!BlockConfigManager.getInstance().checkConfig()) {
                                mHandler.sendEmptyMessageDelayed(CONFIG_CHECK, 1000);
                            } else {
                                downloadAd();
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Returns null when blockId is empty, the device is offline, no platform can be chosen, or the
     * cached ad's icon or image file is missing. Any preload this triggers refills this
     * controller's own block, which need not be the blockId passed in.
     */
    public NativeAdBean getNativeBean(String blockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "----------getNativeBean----------");
        }

        if (TextUtils.isEmpty(blockId)) {
            return null;
        }

        if (!ContextUtil.isNetworkConnected(mActivity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return null;
        }

        final ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().choseLuckyNativePlatform(blockId);
        if (thirdPartyNativeBean == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "It has no can be used thirdPartyNativeBean");
            }
            downloadAd();
            return null;
        }
        NativeAdBean nativeAdBean =
                NativeCacheManager.getInstance().getNativeCache(blockId, thirdPartyNativeBean);
        if (nativeAdBean != null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Get native bean have： " + nativeAdBean + " " + nativeAdBean.iconUrl +
                        " " + nativeAdBean.imageUrl);
            }
            try {
                // iconUrl and imageUrl are used as local file paths, so an ad is handed out only
                // when both files exist on disk. A null path makes the File constructor throw,
                // which lands in the catch: the caller gets null and a preload pass starts.
                File iconFile = new File(nativeAdBean.iconUrl);
                File imageFile = new File(nativeAdBean.imageUrl);
                if (!iconFile.exists() || !imageFile.exists()) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadAd();
                return null;
            }

            // A usable cached ad was found; preloading again lets the platform prepare the next
            // one before this one is returned.
            downloadAd();
        } else {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "No native bean cache!!!");
            }
            downloadAd();
        }
        return nativeAdBean;
    }

    /**
     * 当原生广告展示时触发
     */
    public void onNativeShow(View target, NativeAdBean nativeAdBean) {
        // Finds the platform bean that produced this ad, lets its platform record the impression
        // against the view, then refills the cache.
        Log.v(TAG, "----------onNativeShow----------");
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeAdBean);
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "onNativeShow" + thirdPartyNativeBean.thirdPartyName);
        }
        thirdPartyNativeBean.baseNativePlatform.show(mActivity, thirdPartyNativeBean.
                thirdPartyBlockId, nativeAdBean, target);

        downloadAd();
    }

    /**
     * Forwards the click to the platform that supplied the ad, found by matching the ad bean, then
     * runs a preload pass.
     */
    public void onNativeClick(View target, NativeAdBean nativeAdBean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "----------onNativeClick----------");
        }
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeAdBean);

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "onNativeClick" + thirdPartyNativeBean.thirdPartyName);
        }

        thirdPartyNativeBean.baseNativePlatform.click(target, nativeAdBean);

        downloadAd();
    }

    /**
     * Unbinds the ad from its view through the supplying platform, then preloads so a replacement
     * can be ready.
     */
    public void onNativeClose(View target, NativeAdBean nativeAdBean) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "----------onNativeClose----------");
        }
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeAdBean);
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "onNativeClick" + thirdPartyNativeBean.thirdPartyName);
        }
        thirdPartyNativeBean.baseNativePlatform.unbindView(target, nativeAdBean);
        downloadAd();
    }

    /**
     * Preloads every platform of every not-yet-ready config returned for this controller's block,
     * skipping configs that are null or empty. The SDK broadcast receiver is registered only after
     * a non-empty list was walked; the early returns skip it.
     */
    private void downloadAd() {
        if (!checkGlobalEnv()) {
            return;
        }
        BlockConfigManager blockConfigManager = BlockConfigManager.getInstance();
        List<BlockNativeConfigBean> blockNativeConfigBeanList =
                blockConfigManager.getNotReadyNativePlatformByBlockId(mOurBlockId);


        if (blockNativeConfigBeanList == null || blockNativeConfigBeanList.size() <= 0) {
            return;
        }

        for (BlockNativeConfigBean blockNativeConfigBean : blockNativeConfigBeanList) {

            if (blockNativeConfigBean == null || blockNativeConfigBean.configs == null
                    || blockNativeConfigBean.configs.isEmpty()) {
                continue;
            }

            for (ThirdPartyNativeBean thirdPartyNativeBean : blockNativeConfigBean.configs) {
                // A platform with rate "0.5" is preloaded; one with rate "0", a negative rate or
                // an empty rate is skipped, so a zero rate disables that platform's preload.
                if (TextUtils.isEmpty(thirdPartyNativeBean.rate) ||
                        Float.valueOf(thirdPartyNativeBean.rate) <= 0) {
                    continue;
                }
                // Passes the config's own blockId rather than mOurBlockId, so status checks and
                // preloads are keyed by that config's block.
                downloadAd(blockNativeConfigBean.blockId, thirdPartyNativeBean);
            }
        }
        NativeAggregationSDK.getInstance().registerBoardcastReceiver();
    }

    /**
     * Does nothing until the manager holds a native block config list. The platform instance is
     * created from thirdPartyName on first use and stored on the bean, so later passes reuse it.
     * When the factory returns null for a name, this platform is not preloaded.
     */
    private void downloadAd(final String blockId, ThirdPartyNativeBean thirdPartyNativeBean) {
        if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {
            return;
        }

        if (thirdPartyNativeBean.baseNativePlatform == null) {
            BaseNativePlatform thirdPartyBasePlatform = NativeFactory
                    .createPlatform(thirdPartyNativeBean.thirdPartyName);
            if (null == thirdPartyBasePlatform) {
                return;
            }
            thirdPartyNativeBean.baseNativePlatform = thirdPartyBasePlatform;
        }

        // Status is queried per block, so one platform instance can be ready for one block and
        // still loading for another.
        int platformStatusCode = thirdPartyNativeBean.baseNativePlatform.getStatusCode(blockId);
        // 1: 加载中, 2: 已就绪, 其他状态重新预加载
        switch (platformStatusCode) {
            case AggregationAdConfiguration.STATUS_CODE_READY:
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, thirdPartyNativeBean.thirdPartyName + "  ready，skip");
                }
                break;
            case AggregationAdConfiguration.STATUS_CODE_LOADING:
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, thirdPartyNativeBean.thirdPartyName + "  loading，skip");
                }
                break;
            default:
                // Any other status, such as failed or never loaded, starts a new preload with the
                // bean's keys and a listener that relays events to this controller's listener.
                thirdPartyNativeBean.baseNativePlatform.preload(mActivity,
                        thirdPartyNativeBean.thirdPartyAppkey,
                        thirdPartyNativeBean.thirdPartyBlockId,
                        thirdPartyNativeBean.thirdPartyAppsecret,
                        blockId,
                        new InterstitialAggregationAdEventListener() {
                            @Override
                            public void onAdClick(Activity activity, String blockId) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdClick");
                                }

                                if (mNativeAggregationAdEventListener != null) {
                                    mNativeAggregationAdEventListener.onAdClick(activity, blockId);
                                }
                            }

                            @Override
                            public void onAdShow(Activity activity, String blockId,
                                    String platformName) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdShow");
                                }
                                // A show with a non-empty blockId first updates the show-limit
                                // record in the database, then notifies the app listener.
                                if (blockId != null && !"".equals(blockId)) {
                                    AdInfoDB.updateShowLimitBean(blockId);
                                }

                                if (mNativeAggregationAdEventListener != null) {
                                    mNativeAggregationAdEventListener.onAdShow(activity, blockId);
                                }
                            }

                            @Override
                            public void onAdFailed(Activity activity, String blockId) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdFailed");
                                }

                                if (mNativeAggregationAdEventListener != null) {
                                    mNativeAggregationAdEventListener
                                            .onAdFailed(activity, blockId);
                                }
                            }

                            @Override
                            public void onAdClose(Activity activity, String blockId) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onAdClose");
                                }
                                // A close is not relayed to the app listener; it only starts
                                // another preload pass for this controller's block.
                                downloadAd();
                            }

                            @Override
                            public void onCacheReady(Activity activity, String blockId) {
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "onCacheReady");
                                }

                                // Relays cache readiness to the app listener, if one was given.
                                if (mNativeAggregationAdEventListener != null) {
                                    mNativeAggregationAdEventListener.onCacheReady(activity,
                                            blockId);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Loads the global config from the database once, keyed by the SDK app key, and caches it. A
     * null result is queried again on the next call. synchronized keeps two threads from running
     * the first query at the same time.
     */
    private synchronized NativeGlobalConfigBean getConfig() {
        if (mNativeGlobalConfigBean == null) {
            mNativeGlobalConfigBean =
                    AdInfoDB.queryNativeGlobalConfig(NativeAggregationSDK.getInstance().getAppkey());
        }
        return mNativeGlobalConfigBean;
    }

    /**
     * Returns false only when the config exists, requires wifi, and the simple network type is not
     * "wifi". A missing config or a missing network setting allows preloading.
     */
    private boolean checkGlobalEnv() {
        NativeGlobalConfigBean config = getConfig();
        // supportNetworkType 为 "0" 时仅在 wifi 下预加载，默认允许
        if (config != null && config.supportNetworkType != null &&
                "0".equals(config.supportNetworkType) &&
                !ContextUtil.getSimpleNetwork(mAppContext).equals("wifi")) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "Preload does not support the cellular network");
            }
            return false;
        }
        return true;
    }
}
