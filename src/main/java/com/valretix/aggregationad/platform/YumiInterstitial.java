/*
 * Drives Yumi interstitials entirely through reflection, so the Yumi classes are looked up only at
 * run time. preload checks the SDK class, then on the UI thread builds a single YumiInterstitial
 * instance. It attaches a YumiListener built from the context, activity, event listener and this
 * object, and requests an ad. Once an instance exists, later preloads only log. show calls
 * showInterstitial on that instance if the activity is not finishing. getStatusCode returns the
 * shared status field whatever id it is given.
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_YumiInterstitial";

    /**
     * Public, so code outside this class can read or set it. preload moves it to LOADING before
     * requesting an ad, or to FAILED on any exception during setup.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    public String mOurBlockId = ""; //自有blockId
    private Context mContext = null;
    /**
     * Set once on the first preload whose constructor call succeeds. While it is non-null, preload
     * never builds or requests again.
     */
    private Object yumiInterstitialInstance;
    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;
    private YumiListener mYumiListener = null;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockID,
                        final String appSecret, String ourBlockID,
                        final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            // forName throws when the SDK is absent, and the catch then returns before any logging
            // or work.
            Class<?> yumi = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
            if (yumi == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi prelaod: " + appKey + " " + ourBlockID);
        }

        // Only a non-empty id replaces the stored one.
        if (!TextUtils.isEmpty(ourBlockID)) {
            mOurBlockId = ourBlockID;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Once built, the instance is reused: a repeat preload neither requests
                    // another ad nor swaps the listener.
                    if (yumiInterstitialInstance != null) {

                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.w(TAG, "auto mode just load once");
                        }
                    } else {
                        //log:14联盟去请求插屏回调时
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                "",
                                AggregationAdConfiguration.POST_REQUEST_AD,
                                AggregationAdConfiguration.YumiVersion,
                                "Yumi",
                                AggregationAdConfiguration.InterstitialAd));
                        String className = "com.yumi.android.sdk.ads.publish.YumiInterstitial";
                        String listenerClassName = "com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener";
                        yumiInterstitial = Class.forName(className);
                        Constructor<?> constructor = yumiInterstitial.getConstructor(Activity.class, String.class, boolean.class);
                        // The constructor takes the activity, the app key and a boolean, which is
                        // passed here as true.
                        yumiInterstitialInstance = constructor.newInstance(activity, appKey, true);

                        iYumiInterstititalListener = Class.forName(listenerClassName);
                        // Built only once, so it keeps the activity and event listener from the
                        // first successful build.
                        if (mYumiListener == null) {
                            mYumiListener = new YumiListener(
                                    mContext,
                                    activity,
                                    interstitialAggregationAdEventListener,
                                    YumiInterstitial.this);
                        }

                        // getDeclaredMethod finds only methods declared on the YumiInterstitial
                        // class itself, not inherited ones.
                        Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                        setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);
                        // LOADING is set before the request is invoked; if that invoke throws, the
                        // catch replaces it with FAILED.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                        requestYumiInterstitial.invoke(yumiInterstitialInstance);
                    }
                } catch (Exception e) {
                    // If construction threw, the instance is still null and the next preload tries
                    // again. If a later step threw, the instance is kept and later preloads skip
                    // all setup.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockID, String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi show: " + ourBlockId + " " + yumiInterstitialInstance);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Nothing is shown when no instance has been built or the activity is finishing, and the
        // status is not changed here.
        try {
            if (!activity.isFinishing()) {
                if (yumiInterstitialInstance != null) {

                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            getOurBlockId(),
                            AggregationAdConfiguration.POST_SDK_SHOW,
                            AggregationAdConfiguration.YumiVersion,
                            "Yumi",
                            AggregationAdConfiguration.InterstitialAd));
                    // Looked up on every show; showInterstitial receives false as its boolean
                    // argument.
                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                    showInterstitial.invoke(yumiInterstitialInstance, false);
                }
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "ERROR：activity has been destory!!!");
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument is ignored; the single instance-wide status is returned.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Yumi getStatusCode: " + statusCode);
        }
        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }
}
