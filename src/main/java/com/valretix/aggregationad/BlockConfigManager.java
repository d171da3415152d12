package com.valretix.aggregationad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.valretix.aggregationad.bean.BlockConfig;
import com.valretix.aggregationad.bean.BlockConfigBean;
import com.valretix.aggregationad.bean.BlockNativeConfigBean;
import com.valretix.aggregationad.bean.ExtraInfo;
import com.valretix.aggregationad.bean.GlobalConfig;
import com.valretix.aggregationad.bean.GlobalConfigBean;
import com.valretix.aggregationad.bean.NativeAdBean;
import com.valretix.aggregationad.bean.NativeGlobalConfigBean;
import com.valretix.aggregationad.bean.ShowLimitBean;
import com.valretix.aggregationad.bean.SplashGlobalConfigBean;
import com.valretix.aggregationad.bean.ThirdPartyInfoBean;
import com.valretix.aggregationad.bean.ThirdPartyNativeBean;
import com.valretix.aggregationad.bean.ThirdPartyPrioritInfoBean;
import com.valretix.aggregationad.bean.ThirdPartyVideoPlatformInfo;
import com.valretix.aggregationad.database.AdInfoDB;
import com.valretix.aggregationad.factory.VideoFactory;
import com.valretix.aggregationad.listener.RequestStateListener;
import com.valretix.aggregationad.network.NetworkExecute;
import com.valretix.aggregationad.platform.BaseNativePlatform;
import com.valretix.aggregationad.platform.BasePlatform;
import com.valretix.aggregationad.platform.VideoBasePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * content config info
 */
public class BlockConfigManager {

    private static final String TAG = "ValretixAd_BlockConfigManager";
    /**
     * The single shared instance. Only getInstance is synchronized, so every field below is read
     * and written without any locking, whether from callers or from the main-looper re-sync
     * callbacks.
     */
    private static BlockConfigManager blockConfigManager;

    /**
     * Set only by the first successful saveConfig, because later saves assign it only while it is
     * still null. Nothing else in this class reads it.
     */
    private GlobalConfigBean globalConfigBean = null;
    /**
     * Native counterpart of globalConfigBean, set once by the first saveNativeConfig and left
     * unchanged by later saves.
     */
    private NativeGlobalConfigBean nativeGlobalConfigBean  = null;
    /**
     * Interstitial block list that every interstitial query reads. It is filled by the first
     * saveConfig or by setBlockConfigBeanList, and later saves do not replace it. While it is
     * null, the queries return null or false.
     */
    private List<BlockConfigBean> blockConfigBeanList = null;
    /**
     * Native block list read by the native queries and by checkConfig. Like the interstitial list,
     * only the first saveNativeConfig fills it.
     */
    private List<BlockNativeConfigBean> nativeBlockNativeConfigBeanList = null;
    /**
     * Video block list. getThirdPartyList builds the platform maps from element 0 only, while the
     * choose and limit methods search the whole list by block id.
     */
    private List<BlockConfig> mVideoBlockConfigs = null;
    /**
     * Video global config, kept from the first saveVideoConfig that carries a global object.
     */
    private GlobalConfig mVideoGlobalConfigBean = null;
    /**
     * Guard that lasts for one videoConfigSave pass and lets a single ExtraInfo entry be written
     * per save. It is reset to false at the end of that pass, or when a JSONException is caught.
     */
    private boolean extraInfoHandled;
    /**
     * Main-looper handler that the save methods create lazily. It runs every delayed re-sync for
     * interstitial, native and video, so those sync calls run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Normal video platforms keyed by bare thirdPartyName, filled once by getThirdPartyList.
     * getNotReadyVideoPlatform uses each key directly as the "videoad" preference key of that
     * platform's counter.
     */
    private HashMap<String, ThirdPartyVideoPlatformInfo> mThirdPartyPlatforms = new HashMap<String, ThirdPartyVideoPlatformInfo>();
    /**
     * Priority video platforms keyed by thirdPartyName + "priorit", the same string used as their
     * counter key in "videoad". getNotReadyPriorit relies on that match.
     */
    private HashMap<String, ThirdPartyPrioritInfoBean> mPrioritPlatforms = new HashMap<>();

    
    /**
     * singleton
     */
    public static synchronized BlockConfigManager getInstance() {
    	// Lazy creation. onDestory sets the field back to null, and the next call then builds a
    	// new manager with every list and map empty.
    	if (blockConfigManager == null) {
    		blockConfigManager = new BlockConfigManager();
    	}
        return blockConfigManager;
    }

    /**
     * Only starts the request. A null context, app key or listener makes this a silent no-op with
     * no listener callback. saveConfig takes the same app key, channel and listener so that its
     * timer can call this method again.
     */
    public void syncConfig(final Context context, final String ourAppkey, final String channelId,
                           final RequestStateListener requestStateListener) {
        if (context == null || ourAppkey == null || requestStateListener == null) {
            return;
        }
        // 请求配置
        NetworkExecute.getInstance().executorConfigRequest(context, ourAppkey, channelId,
                requestStateListener);

    }

    /**
     * Parses and persists the interstitial config. globalConfig must be a JSON object and result a
     * JSON array of block objects. A null argument returns without any listener call. A parse
     * error, or a non-numeric lifeCycle that breaks the timer delay, is caught and printed; then
     * nothing is stored and the listener is not told.
     */
    public void saveConfig(final Context context, final String globalConfig, final String result,
                           final String ourAppkey, final String channelId,
                           final RequestStateListener requestStateListener) {
        try {
            if (result == null || globalConfig == null || requestStateListener == null) {
                return;
            }

            JSONObject globalObject = new JSONObject(globalConfig);
            final GlobalConfigBean globalConfigBeanTemp = new GlobalConfigBean();
            // The app key and the current time in milliseconds are put into the JSON before
            // decode, so the bean carries them into the encoded global config that configSave
            // stores.
            globalObject.put("appkey", ourAppkey);
            globalObject.put("timeStamp",String.valueOf(System.currentTimeMillis()));
            globalConfigBeanTemp.decode(globalObject);
            // First-wins rule: only the first parsed global config is kept in memory. The freshly
            // decoded temp bean is still the one used below for the timer delay and for
            // persistence.
            if (globalConfigBean == null) {
                globalConfigBean = globalConfigBeanTemp;
            }

            JSONArray resultArray = new JSONArray(result);
            final List<BlockConfigBean> blockConfigBeanListTemp = new ArrayList<>();
            // Each element is cast to JSONObject. A non-object element throws ClassCastException,
            // which the outer catch absorbs, so nothing from this response is stored.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject blockConfigBeanObject = (JSONObject) resultArray.get(i);
                BlockConfigBean blockConfigBean = new BlockConfigBean();
                blockConfigBean.decode(blockConfigBeanObject);
                blockConfigBeanListTemp.add(blockConfigBean);
            }

            // Same first-wins rule for blocks. After the first save, the in-memory list stays as
            // it was, while configSave still writes the new raw JSON and prepares counters for the
            // newly parsed blocks.
            if (blockConfigBeanList == null) {
                blockConfigBeanList = blockConfigBeanListTemp;
            }
            // Created lazily on the main looper and shared with the native and video re-sync
            // timers, so every scheduled sync runs on the UI thread.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            // An empty or missing lifeCycle falls back to
            // AggregationAdConfiguration.CONFIG_LIFECYCLE before the minimum check below.
            if (TextUtils.isEmpty(globalConfigBeanTemp.lifeCycle)) {
                globalConfigBeanTemp.lifeCycle = AggregationAdConfiguration.CONFIG_LIFECYCLE;
            }
            try {
                // Refresh intervals under 300000 ms (five minutes) are raised to the default. For
                // example, "60000" becomes CONFIG_LIFECYCLE, while "600000" is kept and the next
                // sync runs ten minutes later.
                if (Long.valueOf(globalConfigBeanTemp.lifeCycle) < 300000) {
                    globalConfigBeanTemp.lifeCycle = AggregationAdConfiguration.CONFIG_LIFECYCLE;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Each call posts exactly one new delayed syncConfig with the same arguments, so
            // refreshes repeat only while each sync leads to another save. The Runnable holds this
            // instance and the context until it runs.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    syncConfig(context, ourAppkey, channelId, requestStateListener);
                }
            }, Long.valueOf(globalConfigBeanTemp.lifeCycle));

            // Persisting happens after the timer is posted, so the next refresh stays scheduled
            // even when the commit fails.
            if (!configSave(context, globalConfigBeanTemp.encode(null).toString(), result,
                    blockConfigBeanListTemp)) {
                // A failed commit reports -1, but onConfigRequestFinished still follows on the
                // next line, so a listener can receive both calls for one save.
                requestStateListener.onRequestFailed(-1);
            }
            requestStateListener.onConfigRequestFinished(ourAppkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save config to local.
     */
    private boolean configSave(Context context, String globalConfig, String result,
            List<BlockConfigBean> blockConfigBeanListTemp) {
        // Everything goes through one editor that is committed once at the end. If a stored
        // counter holds unreadable JSON, the JSONException skips the commit and returns false, so
        // nothing from this call is written.
        boolean commit = false;
        try {
            // All interstitial state lives in the "interstitialad" file: "globalConfig",
            // "blockConfigList", and one ShowLimitBean JSON each per block id, per platform name
            // and per platform name + "priorit". The query methods below read these same keys.
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                                              "interstitialad",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ShowLimitBean interstitialAdBean;
            editor.putString("globalConfig", globalConfig);
            editor.putString("blockConfigList", result);
            // A single Time snapshot is taken for the whole save, so every counter in this pass is
            // compared against the same day.
            Time time = new Time();
            time.setToNow();
            for (int i = 0; i < blockConfigBeanListTemp.size(); i++) {
                BlockConfigBean blockConfigBean = blockConfigBeanListTemp.get(i);
                if (blockConfigBean != null) {
                    // A block with no counter record gets a fresh ShowLimitBean from init. An
                    // existing record is rewritten only when its stored day differs from today,
                    // and then only its impression is set to "0".
                    if (TextUtils.isEmpty(sharedPreferences.getString(blockConfigBean.blockId,
                            ""))) {
                        // 为第三方插屏广告中没有的AdSpaceId初始化数据
                        interstitialAdBean = new ShowLimitBean();
                        // init receives the key itself and the current time. The result is encoded
                        // straight into the editor under that same key.
                        interstitialAdBean.init(blockConfigBean.blockId, time);
                        editor.putString(blockConfigBean.blockId, interstitialAdBean.encode(null)
                                .toString());
                    } else {
                        // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                        JSONObject jsonObject = new JSONObject(sharedPreferences.getString(
                                blockConfigBean.blockId, ""));
                        interstitialAdBean = new ShowLimitBean();
                        interstitialAdBean.decode(jsonObject);
                        if (judgeDateChange(interstitialAdBean, time)) {
                            interstitialAdBean.impression = "0";
                            editor.putString(blockConfigBean.blockId, interstitialAdBean.encode(
                                    null).toString());
                        }
                    }
                    // 优先级
                    ArrayList<ThirdPartyPrioritInfoBean> prioritConfigs = blockConfigBean.prioritConfig;
                    if(prioritConfigs!=null&&prioritConfigs.size()>0){
                        for(int m = 0;m<prioritConfigs.size();m++){
                            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = prioritConfigs.get(m);
                            // Same create-or-reset rule as for blocks, applied to the "priorit"
                            // key of each priority entry.
                            if (TextUtils.isEmpty(sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit",
                                    ""))) {
                                // 为第三方插屏广告中没有的AdSpaceId初始化数据
                                interstitialAdBean = new ShowLimitBean();
                                interstitialAdBean.init(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", time);
                                editor.putString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", interstitialAdBean.encode(null)
                                        .toString());
                            } else {
                                // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                                JSONObject jsonObject = new JSONObject(sharedPreferences.getString(
                                        thirdPartyPrioritInfoBean.thirdPartyName+"priorit", ""));
                                interstitialAdBean = new ShowLimitBean();
                                interstitialAdBean.decode(jsonObject);
                                if (judgeDateChange(interstitialAdBean, time)) {
                                    interstitialAdBean.impression = "0";
                                    editor.putString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", interstitialAdBean.encode(
                                            null).toString());
                                }
                            }
                        }
                    }


                    // Normal platform counters use the bare thirdPartyName as key. The same name
                    // listed in several blocks shares one counter in this file.
                    ArrayList<ThirdPartyInfoBean> configs = blockConfigBean.configs;
                    if(configs!=null&&configs.size()>0){
                        for(int m = 0;m<configs.size();m++){
                            ThirdPartyInfoBean thirdPartyInfoBean  = configs.get(m);
                        // Missing record means init. An existing record from an earlier day gets
                        // impression "0". A record from today is left untouched and keeps its
                        // count.
                        if (TextUtils.isEmpty(sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName,
                                ""))) {
                            // 为第三方插屏广告中没有的AdSpaceId初始化数据
                            interstitialAdBean = new ShowLimitBean();
                            interstitialAdBean.init(thirdPartyInfoBean.thirdPartyName, time);
                            editor.putString(thirdPartyInfoBean.thirdPartyName, interstitialAdBean.encode(null)
                                    .toString());
                        } else {
                            // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                            JSONObject jsonObject = new JSONObject(sharedPreferences.getString(
                                    thirdPartyInfoBean.thirdPartyName, ""));
                            interstitialAdBean = new ShowLimitBean();
                            interstitialAdBean.decode(jsonObject);
                            if (judgeDateChange(interstitialAdBean, time)) {
                                interstitialAdBean.impression = "0";
                                editor.putString(thirdPartyInfoBean.thirdPartyName, interstitialAdBean.encode(
                                        null).toString());
                            }
                        }
                    }}
                }
            }

            // This is the only commit. Its boolean result becomes the return value, so saveConfig
            // sees false both for a failed commit and for a JSONException above.
            commit = editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return commit;
    }

    /**
     * Determine whether the date is modified
     *
     * @return is modify
     */
    private boolean judgeDateChange(ShowLimitBean interstitialAdBean, Time time) {
        // Compares the stored year, month and day as integers with the Time snapshot. The stored
        // month is 1-based while Time.month is 0-based, hence the +1: a stored month "3" matches
        // time.month 2. A null bean counts as unchanged. A non-numeric field throws
        // NumberFormatException out of this method.
        if (interstitialAdBean != null) {
            if (Integer.valueOf(interstitialAdBean.year) != time.year
                    || Integer.valueOf(interstitialAdBean.month) != time.month + 1
                    || Integer.valueOf(interstitialAdBean.day) != time.monthDay) {
                return true;
            }
        }
        return false;
    }


    public List<BlockConfigBean> getBlockConfigBeanList() {
        return blockConfigBeanList;
    }

    public void setBlockConfigBeanList(List<BlockConfigBean> blockConfigBeanList) {
        this.blockConfigBeanList = blockConfigBeanList;
    }

    /**
     * Gets a list of unloaded third-party platforms. <br>
     * <p/>
     * Same blockid take all the not loaded AdPlatform
     */
    public List<BlockConfigBean> getNotReadyBlock(Context context) {
        // Returns null when no block list is loaded. Otherwise it returns a list, possibly empty,
        // of the blocks that still have a platform worth loading, with each block at most once and
        // in config order.
        List<BlockConfigBean> blockConfigBeansTempList = null;
        if (blockConfigBeanList != null && !blockConfigBeanList.isEmpty()) {
            blockConfigBeansTempList = new ArrayList<>();
            try {
                for (int i = 0; i < blockConfigBeanList.size(); i++) {
                    BlockConfigBean blockConfigbean = blockConfigBeanList.get(i);
                    // A block is considered only with a non-empty rate and a configs list, and
                    // this holds even for its priority entries.
                    if (blockConfigbean != null && !TextUtils.isEmpty(blockConfigbean.rate)
                            && blockConfigbean.configs != null) {
                        if(blockConfigbean.prioritConfig!= null&&blockConfigbean.prioritConfig.size()>0){

                            // Priority entries are checked in list order. The loop stops at the
                            // first entry under its show count, where showNumber "0" means
                            // unlimited. It adds the block only if that entry has no platform
                            // instance or one that is not ready. A ready platform ahead in the
                            // list therefore ends the scan without adding, and the normal configs
                            // below then decide.
                            for (int m = 0; m<blockConfigbean.prioritConfig.size(); m++){
                                ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean= blockConfigbean.prioritConfig.get(m);

                                // 检查当前第三方平台优先级的曝光量是否达到上限
                                SharedPreferences sharedPreferences = context.getSharedPreferences(
                                        "interstitialad",
                                        Context.MODE_PRIVATE);
                                // A new editor is made per entry but is committed only in the
                                // branch with no record, where a counter is created.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                String platformConfig = sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", "");
                                if (!TextUtils.isEmpty(platformConfig)) {
                                    JSONObject jsonObject = new JSONObject(platformConfig);
                                    ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                    interstitialAdBean.decode(jsonObject);
                                    try {
                                        // Example: showNumber "3" with impression "2" qualifies,
                                        // while impression "3" does not, and the scan moves to the
                                        // next priority entry.
                                        if ("0".equals(thirdPartyPrioritInfoBean.showNumber)
                                                || Integer.valueOf(interstitialAdBean.impression) < Integer
                                                .valueOf(thirdPartyPrioritInfoBean.showNumber)) {

                                            if(thirdPartyPrioritInfoBean.basePlatform !=null) {
                                                // Readiness is asked with an empty block id here,
                                                // whereas the choose methods pass the real block id.
                                                if (AggregationAdConfiguration.STATUS_CODE_READY != thirdPartyPrioritInfoBean.basePlatform.getStatusCode("") && !blockConfigBeansTempList.contains(blockConfigbean)) {
                                                    blockConfigBeansTempList.add(blockConfigbean);
                                                }
                                            }else if(!blockConfigBeansTempList.contains(blockConfigbean)){
                                                blockConfigBeansTempList.add(blockConfigbean);
                                            }
                                                break;

                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        // A non-numeric showNumber or impression also ends the
                                        // priority scan for this block. The normal configs are
                                        // then still checked.
                                        break;
                                    }
                                }else{
                                    // 若第三方平台优先级暂时没有相关曝光信息，则初始化
                                    Time time = new Time();
                                    time.setToNow();
                                    ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                    interstitialAdBean.init(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", time);
                                    editor.putString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", interstitialAdBean.encode(null)
                                            .toString());
                                    // The new record is committed at once, so later checks in this
                                    // same call read it. An entry with no history counts as
                                    // needing a load. The break runs only when the block was newly
                                    // added here.
                                    editor.commit();
                                    if(!blockConfigBeansTempList.contains(blockConfigbean)){
                                        blockConfigBeansTempList.add(blockConfigbean);
                                        break;
                                    }
                                }
                            }
                        }

                       // Normal configs are scanned only when no priority entry has already added
                       // this block.
                       if(!blockConfigBeansTempList.contains(blockConfigbean)){
                           for (int j = 0; j<blockConfigbean.configs.size(); j++) {
                               ThirdPartyInfoBean thirdPartyInfoBean = blockConfigbean.configs.get(j);

                               // Entries with an empty rate are skipped. When the block rate
                               // parses to zero or below, every entry is skipped. An unparsable
                               // block rate throws, and the outer catch ends the whole scan,
                               // returning what was collected so far.
                               if (thirdPartyInfoBean == null || TextUtils.isEmpty(thirdPartyInfoBean.rate)
                                       || Float.valueOf(blockConfigbean.rate) <= 0) {
                                   continue;
                               }

                               // 检查当前第三方平台的曝光量是否达到上限
                               SharedPreferences sharedPreferences = context.getSharedPreferences(
                                       "interstitialad",
                                       Context.MODE_PRIVATE);
                               SharedPreferences.Editor editor = sharedPreferences.edit();
                               String platformConfig = sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, "");
                               if (!TextUtils.isEmpty(platformConfig)) {
                                   JSONObject jsonObject = new JSONObject(platformConfig);
                                   ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                   interstitialAdBean.decode(jsonObject);
                                   try {
                                       // Here an empty showNumber makes the entry ineligible and
                                       // the loop moves on to the next entry, rather than throwing
                                       // as the priority check would.
                                       if (!TextUtils.isEmpty(thirdPartyInfoBean.showNumber)
                                               && ("0".equals(thirdPartyInfoBean.showNumber) || Integer
                                               .valueOf(interstitialAdBean.impression) < Integer
                                               .valueOf(thirdPartyInfoBean.showNumber))) {

                                           if(thirdPartyInfoBean.basePlatform !=null) {
                                               if (!blockConfigBeansTempList.contains(blockConfigbean)&& AggregationAdConfiguration.STATUS_CODE_READY != thirdPartyInfoBean.basePlatform.getStatusCode("")) {
                                                   blockConfigBeansTempList.add(blockConfigbean);
                                               }
                                           }else if(!blockConfigBeansTempList.contains(blockConfigbean)){
                                               blockConfigBeansTempList.add(blockConfigbean);
                                           }
                                           // The loop breaks after the first entry under its
                                           // limit, whether or not the block was added. A ready
                                           // first entry therefore keeps the block out of the
                                           // result.
                                           break;
                                       }
                                   } catch (Exception e) {
                                       // Any exception during this entry's check ends the scan of
                                       // this block only.
                                       e.printStackTrace();
                                       break;
                                   }
                               } else {
                                   // 若第三方平台暂时没有相关曝光信息，则初始化
                                   Time time = new Time();
                                   time.setToNow();
                                   ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                   interstitialAdBean.init(thirdPartyInfoBean.thirdPartyName, time);
                                   editor.putString(thirdPartyInfoBean.thirdPartyName, interstitialAdBean.encode(null)
                                           .toString());
                                   // As for priority entries, an entry with no stored counter is
                                   // initialised and committed, and its block is then counted as
                                   // needing a load.
                                   editor.commit();
                                   if(!blockConfigBeansTempList.contains(blockConfigbean)){
                                       blockConfigBeansTempList.add(blockConfigbean);
                                       break;
                                   }
                               }
                           }
                       }
                    }
                }

            } catch (Exception e) {
                // Catches anything thrown by the loop, so the caller can receive a partial list
                // rather than null.
                e.printStackTrace();
            }
        }
        return blockConfigBeansTempList;

    }

    /**
     * chose a third party for show ad
     *
     * @return ThirdPartyInfoBean
     */
    public static ThirdPartyInfoBean choseThirdPartyInfoBean(List<ThirdPartyInfoBean> candidates) {
        // Weighted random pick over the candidates' rate strings. A single candidate is returned
        // without reading its rate, and an empty list gives null. Cumulative rates are scaled to
        // integers: rates "0.2", "0.5" and "0.3" give chance [20, 70, 100] and k = nextInt(100),
        // so k 0–19 picks the first, 20–69 the second and 70–99 the third. The rates need not sum
        // to 1, because the last cumulative value is the bound.
        ThirdPartyInfoBean thirdPartyInfoBean = null;
        if (candidates.size() == 1) {
            thirdPartyInfoBean = candidates.get(0);
        } else if (candidates.size() > 1) {



            int r = 0;
            int[] chance = new int[candidates.size()];
            float temp = 0;
            for (int i = 0; i < candidates.size(); i++) {

                temp = Float.valueOf(candidates.get(i).rate) + temp;

                // Truncation to int means a candidate whose rate adds less than one hundredth can
                // get the same slot value as the one before it, and it is then never chosen.
                chance[i] = (int) (temp * 100);

                r = chance[i];

            }
            Random random = new Random();
            // nextInt needs a positive bound, so the candidates' rates must add up to at least
            // 0.01. A non-numeric rate throws NumberFormatException from Float.valueOf above.
            int k = random.nextInt(r);
            for (int i = 0; i < chance.length; i++) {

                if (k < chance[i]) {
                    thirdPartyInfoBean = candidates.get(i);
                    break;
                }

            }

        }
        return thirdPartyInfoBean;
    }
    /**
     * Determine whether to reach the exposure ceiling. <br>
     * <p/>
     * Common criteria for individual third-party platforms and blockIds, both of which are met.
     *
     * @return true not more impression false more impression
     */
    public boolean impressionLimit(Context context, String ourBlockId) {
        // Looks at each block that matches ourBlockId and has a non-empty showLimit, and returns
        // true as soon as one has a stored record under its limit, where "0" means unlimited.
        // Example: showLimit "5" with impression "4" gives true, while impression "5" moves on to
        // the next block. A missing record, no matching block or an unloaded list all end in
        // false.
        if (blockConfigBeanList != null && !blockConfigBeanList.isEmpty()) {
            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
                if (blockConfigBean == null || TextUtils.isEmpty(blockConfigBean.showLimit)
                        || TextUtils.isEmpty(blockConfigBean.blockId)
                        || !blockConfigBean.blockId.equals(ourBlockId)) {
                    continue;
                }

                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "interstitialad",
                        Context.MODE_PRIVATE);
                String showLimitRecord = sharedPreferences.getString(ourBlockId, "");
                try {
                    if (!TextUtils.isEmpty(showLimitRecord)) {
                        JSONObject jsonObject = new JSONObject(showLimitRecord);
                        ShowLimitBean interstitialAdBean = new ShowLimitBean();
                        interstitialAdBean.decode(jsonObject);
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG, "Interstitial: " + ourBlockId + " "
                                    + "impression: " + interstitialAdBean.impression +
                                    " " + "showLimit："
                                    + blockConfigBean.showLimit);
                        }
                        // The block counter compared here is the one configSave keyed by blockId
                        // and reset to "0" when the day changes.
                        if ("0".equals(blockConfigBean.showLimit) || Integer
                                .valueOf(interstitialAdBean.impression) < Integer
                                .valueOf(blockConfigBean.showLimit)) {
                            return true;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return false;
    }

    /**
     * Judge whether the block request is allowed
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        // Only the first block whose id matches decides. A matching block with an empty rate
        // returns false, and any other rate is parsed as a float and passed to random. A
        // non-numeric rate throws NumberFormatException.
        if (TextUtils.isEmpty(ourBlockId) || blockConfigBeanList == null
                || blockConfigBeanList.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
                if (blockConfigBean == null || TextUtils.isEmpty(blockConfigBean.blockId)) {
                    continue;
                }
                if (blockConfigBean.blockId.equals(ourBlockId)) {
                    if (!TextUtils.isEmpty(blockConfigBean.rate)
                            && random(Float.valueOf(blockConfigBean.rate))) {
                        return true;
                    } else {
                        return false;
                    }

                }
            }
        }
        return false;
    }

    /**
     * A rate of exactly 1 always passes. Otherwise the rate is scaled to a percentage and compared
     * with nextInt(100): rate 0.25 gives r = 25, so 25 of the 100 values (k 0–24) pass. Rates of 0
     * or below give r ≤ 0 and never pass. Rates above 1 give r ≥ 100 and always pass.
     */
    private static boolean random(float rate) {
        boolean show;

        if (rate == 1) {
            show = true;
        } else if (rate > 0 || rate <= 1) {
            int r = (int) (100 * rate);

            Random random = new Random();
            int k = random.nextInt(100);
            show = k < r;
        } else {
            show = false;
        }
        return show;
    }


    /**
     * chose a third party platform for show ad
     */
    public ThirdPartyInfoBean choseLuckyPlatform(String ourBlockId) {
        // Collects every configured platform of the matching blocks whose status for this block id
        // is STATUS_CODE_READY, then makes a weighted pick among them. Impression counters are not
        // consulted here, unlike in choseLuckyPrioritPlatform.
        if (TextUtils.isEmpty(ourBlockId) || blockConfigBeanList == null
                || blockConfigBeanList.isEmpty()) {
            return null;
        } else {
            List<ThirdPartyInfoBean> tempList = null;
            ThirdPartyInfoBean thirdPartyInfoBean;
            tempList = new ArrayList<ThirdPartyInfoBean>();

            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfig = blockConfigBeanList.get(i);
                if (blockConfig == null || TextUtils.isEmpty(blockConfig.blockId)
                        || blockConfig.configs == null || blockConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockConfig.blockId.equals(ourBlockId)) {
                    if (blockConfig.configs == null) {
                        continue;
                    }
                    for (int j = 0; j < blockConfig.configs.size(); j++) {
                        ThirdPartyInfoBean thirdPartyInfo = blockConfig.configs.get(j);
                        // Entries without a platform instance cannot be ready and are left out.
                        if (thirdPartyInfo.basePlatform != null) {
                            BasePlatform basePlatform = blockConfig.configs.get(j).basePlatform;
                            if (basePlatform.getStatusCode(ourBlockId) == AggregationAdConfiguration.STATUS_CODE_READY) {//已经缓存成功
                                tempList.add(thirdPartyInfo);
                            }
                        }
                    }
                }
            }

            // With no ready platform the list is empty, and choseThirdPartyInfoBean returns null.
            thirdPartyInfoBean = choseThirdPartyInfoBean(tempList);
            if (thirdPartyInfoBean != null && !TextUtils.isEmpty(thirdPartyInfoBean.thirdPartyName)) {
                Log.i(TAG, "choseThirdPartyPlatform：" + thirdPartyInfoBean.thirdPartyName);
            }
            return thirdPartyInfoBean;
        }
    }

    public ThirdPartyPrioritInfoBean choseLuckyPrioritPlatform(Context context,String ourBlockId) {
        // Returns the ready priority platform with the lowest numeric index among those under
        // their show count, or null. Blocks with no normal configs are skipped even when they list
        // priority entries. Entries without a stored counter record are also left out, because
        // this method never creates one.
        if (TextUtils.isEmpty(ourBlockId) || blockConfigBeanList == null
                || blockConfigBeanList.isEmpty()) {
            return null;
        } else {
            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = null;
            List<ThirdPartyPrioritInfoBean> tempList = new ArrayList<>();
            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfig = blockConfigBeanList.get(i);
                if (blockConfig == null || TextUtils.isEmpty(blockConfig.blockId)
                        || blockConfig.configs == null || blockConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockConfig.blockId.equals(ourBlockId)) {

                    if(blockConfig.prioritConfig == null || blockConfig.prioritConfig.isEmpty()||blockConfig.prioritConfig.size()<=0){
                        continue;}

                    List<ThirdPartyPrioritInfoBean> thirdPartyPrioritInfoBeanList = blockConfig.prioritConfig;
                    for (int j = 0; j < thirdPartyPrioritInfoBeanList.size(); j++) {

                        ThirdPartyPrioritInfoBean prioritInfoBean = thirdPartyPrioritInfoBeanList.get(j);

                        SharedPreferences sharedPreferences = context.getSharedPreferences(
                                "interstitialad",
                                Context.MODE_PRIVATE);
                        String platformConfig = sharedPreferences.getString(prioritInfoBean.thirdPartyName+"priorit", "");

                        if (!TextUtils.isEmpty(platformConfig)) {
                            try {
                                JSONObject jsonObject = new JSONObject(platformConfig);
                                ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                interstitialAdBean.decode(jsonObject);
                                // "0" means no limit. For example, showNumber "3" with impression
                                // "2" qualifies, while impression "3" leaves the entry out even if
                                // its platform is ready.
                                if ("0".equals(prioritInfoBean.showNumber) || Integer
                                        .valueOf(interstitialAdBean.impression) < Integer
                                        .valueOf(prioritInfoBean.showNumber) ) {

                                    if(prioritInfoBean.basePlatform!=null) {
                                        if(prioritInfoBean.basePlatform.getStatusCode(ourBlockId) == AggregationAdConfiguration.STATUS_CODE_READY){//已经缓存成功

                                            tempList.add(prioritInfoBean);

                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                }
            }

            if(tempList.size()>0){
                try {
                    // The sort is ascending by index, so the lowest index ends up first: indexes
                    // 2, 0 and 5 yield the entry with index 0. If sorting throws, for example on a
                    // non-numeric index, the catch keeps the collection order and that list's
                    // first element is still returned.
                    Collections.sort(tempList, new Comparator<ThirdPartyPrioritInfoBean>() {
                        @Override
                        public int compare(ThirdPartyPrioritInfoBean infoBean1, ThirdPartyPrioritInfoBean infoBean2) {
                            if (Integer.valueOf(infoBean1.index) > Integer.valueOf(infoBean2.index)) {
                                return 1;
                            } else if (Integer.valueOf(infoBean1.index) == Integer.valueOf(infoBean2.index)) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                thirdPartyPrioritInfoBean = tempList.get(0);
                if (thirdPartyPrioritInfoBean != null && !TextUtils.isEmpty(thirdPartyPrioritInfoBean.thirdPartyName)) {
                    Log.i(TAG, "choseThirdPartyPrioritPlatform：" + thirdPartyPrioritInfoBean.thirdPartyName);
                }else{
                    Log.e(TAG,"No third priorit platform can be show");
                }
            }
            return thirdPartyPrioritInfoBean;
        }
    }



    /**
     * Determine whether a third-party platform has a cached ad for the block
     */
    public boolean getCacheReady(Context context, String ourBlockId) {
        // Tells whether an ad can be shown now for the block. It returns true when a priority
        // platform is under its count and ready, and otherwise checks the normal platforms. The
        // first block with that id gets one pass and ends the method, posting an analytics event
        // on the false path. An unloaded list posts a PARAM_ERROR event, while an id that matches
        // no block returns false with no event.
        if (blockConfigBeanList != null && !blockConfigBeanList.isEmpty()) {
            for (int i = 0; i < blockConfigBeanList.size(); i++) {
                BlockConfigBean blockConfigBean = blockConfigBeanList.get(i);
                if (blockConfigBean == null || TextUtils.isEmpty(blockConfigBean.blockId)
                        || blockConfigBean.configs == null || blockConfigBean.configs.isEmpty()) {
                    continue;
                }
                if (blockConfigBean.blockId.equals(ourBlockId)) {
                    if (blockConfigBean.configs == null || blockConfigBean.configs.size() == 0) {
                        continue;
                    }

                    // Priority entries are checked first, and only those with a platform instance
                    // and a stored counter record can return true.
                    if(blockConfigBean.prioritConfig!=null&&blockConfigBean.prioritConfig.size()>0){
                        List<ThirdPartyPrioritInfoBean> thirdPartyPrioritInfoBeanList = blockConfigBean.prioritConfig;

                        for(int m = 0;m<thirdPartyPrioritInfoBeanList.size();m++){
                            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = thirdPartyPrioritInfoBeanList.get(m);
                            BasePlatform basePlatform  = thirdPartyPrioritInfoBean.basePlatform;
                            if(basePlatform!=null){
                                // 检查当前第三方平台的曝光量是否达到上限
                                SharedPreferences sharedPreferences = context.getSharedPreferences(
                                        "interstitialad",
                                        Context.MODE_PRIVATE);
                                String platformConfig = sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", "");
                                if (!TextUtils.isEmpty(platformConfig)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(platformConfig);
                                        ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                        interstitialAdBean.decode(jsonObject);
                                        if (("0".equals(thirdPartyPrioritInfoBean.showNumber) || Integer
                                                .valueOf(interstitialAdBean.impression) < Integer
                                                .valueOf(thirdPartyPrioritInfoBean.showNumber) ) && basePlatform.getStatusCode(ourBlockId) == AggregationAdConfiguration.STATUS_CODE_READY) {

                                            return true;


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    List<ThirdPartyInfoBean> thirdPartyInfoBeanList = blockConfigBean.configs;
                    // Counts the normal entries already at their show count. Entries with no
                    // record or unreadable JSON are not counted, so code "6" is posted only when
                    // every entry has a record at its limit. Example: with 3 configs all at their
                    // limit, "6" is posted; with 2 at their limit and 1 without a record,
                    // NO_PLATFORM is posted.
                    int impression = 0;
                    for(int j = 0;j<thirdPartyInfoBeanList.size();j++){
                        ThirdPartyInfoBean thirdPartyInfoBean = thirdPartyInfoBeanList.get(j);
                        BasePlatform basePlatform = thirdPartyInfoBean.basePlatform;
                            // 检查当前第三方平台的曝光量是否达到上限
                            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    "interstitialad",
                                    Context.MODE_PRIVATE);
                            String platformConfig = sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, "");
                            if (!TextUtils.isEmpty(platformConfig)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(platformConfig);
                                    ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                    interstitialAdBean.decode(jsonObject);
                                    if ("0".equals(thirdPartyInfoBean.showNumber) || Integer
                                            .valueOf(interstitialAdBean.impression) < Integer
                                            .valueOf(thirdPartyInfoBean.showNumber) ) {
                                        // An entry under its limit whose platform is missing or
                                        // not ready neither returns true nor adds to impression.
                                        if(basePlatform!=null){
                                            if(basePlatform.getStatusCode(ourBlockId) == AggregationAdConfiguration.STATUS_CODE_READY){
                                                return true;
                                            }
                                        }

                                    }else{
                                        impression++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    // The count is compared with the size of the whole configs list, so any entry
                    // that is not counted turns the event into NO_PLATFORM.
                    if(impression == thirdPartyInfoBeanList.size()){
                        AnalysisBuilder.getInstance().postCacheReadyEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,AggregationAdConfiguration.POST_GET_CACHE_READY,"","",AggregationAdConfiguration.InterstitialAd),"6");
                    }else{
                        AnalysisBuilder.getInstance().postCacheReadyEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,AggregationAdConfiguration.POST_GET_CACHE_READY,"","",AggregationAdConfiguration.InterstitialAd),AggregationAdConfiguration.NO_PLATFORM);
                    }
                    return false;
                }
            }
        }else{
            // Posted only when the interstitial block list is null or empty, not when the id is
            // simply unknown.
            AnalysisBuilder.getInstance().postCacheReadyEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,AggregationAdConfiguration.POST_GET_CACHE_READY,"","",AggregationAdConfiguration.InterstitialAd),AggregationAdConfiguration.PARAM_ERROR);
        }
        return false;
    }

    /**
     * Request SDK global configuration information <br>
     * In the update configuration information <br>
     */
    public void syncSplashConfig(final Context context,
                           final String ourAppkey, final String channelId,
                           final RequestStateListener requestStateListener) {
        // Same guard as syncConfig. No re-sync timer exists for splash, so each splash refresh has
        // to be started by a call to this method.
        if (context == null || ourAppkey == null || requestStateListener == null) {
            return;
        }
        NetworkExecute.getInstance().executorSplashConfigRequest(context, ourAppkey, channelId,
                requestStateListener);

    }


    public void saveSplashConfig(final Context context,final String global, final String result,
                           final String ourAppkey, final RequestStateListener requestStateListener) {
        // Only the first block of the array is persisted, flattened into separate keys of the
        // "splashad" file. The lifeCycle is stored but no timer is posted, and nothing is kept in
        // memory. Any exception, including a malformed global JSON, reports -1 to the listener.
        if (result == null || requestStateListener == null) {
            return;
        }
        try{
            JSONObject globalObject = new JSONObject(global);
            globalObject.put("appkey", ourAppkey);
            globalObject.put("timeStamp",String.valueOf(System.currentTimeMillis()));
            final SplashGlobalConfigBean splashGlobalConfigBean = new SplashGlobalConfigBean();
            splashGlobalConfigBean.decode(globalObject);
            // An empty lifeCycle gets the splash default. Unlike the other kinds, no 300000 ms
            // minimum is applied here.
            if (TextUtils.isEmpty(splashGlobalConfigBean.lifeCycle)) {
                splashGlobalConfigBean.lifeCycle = AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE;
            }

            JSONArray jsonArray = new JSONArray(result);
            final List<BlockConfigBean> splashBlockConfigBeans = new ArrayList<>();

            for (int i=0;i<jsonArray.length();i++){

                JSONObject blockConfigBeanObject = (JSONObject) jsonArray.get(i);
                BlockConfigBean blockConfigBean = new BlockConfigBean();
                blockConfigBean.decode(blockConfigBeanObject);
                splashBlockConfigBeans.add(blockConfigBean);
            }

            // An empty array, or a first block with an empty configs list, reports -1 before any
            // key is written.
            if(splashBlockConfigBeans.size()<1){
                requestStateListener.onRequestFailed(-1);
                return;
            }
            BlockConfigBean bean = splashBlockConfigBeans.get(0);

            if(bean.configs.size()<1){
                requestStateListener.onRequestFailed(-1);
                return;
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "splashad",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Of the block, only blockId, rate and the encoded configs array are written. Further
            // blocks in the array are dropped.
            editor.putString("blockId",bean.blockId);
            editor.putString("rate",bean.rate);
            editor.putString("configs",bean.encode(null).get("configs").toString());
            if(AggregationAdConfiguration.DEBUG_MODE){
                Log.i(TAG,"save configs："+bean.encode(null).get("configs").toString());
            }
            // The splash global settings are stored as the strings the bean decoded.
            // lastUpdateTimestamp is the millisecond time injected before decode.
            editor.putString("lifeCycle",splashGlobalConfigBean.lifeCycle);
            editor.putString("isShowView",splashGlobalConfigBean.isShowView);
            editor.putString("viewDelay",splashGlobalConfigBean.viewDelay);
            editor.putString("lastUpdateTimestamp",splashGlobalConfigBean.timeStamp);


            // A failed commit is retried once, and only a second failure reports -1.
            // onConfigRequestFinished follows in every case, so the listener may receive both
            // calls.
            if(!editor.commit()){
                if(!editor.commit()){
                    requestStateListener.onRequestFailed(-1);
                }
            }
            requestStateListener.onConfigRequestFinished(ourAppkey);
        }catch (Exception e){
            e.printStackTrace();
            requestStateListener.onRequestFailed(-1);
        }
    }
    public void syncNativeConfig (final Context context, final String ourAppkey,final String channelId,
    final RequestStateListener requestStateListener){
        // Same guard as syncConfig. saveNativeConfig takes the same arguments so its timer can
        // call this method again.
        if (context == null || ourAppkey == null || requestStateListener == null) {
            return;
        }
        // 请求配置
        NetworkExecute.getInstance().executorNativeConfigRequest(context, ourAppkey, channelId,
                requestStateListener);
    }

    public void saveNativeConfig (final Context context, final String nativeGlobalConfig, final String result,
                                                              final String ourAppkey, final String channelId,
                                                              final RequestStateListener requestStateListener) {

        // Same flow as saveConfig, but it persists through AdInfoDB instead of preferences. A null
        // argument returns without any callback. Any exception is only printed, so the listener
        // hears nothing on failure.
        if (result == null || nativeGlobalConfig == null || requestStateListener == null) {
            return;
        }
        try {

            JSONObject globalObject = new JSONObject(nativeGlobalConfig);
            final NativeGlobalConfigBean globalConfigBeanTemp = new NativeGlobalConfigBean();
            globalObject.put("appkey", ourAppkey);
            globalObject.put("timeStamp",String.valueOf(System.currentTimeMillis()));
            globalConfigBeanTemp.decode(globalObject);
            if (nativeGlobalConfigBean == null) {
                nativeGlobalConfigBean = globalConfigBeanTemp;
            }

            JSONArray resultArray = new JSONArray(result);
            final List<BlockNativeConfigBean> nativeBlockConfigBeanListTemp = new ArrayList<>();
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject blockConfigBeanObject = (JSONObject) resultArray.get(i);
                BlockNativeConfigBean blockConfigBean = new BlockNativeConfigBean();
                blockConfigBean.decode(blockConfigBeanObject);
                nativeBlockConfigBeanListTemp.add(blockConfigBean);
            }

            if (nativeBlockNativeConfigBeanList == null) {
                nativeBlockNativeConfigBeanList = nativeBlockConfigBeanListTemp;
            }

            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            // lifeCycle defaults and the five-minute minimum follow saveConfig. A non-numeric
            // value is also replaced here, so the Long.valueOf in the delay below always parses.
            if (TextUtils.isEmpty(globalConfigBeanTemp.lifeCycle)) {
                globalConfigBeanTemp.lifeCycle = AggregationAdConfiguration.CONFIG_LIFECYCLE;
            }
            try {
                if (Long.valueOf(globalConfigBeanTemp.lifeCycle) < 300000) {
                    globalConfigBeanTemp.lifeCycle = AggregationAdConfiguration.CONFIG_LIFECYCLE;
                }
            } catch (NumberFormatException e) {
                globalConfigBeanTemp.lifeCycle = AggregationAdConfiguration.CONFIG_LIFECYCLE;
                e.printStackTrace();
            }
            // Posts one delayed syncNativeConfig per save on the shared main-looper handler. The
            // Runnable keeps this instance and the context until it runs.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    syncNativeConfig(context, ourAppkey, channelId, requestStateListener);
                }
            }, Long.valueOf(globalConfigBeanTemp.lifeCycle));

            // The global config is stored under the app key, then the whole freshly parsed block
            // list, then insertShowLimitBean once per block id in list order. Native counters are
            // not written to any preference file here.
            AdInfoDB.insertOrUpdateNativeGlobalConfig(ourAppkey, globalConfigBeanTemp);
            AdInfoDB.insertOrUpdateBlockNativeConfig(nativeBlockConfigBeanListTemp);
            //同时初始化相关信息
            for (int i = 0 ; i < nativeBlockConfigBeanListTemp.size();i++){
                AdInfoDB.insertShowLimitBean(nativeBlockConfigBeanListTemp.get(i).blockId);
            }
            // Reached only when every step above has succeeded. Note that a parsed block with a
            // null blockId would still be passed to insertShowLimitBean.
            requestStateListener.onConfigRequestFinished(ourAppkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<BlockNativeConfigBean> getNativeBlockConfigBeanList() {
        return nativeBlockNativeConfigBeanList;
    }

    public void setNativeBlockConfigBeanList(List<BlockNativeConfigBean> nativeBlockNativeConfigBeanList) {
        this.nativeBlockNativeConfigBeanList = nativeBlockNativeConfigBeanList;
    }

    /**
     * Gets a list of unloaded third-party native platforms. <br>
     * <p/>
     * Same blockid take all the not loaded NativePlatform
     */
    public List<BlockNativeConfigBean> getNotReadyNativePlatformByBlockId(String ourBlockId) {
        // Returns null when the native list is missing or empty, or the id is empty. Otherwise it
        // returns a list that holds the matching block at most once, when one of its configs has a
        // non-empty rate and a platform that is absent or not ready. No show counters are checked
        // for native.
        List<BlockNativeConfigBean> blockNativeConfigBeansTempList = null;
        if (nativeBlockNativeConfigBeanList != null && !nativeBlockNativeConfigBeanList.isEmpty() && !TextUtils.isEmpty(ourBlockId)) {
            blockNativeConfigBeansTempList = new ArrayList<>();
            try {
                for (int i = 0; i < nativeBlockNativeConfigBeanList.size(); i++) {
                    BlockNativeConfigBean blockNativeConfigbean = nativeBlockNativeConfigBeanList.get(i);
                    if (blockNativeConfigbean != null && !TextUtils.isEmpty(blockNativeConfigbean.rate)
                            && blockNativeConfigbean.configs != null) {
                        if(ourBlockId.equals(blockNativeConfigbean.blockId)&&blockNativeConfigbean.configs!= null){
                            for (int j = 0; j<blockNativeConfigbean.configs.size(); j++) {
                                ThirdPartyNativeBean thirdPartyNativeBean = blockNativeConfigbean.configs.get(j);
                                if (thirdPartyNativeBean == null || TextUtils.isEmpty(thirdPartyNativeBean.rate)
                                        || Float.valueOf(blockNativeConfigbean.rate) <= 0) {
                                    continue;
                                }
                                if(thirdPartyNativeBean .baseNativePlatform!=null){
                                    // Readiness is asked with an empty block id, as in
                                    // getNotReadyBlock.
                                    if(!blockNativeConfigBeansTempList.contains(blockNativeConfigbean)&& AggregationAdConfiguration.STATUS_CODE_READY != thirdPartyNativeBean.baseNativePlatform.getStatusCode("")) {
                                        blockNativeConfigBeansTempList.add(blockNativeConfigbean);
                                    }
                                }else if(!blockNativeConfigBeansTempList.contains(blockNativeConfigbean)){
                                    blockNativeConfigBeansTempList.add(blockNativeConfigbean);
                                }
                            }

                }
                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return blockNativeConfigBeansTempList;

    }

    public ThirdPartyNativeBean choseLuckyNativePlatform(String ourBlockId) {
        // Native counterpart of choseLuckyPlatform. It collects the platforms whose status for
        // this block id is ready and makes a weighted pick, with no impression counters involved.
        if (TextUtils.isEmpty(ourBlockId) || nativeBlockNativeConfigBeanList == null
                || nativeBlockNativeConfigBeanList.isEmpty()) {
            return null;
        } else {
            List<ThirdPartyNativeBean> tempList = null;
            ThirdPartyNativeBean thirdPartyNativeBean;
            tempList = new ArrayList<ThirdPartyNativeBean>();

            for (int i = 0; i < nativeBlockNativeConfigBeanList.size(); i++) {
                BlockNativeConfigBean blockNativeConfig = nativeBlockNativeConfigBeanList.get(i);
                if (blockNativeConfig == null || TextUtils.isEmpty(blockNativeConfig.blockId)
                        || blockNativeConfig.configs == null || blockNativeConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockNativeConfig.blockId.equals(ourBlockId)) {
                    if (blockNativeConfig.configs == null) {
                        continue;
                    }
                    for (int j = 0; j < blockNativeConfig.configs.size(); j++) {
                        ThirdPartyNativeBean nativeConfig = blockNativeConfig.configs.get(j);
                        if (nativeConfig.baseNativePlatform != null) {
                            BaseNativePlatform baseNativePlatform = blockNativeConfig.configs.get(j).baseNativePlatform;
                            if (baseNativePlatform.getStatusCode(ourBlockId) == AggregationAdConfiguration.STATUS_CODE_READY) {//已经缓存成功
                                tempList.add(nativeConfig);
                            }
                        }
                    }
                }
            }

            // An empty list gives null. Several ready platforms are drawn by their rate strings.
            thirdPartyNativeBean = choseThirdPartyNativeBean(tempList);

            if (thirdPartyNativeBean != null && !TextUtils.isEmpty(thirdPartyNativeBean.thirdPartyName)) {
                Log.i(TAG, "choseNativeThirdPartyPlatform：" + thirdPartyNativeBean.thirdPartyName);
            }

            return thirdPartyNativeBean;
        }
    }

    private static ThirdPartyNativeBean choseThirdPartyNativeBean(List<ThirdPartyNativeBean> candidates) {
        // Same cumulative-rate draw as choseThirdPartyInfoBean on native rate strings. Rates "0.6"
        // and "0.4" give chance [60, 100], so k 0–59 picks the first and 60–99 the second. The
        // rates must add up to at least 0.01, or nextInt rejects its bound.
        ThirdPartyNativeBean thirdPartyNativeBean = null;
        if (candidates.size() == 1) {
            thirdPartyNativeBean = candidates.get(0);
        } else if (candidates.size() > 1) {


            int r = 0;
            int[] chance = new int[candidates.size()];
            float temp = 0;
            for (int i = 0; i < candidates.size(); i++) {

                temp = Float.valueOf(candidates.get(i).rate) + temp;

                chance[i] = (int) (temp * 100);

                r = chance[i];

            }
            Random random = new Random();
            int k = random.nextInt(r);
            for (int i = 0; i < chance.length; i++) {

                if (k < chance[i]) {
                    thirdPartyNativeBean = candidates.get(i);
                    break;
                }

            }

        }
        return thirdPartyNativeBean;
    }

    /**
     * 获得选择的第三方Native的平台的相关信息
     */
    public ThirdPartyNativeBean getThirdPatyNativeBean(NativeAdBean nativeAdBean){
        // Finds the config entry for the ad's block id and platform name. Only entries with a
        // platform instance count. The loop never breaks, so with several matches the last one in
        // list order wins. It returns null for an empty block id or platform name, or when no
        // native list is loaded.
        ThirdPartyNativeBean thirdPartyNativeBean = null;
        if (TextUtils.isEmpty(nativeAdBean.ourBlockId) || TextUtils.isEmpty(nativeAdBean.platformName)) {
            return null;
        }
        if(nativeBlockNativeConfigBeanList!=null){
            for (int i = 0; i < nativeBlockNativeConfigBeanList.size(); i++) {
                BlockNativeConfigBean blockNativeConfig = nativeBlockNativeConfigBeanList.get(i);
                if (blockNativeConfig == null || TextUtils.isEmpty(blockNativeConfig.blockId)
                        || blockNativeConfig.configs == null || blockNativeConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockNativeConfig.blockId.equals(nativeAdBean.ourBlockId)) {
                    if (blockNativeConfig.configs == null) {
                        continue;
                    }
                    for (int j = 0; j < blockNativeConfig.configs.size(); j++) {
                        ThirdPartyNativeBean nativeConfig = blockNativeConfig.configs.get(j);
                        if (nativeConfig.baseNativePlatform != null && nativeConfig.thirdPartyName.equals(nativeAdBean.platformName)) {
                            thirdPartyNativeBean = nativeConfig;
                        }
                    }
                }
            }
        }
        return thirdPartyNativeBean;
    }

    /**
     * 检查配置中是否有Native配置信息
     */
    public boolean checkConfig(){
        // True once a non-empty native block list is in memory, that is after the first successful
        // saveNativeConfig or a call to setNativeBlockConfigBeanList.
        if(nativeBlockNativeConfigBeanList == null|| nativeBlockNativeConfigBeanList.isEmpty()){
            return false;
        }
        return true;
    }
    /***
     * 视频广告相关
     */

    List<BlockConfig> getBlockConfigs() {
        return mVideoBlockConfigs;
    }

    void setBlockConfigs(List<BlockConfig> pBlockConfigs) {
        mVideoBlockConfigs = pBlockConfigs;
    }

    /**
     * Request SDK global configuration information
     * In the update configuration information
     */
    public void synVideoConfig(final Context context, final String ourAppkey, final String channelId, final RequestStateListener pListener) {
        // Same guard as the other sync methods. saveVideoConfig takes the same app key, channel
        // and listener so that it can schedule this method again.
        if (context == null || ourAppkey == null || pListener == null) {
            return;
        }
        // 请求配置
        NetworkExecute.getInstance().executorVideoConfigRequest(context, ourAppkey, channelId, pListener);

    }

    @SuppressLint("LongLogTag")
    public void saveVideoConfig(final Context context, JSONObject pGlobalConfig, JSONArray pDatas,
                                final String appkey, final String channelId, final RequestStateListener pListener) {
        // Takes already-parsed JSON and accepts either part being null. Without a global config no
        // re-sync is posted, and without block data the in-memory list stays as it is. A null
        // listener returns before anything else, including handler creation.
        if (pListener == null){
            return;
        }

        if (mHandler == null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (pGlobalConfig != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(pGlobalConfig);
            globalConfig.setAppkey(appkey);
            globalConfig.setTimeStamp(System.currentTimeMillis());
            // lifeCycle is numeric here. Below 300000 ms it becomes CONFIG_LIFECYCLE parsed as a
            // long, the same five-minute minimum the other kinds use.
            if (globalConfig.lifeCycle < 300000){
                globalConfig.lifeCycle = Long.valueOf(AggregationAdConfiguration.CONFIG_LIFECYCLE);
            }

            // First-wins rule as for the other kinds. The timer below still uses the newly decoded
            // interval.
            if (mVideoGlobalConfigBean == null) {
                mVideoGlobalConfigBean = globalConfig;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synVideoConfig(context, appkey, channelId, pListener);
                }
            }, globalConfig.lifeCycle);
        }

        // An empty array is treated like null, leaving mVideoBlockConfigs untouched.
        if (pDatas != null && pDatas.length() > 0) {
            List<BlockConfig> blockConfigs = new ArrayList<>();
            int length = pDatas.length();
            for (int i = 0; i < length; i++) {
                BlockConfig blockConfigBean = new BlockConfig();
                blockConfigBean.decode(pDatas.optJSONObject(i));
                blockConfigs.add(blockConfigBean);
            }
            if (mVideoBlockConfigs == null) {
                mVideoBlockConfigs = blockConfigs;
            }
        }

        // Passes the in-memory list rather than the one just parsed. After the first save, the
        // counters are therefore prepared for the original blocks while the new raw JSON is still
        // stored. With no blocks in memory, only the raw JSON parts are written.
        if (!videoConfigSave(context, pGlobalConfig, pDatas, mVideoBlockConfigs)) {
            pListener.onRequestFailed(-1);
        }

        try {
            // The listener may receive onRequestFailed and then onConfigRequestFinished for the
            // same save. Only this final call is wrapped in a try.
            pListener.onConfigRequestFinished(appkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save config to local.
     */
    private boolean videoConfigSave(Context context, JSONObject globalConfig, JSONArray result,
                                    List<BlockConfig> blockConfigBeanListTemp) {
        // Mirrors configSave for the "videoad" file, with the same create-or-reset rule for
        // counters per block, per priority name + "priorit" and per platform name. It also writes
        // one optional ExtraInfo entry. Video counters are independent of interstitial ones with
        // the same name, because they live in a different file.
        boolean commit = false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "videoad",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ShowLimitBean videoAdBean;
            // A missing part keeps what was stored before.
            if (globalConfig != null) {
                editor.putString("globalConfig", globalConfig.toString());
            }
            if (result != null) {
                editor.putString("blockConfigList", result.toString());
            }
            Time time = new Time();
            time.setToNow();
            // The null check sits in the loop condition, so a null block list skips counter work
            // but still commits the raw JSON written above.
            for (int i = 0; blockConfigBeanListTemp != null && i < blockConfigBeanListTemp.size(); i++) {
                BlockConfig blockConfigBean = blockConfigBeanListTemp.get(i);
                if (blockConfigBean != null) {
                    if (TextUtils.isEmpty(sharedPreferences.getString(blockConfigBean.blockId,  ""))) {
                        // 为第三方插屏广告中没有的AdSpaceId初始化数据
                        videoAdBean = new ShowLimitBean();
                        videoAdBean.init(blockConfigBean.blockId, time);
                        editor.putString(blockConfigBean.blockId, videoAdBean.encode(null).toString());
                    } else {
                        // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                        JSONObject jsonObject = new JSONObject(sharedPreferences.getString(blockConfigBean.blockId, ""));
                        videoAdBean = new ShowLimitBean();
                        videoAdBean.decode(jsonObject);
                        // Only impression is reset to "0". The other fields decoded from the
                        // record are written back unchanged.
                        if (judgeDateChange(videoAdBean, time)) {
                            videoAdBean.impression = "0";
                            editor.putString(blockConfigBean.blockId, videoAdBean.encode(null).toString());
                        }
                    }

                    ArrayList<ThirdPartyPrioritInfoBean> prioritConfigs = blockConfigBean.prioritConfig;
                    if (prioritConfigs != null && prioritConfigs.size() > 0) {
                        for (int m = 0; m < prioritConfigs.size(); m++) {
                            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = prioritConfigs.get(m);
                            if (TextUtils.isEmpty(sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName + "priorit", ""))) {
                                // 为第三方插屏广告中没有的AdSpaceId初始化数据
                                videoAdBean = new ShowLimitBean();
                                videoAdBean.init(thirdPartyPrioritInfoBean.thirdPartyName + "priorit", time);
                                editor.putString(thirdPartyPrioritInfoBean.thirdPartyName + "priorit", videoAdBean.encode(null).toString());
                            } else {
                                // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                                JSONObject jsonObject = new JSONObject(sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName + "priorit", ""));
                                videoAdBean = new ShowLimitBean();
                                videoAdBean.decode(jsonObject);
                                if (judgeDateChange(videoAdBean, time)) {
                                    videoAdBean.impression = "0";
                                    editor.putString(thirdPartyPrioritInfoBean.thirdPartyName + "priorit", videoAdBean.encode(null).toString());
                                }
                            }
                        }
                    }

                    // Normal video platform counters are keyed by bare thirdPartyName. These are
                    // the keys that getNotReadyVideoPlatform later reads through
                    // mThirdPartyPlatforms.
                    List<ThirdPartyVideoPlatformInfo> configs = blockConfigBean.configs;
                    if (configs != null && configs.size() > 0) {
                        for (int m = 0; m < configs.size(); m++) {
                            ThirdPartyVideoPlatformInfo thirdPartyInfoBean = configs.get(m);
                            if (TextUtils.isEmpty(sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, ""))) {
                                // 为第三方插屏广告中没有的AdSpaceId初始化数据
                                videoAdBean = new ShowLimitBean();
                                videoAdBean.init(thirdPartyInfoBean.thirdPartyName, time);
                                editor.putString(thirdPartyInfoBean.thirdPartyName, videoAdBean.encode(null).toString());
                            } else {
                                // 初始化第三方插屏广告曝光数据模型，并处理日期变更时的相关逻辑
                                JSONObject jsonObject = new JSONObject(sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, ""));
                                videoAdBean = new ShowLimitBean();
                                videoAdBean.decode(jsonObject);
                                if (judgeDateChange(videoAdBean, time)) {
                                    videoAdBean.impression = "0";
                                    editor.putString(thirdPartyInfoBean.thirdPartyName, videoAdBean.encode(null).toString());
                                }
                            }

                            // extraInfoHandled lets only the first platform with an extraInfo, across all
                            // blocks in this save, write its name + "ExtraInfo" entry. It is set
                            // before encode, so an extraInfo that encodes to null still uses up
                            // the single write.
                            if (!extraInfoHandled && thirdPartyInfoBean.extraInfo != null) {
                                ExtraInfo extraInfo = thirdPartyInfoBean.extraInfo;
                                extraInfoHandled = true;
                                if (AggregationAdConfiguration.DEBUG_MODE) {
                                    Log.d(TAG, "dianyun extraInfo-->" + extraInfo);
                                }

                                JSONObject encode = extraInfo.encode(null);
                                if (encode != null) {
                                    editor.putString(thirdPartyInfoBean.thirdPartyName + "ExtraInfo", encode.toString());
                                    if (AggregationAdConfiguration.DEBUG_MODE) {
                                        Log.d(TAG, "dianyun extraInfo encode-->" + encode.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //最后重置为false
            extraInfoHandled = false;

            // The single commit of this save. Its result decides whether saveVideoConfig reports
            // -1.
            commit = editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();

            extraInfoHandled = false;
        }

        return commit;
    }

    public void getThirdPartyList() {

        // Builds the two video platform maps from the first video block only, and makes sure
        // VideoFactory holds a platform for each name. It returns early once either map has
        // entries, so later config changes add no platforms to the maps. It needs
        // mVideoBlockConfigs to be loaded first.
        if (mVideoBlockConfigs == null || mVideoBlockConfigs.isEmpty() || !mThirdPartyPlatforms.isEmpty() || !mPrioritPlatforms.isEmpty()){
            return;
        }

        BlockConfig blockConfigBeanTemp = mVideoBlockConfigs.get(0);//仅取一个值

        if(blockConfigBeanTemp.prioritConfig!=null&&blockConfigBeanTemp.prioritConfig.size()>0){
            List<ThirdPartyPrioritInfoBean> prioritConfigs = blockConfigBeanTemp.prioritConfig;
            for(int i = 0;i<prioritConfigs.size();i++){
                ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = prioritConfigs.get(i);

                // Empty names and repeated names are skipped, so the first entry for a name is the
                // one kept in the map.
                if (!TextUtils.isEmpty(thirdPartyPrioritInfoBean.thirdPartyName)
                        && !mPrioritPlatforms.containsKey(thirdPartyPrioritInfoBean.thirdPartyName+"priorit")) {
                    mPrioritPlatforms.put(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", thirdPartyPrioritInfoBean);
                    // A platform is created only when the factory has none for that name, so
                    // repeated config lists do not recreate existing platforms.
                    if (VideoFactory.getInstance().getPlatform(thirdPartyPrioritInfoBean.thirdPartyName) == null) {
                        VideoFactory.getInstance().createAdPlatform(thirdPartyPrioritInfoBean.thirdPartyName);
                    }
                }

            }
        }

        if (blockConfigBeanTemp.configs != null && blockConfigBeanTemp.configs.size() != 0) {

            List<ThirdPartyVideoPlatformInfo> thirdPartyInfos = blockConfigBeanTemp.configs;

            // Normal entries are registered under their bare name, which is also their counter key
            // in "videoad".
            for (ThirdPartyVideoPlatformInfo info : thirdPartyInfos) {
                if (!TextUtils.isEmpty(info.thirdPartyName)
                        && !mThirdPartyPlatforms.containsKey(info.thirdPartyName)) {
                    mThirdPartyPlatforms.put(info.thirdPartyName, info);
                    if(VideoFactory.getInstance().getPlatform(info.thirdPartyName) == null) {

                        VideoFactory.getInstance().createAdPlatform(info.thirdPartyName);
                    }
                }
            }
        }
    }

    public ThirdPartyPrioritInfoBean choseLuckyVideoPrioritPlatform(Context context,String ourBlockId) {
        // Video counterpart of choseLuckyPrioritPlatform. Counters come from "videoad", and
        // readiness comes from the VideoFactory platform looked up by name rather than from a
        // field on the bean. The lowest index among ready entries under their count wins, and null
        // is returned when none qualifies.
        if (TextUtils.isEmpty(ourBlockId) || mVideoBlockConfigs == null
                || mVideoBlockConfigs.isEmpty()) {
            return null;
        } else {
            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = null;
            List<ThirdPartyPrioritInfoBean> tempList = new ArrayList<>();
            for (int i = 0; i < mVideoBlockConfigs.size(); i++) {
                BlockConfig blockConfig = mVideoBlockConfigs.get(i);
                if (blockConfig == null || TextUtils.isEmpty(blockConfig.blockId)
                        || blockConfig.configs == null || blockConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockConfig.blockId.equals(ourBlockId)) {

                    if(blockConfig.prioritConfig == null || blockConfig.prioritConfig.isEmpty()||blockConfig.prioritConfig.size()<=0){
                        continue;}

                    List<ThirdPartyPrioritInfoBean> thirdPartyPrioritInfoBeanList = blockConfig.prioritConfig;
                    for (int j = 0; j < thirdPartyPrioritInfoBeanList.size(); j++) {

                        ThirdPartyPrioritInfoBean prioritInfoBean = thirdPartyPrioritInfoBeanList.get(j);

                        SharedPreferences sharedPreferences = context.getSharedPreferences(
                                "videoad",
                                Context.MODE_PRIVATE);
                        String platformConfig = sharedPreferences.getString(prioritInfoBean.thirdPartyName+"priorit", "");

                        if (!TextUtils.isEmpty(platformConfig)) {
                            try {
                                JSONObject jsonObject = new JSONObject(platformConfig);
                                ShowLimitBean interstitialAdBean = new ShowLimitBean();
                                interstitialAdBean.decode(jsonObject);
                                if ("0".equals(prioritInfoBean.showNumber) || Integer
                                        .valueOf(interstitialAdBean.impression) < Integer
                                        .valueOf(prioritInfoBean.showNumber) ) {

                                    // A name with no factory platform, for instance before
                                    // getThirdPartyList has run, is left out.
                                    VideoBasePlatform videoBasePlatform = VideoFactory.getInstance().getPlatform(prioritInfoBean.thirdPartyName);

                                    if(videoBasePlatform!=null) {
                                        if(videoBasePlatform.getStatusCode()== AggregationAdConfiguration.STATUS_CODE_READY){//已经缓存成功
                                            tempList.add(prioritInfoBean);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                }
            }

            // Same ascending index sort as the interstitial version. If the comparator throws, the
            // first element in collection order is returned.
            if(tempList.size()>0){
                try {
                    Collections.sort(tempList, new Comparator<ThirdPartyPrioritInfoBean>() {
                        @Override
                        public int compare(ThirdPartyPrioritInfoBean infoBean1, ThirdPartyPrioritInfoBean infoBean2) {
                            if (Integer.valueOf(infoBean1.index) > Integer.valueOf(infoBean2.index)) {
                                return 1;
                            } else if (Integer.valueOf(infoBean1.index) == Integer.valueOf(infoBean2.index)) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                thirdPartyPrioritInfoBean = tempList.get(0);
                if (thirdPartyPrioritInfoBean != null && !TextUtils.isEmpty(thirdPartyPrioritInfoBean.thirdPartyName)) {
                    Log.i(TAG, "choseVideoPrioritPlatform：" + thirdPartyPrioritInfoBean.thirdPartyName);
                }else{
                    Log.e(TAG,"No video priorit platform can be show");
                }
            }
            return thirdPartyPrioritInfoBean;
        }
    }

    @SuppressLint("LongLogTag")
    public ThirdPartyVideoPlatformInfo choseLuckyVideoPlatform(String ourBlockId) {
        // Collects every named entry of the matching blocks that VideoFactory reports as
        // cache-ready, then makes a weighted pick. No impression counters are checked here.
        if (TextUtils.isEmpty(ourBlockId) || mVideoBlockConfigs == null || mVideoBlockConfigs.isEmpty()) {
            return null;
        } else {
            ThirdPartyVideoPlatformInfo thirdPartyVideoPlatformInfo = null;
            List<ThirdPartyVideoPlatformInfo> thirdPartyInfos = new ArrayList<ThirdPartyVideoPlatformInfo>();
            for (int i = 0; i < mVideoBlockConfigs.size(); i++) {
                BlockConfig blockConfigBean = mVideoBlockConfigs.get(i);
                if (blockConfigBean == null || TextUtils.isEmpty(blockConfigBean.blockId) || blockConfigBean.configs == null
                        || blockConfigBean.configs.isEmpty()) {
                    continue;
                }
                if (blockConfigBean.blockId.equals(ourBlockId)) {
                    if (blockConfigBean.configs == null) {
                        continue;
                    }
                    int length = blockConfigBean.configs.size();
                    for (int j = 0; j < length; j++) {

                        ThirdPartyVideoPlatformInfo info = blockConfigBean.configs.get(j);

                        if (!TextUtils.isEmpty(info.thirdPartyName)) {

                            // Readiness is asked by platform name only, so the same platform
                            // counts as ready for every block that lists it.
                            if (VideoFactory.getInstance().getCacheReady(info.thirdPartyName)) {
                                thirdPartyInfos.add(info);
                            }
                        }
                    }
                }
            }

            thirdPartyVideoPlatformInfo = choseThirdPartyVideoPlatformInfo(thirdPartyInfos);
            if (thirdPartyVideoPlatformInfo != null && !TextUtils.isEmpty(thirdPartyVideoPlatformInfo.thirdPartyName)) {
                Log.i(TAG, "choseThirdPartyPlatform：" + thirdPartyVideoPlatformInfo.thirdPartyName);
            }
            return thirdPartyVideoPlatformInfo;
        }

    }

    public static ThirdPartyVideoPlatformInfo choseThirdPartyVideoPlatformInfo(List<ThirdPartyVideoPlatformInfo> candidates) {
        // rate is numeric here and is cast to float. The cumulative scheme matches the other
        // pickers: rates 0.5 and 0.5 give chance [50, 100]. An empty list yields null. The draw is
        // inside a try, so a zero total (nextInt(0) throws IllegalArgumentException) or any other
        // error also yields null instead of propagating.
        ThirdPartyVideoPlatformInfo thirdPartyInfoBean = null;
        if (candidates.size() == 1) {
            thirdPartyInfoBean = candidates.get(0);
        } else {
            //计算配比出错时不影响后续策略的执行
            try {
                if (candidates.size() > 1) {
                    int r = 0;
                    int[] chance = new int[candidates.size()];
                    float temp = 0;
                    for (int i = 0; i < candidates.size(); i++) {
                        temp = (float) candidates.get(i).rate + temp;
                        chance[i] = (int) (temp * 100);
                        r = chance[i];
                    }

                    Random random = new Random();
                    int k = random.nextInt(r);
                    for (int i = 0; i < chance.length; i++) {
                        if (k < chance[i]) {
                            thirdPartyInfoBean = candidates.get(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return thirdPartyInfoBean;
    }



    /**
     * Gets a list of unloaded third-party priority platforms.
     */
    public List<ThirdPartyPrioritInfoBean> getNotReadyPriorit(Context context) {
        // Returns null while no priority platforms are registered. Otherwise it returns the
        // priority video entries that need a load. Each key is already name + "priorit", so the
        // stored counter is read by the key directly.
        List<ThirdPartyPrioritInfoBean> thirdPartyPrioritInfoBeanList = null;
        if (!mPrioritPlatforms.isEmpty() && mPrioritPlatforms.size() != 0) {
            thirdPartyPrioritInfoBeanList = new ArrayList<>();
            try {
                Set<String> set = mPrioritPlatforms.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = mPrioritPlatforms.get(key);
                    // 检查当前第三方平台的曝光量是否达到上限
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "videoad",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String platformConfig = sharedPreferences.getString(key, "");
                    if (!TextUtils.isEmpty(platformConfig)) {
                        JSONObject jsonObject = new JSONObject(platformConfig);
                        ShowLimitBean videoAdBean = new ShowLimitBean();
                        videoAdBean.decode(jsonObject);
                        if ("0".equals(thirdPartyPrioritInfoBean.showNumber) || Integer
                                .valueOf(videoAdBean.impression) < Integer
                                .valueOf(thirdPartyPrioritInfoBean.showNumber)) {

                            VideoBasePlatform platform = VideoFactory.getInstance().getPlatform(thirdPartyPrioritInfoBean.thirdPartyName);

                            // An entry under its limit is added only when the factory has a
                            // platform for it that is not ready. Entries with no factory platform
                            // are left out here.
                            if(platform != null &&VideoFactory.getInstance().getPlatform(thirdPartyPrioritInfoBean.thirdPartyName).getStatusCode()!= AggregationAdConfiguration.STATUS_CODE_READY &&!thirdPartyPrioritInfoBeanList.contains(thirdPartyPrioritInfoBean)) {
                                thirdPartyPrioritInfoBeanList.add(thirdPartyPrioritInfoBean);
                            }

                        }
                    } else {
                        // 若第三方平台暂时没有相关曝光信息，则初始化
                        Time time = new Time();
                        time.setToNow();
                        ShowLimitBean videoAdBean = new ShowLimitBean();
                        videoAdBean.init(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", time);
                        editor.putString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", videoAdBean.encode(null)
                                .toString());
                        // With no record, a counter is initialised and committed at once, and the
                        // entry is added whatever its platform's state. A later JSONException from
                        // another record ends the loop and returns the partial list.
                        editor.commit();
                        if(!thirdPartyPrioritInfoBeanList.contains(thirdPartyPrioritInfoBean)) {
                            thirdPartyPrioritInfoBeanList.add(thirdPartyPrioritInfoBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return thirdPartyPrioritInfoBeanList;
    }

    @SuppressLint("LongLogTag")
    public List<ThirdPartyVideoPlatformInfo> getNotReadyVideoPlatform(Context context) {
        // Returns null when no video blocks are loaded, and an empty list while
        // mThirdPartyPlatforms is empty, which is the case until getThirdPartyList has run.
        // Otherwise it applies the same rules as getNotReadyPriorit to normal entries keyed by
        // bare name.
        List<ThirdPartyVideoPlatformInfo> thirdPartyInfoBeanList = null;
        if (mVideoBlockConfigs != null && !mVideoBlockConfigs.isEmpty()) {
            thirdPartyInfoBeanList = new ArrayList<>();
            try {
                if (!mThirdPartyPlatforms.isEmpty() && mThirdPartyPlatforms.size() != 0) {
                    Set<String> set = mThirdPartyPlatforms.keySet();
                    Iterator<String> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        ThirdPartyVideoPlatformInfo info = mThirdPartyPlatforms.get(key);
                        SharedPreferences sharedPreferences = context.getSharedPreferences(
                                "videoad",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String platformConfig = sharedPreferences.getString(key, "");
                        if (!TextUtils.isEmpty(platformConfig)) {
                            JSONObject jsonObject = new JSONObject(platformConfig);
                            ShowLimitBean videoAdBean = new ShowLimitBean();
                            videoAdBean.decode(jsonObject);
                            if ("0".equals(info.showNumber) || Integer.valueOf(videoAdBean.impression) < Integer.valueOf(info.showNumber)) {

                                VideoBasePlatform platform = VideoFactory.getInstance().getPlatform(info.thirdPartyName);

                                // An entry is added only when it is under its show count and its
                                // factory platform exists and is not ready. Any exception ends the
                                // scan, and the partial list is returned.
                                if(platform != null &&VideoFactory.getInstance().getPlatform(info.thirdPartyName).getStatusCode()!= AggregationAdConfiguration.STATUS_CODE_READY &&!thirdPartyInfoBeanList.contains(info)) {
                                    thirdPartyInfoBeanList.add(info);
                                }
                            }
                        } else {
                            // 若第三方平台暂时没有相关曝光信息，则初始化
                            Time time = new Time();
                            time.setToNow();
                            ShowLimitBean videoAdBean = new ShowLimitBean();
                            videoAdBean.init(info.thirdPartyName, time);
                            editor.putString(info.thirdPartyName, videoAdBean.encode(null).toString());
                            // A missing counter is created and committed, and the entry is listed
                            // for loading even when VideoFactory has no platform for it yet.
                            editor.commit();
                            if(!thirdPartyInfoBeanList.contains(info)) {
                                thirdPartyInfoBeanList.add(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thirdPartyInfoBeanList;
    }

    /**
     * Determine whether to reach the exposure ceiling.
     * <br>
     * Common criteria for individual third-party platforms and blockIds, both of which are met.
     *
     * @return true not more impression false more impression
     */
    @SuppressLint("LongLogTag")
    public boolean impressionVideoLimit(Context context, String ourBlockId) {
        // showLimit is numeric here, and 0 means unlimited. A matching block at or above its limit
        // makes the loop move on to the next block with the same id, while one under its limit
        // returns true. Example: showLimit 3 with impression "2" gives true, and "3" continues. A
        // matching block with no stored record falls through, and the method ends in false.
        if (mVideoBlockConfigs != null && !mVideoBlockConfigs.isEmpty()) {
            for (int i = 0; i < mVideoBlockConfigs.size(); i++) {
                BlockConfig blockConfigBean = mVideoBlockConfigs.get(i);

                if (blockConfigBean == null || TextUtils.isEmpty(blockConfigBean.blockId)
                        || !blockConfigBean.blockId.equals(ourBlockId)) {
                    continue;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "videoad",
                        Context.MODE_PRIVATE);
                String showLimitRecord = sharedPreferences.getString(ourBlockId, "");
                try {
                    if (!TextUtils.isEmpty(showLimitRecord)) {
                        JSONObject jsonObject = new JSONObject(showLimitRecord);
                        ShowLimitBean videoAdBean = new ShowLimitBean();
                        videoAdBean.decode(jsonObject);
                        if (AggregationAdConfiguration.DEBUG_MODE) {
                            Log.i(TAG, "Video: " + ourBlockId + " "
                                    + "impression: " + videoAdBean.impression +
                                    " " + "showLimit："
                                    + blockConfigBean.showLimit);
                        }

                        if (blockConfigBean.showLimit != 0 && Integer.valueOf(videoAdBean.impression) >= blockConfigBean.showLimit) {
                            continue;
                        }
                        return true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public boolean judgeVideoBlockIsAllow(String ourBlockId) {
        // Only the first block whose id matches decides, through random on its numeric rate. An
        // empty id or an unloaded list gives false.
        boolean allow = false;
        if (TextUtils.isEmpty(ourBlockId) || mVideoBlockConfigs == null || mVideoBlockConfigs.isEmpty()) {
            return allow;
        }
        int length = mVideoBlockConfigs.size();
        for (int i = 0; i < length; i++) {
            BlockConfig blockConfig = mVideoBlockConfigs.get(i);
            if (blockConfig == null || TextUtils.isEmpty(blockConfig.blockId)
                    || !blockConfig.blockId.equals(ourBlockId)) {
                continue;
            }
            return random((float) blockConfig.rate);
        }
        return allow;
    }


    public boolean getVideoCacheReady(Context context, String ourBlockId) {
        // Video counterpart of getCacheReady. Readiness comes from VideoFactory.getCacheReady by
        // name. Priority entries are checked only when the factory holds a platform instance for
        // them. An empty id gives false with no event, and unlike getCacheReady, no PARAM_ERROR
        // event is posted when the video list is missing.
        if (mVideoBlockConfigs != null && !mVideoBlockConfigs.isEmpty() && !TextUtils.isEmpty(ourBlockId)) {
            for (int i = 0; i < mVideoBlockConfigs.size(); i++) {
                BlockConfig blockConfig = mVideoBlockConfigs.get(i);
                if (blockConfig == null || TextUtils.isEmpty(blockConfig.blockId)
                        || blockConfig.configs == null || blockConfig.configs.isEmpty()) {
                    continue;
                }
                if (blockConfig.blockId.equals(ourBlockId)) {
                    if (blockConfig.configs == null || blockConfig.configs.size() == 0) {
                        continue;
                    }

                    if(blockConfig.prioritConfig!=null&&blockConfig.prioritConfig.size()>0){
                        List<ThirdPartyPrioritInfoBean> thirdPartyPrioritInfoBeanList = blockConfig.prioritConfig;
                        for(int m = 0;m<thirdPartyPrioritInfoBeanList.size();m++){
                            ThirdPartyPrioritInfoBean thirdPartyPrioritInfoBean = thirdPartyPrioritInfoBeanList.get(m);
                            VideoBasePlatform videoBasePlatform = VideoFactory.getInstance().getPlatform(thirdPartyPrioritInfoBean.thirdPartyName);

                            if(videoBasePlatform!=null){
                                // 检查当前第三方平台的曝光量是否达到上限
                                SharedPreferences sharedPreferences = context.getSharedPreferences(
                                        "videoad",
                                        Context.MODE_PRIVATE);
                                String platformConfig = sharedPreferences.getString(thirdPartyPrioritInfoBean.thirdPartyName+"priorit", "");
                                if (!TextUtils.isEmpty(platformConfig)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(platformConfig);
                                        ShowLimitBean videoAdBean = new ShowLimitBean();
                                        videoAdBean.decode(jsonObject);
                                        if (("0".equals(thirdPartyPrioritInfoBean.showNumber) || Integer
                                                .valueOf(videoAdBean.impression) < Integer
                                                .valueOf(thirdPartyPrioritInfoBean.showNumber) )&& VideoFactory.getInstance().getCacheReady(thirdPartyPrioritInfoBean.thirdPartyName) ) {

                                                return true;


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }


                    // Normal entries with an empty name are neither ready nor counted toward
                    // impression.
                    List<ThirdPartyVideoPlatformInfo> thirdPartyInfoBeanList = blockConfig.configs;
                    int length = thirdPartyInfoBeanList.size();
                    int impression = 0;
                    for (int j = 0; j < length; j++) {
                        ThirdPartyVideoPlatformInfo thirdPartyInfoBean = blockConfig.configs.get(j);

                        if (!TextUtils.isEmpty(thirdPartyInfoBean.thirdPartyName)) {
                            // 检查当前第三方平台的曝光量是否达到上限
                            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    "videoad",
                                    Context.MODE_PRIVATE);
                            String platformConfig = sharedPreferences.getString(thirdPartyInfoBean.thirdPartyName, "");
                            if (!TextUtils.isEmpty(platformConfig)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(platformConfig);
                                    ShowLimitBean videoAdBean = new ShowLimitBean();
                                    videoAdBean.decode(jsonObject);
                                    if ("0".equals(thirdPartyInfoBean.showNumber) || Integer
                                            .valueOf(videoAdBean.impression) < Integer
                                            .valueOf(thirdPartyInfoBean.showNumber) ) {
                                        if(VideoFactory.getInstance().getCacheReady(thirdPartyInfoBean.thirdPartyName)) {
                                            return true;
                                        }
                                    }else{
                                        impression++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The count is compared with the full configs size, so a block that has an
                    // unnamed entry or an entry without a record always posts NO_PLATFORM on the
                    // false path, never "6".
                    if(impression==blockConfig.configs.size()){
                        AnalysisBuilder.getInstance().postCacheReadyEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,AggregationAdConfiguration.POST_GET_CACHE_READY,"","",AggregationAdConfiguration.VideoAd),"6");
                    }else{
                        AnalysisBuilder.getInstance().postCacheReadyEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId,AggregationAdConfiguration.POST_GET_CACHE_READY,"","",AggregationAdConfiguration.VideoAd),AggregationAdConfiguration.NO_PLATFORM);
                    }
                    return false;

                }
            }
        }
        return false;
    }

    /**
     * 销毁BlockConfigManager
     */
    public void onDestory(){
        // Only drops the static reference. This object's lists and maps stay as they are, and any
        // delayed re-sync already posted on mHandler still runs and calls the sync methods on this
        // old instance. The next getInstance creates a new, empty manager.
        if(blockConfigManager!=null){
            blockConfigManager = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
