/*
 * Coordinates rewarded-video ads across several third-party ad platforms behind one singleton:
 * getInstance runs one-time setup checks, init pulls the remote block configuration, and
 * preloading then asks each platform whose ad is not yet ready to fetch one. Block and platform
 * settings live in BlockConfigManager, platform objects come from VideoFactory keyed by name, and
 * a "videoad" SharedPreferences file holds the global config, the saved block list and per-block
 * and per-platform impression records. The expected call order is getInstance, then init with an
 * event listener, then getCacheReady and show for a block id. A connectivity broadcast receiver
 * restarts config sync or preloading when the network changes, and the static lifecycle methods
 * forward activity events to whichever platforms the factory has already created.
 */
package com.valretix.aggregationad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.bean.BlockConfig;
import com.valretix.aggregationad.bean.GlobalConfig;
import com.valretix.aggregationad.bean.ShowLimitBean;
import com.valretix.aggregationad.bean.ThirdPartyPrioritInfoBean;
import com.valretix.aggregationad.bean.ThirdPartyVideoPlatformInfo;
import com.valretix.aggregationad.database.DatabaseManager;
import com.valretix.aggregationad.factory.VideoFactory;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.listener.VideoAggregationAdInitListener;
import com.valretix.aggregationad.listener.VideoAggregationEventListener;
import com.valretix.aggregationad.listener.VideoEventListener;
import com.valretix.aggregationad.network.NetworkExecute;
import com.valretix.aggregationad.platform.AdcolonyVideo;
import com.valretix.aggregationad.platform.CentrixLinkVideo;
import com.valretix.aggregationad.platform.ChartboostVdieo;
import com.valretix.aggregationad.platform.DianyunVideo;
import com.valretix.aggregationad.platform.DomobVideo;
import com.valretix.aggregationad.platform.HouseAdVideo;
import com.valretix.aggregationad.platform.TapjoyVideo;
import com.valretix.aggregationad.platform.VideoBasePlatform;
import com.valretix.aggregationad.platform.VungleVideo;
import com.valretix.aggregationad.platform.YumiVideo;
import com.valretix.aggregationad.service.ServiceLauncher;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.EnvironmentJudge;
import com.valretix.aggregationad.utility.PreferenceUtil;
import com.valretix.aggregationad.utility.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频聚合总控
 */
@SuppressLint("LongLogTag")
public class VideoAdControlSdk {

    private static final String TAG = "ValretixAd_VideoAdControlSdk";

    /**
     * The single instance. onDestroy sets it back to null, so the next getInstance builds a new
     * object and runs initFirst again with the arguments it is given.
     */
    @SuppressLint("StaticFieldLeak")
    private static VideoAdControlSdk sInstance;
    /**
     * Set to true only at the very end of initFirst, after every check has passed; init does
     * nothing at all while it is false.
     */
    private static boolean mInitFinish = false;

    /**
     * Application context taken from the first activity; preferences, receiver registration,
     * network checks and analytics all use it, and getChannel depends on it being set.
     */
    private Context mAppContext;

    /**
     * Channel id cached by getChannel after its first lookup; null means not yet looked up.
     */
    private String mCacheChannel;

    private String mAppkey;
    /**
     * Activity from the first getInstance call; every preload request is issued with this
     * activity, not with the one later passed to show.
     */
    private Activity mActivity;
    //网络监听
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Caller's listener from init; it receives onRequestSuccess, onVideoReady, onAdClose and
     * onPlayFailed, and show also calls onPlayFailed on it directly.
     */
    private VideoAggregationEventListener mVideoAggregationEventListener;
    /**
     * Relay listener built by init and handed to every preload; stays null until init has run with
     * a listener, in which case platform events are only logged.
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Counts consecutive getCacheReady calls that found no cached ad and is reset to 0 on a ready
     * result; downloadAd uses the priority platform list only while this is at most RETRY_LIMIT.
     */
    private int retry = 0;

    /**
     * Last getCacheReady result per block id. show trusts a true entry without checking again and
     * writes false after each show, so every show needs a fresh ready check or runs one itself.
     */
    private HashMap<String, Boolean> cacheReadyMap = new HashMap<>();

    /**
     * Private so that instances only come from getInstance.
     */
    private VideoAdControlSdk() {
    }

    /**
     * Double-checked creation: the activity, appkey and listener matter only on the call that
     * creates the instance; later calls return the existing instance and ignore all three
     * arguments, including the init listener.
     */
    public static VideoAdControlSdk getInstance(Activity activity, String ourAppkey,VideoAggregationAdInitListener pListener) {
        if (sInstance == null) {
            synchronized (VideoAdControlSdk.class) {
                if (sInstance == null) {
                    sInstance = new VideoAdControlSdk();
                    // initFirst runs while the class lock is held, so a second thread calling
                    // getInstance waits until setup has finished or thrown.
                    sInstance.initFirst(activity, ourAppkey,pListener);
                }
            }
        }
        return sInstance;
    }

    /**
     * 首先进行初始化
     * 这一步也是SDK初始化的前提
     * 之后SDK的所有行为必须以此为起点
     */
    private void initFirst(Activity pActivity, String pOurAppkey, VideoAggregationAdInitListener pInitListener) {
        Log.i("PRODUCT INFO", "author:sdkdev email:sdkdev@sdk.example version:2.5.0 product:VideoAggregationAdSDK");
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------VideoAdControlSdk initFirst---------------");
        }
        // Runs before any argument check, so it happens even when this setup then throws or
        // reports failure.
        EnvironmentJudge.environmentChange();
        // A null activity makes getInstance throw IllegalArgumentException instead of reporting
        // through the listener.
        if (pActivity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = pActivity;

        // The application context is kept for long-lived uses such as preferences and the
        // receiver, so those do not hold on to the activity.
        mAppContext = pActivity.getApplicationContext();

        // A null or empty appkey also throws rather than calling onInitFailed.
        if (TextUtils.isEmpty(pOurAppkey)) {
            throw new IllegalArgumentException("Please fill in appkey,if you don't know about appkey,you can contact to us!");
        } else {
            mAppkey = pOurAppkey;
        }

        // Missing storage permission or unmounted storage stops setup here: onInitFailed is called
        // and mInitFinish stays false, so any later init call is ignored.
        if (!checkPermissionAndExternalStoreReady(pActivity.getApplicationContext())) {
            Log.e(TAG, "SDcard is unmouted or is not writeable!");
            if (pInitListener != null) {
                pInitListener.onInitFailed();
            }
            return;
        }
        // Same failure handling when the video database cannot be created or does not pass its
        // check.
        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            if (pInitListener != null) {
                pInitListener.onInitFailed();
            }
            return;
        }

        // 埋点上报
        AnalysisBuilder analysisBuilder = AnalysisBuilder.getInstance();
        // getChannel reads through mAppContext, so analytics setup must stay after the context is
        // assigned above.
        analysisBuilder.initAnalysisBuilder(mAppContext, mAppkey,getChannel());
        //发送初始化完成的埋点
        analysisBuilder.postEvent(mAppContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean("",AggregationAdConfiguration.POST_INIT_SDK,"", "", AggregationAdConfiguration.VideoAd));
        //初始化完成回调
        if (pInitListener != null) {
            // onInitFinished fires before the service launcher and preference setup and before
            // mInitFinish becomes true, so a listener that calls init synchronously from this
            // callback is ignored because the flag is still false.
            pInitListener.onInitFinished();
        }
        ServiceLauncher.getInstance().init(pActivity);
        // The return value is discarded; the preference name is the package name plus ".ad", for
        // example "com.example.game.ad".
        PreferenceUtil.getInstance(mAppContext, mAppContext.getPackageName() + ".ad");
        // From here on init is allowed to build the relay listener and start config sync.
        mInitFinish = true;
    }

    /**
     * This Method is used to check the status of user hava given WRITE_EXTERNAL_STORAGE permission or not.
     *
     * @param context
     * @return true if the user hava given the WRITE_EXTERNAL_STORAGE permission else false.
     */
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both conditions are required: granted permission with storage in any state other than
        // mounted still gives false, and so does mounted storage without the permission.
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化并检查视频数据库
     */
    private static boolean checkDatabase() {
        // The && short-circuits, so the database check runs only after initialization reported
        // success.
        boolean success = DatabaseManager.getInstance().initVideoDatabase();
        return success && DatabaseManager.getInstance().checkVideoDatabase();
    }

    /**
     * Never returns null: a missing or empty stored string, or JSON that fails to parse, yields a
     * default-constructed GlobalConfig. Synchronized on the instance so concurrent readers each
     * decode their own copy.
     */
    private synchronized GlobalConfig getConfig() {
        GlobalConfig config = new GlobalConfig();
        String globalConfig = getGlobalConfig();
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(globalConfig)) {
                jsonObject = new JSONObject(globalConfig);
                config.decode(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns null when there is no context yet and an empty string when nothing has been stored,
     * which onMessageReceived treats as "no config saved".
     */
    private String getGlobalConfig() {
        SharedPreferences sharedPreferences;
        if (mAppContext == null) {
            return null;
        } else {
            sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getString("globalConfig", "");
    }

    /**
     * Replaces the whole stored JSON with the encoded object; commit writes synchronously before
     * returning.
     */
    private void updateGlobalConfig(GlobalConfig globalConfig) {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        String global = globalConfig.encode(null).toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("globalConfig", global);
        editor.commit();
    }

    /**
     * Rebuilds the saved block list from a JSON array. Parsing stops at the first failure and the
     * elements decoded so far are returned, for example two of three when the third element is not
     * an object; an empty or missing string gives an empty list.
     */
    private List<BlockConfig> getBlockConfig() {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        String blockConfig = sharedPreferences.getString("blockConfigList", "");
        List<BlockConfig> list = new ArrayList<>();
        BlockConfig blockConfigBean = null;
        try {
            if (!TextUtils.isEmpty(blockConfig)) {
                JSONObject blockConfigBeanObject;
                JSONArray resultArray = new JSONArray(blockConfig);
                for (int i = 0; i < resultArray.length(); i++) {
                    blockConfigBeanObject = (JSONObject) resultArray.get(i);
                    blockConfigBean = new BlockConfig();
                    blockConfigBean.decode(blockConfigBeanObject);
                    list.add(blockConfigBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 判断当前网络是否满足预加载的网络类型配置
     */
    private boolean checkGlobalEnv() {
        // Only the wifi-only setting can block preloading; any other supportNetworkType value,
        // including a default config, lets it proceed.
        GlobalConfig globalConfig = getConfig();
        if (globalConfig != null) {
            if (globalConfig.supportNetworkType == GlobalConfig.NETWORKTYPE_ONLY_WIFI) {
                String networkType = ContextUtil.getSimpleNetwork(mAppContext);
                // The simple network type must be exactly "wifi"; every other value, such as a
                // cellular type, fails the check.
                if (!networkType.equals("wifi")) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.w(TAG, "Preload does not support the cellular network");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts one preload round. Priority platforms that are not ready are tried first while retry
     * is at most RETRY_LIMIT; once more than RETRY_LIMIT consecutive ready checks have failed, or
     * when no priority platform needs loading, the regular platform list is used instead, until a
     * ready result resets retry.
     */
    private void downloadAd() {
        //preload
        if (checkGlobalEnv()) {
            List<ThirdPartyPrioritInfoBean> prioritInfoBeans = BlockConfigManager.getInstance().getNotReadyPriorit(mAppContext);
            if (prioritInfoBeans != null && prioritInfoBeans.size() > 0 && retry <= AggregationAdConfiguration.RETRY_LIMIT) {
                for (ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean : prioritInfoBeans){
                    downloadAd(thirdPartyPrioritInfoBean);
                }
            } else {
                List<ThirdPartyVideoPlatformInfo> thirdPartyVideoPlatformInfoBeans = BlockConfigManager.getInstance().getNotReadyVideoPlatform(mAppContext);
                if (thirdPartyVideoPlatformInfoBeans != null && thirdPartyVideoPlatformInfoBeans.size() > 0) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "thirdPartyVideoPlatformInfoBeans: " + thirdPartyVideoPlatformInfoBeans.size());
                    }
                    for (ThirdPartyVideoPlatformInfo adPlatform : thirdPartyVideoPlatformInfoBeans) {
                        downloadAd(adPlatform);
                    }
                } else {
                    // Nothing to load in either tier: return without registering the receiver.
                    return;
                }
            }
            // The receiver is registered only once a round has actually started, so later
            // connectivity changes can restart preloading.
            if (mBroadcastReceiver == null) {
                registerBoardcastReceiver(mAppContext);
            }
        }
    }

    /**
     * 下载广告
     *
     * @param pPlatform 当前要下载的广告
     */
    private void downloadAd(final ThirdPartyPrioritInfoBean pPlatform) {
        if (BlockConfigManager.getInstance().getBlockConfigs() == null) {
            return;
        }
        if (TextUtils.isEmpty(pPlatform.thirdPartyName)) {
            return;
        }
        if (VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName) == null) {
            // Platforms are created lazily on first use; the code fetches it again right after,
            // relying on the factory keeping what it created.
            VideoFactory.getInstance().createAdPlatform(pPlatform.thirdPartyName);
        }
        int code = VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName).getStatusCode();
        if (code == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, pPlatform.thirdPartyName + "  loading，skip");
            }
            return;
        } else if (code == AggregationAdConfiguration.STATUS_CODE_READY) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, pPlatform.thirdPartyName + "  ready，skip");
            }
            return;
        } else {
            // Any status other than loading or ready, such as an idle or failed platform, starts a
            // new request with the first activity and the platform's own appkey, block id and
            // secret.
            VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName).preload(mActivity,
                    pPlatform.thirdPartyAppkey, pPlatform.thirdPartyBlockId, pPlatform.thirdPartyAppsecret, new VideoEventListener() {
                        @Override
                        public void onVideoStarted(Activity activity, String ourBlockId,String platformName) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoStarted");
                            }
                            blockShowLimitUpdate(ourBlockId);
                            prioritPlatformShowLimitUpdate(platformName);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(activity, ourBlockId,platformName);
                            }
                        }

                        @Override
                        public void onVideoReward(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoReward");

                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReward(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoReady(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoReady");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoPreloadAgain(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoPreloadAgain");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoPreloadAgain(activity, ourBlockId);
                            }
                        }

                        // A finished play uses up the cached ad, so a new preload round starts
                        // right after the caller is told.
                        @Override
                        public void onVideoFinished(Activity activity, String ourBlockId, boolean reward) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoFinished");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(activity, ourBlockId, reward);
                            }

                            downloadAd();
                        }

                        // Unlike a finished or failed play, a preload failure starts no new round
                        // here; the next round comes from getCacheReady, a later play, a config
                        // sync or a connectivity broadcast.
                        @Override
                        public void onVideoFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoFailed");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoClick(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoClick");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoClick(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onPlayFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onPlayFailed");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(activity, ourBlockId);
                            }
                            // A failed play also starts a new round so the block can become ready
                            // again.
                            downloadAd();
                        }
                    });
        }
    }

    /**
     * 下载广告
     *
     * @param pPlatform 当前要下载的广告
     */
    private void downloadAd(final ThirdPartyVideoPlatformInfo pPlatform) {
        if (BlockConfigManager.getInstance().getBlockConfigs() == null) {
            return;
        }
        if (TextUtils.isEmpty(pPlatform.thirdPartyName)) {
            return;
        }
        if (VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName) == null) {
            VideoFactory.getInstance().createAdPlatform(pPlatform.thirdPartyName);
        }
        int code = VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName).getStatusCode();
        if (code == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, pPlatform.thirdPartyName + "  loading，skip");
            }
            return;
        } else if (code == AggregationAdConfiguration.STATUS_CODE_READY) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, pPlatform.thirdPartyName + "  ready，skip");
            }
            return;
        } else {
            VideoFactory.getInstance().getPlatform(pPlatform.thirdPartyName).preload(mActivity,
                    pPlatform.thirdPartyAppkey, pPlatform.thirdPartyBlockId, pPlatform.thirdPartyAppsecret, new VideoEventListener() {
                        @Override
                        public void onVideoStarted(Activity activity, String ourBlockId,String platformName) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoStarted");
                            }
                            blockShowLimitUpdate(ourBlockId);
                            // Regular platforms count impressions under the plain platform name
                            // rather than the name with the "priorit" suffix.
                            platformShowLimitUpdate(platformName);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(activity, ourBlockId,platformName);
                            }
                        }

                        @Override
                        public void onVideoReward(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoReward");

                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReward(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoReady(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoReady");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoPreloadAgain(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoPreloadAgain");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoPreloadAgain(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoFinished(Activity activity, String ourBlockId, boolean reward) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoFinished");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(activity, ourBlockId, reward);
                            }


                            // Refill after a finished play, as in the priority overload.
                            downloadAd();
                        }

                        @Override
                        public void onVideoFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoFailed");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onVideoClick(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onVideoClick");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoClick(activity, ourBlockId);
                            }
                        }

                        @Override
                        public void onPlayFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onPlayFailed");
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(activity, ourBlockId);
                            }
                            // Refill after a failed play.
                            downloadAd();
                        }
                    });
        }
    }


    /**
     * 广告块展示更新
     * 每当show一次成功就会调用此接口来更新展示限制
     *
     * @param ourBlockId blockId
     */
    private void blockShowLimitUpdate(String ourBlockId) {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String showLimitRecord = sharedPreferences.getString(ourBlockId, "");
        ShowLimitBean showLimitBean;
        if (!TextUtils.isEmpty(showLimitRecord)) {
            try {
                JSONObject jsonObject = new JSONObject(showLimitRecord);
                showLimitBean = new ShowLimitBean();
                showLimitBean.decode(jsonObject);
                showLimitBean.impression = String.valueOf(Integer.valueOf(showLimitBean.impression) + 1);
                editor.putString(ourBlockId, showLimitBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 优先级广告平台展示更新
     * 每当show一次优先级成功就会调用此接口来更新展示限制
     *
     * @param platformName 平台Name
     */
    private void prioritPlatformShowLimitUpdate(String platformName) {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String platformConfig = sharedPreferences.getString(platformName + "priorit", "");
        ShowLimitBean platformConfigBean;
        if (!TextUtils.isEmpty(platformConfig)) {
            try {
                JSONObject platformConfigBeanObject = new JSONObject(platformConfig);
                platformConfigBean = new ShowLimitBean();
                platformConfigBean.decode(platformConfigBeanObject);
                platformConfigBean.impression = String.valueOf(Integer.valueOf(platformConfigBean.impression) + 1);
                editor.putString(platformName + "priorit", platformConfigBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Regular-platform counterpart keyed by the bare platform name, for example "Alpha"; a missing
     * record means nothing is counted.
     */
    private void platformShowLimitUpdate(String platformName) {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("videoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String platformConfig = sharedPreferences.getString(platformName, "");
        ShowLimitBean platformConfigBean;
        if (!TextUtils.isEmpty(platformConfig)) {
            try {
                JSONObject platformConfigBeanObject = new JSONObject(platformConfig);
                platformConfigBean = new ShowLimitBean();
                platformConfigBean.decode(platformConfigBeanObject);
                platformConfigBean.impression = String.valueOf(Integer.valueOf(platformConfigBean.impression) + 1);
                editor.putString(platformName, platformConfigBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载整体聚合配置
     */
    public void init(Activity activity, VideoAggregationEventListener pListener) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------VideoAggregationSDK init---------------");
        }
        if (mInitFinish && pListener != null) {
            mVideoAggregationEventListener = pListener;
            mVideoEventListener = new VideoEventListener() {
                @Override
                public void onVideoStarted(Activity activity, String ourBlockId,String platformName) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoStarted");
                    }
                }

                @Override
                public void onVideoReward(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoReward");
                    }
                }

                @Override
                public void onVideoReady(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoReady");
                    }
                    if (mVideoAggregationEventListener != null) {
                        //准备完毕
                        mVideoAggregationEventListener.onVideoReady();
                    }
                }

                @Override
                public void onVideoPreloadAgain(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoPreloadAgain");
                    }
                }

                @Override
                public void onVideoFinished(Activity activity, String ourBlockId, boolean reward) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoFinished reward-->" + reward);
                    }
                    if (mVideoAggregationEventListener != null) {
                        mVideoAggregationEventListener.onAdClose(activity, ourBlockId, reward);
                    }
                }

                @Override
                public void onVideoFailed(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoFailed");
                    }
                }

                @Override
                public void onVideoClick(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoClick");
                    }
                }

                @Override
                public void onPlayFailed(Activity activity, String ourBlockId) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.d(TAG, "VideoAggregationEventListener onPlayFailed");
                    }
                    if (mVideoAggregationEventListener != null) {
                        mVideoAggregationEventListener.onPlayFailed();
                    }
                }
            };
            // When offline, config sync waits for the connectivity receiver, whose
            // onMessageReceived syncs once a connection is seen; when online, sync starts right
            // away.
            if (!ContextUtil.isNetworkConnected(mAppContext)) {
                if (mBroadcastReceiver == null) {
                    registerBoardcastReceiver(mAppContext);
                }
            } else {
                syncConfig(mVideoAggregationEventListener);
            }
        }

    }

    /**
     * 拉取后台配置
     *
     * @param videoAggregationEventListener
     */
    private void syncConfig(final VideoAggregationEventListener videoAggregationEventListener) {
        RequestStateListener requestStateListener = new RequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess() {

            }

            @Override
            public void onRequestFailed(int errorCode) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "onRequestFailed:refresh timestamp");
                }
                GlobalConfig globalConfig = getConfig();
                if (globalConfig != null) {
                    // On failure the stored global config gets the current time as its timestamp
                    // and is saved again, even when it was only a default config.
                    globalConfig.timeStamp = System.currentTimeMillis();
                    updateGlobalConfig(globalConfig);
                }

                //内存无配置时读取本地保存的配置
                if (BlockConfigManager.getInstance().getBlockConfigs() == null) {
                    // Falls back to the block list last saved in preferences only when memory
                    // holds none; an empty saved list leaves memory empty, and downloadAd then
                    // skips every platform.
                    List<BlockConfig> list = getBlockConfig();
                    if (list != null && list.size() > 0) {
                        BlockConfigManager.getInstance().setBlockConfigs(list);
                    }
                }

                // Every path that preloads calls this first and discards its result; keep it ahead
                // of downloadAd.
                BlockConfigManager.getInstance().getThirdPartyList();
                downloadAd();

                if (mBroadcastReceiver == null) {
                    registerBoardcastReceiver(mAppContext);
                }
            }

            @Override
            public void onConfigRequestFinished(String ourAppkey) {
                // The caller hears about success before analytics and preloading run.
                if (videoAggregationEventListener != null) {
                    videoAggregationEventListener.onRequestSuccess();
                }
                AnalysisBuilder.getInstance().postEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CONFIG_READY, "", "", AggregationAdConfiguration.VideoAd));

                BlockConfigManager.getInstance().getThirdPartyList();
                downloadAd();

                if (mBroadcastReceiver == null) {
                    registerBoardcastReceiver(mAppContext);
                }
            }
        };
        BlockConfigManager.getInstance().synVideoConfig(mAppContext, mAppkey,getChannel(), requestStateListener);
    }

    /**
     * 验证广告块是否未超过展示上限
     *
     * @param blockId blockId
     * @return true or false
     */
    private boolean checkBlockLimit(String blockId) {
        return BlockConfigManager.getInstance().impressionVideoLimit(mAppContext, blockId);
    }

    /**
     * 选取广告块的优先级平台
     */
    private ThirdPartyPrioritInfoBean getPrioritPlatform(String blockId) {
        return BlockConfigManager.getInstance().choseLuckyVideoPrioritPlatform(mAppContext, blockId);
    }

    /**
     * 展现广告
     */
    public void show(Activity activity, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------VideoAdControlSdk show---------------");
        }
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
            return;
        }
        // No entry or a false entry makes show run getCacheReady itself; if that is false, show
        // returns without calling onPlayFailed.
        if (!cacheReadyMap.containsKey(ourBlockId) || !cacheReadyMap.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            if (!getCacheReady(activity, ourBlockId)) {
                return;
            }
        }
        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "network connection failed");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
            return;
        }
        if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
            return;
        }

        ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = getPrioritPlatform(ourBlockId);
        if (thirdPartyPrioritInfoBean != null){
            // The priority entry is shown with its own third-party block id, while our block id is
            // passed along so the events name the right block.
            VideoFactory.getInstance().getPlatform(thirdPartyPrioritInfoBean.thirdPartyName).show(activity, thirdPartyPrioritInfoBean.thirdPartyBlockId, ourBlockId);
        }else {
            ThirdPartyVideoPlatformInfo thirdPartyVideoPlatformInfoBean = BlockConfigManager.getInstance().choseLuckyVideoPlatform(ourBlockId);
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, "thirdPartyVideoPlatformInfoBean-->" + (thirdPartyVideoPlatformInfoBean != null ? thirdPartyVideoPlatformInfoBean.thirdPartyName : null));
            }

            // 根据选出的平台进行下一步
            if (thirdPartyVideoPlatformInfoBean != null) {
                // When neither choice yields a platform, nothing is shown and no listener is
                // called, but the block is still marked not ready below.
                VideoFactory.getInstance().getPlatform(thirdPartyVideoPlatformInfoBean.thirdPartyName).show(activity, thirdPartyVideoPlatformInfoBean.thirdPartyBlockId, ourBlockId);
            }
        }
        // Forces a fresh getCacheReady before the next show of this block.
        cacheReadyMap.put(ourBlockId, false);

    }

    /**
     * 判断缓存是否快准备好
     *
     * @param ourBlockId ID
     * @return true or false
     */
    public boolean getCacheReady(Activity activity, String ourBlockId) {
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------VideoAdControlSdk getCacheReady---------------");
        }
        boolean result = true;
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getCacheReady param error");
            AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), AggregationAdConfiguration.PARAM_ERROR);
            result = false;
        } else if (!checkGlobalEnv()) {
            AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), AggregationAdConfiguration.NETWORK_ERROR);
            result = false;
        } else if (mAppContext == null) {
            AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), AggregationAdConfiguration.PARAM_ERROR);
            result = false;
        } else if (!ContextUtil.isNetworkConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            result = false;
        } else if (!BlockConfigManager.getInstance().judgeVideoBlockIsAllow(ourBlockId)) {
            //判断block概率
            Log.w(TAG, "judge block rate not pass");
            AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), AggregationAdConfiguration.RANDOM_FAILED);
            result = false;
        } else if (!BlockConfigManager.getInstance().impressionVideoLimit(mAppContext, ourBlockId)) {
            //判断block展现上限
            Log.w(TAG, "judge block show limit not pass");
            AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), "4");
            result = false;
        } else {
            // Example: three not-ready results in a row raise retry to 3, and one ready result
            // sets it back to 0 and posts the normal event.
            result = BlockConfigManager.getInstance().getVideoCacheReady(mAppContext, ourBlockId);
            if (!result) {
                Log.w(TAG, ourBlockId + " not cache ready");
                retry++;
            } else {
                AnalysisBuilder.getInstance().postCacheReadyEvent(mAppContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.VideoAd), AggregationAdConfiguration.NORMAL);
                retry = 0;
            }
            // A preload round runs whether or not the block was ready, so a ready check also tops
            // up other platforms.
            downloadAd();
            cacheReadyMap.put(ourBlockId, result);
        }
        return result;
    }

    /**
     * 获取渠道号
     *
     * @return 渠道名
     */
    private String getChannel() {
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext()).getConfig("channel_id");
            if (TextUtils.isEmpty(mCacheChannel)) {
                mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
            }
        }
        return mCacheChannel;
    }

    /**
     * 获得Context
     */
    public Context getApplicationContext() {
        // Null until initFirst has stored the context.
        return mAppContext;
    }

    /**
     * The application context of the existing instance, or null when there is none; creates no
     * instance.
     */
    static Context getExistingAppContext() {
        return sInstance == null ? null : sInstance.getApplicationContext();
    }

    /**
     * 注册下网络广播
     */
    private void registerBoardcastReceiver(final Context context) {
        if (mBroadcastReceiver == null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action == null || "".equals(action)) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.w(TAG, "intent failed");
                            }
                            return;
                        }
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            onMessageReceived(context, action);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            context.registerReceiver(receiver, intentFilter);
            // Stored after registration so further calls on this instance return without
            // registering again.
            mBroadcastReceiver = receiver;
        }
    }

    /**
     * Acts only when connected: with no stored global config, or with a stored one but no block
     * configs in memory, it syncs config again; when both exist it rebuilds the third-party list
     * and starts a preload round. A disconnect does nothing.
     */
    public void onMessageReceived(Context context, String action) {
        if (action == null || context == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.e(TAG, "Broadcast Recived!");
            String globalConfig = getGlobalConfig();
            if (ContextUtil.isNetworkConnected(mAppContext) && TextUtils.isEmpty(globalConfig)) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "Have network, sharedPreferences no config, syncConfig");
                }
                syncConfig(mVideoAggregationEventListener);
            } else if (ContextUtil.isNetworkConnected(mAppContext)) {
                if (BlockConfigManager.getInstance().getBlockConfigs() == null) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "Have network, sharedPreferences have config, memory no config，syncConfig");
                    }
                    syncConfig(mVideoAggregationEventListener);
                } else {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG, "Have network, sharedPreferences have config, memory have config，download");
                    }
                    BlockConfigManager.getInstance().getThirdPartyList();
                    downloadAd();
                }
            }
        }
    }

    /**
     * 注销广播
     */
    public void unregisterReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                mAppContext.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期
     */
    public static void onStart() {
        VideoBasePlatform platform;
        if ((platform = VideoFactory.getInstance().getPlatform("Chartboost")) != null) {
            ChartboostVdieo chartboostVdieo = (ChartboostVdieo) platform;
            chartboostVdieo.onStart();
        }
    }

    /**
     * 生命周期
     */
    public static void onResume() {
        VideoBasePlatform platform;
        if ((platform = VideoFactory.getInstance().getPlatform("Valretix")) != null) {
            HouseAdVideo houseAdVideo = (HouseAdVideo) platform;
            houseAdVideo.onResume();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Yumi")) != null) {
            YumiVideo yumi = (YumiVideo) platform;
            yumi.onResume();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Vungle")) != null) {
            VungleVideo vungle = (VungleVideo) platform;
            vungle.onResume();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("CentrixLink")) != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) platform;
            centrixLink.onResume();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Chartboost")) != null) {
            ChartboostVdieo chartboostVdieo = (ChartboostVdieo) platform;
            chartboostVdieo.onResume();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Adcolony")) != null) {
            AdcolonyVideo adcolonyVideo = (AdcolonyVideo) platform;
            adcolonyVideo.onResume();
        }
    }

    /**
     * 生命周期
     */
    public static void onPause() {
        // Forwards pause to the same six platforms as onResume.
        VideoBasePlatform platform;
        if ((platform = VideoFactory.getInstance().getPlatform("Valretix")) != null) {
            HouseAdVideo houseAdVideo = (HouseAdVideo) platform;
            houseAdVideo.onPause();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Yumi")) != null) {
            YumiVideo yumi = (YumiVideo) platform;
            yumi.onPause();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Vungle")) != null) {
            VungleVideo vungle = (VungleVideo) platform;
            vungle.onPause();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("CentrixLink")) != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) platform;
            centrixLink.onPause();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Chartboost")) != null) {
            ChartboostVdieo chartboostVdieo = (ChartboostVdieo) platform;
            chartboostVdieo.onPause();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Adcolony")) != null) {
            AdcolonyVideo adcolonyVideo = (AdcolonyVideo) platform;
            adcolonyVideo.onPause();
        }
    }

    /**
     * 生命周期
     */
    public static void onStop() {
        // Only two platforms take a stop event.
        VideoBasePlatform platform;
        if ((platform = VideoFactory.getInstance().getPlatform("Chartboost")) != null) {
            ChartboostVdieo chartboostVdieo = (ChartboostVdieo) platform;
            chartboostVdieo.onStop();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Tapjoy")) != null) {
            TapjoyVideo tapjoyVideo = (TapjoyVideo) platform;
            tapjoyVideo.onStop();
        }
    }

    /**
     * 生命周期.
     */
    public void onDestroy() {
        unregisterReceiver();

        VideoBasePlatform platform;
        if ((platform = VideoFactory.getInstance().getPlatform("Valretix")) != null) {
            HouseAdVideo houseAdVideo = (HouseAdVideo) platform;
            houseAdVideo.onDestory();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Yumi")) != null) {
            YumiVideo yumi = (YumiVideo) platform;
            yumi.onDestory();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Vungle")) != null) {
            VungleVideo vungle = (VungleVideo) platform;
            vungle.onDestroy();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Domob")) != null) {
            DomobVideo domob = (DomobVideo) platform;
            domob.onDestroy();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("CentrixLink")) != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) platform;
            centrixLink.onDestroy();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Changxian")) != null) {
            // The lookup is by one name, but the call is a static method of another class, so the
            // instance found is not used.
            DianyunVideo.onDestroy();
        }
        if ((platform = VideoFactory.getInstance().getPlatform("Chartboost")) != null) {
            ChartboostVdieo chartboostVdieo = (ChartboostVdieo) platform;
            chartboostVdieo.onDestory();
        }

        AnalysisBuilder.getInstance().onDestory();
        BlockConfigManager.getInstance().onDestory();
        VideoFactory.getInstance().onDestory();
        NetworkExecute.getInstance().onDestory();
        // Cleared last, after every other teardown step has run on this instance.
        sInstance = null;
    }

}
