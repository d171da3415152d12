/*
 * Shows GDT splash ads in a full-screen overlay. show adds a RelativeLayout over the activity's
 * content on the UI thread and posts the request and pre-request events. It then builds a SplashAD
 * from the appkey and blockId stored by preload and fetches the ad into that container. The splash
 * listener posts exposure, click and close events and forwards them to the listener, and it
 * removes the container when no ad comes or the ad closes. The lifecycle hooks are empty.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Splash广告平台 -- 广点通
 */
public class GDTSplash extends BaseSplashPlatform {

    // preload() only stores the settings and sets status 2 right away; the GDT splash is fetched
    // and shown only in show().
    private static final String TAG = "ValretixAd_GDTSplash";
    // 广点通SDK的名字
    public static final String NAME = AggregationAdConfiguration.GDT;
    // 广点通SDK的版本号
    private static final String VERSION = AggregationAdConfiguration.GDTVersion;
    // 广告状态
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Keeps the last non-empty appkey and blockId from preload; show always uses these stored
     * values and ignores its own blockId argument.
     */
    private String mAppkey;
    private String mBlockId;
    /**
     * Events use this id from preload; the ourBlockId passed to show is only logged.
     */
    private String mOurBlockId = "";
    private Context mContext;
    private InterstitialAggregationAdEventListener mListener;
    // 广告容器，盖在开屏底图之上
    private RelativeLayout mContainer;

    // Returns the same status for every block id: 0 before preload(), 2 after it.
    @Override
    public int getStatusCode(String ourBlockId) {
        // No callback changes the status, so it stays 2 even after onNoAD.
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
    public void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener ouEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Splash preload: " + appkey + "   " + blockId);
        }
        // The context comes from the first preload's activity and is kept afterwards.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mListener = ouEventListener;
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);
        }
        // With a null activity nothing is shown and the listener is not called.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each show makes a new container, and mContainer refers only to the latest
                    // one.
                    mContainer = new RelativeLayout(activity);
                    // addContentView stacks the container over the views the activity already
                    // shows.
                    activity.addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // 上报请求广告 33
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_SPLASH, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                    // 上报广告开始预请求 16
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                    // If preload never ran, mAppkey and mBlockId are still null here.
                    new SplashAD(activity, mAppkey, mBlockId, new SplashADListener() {
                        @Override
                        public void onNoAD(int errorCode) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onNoAD-->" + errorCode);
                            }
                            // No report is posted for a failure, as in the other splash platforms.
                            removeView();
                            if (mListener != null) {
                                mListener.onAdFailed(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onADExposure() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADExposure-->");
                            }
                            // 上报广告开始播放 35
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                            if (mListener != null) {
                                mListener.onAdShow(activity, mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADClicked-->");
                            }
                            // 上报广告被点击 36
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLICK, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                            if (mListener != null) {
                                mListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onADClosed() {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onADClosed-->");
                            }
                            // 上报广告播放完毕 37
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLOSE, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                            // The container is removed before onAdClose, so the listener sees the
                            // screen without the overlay.
                            removeView();
                            if (mListener != null) {
                                mListener.onAdClose(activity, mOurBlockId);
                            }
                        }
                    }).fetchAndShowIn(mContainer);
                }
            });
        }
    }

    private void removeView() {
        // The parent check skips a container that is already detached, and clearing the field
        // makes a second call do nothing.
        if (mContainer != null && mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        mContainer = null;
    }
}
