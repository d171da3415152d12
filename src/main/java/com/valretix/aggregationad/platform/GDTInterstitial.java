/*
 * Loads and shows a GDT interstitial from com.qq.e by calling the SDK through reflection. The
 * first preload builds the InterstitialAD with appKey and blockId, attaches a GDTListener and
 * starts a load. Later preloads keep that ad object but attach a new GDTListener for the current
 * activity and event listener. statusCode is shared with GDTListener, which writes READY, FAILED
 * and FINISHED from the SDK callbacks. show checks that status on the main thread and invokes the
 * SDK show only when it is READY.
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GDTInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_GDTInterstitial";
    /**
     * Public so that GDTListener can set it directly from the SDK callbacks; this class itself
     * writes only LOADING and FAILED.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * A static handler on the main looper, shared by all instances. Posted tasks run on the main
     * thread after the work already queued there.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reflection handles and the ad object are filled in by the first successful preload; a
     * non-null mInterstitialADInstance marks that setup is done and sends later preloads down the
     * reuse path.
     */
    private Class<?> mInterstitialAD = null;
    private Class<?> interstitialADListener = null;
    private Object mInterstitialADInstance;
    private GDTListener gdtListener = null;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private String mOurBlockId = "";
    private Context mContext;

    @Override
    public void preload(final Activity activity,
                        final String appKey,
                        final String blockId,
                        final String appSecret,
                        final String ourBlockId,
                        InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {

        Class sdkClass = null;
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT preload： " + appKey + " " + blockId + " " + ourBlockId);
        }
        // A missing GDT SDK makes Class.forName throw, and preload returns before any field
        // changes.
        try {
            sdkClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (sdkClass == null) {
            return;
        }

        // A null event listener keeps the one stored by an earlier preload.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }


        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // With an empty blockId the context and reporting id are still stored, but no request is
        // reported and no load starts, so the status is unchanged.
        if (TextUtils.isEmpty(blockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "GDT blockId error: " + mOurBlockId);
            }
            return;
        }

        // The request event is posted before the UI-thread work, so it is sent even when the
        // reused ad is already READY and no load follows.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Later preloads reuse the existing ad object and reload only when statusCode
                    // is not 2, so a cached ad is not discarded. The ad's callbacks go to a new
                    // listener with this call's activity and event listener. The load is posted to
                    // run after the current main-thread task.
                    if (mInterstitialADInstance != null) {
                        gdtListener = new GDTListener(activity, mOurBlockId, mInterstitialAggregationAdEventListener, GDTInterstitial.this);
                        mInterstitialAD.getDeclaredMethod("setADListener", interstitialADListener).invoke(mInterstitialADInstance, gdtListener);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (statusCode != AggregationAdConfiguration.STATUS_CODE_READY) {
                                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                                        Method loadADMethod = mInterstitialAD.getDeclaredMethod("loadAD");
                                        loadADMethod.invoke(mInterstitialADInstance);
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }

                    // First-time path: the SDK constructor takes (Activity, String, String) and
                    // receives preload's activity, appKey and blockId.
                    mInterstitialAD = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
                    Constructor<?> interstitialADConstructor = mInterstitialAD.getConstructor(Activity.class, String.class, String.class);
                    mInterstitialADInstance = interstitialADConstructor.newInstance(activity, appKey, blockId);

                    interstitialADListener = Class.forName("com.qq.e.ads.interstitial.InterstitialADListener");
                    // The first listener is created with this call's ourBlockId argument rather
                    // than mOurBlockId; later preloads replace it above.
                    if (gdtListener == null) {
                        gdtListener = new GDTListener(activity, ourBlockId, mInterstitialAggregationAdEventListener, GDTInterstitial.this);
                    }

                    // getDeclaredMethod finds only methods declared on InterstitialAD itself, not
                    // ones it inherits.
                    Method setADListenerMethod = mInterstitialAD.getDeclaredMethod("setADListener", interstitialADListener);
                    setADListenerMethod.invoke(mInterstitialADInstance, gdtListener);

                    // LOADING is set before loadAD, so polling during the load reports that it is
                    // in progress.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    Method loadADMethod = mInterstitialAD.getDeclaredMethod("loadAD");
                    loadADMethod.invoke(mInterstitialADInstance);
                } catch (Exception e) {
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT show: " + blockId + " " + ourBlockId);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Posting to the main handler puts the readiness check after any reload task that preload
        // has already queued there.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Readiness comes from statusCode and not from the SDK. For example, after
                    // onNoAD sets FAILED, or after onADOpened sets FINISHED, show does nothing
                    // until a new load reaches READY.
                    if (mInterstitialADInstance != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                                AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.GDTVersion, "GDT", AggregationAdConfiguration.InterstitialAd));
                        Method show = mInterstitialAD.getDeclaredMethod("show", Activity.class);
                        show.invoke(mInterstitialADInstance, activity);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT getStatusCode: " + statusCode);
        }
        return statusCode;
    }
}
