/*
 * Shows an InMobi native ad as a full-screen picture over the splash activity. show() initialises
 * the SDK and loads the ad. The ad's image URL is downloaded through SplashDownloadManager, then
 * decoded and attached as an ImageView in showAd(). A main-looper Handler runs mCloseRunnable
 * SHOW_TIME later; that runnable reports the close, removes the picture and notifies the listener,
 * and onDestory() can cancel it early. A load, download or decode failure ends in onFailed(),
 * which only calls the listener's onAdFailed.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.download.SplashDownloadManager;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.SplashDownloadListener;

/**
 * Splash广告平台 -- InMobi：原生广告的大图全屏展示
 */
public class InmobiSplash extends BaseSplashPlatform {

    // preload() only stores the settings and sets status 2 right away; the native ad is loaded,
    // its picture downloaded and shown only in show().
    private static final String TAG = "ValretixAd_InmobiSplash";
    // InMobi SDK的名字
    public static final String NAME = AggregationAdConfiguration.Inmobi;
    // InMobi SDK的版本号
    private static final String VERSION = AggregationAdConfiguration.InmobiVersion;
    // 开屏广告展示时长(ms)，到时关闭
    private static final long SHOW_TIME = 5000;
    // 广告状态
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Kept from the last preload() that gave a non-empty value; show() passes it to
     * InMobiSdk.init.
     */
    private String mAppkey;
    /**
     * Parsed into the long placement id inside show().
     */
    private String mBlockId;
    /**
     * Only ever assigned non-empty values, so reports and listener calls never receive null.
     */
    private String mOurBlockId = "";
    /**
     * Application context from the first preload() only; used for reports and the image download,
     * so it is not tied to the splash activity.
     */
    private Context mContext;
    private InterstitialAggregationAdEventListener mListener;
    /**
     * Rebuilt on each show(); showAd() binds it to the picture, the click handler reports through
     * it and removeView() unbinds it.
     */
    private InMobiNative mInMobiNative;
    // 全屏展示广告大图的view
    private ImageView mImageView;
    /**
     * Bound to the main looper so the timed close runs on the UI thread, where the view may be
     * removed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when show() starts and handed to onAdClose when the timer fires.
     */
    private Activity mShowActivity;
    /**
     * Runs once per shown picture: it reports first, then removes the view, then tells the
     * listener, so the listener sees the splash already gone.
     */
    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "close");
            }
            // 上报广告播放完毕 37
            AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLOSE, VERSION, NAME, AggregationAdConfiguration.SplashAd));
            removeView();
            if (mListener != null) {
                mListener.onAdClose(mShowActivity, mOurBlockId);
            }
        }
    };

    // Returns the same status for every block id: 0 before preload(), 2 after it.
    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    // The splash is gone: a pending close is dropped and the picture removed.
    @Override
    public void onDestory() {
        // Without this the close would still be reported and onAdClose called up to SHOW_TIME
        // later.
        mHandler.removeCallbacks(mCloseRunnable);
        removeView();
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener ouEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Splash preload: " + appkey + "   " + blockId);
        }
        // Later preloads keep the first application context.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Empty values leave the earlier settings, so a repeat preload with blanks still uses the
        // previous key and placement.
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
        // Ready without any request; a later load failure only shows up as onAdFailed during
        // show().
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Inmobi_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);
        }
        // A null activity makes show() do nothing: no report, no listener call.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShowActivity = activity;
                    // 上报请求广告 33
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_SPLASH, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                    // 上报广告开始预请求 16
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                    long placementId;
                    try {
                        // A non-numeric block id, e.g. "abc", is logged and placement 0 is
                        // requested instead.
                        placementId = Long.valueOf(mBlockId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        placementId = 0;
                    }
                    // The SDK is initialised on every show() with the stored key, before the
                    // native ad object is built.
                    InMobiSdk.init(activity, mAppkey);
                    mInMobiNative = new InMobiNative(activity, placementId, new InMobiNative.NativeAdListener() {
                        @Override
                        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdLoadSucceeded");
                            }
                            // The listener may be called on a download thread.
                            SplashDownloadManager.getInstance().download(mContext, inMobiNative.getAdImageUrl(), new SplashDownloadListener() {
                                @Override
                                public void onDownloadSucceeded(final String path) {
                                    // Both download outcomes go back to the UI thread, since
                                    // showAd() and onFailed() touch views and the activity.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAd(activity, path);
                                        }
                                    });
                                }

                                @Override
                                public void onDownloadFailed() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFailed(activity, "download failed");
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            // The SDK status message becomes the failure reason, which is only
                            // logged.
                            onFailed(activity, inMobiAdRequestStatus.getMessage());
                        }
                    });
                    // Starts the request; the listener above drives every later step.
                    mInMobiNative.load();
                }
            });
        }
    }

    /**
     * Shows the picture over the splash, reports the impression and closes after SHOW_TIME.
     * Nothing happens once the splash is finishing, since it has already ended.
     */
    private void showAd(final Activity activity, String path) {
        if (activity.isFinishing()) {
            return;
        }
        // A missing or unreadable file decodes to null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            onFailed(activity, "picture decode failed");
            return;
        }
        mImageView = new ImageView(activity);
        // FIT_XY stretches the picture to fill the screen regardless of its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageBitmap(bitmap);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.d(TAG, "onClick");
                }
                // The click goes to InMobi, then to the analytics, then to the listener; the
                // picture stays until the timer removes it.
                mInMobiNative.reportAdClick();
                // 上报广告被点击 36
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLICK, VERSION, NAME, AggregationAdConfiguration.SplashAd));
                if (mListener != null) {
                    mListener.onAdClick(activity, mOurBlockId);
                }
            }
        });
        // addContentView stacks the picture above the activity's existing content at full width
        // and height.
        activity.addContentView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bound here to the shown view and released again in removeView().
        mInMobiNative.bindView(mImageView);
        // 上报广告开始播放 35
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_SHOW, VERSION, NAME, AggregationAdConfiguration.SplashAd));
        if (mListener != null) {
            mListener.onAdShow(activity, mOurBlockId, NAME);
        }
        // The close is scheduled only after a successful show, so a failed load never posts the
        // close report.
        mHandler.postDelayed(mCloseRunnable, SHOW_TIME);
    }

    // Nothing is shown yet on failure. No report is posted, as in the other splash platforms.
    private void onFailed(Activity activity, String reason) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "onAdFailed-->" + reason);
        }
        // A finishing activity gets no onAdFailed, matching the check in showAd().
        if (activity.isFinishing()) {
            return;
        }
        if (mListener != null) {
            mListener.onAdFailed(activity, mOurBlockId);
        }
    }

    /**
     * A second call does nothing because mImageView is cleared at the end, so both the timer and
     * onDestory() may call it.
     */
    private void removeView() {
        if (mImageView != null) {
            mInMobiNative.unbindView();
            // The parent check covers a view that is no longer attached.
            if (mImageView.getParent() != null) {
                ((ViewGroup) mImageView.getParent()).removeView(mImageView);
            }
            mImageView = null;
        }
    }
}
