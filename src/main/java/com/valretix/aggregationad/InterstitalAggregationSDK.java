/*
 * Preloads and shows interstitial ads for a set of third-party platforms through one shared
 * instance. init checks the activity and key, storage permission and the database, clears the
 * picture directory and reports an init event. It then either syncs the config at once or waits
 * for a connectivity broadcast to do it. A finished or failed config sync leads to downloadAd,
 * which asks each eligible platform of every not-ready block to preload, and tries priority
 * platforms first while their stored impression counts are below their show numbers. getCacheReady
 * gates a block by network, rate and show limit, records its answer in cacheReadyMap and starts
 * another preload pass. show reads that map before it hands the ad to a priority or weighted
 * platform, and each onAdShow callback adds one to the JSON impression counters kept in the
 * "interstitialad" SharedPreferences file.
 */
package com.valretix.aggregationad;

import android.Manifest;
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

import com.valretix.aggregationad.bean.BlockConfigBean;
import com.valretix.aggregationad.bean.GlobalConfigBean;
import com.valretix.aggregationad.bean.ReportInfoBean;
import com.valretix.aggregationad.bean.ShowLimitBean;
import com.valretix.aggregationad.bean.ThirdPartyInfoBean;
import com.valretix.aggregationad.bean.ThirdPartyPrioritInfoBean;
import com.valretix.aggregationad.database.DatabaseManager;
import com.valretix.aggregationad.download.NativeDownloadManager;
import com.valretix.aggregationad.download.SplashDownloadManager;
import com.valretix.aggregationad.download.YSDownloadManager;
import com.valretix.aggregationad.factory.InterstitialFactory;
import com.valretix.aggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.network.NetworkExecute;
import com.valretix.aggregationad.platform.BasePlatform;
import com.valretix.aggregationad.utility.ContextUtil;
import com.valretix.aggregationad.utility.EnvironmentJudge;
import com.valretix.aggregationad.utility.ResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InterstitalAggregationSDK main class
 * 
 */
public class InterstitalAggregationSDK
{
    private static final String TAG = "ValretixAd_InterstitalAggregationSDK";
    
    /**
     * The single shared instance. getInstance creates it lazily, and onDestory sets it back to
     * null, so the next getInstance builds a new object with an empty cacheReadyMap and retry set
     * to 0.
     */
    private static InterstitalAggregationSDK interstitalAggregationSDK = null;

    // The context object mainly for using in project internal
    private Context mAppContext;

    // The activity object maily for using in project external
    private Activity mActivity;

    // The cached channel id read from the resource config
    private String mCacheChannel;

    // The current application key passed by third part of project external
    private String mAppkey;

    // The cache instance object of global config file
    private GlobalConfigBean mGlobalConfigBean;

    /**
     * The connectivity receiver, registered at most once. Null means it is not registered yet, and
     * registerBoardcastReceiver checks exactly this before it creates one.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Created during the first init that gets past the storage and database checks. Until then it
     * is null, which is why getCacheReady guards each event post with a null check.
     */
    private AnalysisBuilder mAnalysisBuilder;
    
    /**
     * Maps our block id to the last answer getCacheReady produced for it. show puts false after
     * each display, so the next show must run a fresh readiness check.
     */
    private HashMap<String, Boolean> cacheReadyMap;
    
    /**
     * Counts consecutive not-ready answers from getCacheReady, and a ready answer resets it to 0.
     * downloadAd tries priority platforms only while this stays at or below RETRY_LIMIT, and past
     * that limit it goes straight to the regular platform list.
     */
    private int retry = 0;
    
    /**
     * Set to true by every onAdClose callback and exposed through getAdviewIsRetry and
     * setAdviewIsRetry. Nothing else in this class reads it.
     */
    private boolean isRetry = true;

    /**
     * Private so that getInstance is the only way to get an instance. The map is created here so
     * show and getCacheReady can use it before init has run.
     */
    private InterstitalAggregationSDK() {
        cacheReadyMap = new HashMap<String, Boolean>();
    }

    /**
     * Synchronized so that two threads making the first call together cannot each create a
     * separate instance.
     */
    public static synchronized InterstitalAggregationSDK getInstance() {
        if (null == interstitalAggregationSDK) {
            interstitalAggregationSDK = new InterstitalAggregationSDK();
        }
        return interstitalAggregationSDK;
    }

    /**
     * Order matters here. A null activity or an empty appkey throws IllegalArgumentException. A
     * failed storage or database check logs and returns, so the analytics setup, the init event,
     * the receiver and the config sync never happen. Only when everything passes does init go on
     * to sync or wait for network.
     */
    public void init(Activity activity, String appkey) {
        Log.i("PRODUCT INFO",
                "author:Dev email:dev@mail.example version:2.5.0 productName:InterstitalAggregationAdSDK");
        
        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------InterstitalAggregationSDK init---------------");
        }

        // Runs before the argument checks, so it still happens when init later throws.
        EnvironmentJudge.environmentChange();

        if (null == activity) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        mAppContext = activity.getApplicationContext();

        if (TextUtils.isEmpty(appkey)) {
            throw new IllegalArgumentException(
                    "Please fill in appkey, if you don't know about appkey, you can contact to us!");
        }
        // Keeps the key for the config sync and the analytics setup.
        mAppkey = new String(appkey);

        // WRITE_EXTERNAL_STORAGE permission and a mounted SD card are both required. Without them
        // init stops here without starting any ad loading.
        if (!checkPermissionAndExternalStoreReady(activity.getApplicationContext())) {
            Log.e(TAG, "SDcard is unmouted or is not writeable!");
            return;
        }

        // Stops init when the interstitial database cannot be created or fails its check.
        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            return;
        }

        // initialize image cache file directory
        if (null != mAppContext) {
            // Clears any pictures left from an earlier run, or creates the directory, on every
            // init that gets this far.
            checkYS();
        }

        // The builder is set up only on the first successful init. Later init calls reuse it with
        // the key and channel from that first call.
        if (mAnalysisBuilder == null) {
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(mAppContext, mAppkey, getChannel());
        }
        // Report sdk init event.
        mAnalysisBuilder.postEvent(mAppContext,
                generateReportInfoBean("", AggregationAdConfiguration.POST_INIT_SDK, "", "", AggregationAdConfiguration.InterstitialAd));
        
        // When offline, the receiver's onMessageReceived starts the sync once connectivity
        // returns. When online, the sync starts at once.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            registerBoardcastReceiver(mAppContext);
        } else {
            syncConfig();
        }
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Check external storage status and permission
     * 
     * @param context
     * @return true for has permission and status ready
     */
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both conditions must hold, and because of short-circuiting the storage state is read
        // only when the permission is granted.
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Initialize database and check for file is damage or not
     * 
     * @return true for detecting file is not damage and database table is correct
     * create
     */
    private static boolean checkDatabase() {
        // The table check runs only if initialisation succeeded. A false from the init step is
        // returned directly, without the check.
        boolean result = DatabaseManager.getInstance().initInterstitialDatabase();
        return false == result ? result : DatabaseManager.getInstance().checkInterstitialDatabase();
    }

    /*
     * Create the save path of the picture for a YS SDK, deleting old files in it.
     */
    private static void checkYS() {
        // Only the direct entries of the directory are deleted. Any exception is caught and
        // printed, so init goes on either way.
        File file = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH);
        try {
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the static config file entity object
     * 
     * @return GlobalConfigBean object
     */
    private synchronized GlobalConfigBean getConfig() {
        // Parses the stored JSON once and caches the bean. If the stored string is empty, or the
        // JSONObject constructor rejects it, the field stays null and the next call tries again.
        if (null == mGlobalConfigBean) {
            String globalConfig = getGlobalConfig();
            try {
                if (!TextUtils.isEmpty(globalConfig)) {
                    JSONObject jsonObject = new JSONObject(globalConfig);
                    mGlobalConfigBean = new GlobalConfigBean();
                    mGlobalConfigBean.decode(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mGlobalConfigBean;
    }

    /**
     * Get the global config information from sharePreferences
     * 
     * @return globalConfig
     */
    private String getGlobalConfig() {
        SharedPreferences sharedPreferences;
        if (null == mAppContext) {
            return null;
        }
        // Every preference in this class lives in the same "interstitialad" file, and the global
        // config is stored under the "globalConfig" key.
        sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        return sharedPreferences.getString("globalConfig", "");
    }

    /**
     * Update the global config time stamp
     */
    private void updateGlobalConfig(GlobalConfigBean globalConfigBean) {
        // Overwrites the stored global config with the bean's encoded JSON. commit writes
        // synchronously, so the caller waits until it is on disk.
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        String globalConfig = globalConfigBean.encode(null).toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("globalConfig", globalConfig);
        editor.commit();
    }

    /**
     * Get the binary config file entity object which included block info, platform
     * info
     * 
     * @return List<BlockConfigBean> The object of block config
     */
    private List<BlockConfigBean> getBlockConfig() {
        // "blockConfigList" holds a JSON array of block objects. If any element fails, the list
        // keeps only the blocks decoded before it. The result is an empty list, never null, when
        // nothing is stored.
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        String blockConfigList = sharedPreferences.getString("blockConfigList", "");
        List<BlockConfigBean> list = new ArrayList<BlockConfigBean>();
        try {
            if (!TextUtils.isEmpty(blockConfigList)) {
                JSONArray resultArray = new JSONArray(blockConfigList);
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject resultObject = (JSONObject) resultArray.get(i);
                    BlockConfigBean blockConfigBean = new BlockConfigBean();
                    blockConfigBean.decode(resultObject);
                    list.add(blockConfigBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns false only when a config exists, its supportNetworkType is "0" and the simple
     * network name is not "wifi". A missing config, a null field or any other value allows
     * loading.
     */
    private boolean checkGlobalEnv() {
        boolean result = true;
        GlobalConfigBean globalConfig = getConfig();
        if (null != globalConfig) {
            if (null != globalConfig.supportNetworkType) {
                if (globalConfig.supportNetworkType.equals("0")) {
                    String network = ContextUtil.getSimpleNetwork(getApplicationContext());
                    if (!network.equals("wifi")) {
                        result = false;
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.w(TAG, "Preload does not support the cellular network");
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Preload ads for the blocks that are not ready yet
     */
    private void downloadAd() {

        // Gives up the whole preload pass on a network type the config disallows.
        if (!checkGlobalEnv()) {
            return;
        }

        // Works only on blocks that BlockConfigManager reports as not ready, and skips the pass
        // entirely when that list is null or empty.
        List<BlockConfigBean> blockConfigBeanList = BlockConfigManager.getInstance().getNotReadyBlock(mAppContext);
        if (null != blockConfigBeanList && blockConfigBeanList.size() > 0) {
            for (BlockConfigBean blockConfigBean : blockConfigBeanList) {
                // Becomes true once any priority platform of this block passes its limit check and
                // is handed to downloadAd. The regular platform list is then skipped for this
                // block.
                boolean havePriorit = false;
                if (null != blockConfigBean && null != blockConfigBean.configs && !blockConfigBean.configs.isEmpty()) {
                    List<ThirdPartyPrioritInfoBean> prioritList = null;
                    if (null != blockConfigBean.prioritConfig && blockConfigBean.prioritConfig.size() > 0) {
                        prioritList = blockConfigBean.prioritConfig;
                        // The priority pass runs only while consecutive cache misses stay within
                        // RETRY_LIMIT.
                        if (retry <= AggregationAdConfiguration.RETRY_LIMIT && !prioritList.isEmpty()) {
                            for (ThirdPartyPrioritInfoBean prioritInfo : prioritList) {
                                
                                SharedPreferences sharedPreferences = mAppContext.getSharedPreferences(
                                        "interstitialad", Context.MODE_PRIVATE);
                                // Priority counters are stored under the platform name with
                                // "priorit" appended. A platform without such an entry is left out
                                // of the priority pass.
                                String thirdPartyInfo = sharedPreferences.getString(prioritInfo.thirdPartyName + "priorit", "");
                                
                                if (!TextUtils.isEmpty(thirdPartyInfo)) {
                                
                                    try {
                                        JSONObject showLimitInfo;
                                        showLimitInfo = new JSONObject(thirdPartyInfo);
                                        ShowLimitBean showLimitBean = new ShowLimitBean();
                                        showLimitBean.decode(showLimitInfo);
        
                                        // A showNumber of "0" means no cap. Otherwise the stored
                                        // impression must be below it: with showNumber "3", an
                                        // impression of "2" passes because 2 < 3, and an
                                        // impression of "3" does not.
                                        if ("0".equals(prioritInfo.showNumber)
                                                || Integer.valueOf(showLimitBean.impression).intValue() < Integer
                                                        .valueOf(prioritInfo.showNumber).intValue()) {
                                            // Set before the preload call, so the fallback is
                                            // skipped even when downloadAd returns early because,
                                            // for example, the factory knows no such platform.
                                            havePriorit = true;
                                            downloadAd(blockConfigBean.blockId, prioritInfo);
                                        }
                                        
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                   }

                                }

                            }
                        }
                    }
                    // The fallback pass over the regular platforms. It runs when no priority
                    // platform qualified, and also when the priority pass was skipped because of
                    // retry or an empty priority list.
                    if (!havePriorit) {
                       for (ThirdPartyInfoBean thirdPartyInfoBean : blockConfigBean.configs) {

                           // Platforms with an empty or non-positive rate are not loaded.
                           if (!TextUtils.isEmpty(thirdPartyInfoBean.rate) && !(Float.valueOf(thirdPartyInfoBean.rate) <= 0.0)) {
                                
                                // Reuses the platform object already built for the priority entry
                                // of the same name, so both lists share one instance and one load
                                // status. Otherwise the factory would create a second object.
                                if (null == thirdPartyInfoBean.basePlatform && null != prioritList
                                        && prioritList.size() > 0) {
                                    for (int i = 0; i < prioritList.size(); i++) {
                                        ThirdPartyPrioritInfoBean prioritInfo = prioritList.get(i);
                                        if (thirdPartyInfoBean.thirdPartyName.equals(prioritInfo.thirdPartyName)
                                                && null != prioritInfo.basePlatform) {
                                            thirdPartyInfoBean.basePlatform = prioritInfo.basePlatform;
                                        }
                                    }
                                }
                                SharedPreferences sharedPreferences = mAppContext.getSharedPreferences(
                                        "interstitialad", Context.MODE_PRIVATE);
                                // Regular platforms keep their own counter under the plain
                                // platform name, separate from the counter ending in "priorit".
                                String thirdPartyInfo = sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, "");
                                
                                if (!TextUtils.isEmpty(thirdPartyInfo)) {
                                
                                    try {
                                        JSONObject showLimitInfo;
                                        showLimitInfo = new JSONObject(thirdPartyInfo);
                                        ShowLimitBean showLimitBean = new ShowLimitBean();
                                        showLimitBean.decode(showLimitInfo);
        
                                        // Same cap rule as the priority pass: "0" means no cap,
                                        // otherwise the impression count must be below showNumber.
                                        if ("0".equals(thirdPartyInfoBean.showNumber)
                                                || Integer.valueOf(showLimitBean.impression).intValue() < Integer
                                                        .valueOf(thirdPartyInfoBean.showNumber).intValue()) {

                                            downloadAd(blockConfigBean.blockId, thirdPartyInfoBean);
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                   }
                                }
                                
                            }
                        }
                    }
                }
            }
            // Runs only after a pass over a non-empty block list. Registering here lets later
            // connectivity changes start another pass.
            if (mBroadcastReceiver == null) {
                registerBoardcastReceiver(getApplicationContext());
            }
        }
    }
    
    /**
     * Preloads one priority platform. It differs from the regular overload only in that its
     * onAdShow adds to the counter stored under the name ending in "priorit".
     */
    private void downloadAd(String ourBlockId, ThirdPartyPrioritInfoBean thirdPartyInfoBean) {
        // Skip when the block config list has not been loaded yet
        List<BlockConfigBean> blockConfigBeanList = BlockConfigManager.getInstance().getBlockConfigBeanList();
        // A null list means no block config was loaded or restored, so there is nothing to preload
        // against.
        if (null == blockConfigBeanList) {
            return;
        }
        // Creates the platform lazily and caches it on the bean, so later passes reuse it. A name
        // the factory does not know returns null, and the platform is skipped.
        if (null == thirdPartyInfoBean.basePlatform) {
            BasePlatform platform = InterstitialFactory.createPlatform(thirdPartyInfoBean.thirdPartyName);
            if (platform == null) {
                return;
            }
            thirdPartyInfoBean.basePlatform = platform;
        }
        // Loading and ready both skip the request, which avoids a duplicate preload. Any other
        // status code starts a new preload.
        int code = thirdPartyInfoBean.basePlatform.getStatusCode(ourBlockId);

        if (code == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, thirdPartyInfoBean.thirdPartyName + "  loading，skip");
            }
        } else if (code == AggregationAdConfiguration.STATUS_CODE_READY) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, thirdPartyInfoBean.thirdPartyName + "  ready，skip");
            }
        } else {
            // Preloads with the activity stored by init and the platform's own appkey, block id
            // and secret, under our block id.
            thirdPartyInfoBean.basePlatform.preload(mActivity, thirdPartyInfoBean.thirdPartyAppkey,
                    thirdPartyInfoBean.thirdPartyBlockId, thirdPartyInfoBean.thirdPartyAppsecret, ourBlockId,
                    new InterstitialAggregationAdEventListener() {

                        @Override
                        public void onAdClick(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClick");
                            }
                        }

                        @Override
                        public void onAdShow(Activity activity, String ourBlockId, String platformName) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdShow");
                            }
                            // After a display, the block's counter goes up first, then the
                            // priority counter of the platform that showed the ad.
                            blockShowLimitUpdate(ourBlockId);
                            prioritPlatformShowLimitUpdate(platformName);
                        }

                        @Override
                        public void onAdFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdFailed");
                            }
                        }

                        @Override
                        public void onAdClose(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClose");
                            }
                            // Closing an ad starts a new preload pass, so the consumed slot is
                            // loaded again.
                            isRetry = true;
                            downloadAd();
                        }

                        @Override
                        public void onCacheReady(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onCacheReady");
                            }
                        }
                    });
        }
    }

    /**
     * Preloads one regular platform. Lazy creation and the status checks work as in the priority
     * overload.
     */
    private void downloadAd(String ourBlockId, ThirdPartyInfoBean thirdPartyInfoBean) {
        // Skip when the block config list has not been loaded yet
        List<BlockConfigBean> blockConfigBeanList = BlockConfigManager.getInstance().getBlockConfigBeanList();
        if (null == blockConfigBeanList) {
            return;
        }
        if (null == thirdPartyInfoBean.basePlatform) {
            BasePlatform platform = InterstitialFactory.createPlatform(thirdPartyInfoBean.thirdPartyName);
            if (platform == null) {
                return;
            }
            thirdPartyInfoBean.basePlatform = platform;
        }
        int code = thirdPartyInfoBean.basePlatform.getStatusCode(ourBlockId);

        if (code == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, thirdPartyInfoBean.thirdPartyName + "  loading，skip");
            }
        } else if (code == AggregationAdConfiguration.STATUS_CODE_READY) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.i(TAG, thirdPartyInfoBean.thirdPartyName + "  ready，skip");
            }
        } else {
            thirdPartyInfoBean.basePlatform.preload(mActivity, thirdPartyInfoBean.thirdPartyAppkey,
                    thirdPartyInfoBean.thirdPartyBlockId, thirdPartyInfoBean.thirdPartyAppsecret, ourBlockId,
                    new InterstitialAggregationAdEventListener() {

                        @Override
                        public void onAdClick(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClick");
                            }
                        }

                        @Override
                        public void onAdShow(Activity activity, String ourBlockId, String platformName) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdShow");
                            }
                            blockShowLimitUpdate(ourBlockId);
                            // Adds to the regular counter stored under the plain platform name.
                            platformShowLimitUpdate(platformName);
                        }

                        @Override
                        public void onAdFailed(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdFailed");
                            }
                        }

                        @Override
                        public void onAdClose(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onAdClose");
                            }
                            isRetry = true;
                            downloadAd();
                        }

                        @Override
                        public void onCacheReady(Activity activity, String ourBlockId) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.d(TAG, "onCacheReady");
                            }
                        }
                    });
        }
    }
    
  /**
   * Adds one to the impression stored under the block id, for example turning "4" into "5". A
   * block with no stored entry is left alone, so it is counted only once an entry exists.
   */
  private void blockShowLimitUpdate(String ourBlockId){
        
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        String blockInfo = sharedPreferences.getString(ourBlockId, "");
        if( !TextUtils.isEmpty(blockInfo) ) {
            try {
                JSONObject impressionInfo = new JSONObject(blockInfo);
                ShowLimitBean showLimitBean = new ShowLimitBean();
                showLimitBean.decode(impressionInfo);
                //show impression + 1
                int number = Integer.valueOf(showLimitBean.impression);
                number += 1;
                showLimitBean.impression = String.valueOf(number);
                editor.putString(ourBlockId, showLimitBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same increment for the priority counter, stored under the platform name with "priorit"
     * appended.
     */
    private void prioritPlatformShowLimitUpdate( String platFormName ) {
        
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        String thirdPartyInfo = sharedPreferences.getString(platFormName+"priorit", "");
        if( !TextUtils.isEmpty(thirdPartyInfo) ){
            try {
                JSONObject showLimitInfo = new JSONObject(thirdPartyInfo);
                ShowLimitBean showLimitBean = new ShowLimitBean();
                showLimitBean.decode(showLimitInfo);
                int number = Integer.valueOf(showLimitBean.impression);
                number += 1;
                showLimitBean.impression = String.valueOf(number);
                editor.putString(platFormName+"priorit", showLimitBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
           }
        }
    }
    
    /**
     * The same increment for the regular counter, stored under the plain platform name.
     */
    private void platformShowLimitUpdate( String platFormName ) {
        
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("interstitialad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String thirdPartyInfo = sharedPreferences.getString(platFormName, "");
        if( !TextUtils.isEmpty(thirdPartyInfo) ){
            try {
                JSONObject showLimitInfo = new JSONObject(thirdPartyInfo);
                ShowLimitBean showLimitBean = new ShowLimitBean();
                showLimitBean.decode(showLimitInfo);
                int number = Integer.valueOf(showLimitBean.impression);
                number += 1;
                showLimitBean.impression = String.valueOf(number);
                editor.putString(platFormName, showLimitBean.encode(null).toString());
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
           }
        }
    }
    
    public boolean getAdviewIsRetry() {
        return isRetry;
    }

    public void setAdviewIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * True means the block is still under its show limit, which is how show and getCacheReady use
     * the result.
     */
    private boolean checkBlockLimit(String blockId) {
        return BlockConfigManager.getInstance().impressionLimit(mAppContext, blockId);
    }

    /**
     * May return null, and show then falls back to a weighted choice among the regular platforms.
     */
    private ThirdPartyPrioritInfoBean getPrioritPlatform(String blockId) {
        return BlockConfigManager.getInstance().choseLuckyPrioritPlatform(mAppContext, blockId);
    }
    
    /**
     * Checks run in this order: readiness from cacheReadyMap or a fresh getCacheReady, then
     * parameters, network and show limit, and then a platform is chosen. Any failed check returns
     * without showing.
     */
    public void show(Activity activity, String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------InterstitalAggregationSDK show---------------");
        }
        
        // cacheReadyMap holds each block's last getCacheReady result. Only a stored true lets show skip
        // a fresh readiness check.
        if (cacheReadyMap.containsKey(ourBlockId)) {
            if (!cacheReadyMap.get(ourBlockId).booleanValue()) {
                Log.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
                // A fresh check also runs a preload pass and updates cacheReadyMap for the block.
                if (!getCacheReady(ourBlockId)) {
                    return;
                }
            }
        } else {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            if (!getCacheReady(ourBlockId)) {
                return;
            }
        }

        // This check comes after the readiness check, so an empty block id has already made
        // getCacheReady return false.
        if (null == activity || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            return;
        }

        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return;
        }
        if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            return;
        }

        // A qualifying priority platform is always used before the regular list.
        ThirdPartyPrioritInfoBean prioritPlatform = getPrioritPlatform(ourBlockId);

        if (null != prioritPlatform) {
            prioritPlatform.basePlatform.show(activity, prioritPlatform.thirdPartyBlockId, ourBlockId);
        } else {
            // The weighted choice is skipped silently when it yields no platform or a platform
            // that has not been created yet.
            ThirdPartyInfoBean thirdPartyInfoBean = BlockConfigManager.getInstance().choseLuckyPlatform(ourBlockId);
            if (null != thirdPartyInfoBean && null != thirdPartyInfoBean.basePlatform) {
                thirdPartyInfoBean.basePlatform.show(activity, thirdPartyInfoBean.thirdPartyBlockId, ourBlockId);
            }
        }
        // Put after every call that passes the checks, even when no platform was found, so the
        // next show must check readiness again.
        cacheReadyMap.put(ourBlockId, false);
    }

    /**
     * Returns true only when every gate passes and BlockConfigManager reports the block's cache as
     * ready. Only that final branch updates cacheReadyMap, adjusts retry and starts a preload
     * pass.
     */
    public boolean getCacheReady(String ourBlockId) {

        if (AggregationAdConfiguration.DEBUG_MODE) {
            Log.d(TAG, "---------------InterstitalAggregationSDK getCacheReady---------------");
        }
        boolean result = false;
        // An empty id is reported as PARAM_ERROR when analytics exists. It returns false and
        // leaves cacheReadyMap untouched.
        if (TextUtils.isEmpty(ourBlockId)) {
            result = false;
            Log.e(TAG, "getCacheReady param error");
            // Report get cache ready params error event.
            if (mAnalysisBuilder != null) {
               mAnalysisBuilder.postCacheReadyEvent(mAppContext, generateReportInfoBean(ourBlockId,
                        AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                        AggregationAdConfiguration.PARAM_ERROR);
            }
            return result;
        }
        
        // A disallowed network type is only reported here and does not end the evaluation. The
        // report is also skipped when init never created the builder.
        if (!checkGlobalEnv() && null != mAnalysisBuilder) {
            // Report get cache ready network type disallowed.
            mAnalysisBuilder.postCacheReadyEvent(mAppContext, generateReportInfoBean(ourBlockId,
                    AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                    AggregationAdConfiguration.NETWORK_ERROR);
        }

        // No context means init has not stored one, so this is reported as a parameter error.
        if (null == getApplicationContext()) {
            // Report get cache ready params error event.
            if (mAnalysisBuilder != null) {
                mAnalysisBuilder.postCacheReadyEvent(mAppContext, generateReportInfoBean(ourBlockId,
                        AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                        AggregationAdConfiguration.PARAM_ERROR);
            }
        } else if (!ContextUtil.isNetworkConnected(getApplicationContext())) {
            // Being offline returns false quietly, with no report, no map update and no preload.
            Log.w(TAG, "getCacheReady network connection failed");

        } else if (!BlockConfigManager.getInstance().judgeBlockIsAllow(ourBlockId)) {
            // The block did not pass its rate check, which is reported with RANDOM_FAILED.
            Log.w(TAG, "judge block rate not pass");
            // Report judge block allow failed event.
            if (mAnalysisBuilder != null) {
                mAnalysisBuilder.postCacheReadyEvent(mAppContext, generateReportInfoBean(ourBlockId,
                        AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                        AggregationAdConfiguration.RANDOM_FAILED);
            }
        } else if (!BlockConfigManager.getInstance().impressionLimit(mAppContext, ourBlockId)) {
            // The block reached its show limit. The report goes through getInstance(), which is
            // this same object while the instance is alive.
            Log.w(TAG, "judge block show limit not pass");
            // Report judge block exceeds shows limit event.
            if (mAnalysisBuilder != null) {
                mAnalysisBuilder.postCacheReadyEvent(mAppContext, getInstance().generateReportInfoBean(ourBlockId,
                        AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                        "4");
            }
        } else {
            // Reached only when the context, network, rate and show limit checks have all passed.
            result = BlockConfigManager.getInstance().getCacheReady(mAppContext, ourBlockId);
            
            if (!result) {
                Log.w(TAG, ourBlockId + " not cache ready");
                // Each miss adds one. For example, three misses in a row leave retry at 3 and move
                // it toward the point where priority preloading stops.
                retry++;
            } else {
                // Report cache ready status event.
                if (mAnalysisBuilder != null) {
                    mAnalysisBuilder.postCacheReadyEvent(mAppContext, generateReportInfoBean(ourBlockId,
                            AggregationAdConfiguration.POST_GET_CACHE_READY, "", "", AggregationAdConfiguration.InterstitialAd),
                            AggregationAdConfiguration.NORMAL);
                }
                retry = 0;
            }
            // A preload pass runs whether the block was ready or not, so other not-ready blocks
            // get loaded too.
            downloadAd();
            cacheReadyMap.put(ourBlockId, result);
        }
        return result;
    }

    /**
     * Builds the listener that decides what happens after BlockConfigManager's config request,
     * then starts that request with the stored key and channel.
     */
    private void syncConfig() {
        RequestStateListener listener = new RequestStateListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess() {
            }

            /**
             *  If the config request failed but the config already exists, then use the
             *  stored config data information.
             */
            @Override
            public void onRequestFailed(int initType) {
                // On failure the listener falls back to whatever was stored earlier, and still
                // starts preloading and waits for connectivity.
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(
                            TAG,
                            "If the config have already exists in database when the config request failed."
                            + "It will update the config time stamp and render memory variable.");
                }
                // Query config instance object and call the update method to update config
                // time stamp
                GlobalConfigBean globalConfigBean = getConfig();
                // When a stored config exists, it is stamped with the current time in memory and
                // in preferences.
                if (null != globalConfigBean) {
                    // update time stamp in memory variable;
                    globalConfigBean.timeStamp = String.valueOf(System.currentTimeMillis());
                    // update time stamp in shared preferences;
                    updateGlobalConfig(globalConfigBean);
                }
                // render instance variable object
                List<BlockConfigBean> blockList = BlockConfigManager.getInstance().getBlockConfigBeanList();
                // Restores the block list from preferences only when memory has none. An empty
                // stored list is not set, so the list stays null and the per-platform preloads
                // return early.
                if (null == blockList) {
                    List<BlockConfigBean> list = InterstitalAggregationSDK.this.getBlockConfig();
                    if (null != list && list.size() > 0) {
                        BlockConfigManager.getInstance().setBlockConfigBeanList(list);
                    }
                }
                // Starts a preload pass with the restored config.
                downloadAd();

                // Registers the receiver so that a later connectivity change can retry the sync.
                if (null == mBroadcastReceiver) {
                    registerBoardcastReceiver(getApplicationContext());
                }
            }

            // Called once the config request ends. It reports the finished event and starts the
            // first preload pass.
            @Override
            public void onConfigRequestFinished(String appkey) {
                // Report init sdk finished, after get config.
                AnalysisBuilder
                        .getInstance()
                        .postEvent(
                                getApplicationContext(),
                                generateReportInfoBean("", AggregationAdConfiguration.POST_CONFIG_FINISHED, "", "", AggregationAdConfiguration.InterstitialAd));
                
                downloadAd();
            }
        };
        // Uses the application context from init, so init must run before any sync.
        BlockConfigManager.getInstance().syncConfig(getApplicationContext(), mAppkey, getChannel(), listener);
    }

    /**
     * Reads "channel_id" from the resources at most once. A null or empty value is replaced with
     * DEFUALT_CHANNEL_ID, which then stays cached.
     */
    private String getChannel() {
        if (null == mCacheChannel) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext()).getConfig("channel_id");
        }

        if (null == mCacheChannel || mCacheChannel.equals("")) {
            mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    /**
     * Fills a new report bean with the given fields. Callers in this class pass empty strings for
     * the SDK version and platform.
     */
    public ReportInfoBean generateReportInfoBean(String blockId, String eventType, String thirdPartySdkVersion,
            String platform, String aggrType) {
        ReportInfoBean reportInfoBean = new ReportInfoBean();
        reportInfoBean.blockId = blockId;
        reportInfoBean.eventType = eventType;
        reportInfoBean.thirdPartySdkVersion = thirdPartySdkVersion;
        reportInfoBean.platform = platform;
        reportInfoBean.aggrType = aggrType;
        return reportInfoBean;
    }

    /**
     * Does nothing when a receiver already exists. Otherwise it registers one for
     * CONNECTIVITY_ACTION on the given context and keeps it for unregisterReceiver.
     */
    private void registerBoardcastReceiver(Context context) {
        if (mBroadcastReceiver == null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores a null intent or an empty action, and forwards only connectivity
                    // broadcasts.
                    if (intent != null) {
                        String action = intent.getAction();
                        if (TextUtils.isEmpty(action)) {
                            if (AggregationAdConfiguration.DEBUG_MODE) {
                                Log.w(TAG, "intent action failed");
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

            mBroadcastReceiver = receiver;
        }
    }

    /**
     * Once the network is up, it syncs when no global config is stored or when the in-memory block
     * list is null, and otherwise runs a preload pass. Nothing happens while offline.
     */
    private void onMessageReceived(Context context, String action) {
        if (action == null || context == null) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.e(TAG, "onMessageReceived params error!!!");
            }
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.e(TAG, "Boardcast Receiver!");
            if (ContextUtil.isNetworkConnected(context) && TextUtils.isEmpty(getGlobalConfig())) {
                if (AggregationAdConfiguration.DEBUG_MODE) {
                    Log.i(TAG, "Have network, sharedPreferences no config, syncConfig");
                }
                syncConfig();
            } else if (ContextUtil.isNetworkConnected(context)) {
                if (BlockConfigManager.getInstance().getBlockConfigBeanList() == null) {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,
                                "Have network, sharedPreferences have config, memory no config，syncConfig");
                    }
                    syncConfig();
                } else {
                    if (AggregationAdConfiguration.DEBUG_MODE) {
                        Log.i(TAG,
                                "Have network, sharedPreferences have config, memory have config，download");
                    }
                    downloadAd();
                }
            }
        }
    }

    /**
     * Unregisters through the application context, and any exception, such as one for a receiver
     * that is not registered, is caught and printed. The field itself is not cleared here.
     */
    private void unregisterReceiver() {

        try {
            if (mBroadcastReceiver != null) {
                mAppContext.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            // ensures this error does not affect the runtime of application.
            e.printStackTrace();
        }

    }

    /**
     * The lifecycle hooks onStart, onPause, onResume and onStop are empty. Only onDestory does
     * work.
     */
    public void onStart() {
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    /**
     * Unregisters the receiver, calls onDestory on the analytics, config, factory, database,
     * download and network helpers, and then drops the shared instance. init must run again before
     * ads can be used.
     */
    public void onDestory() {
        unregisterReceiver();
        AnalysisBuilder.getInstance().onDestory();
        BlockConfigManager.getInstance().onDestory();
        InterstitialFactory.onDestory();
        DatabaseManager.getInstance().onDestory();
        NativeDownloadManager.getInstance().onDestory();
        SplashDownloadManager.getInstance().onDestory();
        YSDownloadManager.getInstance().onDestory();
        NetworkExecute.getInstance().onDestory();

        // Clearing the static reference makes the next getInstance build a new object with a new
        // map and counters.
        if (interstitalAggregationSDK != null) {
            interstitalAggregationSDK = null;
        }
    }
}
