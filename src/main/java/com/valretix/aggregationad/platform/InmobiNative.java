/*
 * Loads InMobi native ads, one per preload, and wraps each in an InmobiAdBean with a process-wide
 * numeric adId. The bean's pictures are fetched by NativeDownloadManager; only after success is
 * the bean put into NativeCacheManager and the status made ready. A static download listener
 * routes each result back to the instance that created the bean through owner(). The adId keys
 * mAdMap, so show binds the right InMobiNative to a view, click reports on it and unbindView
 * removes it. The single status moves to finished when the cache copies a ready bean, so the next
 * preload is seen as needed.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.NativeAggregationSDK;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.nativead.NativeCacheManager;

import java.util.HashMap;

/**
 * 原生广告平台 -- InMobi
 */
public class InmobiNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAd_InmobiNative";
    // InMobi SDK的名字
    public static final String NAME = AggregationAdConfiguration.Inmobi;
    // InMobi SDK的版本号
    private static final String VERSION = AggregationAdConfiguration.InmobiVersion;
    // NativeDownloadManager 对同一广告位和平台只保留第一个监听，所以各实例共用一个，由广告实体找回所属平台
    private static final InterstitalDownloadListener DOWNLOAD_LISTENER = new InterstitalDownloadListener() {
        // The cast holds because this class only ever passes InmobiAdBean instances to the
        // download manager with this listener.
        @Override
        public void onDownloadSucceeded(NativeAdBean bean) {
            ((InmobiAdBean) bean).owner().onDownloadFinished(bean, true);
        }

        @Override
        public void onDownloadFailed(NativeAdBean bean) {
            ((InmobiAdBean) bean).owner().onDownloadFinished(bean, false);
        }
    };

    // 广告状态
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Context, activity and listener are overwritten on each preload, so callbacks for ads loaded
     * earlier go to the latest listener and activity.
     */
    private Context mContext;
    private Activity mActivity;
    private InterstitialAggregationAdEventListener mListener;
    // adId -> 广告对象，show/click/unbindView 时由 adId 找回
    private HashMap<String, InMobiNative> mAdMap = new HashMap<>();
    /**
     * Static, so adIds are unique across all instances in the process; the pre-increment makes the
     * first id "1", then "2", and so on.
     */
    private static int sAdCount = 0;

    /**
     * 缓存的广告实体：被 NativeCacheManager 取走（复制）时平台离开就绪状态，以便补充缓存
     */
    private class InmobiAdBean extends NativeAdBean {
        @Override
        public NativeAdBean clone() throws CloneNotSupportedException {
            // Only a ready status changes; a loading or failed status is left as it is when a bean
            // is copied.
            if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            }
            return super.clone();
        }

        InmobiNative owner() {
            return InmobiNative.this;
        }
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener ouEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native preload: " + appkey + " " + blockId + " " + ourBlockId);
        }
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mListener = ouEventListener;
        long placementId;
        // A block id such as "123" becomes 123L; a non-numeric one such as "abc" is logged and the
        // load still goes ahead with placement id 0.
        try {
            placementId = Long.valueOf(blockId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            placementId = 0;
        }
        // Set before the SDK init and load so that a status query during the request reports
        // loading.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        // The SDK is initialized on every preload with the current app key before the ad object is
        // created.
        InMobiSdk.init(activity, appkey);
        new InMobiNative(activity, placementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdLoadSucceeded");
                }
                NativeAdBean bean = new InmobiAdBean();
                bean.adId = String.valueOf(++sAdCount);
                bean.platformName = NAME;
                bean.ourBlockId = ourBlockId;
                bean.title = inMobiNative.getAdTitle();
                bean.desc = inMobiNative.getAdDescription();
                bean.iconUrl = inMobiNative.getAdIconUrl();
                bean.imageUrl = inMobiNative.getAdImageUrl();
                // Registered before the download, which is why a failed download has to remove the
                // entry again.
                mAdMap.put(bean.adId, inMobiNative);
                // 图片下载完成后再放入缓存
                NativeDownloadManager.getInstance().download(mContext, ourBlockId, bean, DOWNLOAD_LISTENER);
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                }
                // A load failure reports through the listener only; no analysis event is posted
                // and mAdMap is untouched.
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                if (mListener != null) {
                    mListener.onAdFailed(mActivity, ourBlockId);
                }
            }
        }).load();
    }

    private void onDownloadFinished(NativeAdBean bean, boolean succeeded) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onDownloadFinished: " + bean.adId + " " + succeeded);
        }
        if (succeeded) {
            // The bean goes into the cache before the status and onCacheReady, so a listener
            // reacting to cache-ready can already find it there.
            NativeCacheManager.getInstance().putNativeBean(bean);
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            if (mListener != null) {
                mListener.onCacheReady(mActivity, bean.ourBlockId);
            }
        } else {
            // The bean never reaches the cache, so its InMobi object is dropped; show or click
            // with that adId will then find nothing to bind.
            mAdMap.remove(bean.adId);
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mListener != null) {
                mListener.onAdFailed(mActivity, bean.ourBlockId);
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean adObj, View containerViewAdObj) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native show: " + adObj.ourBlockId + " " + adObj.adId);
        }
        // An unknown or already unbound adId skips the binding, but the show event and onAdShow
        // below are still sent.
        InMobiNative inMobiNative = mAdMap.get(adObj.adId);
        if (inMobiNative != null) {
            inMobiNative.bindView(containerViewAdObj);
        }
        // 上报信息流广告显示 45
        AnalysisBuilder.getInstance().postEvent(mContext, NativeAggregationSDK.getInstance().generateReportInfoBean(adObj.ourBlockId, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_SHOW, VERSION, NAME, AggregationAdConfiguration.NativeAd));
        if (mListener != null) {
            mListener.onAdShow(activity, adObj.ourBlockId, NAME);
        }
    }

    @Override
    public void click(View containerObj, NativeAdBean adObj) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native click: " + adObj.ourBlockId + " " + adObj.adId);
        }
        // As in show, the click is reported to InMobi only when the ad object is still mapped,
        // while the analysis event and onAdClick are always sent.
        InMobiNative inMobiNative = mAdMap.get(adObj.adId);
        if (inMobiNative != null) {
            inMobiNative.reportAdClick();
        }
        // 上报信息流广告点击 46
        AnalysisBuilder.getInstance().postEvent(mContext, NativeAggregationSDK.getInstance().generateReportInfoBean(adObj.ourBlockId, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_CLICK, VERSION, NAME, AggregationAdConfiguration.NativeAd));
        if (mListener != null) {
            mListener.onAdClick(mActivity, adObj.ourBlockId);
        }
    }

    @Override
    public void unbindView(View containerObj, NativeAdBean adObj) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native unbindView: " + adObj.ourBlockId + " " + adObj.adId);
        }
        // 注销后广告对象不再使用
        InMobiNative inMobiNative = mAdMap.remove(adObj.adId);
        if (inMobiNative != null) {
            inMobiNative.unbindView();
        }
    }

    // 所有广告位共用一个状态
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Native getStatusCode: " + mStatusCode);
        }
        // One status for every block id, reflecting the most recent load, download or cache copy.
        return mStatusCode;
    }
}
