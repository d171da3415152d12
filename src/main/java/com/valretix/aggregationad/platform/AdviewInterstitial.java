/*
 * Loads and shows an AdView bid interstitial entirely through reflection, so the class compiles
 * without the SDK. preload runs on the UI thread only when the SDK-wide retry flag is set, clears
 * that flag and posts a request report. When no ad is already ready, it builds an AdInstlBIDView
 * and attaches an AdviewListener. That listener writes the public statusCode directly and reads
 * the current block id through getOurBlockId. show posts a render report and then calls showInstl
 * on the stored view instance.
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
import java.lang.reflect.Method;

/**
 *
 * AdView
 */

public class AdviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAd_AdviewInterstitial";

    /**
     * Public because AdviewListener writes it from the SDK callbacks; the value is per instance.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    /**
     * Starts as "" and is replaced by any non-empty id from preload or show; the listener reads it
     * when each callback fires, so events carry the most recent id.
     */
    private String mOurBlockId = "";
    private Context mContext = null;
    private AdviewListener mAdviewListener = null;

    /**
     * The class and instance are kept so that show and the listener's removeView can call into
     * them; both stay null until a preload builds the view.
     */
    public Class<?> adInstlBIDView = null;
    private Class<?> onAdViewListener = null;
    public Object mAdInstlBIDViewInstance;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId
            , String appSecret, String ourBlockId, final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdView prelaod: " + appKey + " " + ourBlockId);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is captured once and reused for every later report.
                if (mContext == null)
                    mContext = activity.getApplicationContext();


                // Without the retry flag, preload only logs, and it logs even outside debug mode.
                // The flag is cleared right away, so each set flag allows one load attempt.
                if (InterstitalAggregationSDK.getInstance().getAdviewIsRetry()) {
                    InterstitalAggregationSDK.getInstance().setAdviewIsRetry(false);

                    //上报网络请求超时重试
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                            generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_AD
                                    , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));

                    // A READY ad is kept instead of being replaced by a new view that would
                    // discard it.
                    if (statusCode != AggregationAdConfiguration.STATUS_CODE_READY) {
                        try {
                            //预加载设置为true
                            adInstlBIDView = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
                            Constructor<?> constructor = adInstlBIDView.getConstructor(Context.class, String.class, boolean.class);
                            mAdInstlBIDViewInstance = constructor.newInstance(activity, appKey, true);

                            onAdViewListener = Class.forName("com.kuaiyou.interfaces.OnAdViewListener");
                            // The listener is created once and reused for every new view, so it
                            // keeps the first activity and event listener it received.
                            if (mAdviewListener == null)
                                mAdviewListener = new AdviewListener(activity, interstitialAggregationAdEventListener, AdviewInterstitial.this);
                            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                            // The setter is looked up with the listener interface loaded by name,
                            // and the instance is then registered on the new view.
                            Method setOnAdInstlListener = adInstlBIDView.getMethod("setOnAdInstlListener", onAdViewListener);
                            setOnAdInstlListener.invoke(mAdInstlBIDViewInstance, mAdviewListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Log.e(TAG, "Do not retry!!!");
                }

            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "AdView show: " + ourBlockId);
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //上报渲染插屏
                    if (mAdInstlBIDViewInstance != null) {
                        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().
                                generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW
                                        , AggregationAdConfiguration.AdViewVersion, "Adview", AggregationAdConfiguration.InterstitialAd));
                        // getDeclaredMethod only finds showInstl if AdInstlBIDView declares it
                        // itself, not if it is inherited.
                        Method showInstl = adInstlBIDView.getDeclaredMethod("showInstl", Activity.class);
                        showInstl.invoke(mAdInstlBIDViewInstance, activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The ourBlockId argument is ignored; one status covers the whole instance.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Adview getStatusCode: " + statusCode);
        }
        //0-未进行初始化；
        //1-有初始化操作，但未收到回调；
        //2-收到onAdRecieved回调;
        //3-收到onAdDisplayed回调;
        //4-收到onAdRecieveFailed回调;
        return statusCode;
    }

    /**
     * Read by AdviewListener on every callback to tag reports and listener events.
     */
    public String getOurBlockId() {

        return mOurBlockId;
    }
}
