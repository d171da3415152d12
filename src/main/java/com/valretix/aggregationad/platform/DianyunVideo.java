/*
 * Connects a streaming SDK, found by class name, to the aggregation video-platform contract. The
 * first preload checks that the SDK class exists and stores the activity, app key and numeric
 * block id. It then initializes the SDK on the UI thread, either at once or after a delay read
 * from a saved JSON setting, and asks whether content is playable. The playable callback moves the
 * shared status field to ready, and show launches content only in that state. A listener created
 * on the first show turns start, pause, stop and download-click events into analytics posts and
 * VideoEventListener calls.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.idianyun.streaming.DianyunSdk;
import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.bean.AggreationDownloadBean;
import com.valretix.aggregationad.bean.ExtraInfo;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.service.ServiceLauncher;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方广告平台 Dianyun SDK Video
 *
 */
public class DianyunVideo extends VideoBasePlatform {

    public static final String NAME = "Changxian";
    public static final String VERSION = "2.3.0";
    private static final String TAG = "ValretixAd_DianyunVideo";

    public static final String CLASS_NAME = "cn.idianyun.streaming.DianyunSdk";
    /**
     * Multiplier for the pause threshold: 20 * SECOND gives 20000, which is compared with the
     * duration passed to onPause.
     */
    private static final int SECOND = 1000;
    /**
     * Created on the first show that finds the status ready, then reused for every later launch.
     */
    private DianyunListener mListener;
    /**
     * Created once and reused by every checkPlayable call, from both first and repeated preloads.
     */
    private DianyunPlayableListener mPlayableListener;
    /**
     * Preload sets 0, the UI-thread init sets 1, onCheckPlayable sets 2 (4 when nothing is
     * playable) and onStart sets 3; show launches only at 2.
     */
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    private VideoEventListener mVideoEventListener;
    /**
     * Result of initSdk. Later preloads re-check playability only when it is true; otherwise they
     * clear isPreload so the next preload runs init again.
     */
    private boolean isInitSdk;
    private Context mContext;
    private Activity mActivity;
    private String mAppkey;
    /**
     * Parsed from the block id string and passed to launch. An empty block id leaves it at its
     * previous value, or 0 before any successful parse.
     */
    private int mBlockIdInt;
    /**
     * Set only by show with a non-empty id and used in every analytics post and listener callback.
     * It is null until some show supplies one, so a playable check that finishes before any show
     * reports a null id.
     */
    private String mAppBlockId;
    /**
     * Guards the one-time init path in preload. It is reset to false whenever initSdk fails.
     */
    private boolean isPreload;
    /**
     * Set by onPause and read and cleared by onStop, so it covers a single playback.
     */
    private boolean isReward;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String appSecret, VideoEventListener pListener) {

        // A missing SDK makes Class.forName throw, and preload returns before any field is
        // touched.
        try {
            Class sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null && AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "Dianyun is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // These checks only log in debug mode; preload carries on after them.
        if (pActivity == null && AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "activity not be null");
        }
        if (TextUtils.isEmpty(pAppkey) && AggregationAdConfiguration.DEBUG_MODE) {
            Log.e(TAG, "appkey not be null");
        }
        if (TextUtils.isEmpty(pBlockId)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "blockId not be null");
            }
        } else {
            // For example "1024" becomes 1024, while "abc" throws and preload returns before
            // storing the activity, listener or key.
            try {
                mBlockIdInt = Integer.parseInt(pBlockId);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mActivity = pActivity;
        // The application context is kept for preferences, SDK init and analytics so that those
        // calls do not hold on to the activity.
        mContext = pActivity.getApplicationContext();
        mVideoEventListener = pListener;
        mAppkey = pAppkey;
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DianyunVideo appkey-->" + mAppkey + " blockId-->" + mBlockIdInt);
        }
        // Taken on the first preload, and again after a failed init has cleared isPreload.
        if (!isPreload) {
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
            isPreload = true;


            // Optional JSON settings stored under "ChangxianExtraInfo" in the "videoad"
            // preferences. When the key is absent, the defaults below apply.
            String extraInfoStr = mContext.getSharedPreferences(
                    "videoad", Context.MODE_PRIVATE).getString(
                    "ChangxianExtraInfo", null);

            // If building the JSONObject fails, extraInfo stays null and the defaults hold.
            ExtraInfo extraInfo = null;
            if (!TextUtils.isEmpty(extraInfoStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraInfoStr);
                    extraInfo = new ExtraInfo();
                    extraInfo.decode(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Defaults: lazy init after 60 seconds.
            boolean isLazyLoading = true;
            int lazyLoadingTime = 60;
            if (extraInfo != null) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "extraInfo-->" + extraInfo.toString());
                }
                isLazyLoading = extraInfo.isLazyLoading();
                lazyLoadingTime = extraInfo.getLazyLoadingTime();
            }

            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "isLazyLoading-->" + isLazyLoading + " lazyLoadingTime-->" + lazyLoadingTime);
            }

            if (isLazyLoading) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "lazyLoading init in " + lazyLoadingTime + "s after");
                }

                // The scheduler only waits; the init itself is posted to the activity's UI thread.
                // With the default 60, init runs no sooner than 60 s after preload, and until then
                // the status stays at its preload value, so show does nothing.
                ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
                final int finalLazyLoadingTime = lazyLoadingTime;
                pool.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG, finalLazyLoadingTime + "s onFinish");
                        }
                        pActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The status moves to loading before init. If init fails, the
                                // status stays at loading and isPreload is cleared so the next
                                // preload retries.
                                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                                isInitSdk = DianyunSdk.initSdk(mContext, mAppkey);
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.i(TAG, "isInitSDk-->" + isInitSdk);
                                }
                                if (isInitSdk) {
                                    if (mPlayableListener == null) {
                                        mPlayableListener = new DianyunPlayableListener();
                                    }
                                    // The answer arrives in
                                    // DianyunPlayableListener.onCheckPlayable, which sets the
                                    // status that show checks.
                                    DianyunSdk.getInstance().checkPlayable(mPlayableListener);
                                } else {
                                    isPreload = false;
                                }
                            }
                        });
                    }
                }, lazyLoadingTime, TimeUnit.SECONDS);
            } else {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "lazyLoading init now");
                }
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        isInitSdk = DianyunSdk.initSdk(mContext, mAppkey);
                        if (isInitSdk) {
                            if (mPlayableListener == null) {
                                mPlayableListener = new DianyunPlayableListener();
                            }
                            DianyunSdk.getInstance().checkPlayable(mPlayableListener);
                        } else {
                            isPreload = false;
                        }
                    }
                });
            }

        } else {
            // A repeated preload does not re-run init. While a delayed init is still pending,
            // isInitSdk is false, so this branch clears isPreload and the next preload schedules
            // init again.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isInitSdk) {
                        if (mPlayableListener == null) {
                            mPlayableListener = new DianyunPlayableListener();
                        }
                        DianyunSdk.getInstance().checkPlayable(mPlayableListener);
                    } else {
                        isPreload = false;
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String pAppBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "DianyunVideo show: " + activity);
        }
        // An empty id keeps the one stored by an earlier show.
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        // In any other status, show returns without launching and without calling the event
        // listener.
        if (mStatusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            if (mListener == null) {
                // The listener keeps the activity from this first ready show, even when later
                // shows pass other activities.
                mListener = new DianyunListener(activity);
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            DianyunSdk.getInstance().launch(activity, mListener, mBlockIdInt, true);
        }

    }

    /**
     * Callbacks read and write the outer instance's fields (status, reward flag, block id,
     * activity), so every launch shares one state.
     */
    private class DianyunListener implements DYSdkListener {

        private WeakReference<Context> weakContext;

        public DianyunListener(Context context) {
            weakContext = new WeakReference<Context>(context);
        }

        @Override
        public void onStart() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onStart");
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_START_VIDEO,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            // The status leaves ready here, so a second show does nothing until a later preload's
            // playable check sets it back to ready.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }
        }

        @Override
        public void onPause(long duration) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Dianyun onPause duration-->" + duration);
            }
            // For example a duration of 25000 sets the flag, but exactly 20000 does not. Once set,
            // the flag stays true until onStop, so any single pause over the threshold counts.
            if (duration > 20 * SECOND) {
                isReward = true;
            }
        }

        @Override
        public void onStop() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "Dianyun onStop");
            }
            // The reward event is posted before the end event. The flag is cleared only after the
            // listener has received it, so the next playback starts unrewarded.
            if (isReward) {
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_REWARD,
                                VERSION, NAME, AggregationAdConfiguration.VideoAd));
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_END_VIDEO,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public boolean onDownloadClick(String appInfo) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Dianyun onDownloadClick-->" + appInfo);
            }
            // appInfo is decoded as JSON into a download bean tagged with this platform's name,
            // version and block id, then handed to ServiceLauncher. Malformed JSON skips the
            // download, but the click is still posted and reported.
            try {
                AggreationDownloadBean bean = new AggreationDownloadBean();
                JSONObject jsonObject = new JSONObject(appInfo);
                bean.decode(jsonObject);
                bean.setPlatformName(NAME);
                bean.setPlatformVersion(VERSION);
                bean.setAppBlockId(mAppBlockId);
                ServiceLauncher.getInstance().download(mContext, bean, "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_TYPE_CLICK,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if(mVideoEventListener!=null){
                mVideoEventListener.onVideoClick(mActivity,mAppBlockId);
            }
            return true;
        }
    }

    private class DianyunPlayableListener implements OnCheckPlayableListener {

        @Override
        public void onCheckPlayable(boolean playable) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onCheckPlayable playable-->" + playable);
            }
            // Status 2 is what enables show. Readiness is reported to the listener right after the
            // analytics event, and only when something is playable.
            if (!playable) {
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mAppBlockId, AggregationAdConfiguration.POST_CACHE_READY,
                            VERSION, NAME, AggregationAdConfiguration.VideoAd));
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mAppBlockId);
            }
        }

    }

    /**
     * Static, so it shuts the SDK down for every instance without resetting any instance's fields.
     */
    public static void onDestroy() {
        DianyunSdk.finiSdk();
    }
}
