/*
 * Wraps the NGA SDK's interstitial ad behind BasePlatform. A preload with a non-empty block id
 * first starts a one-time SDK init on the UI thread, guarded by static flags shared by every
 * instance. Only a later preload made after init succeeded reports a request and loads an ad. The
 * inner listener stores the controller when the ad is ready, moves mStatusCode through ready,
 * finished and failed, and forwards events to the aggregation listener and analytics. show uses
 * that stored controller, and onDestory cancels and drops it.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

public class AliyunInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_AliyunInterstitial";
    /**
     * Sent as the version slot of every analytics event in this class, alongside NAME.
     */
    private static final String VERSION = "2.0.3";
    private static final String NAME = "Aliyun";

    /**
     * Static, so the init state is shared by all instances in the process; a failed init clears
     * both flags so the next preload retries.
     */
    private static boolean isInit;
    private static boolean isIniting;

    private Activity mActivity;
    private String mBlockId; // 配置key
    private String mAppBlockId; // 应用后台申请的blockId

    /**
     * Set by onReadyAd and required by show; onDestory clears it, after which show does nothing
     * until another ready callback.
     */
    private NGAInsertController mController;
    /**
     * Built on the first load after init and reused by every later load.
     */
    private NGAInsertProperties mProperties;
    private Context mContext;

    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    private AliyunListener mAdListener;

    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    /**
     * Set on the first onShowAd and never cleared here; it gates click reporting.
     */
    private boolean shown = false;

    public void onDestory() {
        if (mController != null) {
            // Cancels any pending load, then closes the shown ad, before the reference is dropped.
            mController.cancelAd();
            mController.closeAd();
            mController = null;
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey,final String blockId, String appSecret, String pAppBlockId,
                        InterstitialAggregationAdEventListener pListener) {
        if(AggregationAdConfiguration.DEBUG_MODE){
            Log.i(TAG, "Aliyun preload: "+appKey+" "+pAppBlockId);
        }

        // A null listener keeps the earlier one, so a later preload may omit it.
        if(pListener != null){
            this.mInterstitialAggregationAdEventListener = pListener;
        }

        if(activity == null){
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.e(TAG, "AliyunInterstitial activity not be null");
            }
            return;
        }else {
            if (mContext == null){
                mContext = activity.getApplicationContext();
            }
            // The first activity is kept; later activities are used only to post this call's
            // runnables.
            if(mActivity == null){
                mActivity = activity;
            }
        }
        //应用后台申请的blockId
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }

        // An empty block id goes straight to onAdFailed with no init or load.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
            // The call that starts init does not request an ad; for example, call one starts init,
            // a call while init is pending does nothing, and a call after success loads.
            if(!isInit){
                if(!isIniting){
                    isIniting = true;
                    // Initialize SDK
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(AggregationAdConfiguration.DEBUG_MODE){
                                Log.d(TAG, "initSDK");
                            }
                            final NGASDK sdk = NGASDKFactory.getNGASDK();
                            sdk.setDebugMode(true);

                            // Uses the stored first activity's application, not necessarily the
                            // one passed to this call.
                            sdk.init(mActivity.getApplication(), appKey, new NGASDK.InitCallback() {
                                @Override
                                public void success() {
                                    // Success only sets flags; no load follows until preload is
                                    // called again.
                                    isInit = true;
                                    isIniting = false;
                                    if(AggregationAdConfiguration.DEBUG_MODE){
                                        Log.d(TAG, "AliyunInsterstitial init success");
                                    }
                                }

                                @Override
                                public void fail(Throwable throwable) {
                                    isIniting = false;
                                    isInit = false;
                                    if(throwable != null) throwable.printStackTrace();
                                    if(AggregationAdConfiguration.DEBUG_MODE){
                                        Log.d(TAG, "AliyunInsterstitial init fail");
                                    }
                                }
                            });
                        }
                    });
                }
            }else{
                // Posted on each load attempt, including reloads of existing properties.
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                // Properties are created from this call's app key and block id; later calls reuse
                // them, so changed ids do not reach the request.
                if (mProperties == null) {
                    mAdListener = new AliyunListener();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set only on the first load; reloads through the else branch keep
                            // whatever status the last callback left.
                            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                            mProperties = new NGAInsertProperties(activity, appKey, blockId, null);
                            mProperties.setListener(mAdListener);
                            // 加载广告
                            final NGASDK sdk = NGASDKFactory.getNGASDK();
                            sdk.loadAd(mProperties);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载广告
                            final NGASDK sdk = NGASDKFactory.getNGASDK();
                            sdk.loadAd(mProperties);
                        }
                    });
                }
            }
        }else{
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onAdFailed(activity, mAppBlockId);
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if(AggregationAdConfiguration.DEBUG_MODE){
            Log.i(TAG, "Aliyun show: "+ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mAppBlockId = ourBlockId;
        }

        // Before init succeeds, show is a no-op; it also skips silently when no controller has
        // been received, and it does not check mStatusCode.
        if(isInit){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mController != null){
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                        mController.showAd();
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if(AggregationAdConfiguration.DEBUG_MODE){
            Log.i(TAG, "Aliyun getStatusCode: "+mStatusCode);
        }
        return mStatusCode;
    }

    private class AliyunListener implements NGAInsertListener{
        @Override
        public void onRequestAd() {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onRequestAd");
            }
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onReadyAd");
            }
            // The listener is generic over controller types, so the cast yields the interstitial
            // controller that show needs.
            mController = (NGAInsertController) controller;
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onShowAd() {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onShowAd");
            }
            shown = true;
            // Showing marks the ad finished, so callers polling the status no longer see it as
            // ready.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mAppBlockId, "Aliyun");
            }
        }

        @Override
        public void onClickAd() {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onClickAd");
            }
            // Clicks before any show are neither reported nor forwarded.
            if(shown) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClick(mActivity, mAppBlockId);
                }
            }
        }

        @Override
        public void onCloseAd() {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onCloseAd");
            }
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mAppBlockId);
            }
        }

        @Override
        public void onErrorAd(int code, String message) {
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.d(TAG, "AliyunInterstitial onErrorAd code-->" + code + " msg-->" + message);
            }
            // Failed status is kept until the next ready or show callback; a reload does not reset
            // it.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if(mInterstitialAggregationAdEventListener != null){
                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mAppBlockId);
            }
        }
    }
}
