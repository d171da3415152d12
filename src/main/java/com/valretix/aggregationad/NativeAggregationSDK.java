/*
 * Sets up one shared native-ad aggregation instance and keeps its ad configuration in sync with
 * the server. On its first call, init stores the application context and appkey, then checks
 * storage permission and the database. It then posts an init event, records which ad SDK classes
 * are on the classpath and empties the per-package picture folder. Last, it either syncs the
 * config now or waits for connectivity. syncConfig hands a listener to BlockConfigManager; on
 * failure the listener reuses stored config and registers a connectivity receiver, whose callback
 * calls syncConfig again once the network is back and config is missing from the database or
 * memory.
 */
package com.valretix.aggregationad;

import static com.valretix.aggregationad.AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH;
import static com.valretix.aggregationad.AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
import static com.valretix.aggregationad.AggregationAdConfiguration.DEBUG_MODE;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.bean.NativeGlobalConfigBean;
import com.valretix.aggregationad.bean.ReportInfoBean;
import com.valretix.aggregationad.database.AdInfoDB;
import com.valretix.aggregationad.database.DatabaseManager;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.EnvironmentJudge;
import com.valretix.aggregationad.utility.ResourceLoader;

import java.io.File;

/**
 * A lazily created singleton whose fields persist for the process, so state set by init is seen by
 * every later caller.
 */
public class NativeAggregationSDK {

    private static final String TAG = "ValretixAd_NativeAggregationSDK";
    private static NativeAggregationSDK sInstance;
    private Context mAppContext;
    private String mAppkey;
    private String mCacheChannel;
    /**
     * Comma-separated platform labels found by judgeThirdPartyPlatform; stays empty before init or
     * when no probed class is present.
     */
    private String adsList = "";
    /**
     * Loaded from the database once by getConfig and then reused; the failure callback edits this
     * same object.
     */
    private NativeGlobalConfigBean mNativeGlobalConfigBean;
    private AnalysisBuilder mAnalysisBuilder;
    /**
     * Non-null once a connectivity receiver is registered; every registration path checks it so
     * only one receiver is ever added.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private NativeAggregationSDK() {
    }

    /**
     * Synchronized so two threads racing on the first call still create a single instance.
     */
    public synchronized static NativeAggregationSDK getInstance() {
        if(sInstance == null) {
            sInstance = new NativeAggregationSDK();
        }
        return sInstance;
    }

    public void init(Context context, String appkey) {
        Log.i("PRODUCT INFO", "author:SampleDev email:sample.dev@mail.example version:0.1.0 productName:NativeAggregationAdSDK");

        if (DEBUG_MODE) {
            Log.d(TAG, "---------------NativeAggregationSDK init---------------");
        }
        EnvironmentJudge.environmentChange();
        // Context and appkey are assigned before the storage and database checks, so if a first
        // init stops at those checks, every later init still returns here without retrying them.
        if (mAppContext != null && mAppkey != null) {
            if (DEBUG_MODE) {
                Log.e(TAG, "Init just need to be used only once!!!");
            }
            return;
        } else {
            if (context != null) {
                // The application context outlives any activity passed in, so holding it in the
                // singleton does not keep an activity alive.
                mAppContext = context.getApplicationContext();
            } else {
                throw new IllegalArgumentException("ApplicationContext is expired!");
            }
            if (!TextUtils.isEmpty(appkey)) {
                mAppkey = new String(appkey);
            } else {
                throw new IllegalArgumentException("Please fill in appkey, if you don't know about appkey,you can contact to us!");
            }
        }
        // Without write permission and mounted external storage, init stops before analytics,
        // platform detection, the picture folder and config sync.
        if (!checkPermissionAndExternalStoreReady(mAppContext)) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
            return;
        }
        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            return;
        }
        if (mAnalysisBuilder == null) {
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(mAppContext, mAppkey, getChannel());
        }
        // The init event has no block id, SDK version or platform, so those fields are sent as
        // empty strings.
        mAnalysisBuilder.postEvent(mAppContext, generateReportInfoBean("", AggregationAdConfiguration.POST_INIT_SDK, "", "", AggregationAdConfiguration.NativeAd));
        adsList = judgeThirdPartyPlatform();
        checkNativeFile();
        // Offline, the connectivity receiver triggers syncConfig later; online, the sync starts
        // right away.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            registerBoardcastReceiver(mAppContext);
        } else {
            syncConfig();
        }
    }


    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The check runs only when database init reported success, because && short-circuits.
     */
    private static boolean checkDatabase() {
        boolean success = DatabaseManager.getInstance().initInterstitialDatabase();
        return success && DatabaseManager.getInstance().checkInterstitialDatabase();
    }


    /**
     * A plain factory that copies the five arguments into a new bean; callers pass "" for fields
     * that do not apply.
     */
    public ReportInfoBean generateReportInfoBean(String blockId, String eventType, String sdkVer, String platform, String aggrType) {
        ReportInfoBean reportInfoBean = new ReportInfoBean();
        reportInfoBean.blockId = blockId;
        reportInfoBean.eventType = eventType;
        reportInfoBean.thirdPartySdkVersion = sdkVer;
        reportInfoBean.platform = platform;
        reportInfoBean.aggrType = aggrType;
        return reportInfoBean;
    }


    /**
     * Probes three ad SDK classes by name; each one found appends its label and a comma, and each
     * missing one throws ClassNotFoundException, which is logged and skipped.
     */
    private String judgeThirdPartyPlatform() {
        StringBuilder lBuilder = new StringBuilder("");
        try {
            Class<?> result = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (result != null) {
                lBuilder.append("GDT,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> result = Class.forName("com.kuaiyou.adnative.AdViewNative");
            if (result != null) {
                lBuilder.append("Adview,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> result = Class.forName("com.inmobi.ads.InMobiNative");
            if (result != null) {
                lBuilder.append("Inmobi,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        String platformList = lBuilder.toString();
        // Strips the trailing comma, e.g. "X,Y," becomes "X,Y"; the empty case is skipped so
        // substring never gets -1.
        if (!TextUtils.isEmpty(platformList)) {
            platformList = platformList.substring(0, platformList.length() - 1);
        }
        return platformList;
    }

    /**
     * Derives the per-package picture folder and stores it in the shared static
     * AD_NATIVE_PICTURE_ROOT_PATH_REAL for other code, then either empties the existing folder's
     * entries or creates the folder.
     */
    private void checkNativeFile() {
        if (DEBUG_MODE) {
            Log.i(TAG, "new file: " + AD_NATIVE_PICTURE_ROOT_PATH + mAppContext.getPackageName() + "/");
        }
        // Example: a root of "/r/" and package "a.b" give "/r/a.b/".
        AD_NATIVE_PICTURE_ROOT_PATH_REAL = AD_NATIVE_PICTURE_ROOT_PATH + mAppContext.getPackageName() + "/";
        File file = new File(AD_NATIVE_PICTURE_ROOT_PATH_REAL);
        try {
            if (file.exists()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].exists()) {
                        fileList[i].delete();
                    }
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncConfig() {
        RequestStateListener requestStateListener = new RequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess() {

            }

            // On a failed request the SDK keeps running on stored data instead of leaving config
            // empty.
            @Override
            public void onRequestFailed(int errorCode) {
                if (DEBUG_MODE) {
                    Log.i(TAG, "If the config have already exists in database when the config request failed.It will " +
                            "update the config time stamp and render memory variable.");
                }
                NativeGlobalConfigBean nativeGlobalConfigBean = getConfig();
                if (nativeGlobalConfigBean != null) {
                    // Refreshing the time stamp and writing it back under the appkey also changes
                    // the cached object, because getConfig returns the same instance.
                    nativeGlobalConfigBean.timeStamp = String.valueOf(System.currentTimeMillis());
                    AdInfoDB.insertOrUpdateNativeGlobalConfig(mAppkey, nativeGlobalConfigBean);
                }
                // The block list is filled from the database only when memory has none, so a list
                // already loaded is kept.
                if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {
                    BlockConfigManager.getInstance().setNativeBlockConfigBeanList(AdInfoDB.queryNativeBlockConfig());
                }
                // Registers a receiver if none exists, so the next connectivity change can retry
                // the sync.
                if (mBroadcastReceiver == null) {
                    registerBoardcastReceiver(mAppContext);
                }
            }

            @Override
            public void onConfigRequestFinished(String appkey) {
                AnalysisBuilder.getInstance().postEvent(mAppContext, generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_NATIVE_CONFIG_FINISHED, "", "", AggregationAdConfiguration.NativeAd));
            }
        };
        // The channel sent here comes from getChannel, so it is the configured one or the default.
        BlockConfigManager.getInstance().syncNativeConfig(mAppContext, mAppkey, getChannel(), requestStateListener);
    }

    /**
     * Synchronized so concurrent callers don't both query the database; once non-null, the value
     * is never re-read from the database here.
     */
    private synchronized NativeGlobalConfigBean getConfig() {
        if (mNativeGlobalConfigBean == null) {
            mNativeGlobalConfigBean = AdInfoDB.queryNativeGlobalConfig(mAppkey);
        }
        return mNativeGlobalConfigBean;
    }

    private boolean checkGlobalEnv() {
        // Reject a non-wifi network when the config allows wifi only.
        NativeGlobalConfigBean globalBean = getConfig();
        // A null config or a null or non-"0" value allows any network, so the method returns true.
        if (globalBean != null && globalBean.supportNetworkType != null && globalBean.supportNetworkType.equals("0")) {
            String networkType = ContextUtil.getSimpleNetwork(mAppContext); // Get the network type
            if (!networkType.equals("wifi")) {
                if (DEBUG_MODE) {
                    Log.w(TAG, "Preload does not support the cellular network");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The resource value is read only while the cache is null; a null or empty result is replaced
     * by the default, so later calls return the cached value without reading again.
     */
    private String getChannel() {
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(mAppContext).getConfig("channel_id");
        }
        if (mCacheChannel == null || mCacheChannel.equals("")) {
            mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    /**
     * The receiver is stored only after registerReceiver returns, and the null check keeps a
     * second call from adding a duplicate.
     */
    private void registerBoardcastReceiver(Context context) {
        if (mBroadcastReceiver == null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Null intents and missing or empty actions are dropped before any dispatch.
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action == null || "".equals(action)) {
                        if (DEBUG_MODE) {
                            Log.w(TAG, "intent failed");
                        }
                        return;
                    }

                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态变化
                        onMessageReceived(context, action);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, intentFilter);
            mBroadcastReceiver = receiver;
        }
    }

    /**
     * When connected, it syncs if the database has no global config for the appkey, or if the
     * database has one but the in-memory block list is null. It does nothing when disconnected or
     * when both are present. The receiver stays registered either way.
     */
    private void onMessageReceived(Context context, String action) {
        if (action == null || context == null) {
            if (DEBUG_MODE) {
                Log.w(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态变化
            // This log is not gated by DEBUG_MODE, so it appears on every connectivity broadcast.
            Log.e(TAG, "Boardcast Receiver!");
            if (ContextUtil.isNetworkConnected(context) && (!AdInfoDB.queryNativeGlobalConfigIsExist(mAppkey))) { // 有网络，数据没存配置
                if (DEBUG_MODE) {
                    Log.i(TAG, "Have network, database no config, syncConfig");
                }
                syncConfig();
            } else if (ContextUtil.isNetworkConnected(context)) {  // 切换了有网
                if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {  // 数据存在配置，内存没有
                    if (DEBUG_MODE) {
                        Log.i(TAG, "Have network, database have config, memory no config，syncConfig");
                    }
                    syncConfig();
                } else {
                    if (DEBUG_MODE) {
                        Log.i(TAG, "Have network, database have config, memory have config");
                    }
                }
            }
        }

    }


    /**
     * Returns "" before init or when none of the probed classes were found.
     */
    public String getAdList() {
        return adsList;
    }



    public Context getAppContext() {
        return mAppContext;
    }

    public String getAppkey() {
        return mAppkey;
    }

    /**
     * Uses the stored application context, so this relies on init having set it first.
     */
    public void registerBoardcastReceiver() {
        if (mBroadcastReceiver == null) {
            registerBoardcastReceiver(mAppContext);
        }
    }
}
