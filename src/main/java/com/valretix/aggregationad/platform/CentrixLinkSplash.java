/*
 * Adapts the CentrixLink splash ad. preload only records the app key, secret, block ids, listener
 * and application context, then marks the ad ready without any network work. show, on the UI
 * thread, posts the request and show events, starts the shared Centrixlink instance with the
 * stored credentials and plays the splash, turning its callbacks into analytics posts and listener
 * calls. getStatusCode returns whatever preload last set, for any block id. The window helpers
 * measure the display, build a transparent overlay sized from it and add or remove that overlay
 * through the WindowManager.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.centrixlink.SDK.AD_PlayError;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.SplashADEventListener;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

import java.util.Map;

/**
 * Desc：CentrixLink Splash
 */
public class CentrixLinkSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAd_CentrixlinkSplash";
    /**
     * Inner layout sized by initView and returned by getView.
     */
    private RelativeLayout mImageLayout;
    /**
     * Outer overlay that initView adds to the window and removeView takes away.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Set by initWindowManager; initView and removeView both need it set first.
     */
    private WindowManager mWindowManager;
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Screen height and width in pixels from initWindowManager. initView reads them, so it must
     * run afterwards.
     */
    private int height;
    private int width;
    private String mBlockId = "";
    /**
     * Key and secret start null until a preload supplies non-empty values, and show passes them to
     * the SDK as they stand.
     */
    private String mAppkey;
    private String mAppSecret;
    private String mOurBlockId = "";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private Context mContext;

    public CentrixLinkSplash() {

    }


    /**
     * Records state only. The status becomes ready even when the key, secret or block id are empty
     * or missing.
     */
    @Override
    public void preload(final Activity activity, String appkey, final String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener ouEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Centrixlink_Splash preload: " + appkey + "   " + blockId);
        }
        // Assigned even when null, so a null listener replaces the earlier one; the null check
        // further down does not change that.
        mInterstitialAggregationAdEventListener = ouEventListener;
        // Only the first activity's application context is kept.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // Empty values keep what an earlier preload stored.
        if (!TextUtils.isEmpty(appkey))
            mAppkey = appkey;
        if (!TextUtils.isEmpty(appSecret))
            mAppSecret = appSecret;
        if (!TextUtils.isEmpty(blockId))
            mBlockId = blockId;

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (ouEventListener != null)
            mInterstitialAggregationAdEventListener = ouEventListener;

        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    /**
     * The ourBlockId argument is only logged and blockId is not used; reports and callbacks use
     * the ids stored by preload.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Centrixlink_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);
        }
        // A null activity makes show do nothing, with no callback.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Request and show events are posted before the SDK starts, so they are
                    // counted even if the splash then fails.
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_SPLASH, AggregationAdConfiguration.CentrixlinkVersion, "CentrixLink", AggregationAdConfiguration.SplashAd));
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.CentrixlinkVersion, "CentrixLink", AggregationAdConfiguration.SplashAd));
                    Centrixlink centrixlink = Centrixlink.sharedInstance();
                    // The SDK is started on every show with the credentials from the last preload.
                    centrixlink.startWithAppID(activity, mAppkey, mAppSecret);
                    centrixlink.playSplashAD(activity, new SplashADEventListener() {
                        // Finished and skip only log; close is the callback that reports to the
                        // listener.
                        public void centrixlinkSplashADFinished(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADFinished");
                            }
                        }

                        public void centrixlinkSplashADClosed(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADClosed");
                            }
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLOSE, AggregationAdConfiguration.CentrixlinkVersion, "CentrixLink", AggregationAdConfiguration.SplashAd));
                            if (mInterstitialAggregationAdEventListener != null)
                                mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                        }

                        // A show failure notifies the listener but posts no analytics event and
                        // leaves statusCode at ready.
                        public void centrixlinkSplashADShowFail(AD_PlayError error) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADShowFail: " + error.getErrorCode() + "   " + error.getDesc());
                            }
                            if (mInterstitialAggregationAdEventListener != null)
                                mInterstitialAggregationAdEventListener.onAdFailed(activity, mOurBlockId);
                        }

                        public void centrixlinkSplashADAction(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADAction");
                            }
                            // The click is reported with our block id before the listener is told.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLICK, AggregationAdConfiguration.CentrixlinkVersion, "CentrixLink", AggregationAdConfiguration.SplashAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        public void centrixlinkSplashADDidShow(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADDidShow");
                            }
                            // The show event and onAdShow fire when the SDK reports the splash as
                            // displayed, separate from the POST_SDK_SHOW posted before playing.
                            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_SHOW, AggregationAdConfiguration.CentrixlinkVersion, "CentrixLink", AggregationAdConfiguration.SplashAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, "CentrixLink");
                            }
                        }

                        public void centrixlinkSplashADSkip(Map map) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "centrixlinkSplashADSkip");
                            }
                        }
                    });


                }
            });
        }
    }

    /**
     * The block id is only logged; one status serves every block.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "getStatusCode: " + ourBlockId);
        }
        return statusCode;
    }

    /**
     * The lifecycle hooks do nothing for this platform.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * Reads the full display size in pixels into height and width. It must run before initView,
     * which sizes layouts from them and adds to mWindowManager.
     */
    private void initWindowManager(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    private void initView(Activity activity) {
        mRelativeLayout = new RelativeLayout(activity);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);

        mImageLayout = new RelativeLayout(activity);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lpBody = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The inner layout takes 1080/1280 of the screen height at full width. For example, a 1920
        // px tall screen gives (int)(1920 * 0.84375) = 1620 px.
        lpBody.height = (int) (height * (1080f / 1280f));
        lpBody.width = width;
        lpBody.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(lpBody);
        mRelativeLayout.addView(mImageLayout, lpBody);
        try {
            // The overlay fills the window, is translucent, and is added as an application window
            // centered on screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;


            lp.format = PixelFormat.TRANSLUCENT;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            lp.gravity = Gravity.CENTER;

            // An addView failure is caught and printed, leaving the layouts built but not
            // attached.
            mWindowManager.addView(mRelativeLayout, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the inner layout, which is null until initView has run.
     */
    private ViewGroup getView() {
        return mImageLayout;
    }


    /**
     * Does nothing if initView never ran. Removal errors, such as the view not being attached, are
     * caught and printed.
     */
    private void removeView() {
        if (mRelativeLayout != null) {
            try {
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
