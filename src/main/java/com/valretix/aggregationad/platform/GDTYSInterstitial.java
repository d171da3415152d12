/*
 * Loads one GDT native ad per preload, copies its title, text and picture URLs into a NativeAdBean
 * and hands that to YSDownloadManager. Only when the pictures are on disk does the status become
 * ready and the listener get onCacheReady. show checks that ready state, marks the ad finished
 * and, on the UI thread, builds a full-screen dialog from the downloaded files. The dialog reports
 * exposure and clicks both to the GDT ad object and to AnalysisBuilder. The preload callbacks
 * write the status, ad, bean, block id and listener fields that show and the dialog later read, so
 * show has nothing to display until a preload's download has succeeded.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADData;
import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.download.YSDownloadManager;
import com.valretix.aggregationad.listener.InterstitalDownloadListener;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * GDT native ad shown as a full-screen interstitial: one ad is loaded with NativeAD, its icon and
 * image are downloaded by YSDownloadManager, and show puts them full screen in a dialog.
 */
public class GDTYSInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_GDTYSInterstitial";
    private static final String NAME = AggregationAdConfiguration.GDT_YS;
    private static final String VERSION = AggregationAdConfiguration.GDTVersion;
    /**
     * YSDownloadManager reports from its download threads; the listener is called on the main
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Moves to loading in preload, to ready in onDownloadSucceeded, to failed in onFailed and to
     * finished in show; getStatusCode returns it for any block id.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Taken from the first preload's activity and kept after that, so later preloads with other
     * activities still post events with the first application context.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Starts empty; an empty or null id passed to preload or show leaves the previous one, so
     * events and callbacks carry the last non-empty id seen.
     */
    private String mOurBlockId = "";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Set when an ad loads and never cleared; show relies on the status, not on this being null,
     * to refuse a second display.
     */
    private NativeADData mNativeADData;
    private NativeAdBean mNativeAdBean;

    /**
     * YSDownloadManager keeps the first listener of a block, so this one is created once and
     * reads the current fields.
     */
    private InterstitalDownloadListener mDownloadListener = new InterstitalDownloadListener() {
        @Override
        public void onDownloadSucceeded(NativeAdBean bean) {
            // Posting to the main-looper handler means the status change, the cache-ready event
            // and onCacheReady all run on the main thread, in that order.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The ad becomes ready here, after its pictures are stored, not when
                    // onADLoaded fires, so show never builds a dialog before the image files
                    // exist.
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                    AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                            AggregationAdConfiguration.POST_CACHE_READY, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                    if (mInterstitialAggregationAdEventListener != null) {
                        mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(NativeAdBean bean) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed picture download ends the same way as a failed load: status failed
                    // and onAdFailed.
                    onFailed("picture download failed");
                }
            });
        }
    };

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_YS preload: " + appKey + " " + blockId + " " + ourBlockId);
        }
        // A null listener keeps the one saved by an earlier call.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        mActivity = activity;
        // Only the first call sets the context; mActivity, by contrast, is replaced on every
        // preload and is the activity passed to onCacheReady and onAdFailed.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // The request event is posted before loading starts and uses the block id as just updated
        // above.
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_REQUEST_AD, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        // Set before loadAD so a status query made while the request is in flight reports loading
        // rather than a stale ready or failed.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
        new NativeAD(activity, appKey, blockId, new NativeAD.NativeADListener() {
            @Override
            public void onADLoaded(NativeADData ad) {
                // Kept before the download starts because show needs this object later for
                // reportExposure and reportClick.
                mNativeADData = ad;
                NativeAdBean bean = new NativeAdBean();
                bean.platformName = NAME;
                // The bean keeps the block id as it was at load time, even if a later show changes
                // mOurBlockId.
                bean.ourBlockId = mOurBlockId;
                bean.title = ad.getTitle();
                bean.desc = ad.getDesc();
                bean.iconUrl = ad.getIconUrl();
                bean.imageUrl = ad.getImgUrl();
                mNativeAdBean = bean;
                // The download is keyed by mOurBlockId and always uses the one mDownloadListener
                // field, whose callbacks read the instance fields current when they run.
                YSDownloadManager.getInstance().download(mContext, mOurBlockId, bean, mDownloadListener);
            }

            @Override
            public void onNoAD(int errorCode) {
                // The error code only reaches the debug log through the reason string; the
                // listener gets no code.
                onFailed("no ad: " + errorCode);
            }
        }).loadAD();
    }

    /**
     * Shared by the no-ad callback and the download-failure path; the reason is logged only in
     * debug mode, while the status change and onAdFailed always happen.
     */
    private void onFailed(String reason) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "GDT_YS failed: " + reason);
        }
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
        }
    }

    /**
     * Only a ready ad is shown; it is then finished (3) until the next preload.
     */
    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_YS show: " + blockId + " " + ourBlockId);
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Returns without any event or callback when the ad is not ready, so the caller sees no
        // response from this show.
        if (mStatusCode != AggregationAdConfiguration.STATUS_CODE_READY || mNativeADData == null) {
            return;
        }
        // Marked finished before the dialog is posted, so a second show arriving before the dialog
        // appears also returns at the check above; only a later successful download sets ready
        // again.
        mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_SDK_SHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        // Copied into finals so the posted runnable displays the ad from this call even if a new
        // preload replaces the fields before it runs.
        final NativeADData ad = mNativeADData;
        final NativeAdBean bean = mNativeAdBean;
        // The dialog has to be built on the UI thread, and show itself may be called from another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity, ad, bean);
            }
        });
    }

    /**
     * The image fills the screen with the icon at its lower left and a close button at its upper
     * right. A tap anywhere else is the click; a close, also by the back key, ends in onAdClose.
     */
    private void showDialog(final Activity activity, final NativeADData ad, NativeAdBean bean) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RelativeLayout layout = new RelativeLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // ImageView without a picture rather than throwing.
        image.setImageBitmap(BitmapFactory.decodeFile(localPath(bean.imageUrl)));
        layout.addView(image, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Converts 48 dp to pixels for both the icon and the close button; at density 2.0 this
        // gives 96 px, and the cast truncates fractional results.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(activity);
        icon.setImageBitmap(BitmapFactory.decodeFile(localPath(bean.iconUrl)));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(icon, iconParams);

        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.GRAY);
        close.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(close, closeParams);

        // The image and icon views have no click listeners of their own, so taps on them fall
        // through to this layout listener, while the close view consumes its own taps.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view, here the layout, is what GDT receives as the click source.
                ad.reportClick(v);
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                        AggregationAdConfiguration.POST_ONADCLICK, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClick(activity, mOurBlockId);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener below, which is where the close event and
                // onAdClose are sent.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                        AggregationAdConfiguration.POST_ONADCLOSE, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClose(activity, mOurBlockId);
                }
            }
        });
        dialog.setContentView(layout);
        dialog.show();

        // Exposure is reported after dialog.show so the layout is attached to a window; the show
        // event and onAdShow follow it.
        ad.reportExposure(layout);
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,
                AggregationAdConfiguration.POST_ONADSHOW, VERSION, NAME, AggregationAdConfiguration.InterstitialAd));
        if (mInterstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId, NAME);
        }
    }

    /**
     * The file YSDownloadManager stores a picture URL in: the part between "/0/" and the last "/"
     * under AD_YS_PICTURE_ROOT_PATH.
     */
    private static String localPath(String url) {
        return AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH + url.substring(url.indexOf("/0/") + 3, url.lastIndexOf("/"));
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is ignored; the status is per instance.
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "GDT_YS getStatusCode: " + mStatusCode);
        }
        // One status per instance; the block id argument only takes part in nothing here.
        return mStatusCode;
    }
}
