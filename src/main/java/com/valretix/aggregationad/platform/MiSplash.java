/*
 * Wraps the Xiaomi splash SDK as a splash platform. preload only records the context, keys, block
 * ids and listener, and marks the platform ready; no ad is fetched there. show runs on the UI
 * thread: it lays a full-screen transparent overlay over the window, reports two analytics events,
 * initializes AdSdk and asks SplashAd to fill the overlay's inner layout. MiSplashAdListener
 * reports SDK callbacks to AnalysisBuilder and forwards them to the aggregation listener. The
 * overlay in mRelativeLayout is shared state, removed through removeView by show, onDestory,
 * dismissal and failure.
 */
package com.valretix.aggregationad.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.SplashAdListener;
import com.xiaomi.ad.adView.SplashAd;

/**
 * Splash广告平台 -- 小米
 */
@SuppressLint({"LongLogTag"})
public class MiSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAd_MiSplash";
    // 小米SDK类名
    public static final String CLASS_NAME = "com.xiaomi.ad.adView.SplashAd";
    // 小米SDK的名字
    public static final String NAME = "Xiaomi";
    // 小米SDK的版本号
    private static final String VERSION = "20170622";
    // 广告状态
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    // 小米SDKappkey
    private String mAppkey;
    // 请求的广告block
    private String mBlockId;
    // 上层block
    private String mAppBlockId;
    // 上下文
    private Context mContext;
    // Captured together with mContext on the first preload only; the listener callbacks pass it
    // upward, so later preloads with another Activity still report the first one.
    private Activity mActivity;
    // SplashAd
    private SplashAd mSplashAd;

    // Assigned by preload whenever pBlockId is non-null, even when it is empty, so the last such
    // preload wins.
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    // A new instance is created on every show and handed to the new SplashAd.
    private MiSplashAdListener mMiSplashAdListener;

    // Full-screen root added to the WindowManager; non-null means an overlay may still be
    // attached.
    private RelativeLayout mRelativeLayout;
    // Inner container that SplashAd draws into; getView returns it.
    private RelativeLayout mImageLayout;
    private WindowManager mWindowManager;
    // Screen size in pixels, filled by initWindowManager and read by initView to size the inner
    // layout.
    private int width, height;

    // Ignores ourBlockId; nothing in this class sets the status except preload, so it reads INIT
    // before the first preload and READY after it, whatever the ad callbacks later report.
    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    // Pause and resume leave the overlay as it is.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
        // Tears down any overlay still on screen; it does not touch mSplashAd.
        removeView();
    }

    @Override
    public void preload(Activity pActivity, String appKey, String pBlockId, String appSecret, String pAppBlockId, InterstitialAggregationAdEventListener pListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mi_Splash preload: " + appKey + "   " + pBlockId);
        }
        // Only the first preload sets these; the application context is kept for SDK and analytics
        // calls, while the Activity is kept for callbacks.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
            mActivity = pActivity;
        }
        // Empty values never overwrite earlier ones, so a repeat preload with empty keys keeps the
        // previous configuration.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(pBlockId)) {
            mBlockId = pBlockId;
        }
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        if (pBlockId != null) {
            mInterstitialAggregationAdEventListener = pListener;
        }
        // Marked ready at once because the actual request happens in show.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final Activity pActivity, String blockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Mi_Splash show: " + pAppBlockId);
        }
        // With a null Activity nothing is requested and no callback is ever delivered.
        if (pActivity != null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An overlay left by an earlier show goes first. initWindowManager() must run
                    // next: initView() needs mWindowManager, width and height, and getView() below
                    // returns the container initView() creates.
                    removeView();
                    initWindowManager(pActivity);
                    initView(pActivity);
                    // 上报请求广告 33
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_REQUEST_SPLASH, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                    // 上报广告开始预请求 16
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));

                    // Initialized with the key stored by preload on every show, before the
                    // SplashAd is built.
                    AdSdk.initialize(mContext, mAppkey);
                    AdSdk.setDebugOn();
                    mMiSplashAdListener = new MiSplashAdListener();
                    // getResourceId supplies the default_splash drawable id, or 0 if the app has
                    // none.
                    mSplashAd = new SplashAd(mContext, getView(), getResourceId(pActivity), mMiSplashAdListener);
                    // The block id from preload is requested; show's own blockId argument is not
                    // used.
                    mSplashAd.requestAd(mBlockId);
                }
            });
        }

    }

    /**
     * 初始化WindowManager
     */
    private void initWindowManager(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        // Fills the metrics from the default display of the given Activity's window manager.
        mWindowManager.getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
        width = metric.widthPixels;
    }

    private void initView(Activity activity) {
        mRelativeLayout = new RelativeLayout(activity);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);
        mImageLayout = new RelativeLayout(activity);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inner layout takes 1080/1280 of the screen height and full width; for example, a
        // 1080x1920 screen gives a 1080x1620 area.
        imageLayoutParams.height = (int) (height * 1080f / 1280f);
        imageLayoutParams.width = width;
        imageLayoutParams.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(imageLayoutParams);

        // The inner layout is attached before the root goes into the window, so it is already in
        // place when SplashAd receives it.
        mRelativeLayout.addView(mImageLayout, imageLayoutParams);
        // If addView throws, the exception is only printed and show still goes on to request the
        // ad.
        try {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // 监听窗口外触摸, 全屏
            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.format = PixelFormat.TRANSLUCENT;// 设置背景透明
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.gravity = Gravity.CENTER;
            // The overlay is attached to the Activity's window as an application-level window, so
            // it appears above the Activity's own content.
            mWindowManager.addView(mRelativeLayout, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout getView() {
        return mImageLayout;
    }

    private void removeView() {
        if (mRelativeLayout != null) {
            try {
                // Removal is synchronous; any exception, such as for a root that never got
                // attached, is printed and the field is still cleared.
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removed once, so a later onDestory or show finds nothing left to remove.
            mRelativeLayout = null;
        }
    }

    /**
     * drawable资源default_splash的ID
     */
    private int getResourceId(Activity pActivity) {
        Resources resources = pActivity.getResources();
        // Looks up the drawable by name in the app's own package; getIdentifier returns 0 when
        // none exists.
        return resources.getIdentifier("default_splash", "drawable", pActivity.getPackageName());
    }

    // Inner class so the callbacks can reach the outer block ids, context, activity and overlay.
    private class MiSplashAdListener implements SplashAdListener {

        @Override
        public void onAdDismissed() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdDismissed-->");
            }
            // 上报广告播放完毕 37
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SPLASH_CLOSE, VERSION, NAME, AggregationAdConfiguration.SplashAd));
            // The close event is reported before the overlay is removed and the listener is told.
            removeView();
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mAppBlockId);
            }
        }

        /**
         * The overlay stays up while the ad is presented; only dismissal or failure removes it.
         */
        @Override
        public void onAdPresent() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdPresent-->");
            }
            // 上报广告开始播放 35
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SPLASH_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mAppBlockId, NAME);
            }
        }

        @Override
        public void onAdClick() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdClick-->");
            }
            // 上报广告被点击 36
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SPLASH_CLICK, VERSION, NAME, AggregationAdConfiguration.SplashAd));
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mAppBlockId);
            }
        }

        /**
         * Unlike the other callbacks, failure posts no analytics event; it removes the overlay and
         * notifies the listener.
         */
        @Override
        public void onAdFailed(String pReason) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onAdFailed-->" + pReason);
            }
            removeView();
            if (mInterstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mAppBlockId);
            }
        }
    }
}
