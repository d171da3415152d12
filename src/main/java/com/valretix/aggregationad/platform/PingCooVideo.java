/*
 * Adapts the Pingcoo video SDK to VideoBasePlatform. preload checks that the SDK class can be
 * loaded and stores the listener, context and activity. It then, on the UI thread, initializes the
 * SDK the first time for this instance and asks isAvailable, whose answer sets mStatusCode and
 * isCacheReady. show consumes a ready cache, reports, and opens the popup with a fresh
 * PingcooVideoPlayListener. On success that listener forwards started, reward and finished events
 * and queries availability again, so the next show can run without another preload. mStatusCode
 * and isCacheReady are shared by the preload callbacks, show and the play listener.
 */
package com.valretix.aggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.AnalysisBuilder;
import com.valretix.aggregationad.InterstitalAggregationSDK;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.pc.android.core.api.Pingcoo;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.api.VideoIsAvailableCallback;
import com.pc.android.video.api.VideoPlayListener;

public class PingCooVideo extends VideoBasePlatform{

    private static final String TAG = "ValretixAd_PingCooVideo";
    /**
     * NAME is returned as the platform name and sent with every report and with onVideoStarted;
     * VERSION goes with every report.
     */
    public static final String NAME = "Pingcoo";
    public static final String VERSION = "3.1.62.1111";
    public static final String CLASS_NAME = "com.pc.android.video.api.PingcooVideo";

    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    // 是否已有准备好的缓存
    private boolean isCacheReady = false;
    private int mStatusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    // 播放监听
    private PingcooVideoPlayListener mPlayListener;
    // 是否是首次初始化
    private boolean isInitFirst = true;

    /**
     * Null until a show passes a non-empty value; preload reports send an empty block id instead
     * of this field.
     */
    private String mOurBlockId;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Pingcoo getStatusCode: " + mStatusCode);
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, final String pAppSecret, final VideoEventListener pVideoEventListener) {
        try {
            // Class.forName throws when the Pingcoo SDK is missing; the catch returns before any
            // state is stored.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null){
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.e(TAG, "Pingcoo is not exist!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 转接预加载接口
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "Pingcoo preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pAppSecret);
        }

        // A null listener keeps the earlier one.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }

        // pActivity must be non-null; a null here throws to the caller, since this line is outside
        // the try.
        mContext = pActivity.getApplicationContext();
        mActivity = pActivity;

        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        "", AggregationAdConfiguration.POST_CACHE_START, VERSION,
                        NAME, AggregationAdConfiguration.VideoAd));

        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag belongs to this instance, so each new PingCooVideo object initializes
                // the SDK again on its first preload.
                if (isInitFirst) {
                    // 并没有做回调处理
                    Pingcoo.getInstance().init(pActivity, pAppkey, pAppSecret, null, null);
                    isInitFirst = false;
                }

                // Stays loading until isAvailable answers, or until it is never answered.
                mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                PingcooVideo.getInstance().isAvailable(pActivity, new VideoIsAvailableCallback() {

                    @Override
                    public void onAvailable(boolean available) {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "onAvailable: " + available);
                        }
                        // Available gives ready; not available gives finished rather than failed;
                        // onDisabled below gives failed. In each case isCacheReady matches whether
                        // show may play.
                        if (available) {
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                            "", AggregationAdConfiguration.POST_VIDEO_READY, VERSION,
                                            NAME, AggregationAdConfiguration.VideoAd));
                            mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            isCacheReady = true;
                        } else {
                            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            isCacheReady = false;
                        }
                    }

                    @Override
                    public void onDisabled() {
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.d(TAG, "onDisabled");
                        }
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        isCacheReady = false;
                    }
                });
            }
        });
    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.i(TAG, "PingCoo show: " + pActivity + " " + pBlockId + " " + pOurBlockId);
        }

        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // The flag is cleared at once, so a second show before the next availability answer does
        // nothing and gives no callback.
        if (isCacheReady) {
            isCacheReady = false;
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW, VERSION,
                            NAME, AggregationAdConfiguration.VideoAd));
            // Both the SDK-show and start-video reports are posted before the popup is requested,
            // whatever happens to it.
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_START_VIDEO, VERSION,
                            NAME, AggregationAdConfiguration.VideoAd));
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new listener for each show; the field keeps only the latest one.
                    mPlayListener = new PingcooVideoPlayListener();
                    // The popup uses the activity passed to show, but the listener callbacks pass
                    // mActivity, the activity of the last preload.
                    PingcooVideo.getInstance().showPop(pActivity, mPlayListener);
                }
            });
        }

    }

    /**
     * An inner class, so each callback reads the outer fields as they are when it fires, including
     * the block id of the latest show.
     */
    private class PingcooVideoPlayListener extends VideoPlayListener {
        @Override
        public void onVideoShowSuccess() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "onVideoShowSuccess");
            }
            // On success the end-video and reward reports are posted, then the listener gets
            // started, reward and finished with true, in that order.
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_END_VIDEO, VERSION,
                            NAME, AggregationAdConfiguration.VideoAd));
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId, AggregationAdConfiguration.POST_TYPE_REWARD, VERSION,
                            NAME, AggregationAdConfiguration.VideoAd));
            // 广告播放结束
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                mVideoEventListener.onVideoReward(mActivity, mOurBlockId);
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, true);
            }

            // 预加载下一个
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            // Re-queries availability with the preload activity and sets the status and cache flag
            // the same way preload does, but with the block id in the ready report.
            PingcooVideo.getInstance().isAvailable(mActivity, new VideoIsAvailableCallback() {
                @Override
                public void onAvailable(boolean isCached) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "Pingcoo onAvailable: " + isCached);
                    }
                    if (isCached) {
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        mOurBlockId, AggregationAdConfiguration.POST_VIDEO_READY, VERSION,
                                        NAME, AggregationAdConfiguration.VideoAd));
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                        isCacheReady = true;
                    } else {
                        mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                        isCacheReady = false;
                    }
                }

                @Override
                public void onDisabled() {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "Pingcoo onDisabled");
                    }
                    mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    isCacheReady = false;
                }
            });
        }

        @Override
        public void onVideoShowFail() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Pingcoo onVideoShowFail");
            }

            // 广告播放结束
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, false);
            }

            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        }

        @Override
        public void onVideoRequestFail() {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Pingcoo onVideoRequestFail");
            }
            // A request failure sets failed and sends only onPlayFailed, with no started or
            // finished events.
            mStatusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

    }

}
