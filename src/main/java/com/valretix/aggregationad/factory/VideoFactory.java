/*
 * Works out which third-party video ad SDKs are present in the app and creates one adapter object
 * for each of them on demand. getPlatformList probes for a known class from each SDK by
 * reflection, records the matching platform names in mPlatformName and returns them as a
 * comma-separated string. createAdPlatform builds an adapter only for a name that this scan
 * recorded, then caches it in mPlatforms so later calls reuse it. getCacheReady and getPlatform
 * only read that cache and never create anything. The scan must therefore run before
 * createAdPlatform, on the shared singleton that getInstance returns.
 */
package com.valretix.aggregationad.factory;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.VideoAdControlSdk;
import com.valretix.aggregationad.platform.AdcolonyVideo;
import com.valretix.aggregationad.platform.AdviewVideo;
import com.valretix.aggregationad.platform.AliyunVideo;
import com.valretix.aggregationad.platform.ApplovinVideo;
import com.valretix.aggregationad.platform.CentrixLinkVideo;
import com.valretix.aggregationad.platform.ChartboostVdieo;
import com.valretix.aggregationad.platform.DianviewVideo;
import com.valretix.aggregationad.platform.DianyunVideo;
import com.valretix.aggregationad.platform.DomobVideo;
import com.valretix.aggregationad.platform.HouseAdVideo;
import com.valretix.aggregationad.platform.InnotechVideo;
import com.valretix.aggregationad.platform.LenovoVideo;
import com.valretix.aggregationad.platform.LmJoyVideo;
import com.valretix.aggregationad.platform.MobvistaVideo;
import com.valretix.aggregationad.platform.OnewayVideo;
import com.valretix.aggregationad.platform.PingCooVideo;
import com.valretix.aggregationad.platform.TapjoyVideo;
import com.valretix.aggregationad.platform.UniplayVideo;
import com.valretix.aggregationad.platform.UnityVideo;
import com.valretix.aggregationad.platform.VideoBasePlatform;
import com.valretix.aggregationad.platform.VungleVideo;
import com.valretix.aggregationad.platform.YumiVideo;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFactory {

    private static final String TAG = "ValretixAd_VideoFactory";

    /**
     * 单例
     */
    private static volatile VideoFactory sInstance;

    /**
     * 存放平台的集合
     */
    private HashMap<String, VideoBasePlatform> mPlatforms;

    /**
     * 存放集成平台的name
     */
    private ArrayList<String> mPlatformName;

    private VideoFactory() {
        // Keyed by the exact name string passed to createAdPlatform. Only non-null adapters are
        // ever stored, so every value here can be dereferenced without a null check.
        mPlatforms = new HashMap<>();
        // Stays empty until getPlatformList runs. Until then, createAdPlatform returns null for
        // every name, because each branch first checks this list.
        mPlatformName = new ArrayList<>();
    }

    /**
     * 获取视频工厂实例
     */
    public static VideoFactory getInstance() {
        // Double-checked locking on the volatile field means threads racing on first use all see
        // one instance. Later calls return without taking the lock.
        if (sInstance == null) {
            synchronized (VideoAdControlSdk.class) {
                if (sInstance == null) {
                    sInstance = new VideoFactory();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Reports whether the adapter already cached under this name has its status set to
     * AggregationAdConfiguration.STATUS_CODE_READY. It returns false when nothing is cached yet,
     * or when the name was never created, so it never triggers creation. For example, before any
     * createAdPlatform("Vungle") call, getCacheReady("Vungle") is false whatever the SDK's state.
     */
    public boolean getCacheReady(String name) {
        if (!mPlatforms.isEmpty()) {
            if (mPlatforms.containsKey(name)) {
                VideoBasePlatform platform = mPlatforms.get(name);
                // 状态码 2 表示已缓存
                return platform.getStatusCode() == AggregationAdConfiguration.STATUS_CODE_READY;
            }
        }
        return false;
    }

    /**
     * 返回已创建的平台实例，不存在时返回 null
     */
    public VideoBasePlatform getPlatform(String name) {
        // Lookup only: an empty or null name, or a name that createAdPlatform has not yet stored,
        // gives null rather than creating an instance.
        return !TextUtils.isEmpty(name) && mPlatforms.containsKey(name) ? mPlatforms.get(name) : null;
    }

    /**
     * 创建广告平台，只会实例化一次。--格外注意!!!
     */
    @SuppressLint("LongLogTag")
    public VideoBasePlatform createAdPlatform(String name) {
        // Stays null for any name that matches no branch, or whose SDK was not recorded by the
        // scan. Callers must handle a null result.
        VideoBasePlatform platform = null;
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // A cached adapter is returned as is, so each name gets at most one instance for the life
        // of this factory.
        if (mPlatforms.containsKey(name)) {//如果有平台实例，直接返回
            platform = mPlatforms.get(name);
        } else {//如果没有平台实例，进行初始化
            // Each branch checks two things: that the requested name matches a known platform, and
            // that the scan put that same name in mPlatformName. Only then is the adapter
            // constructed. Example: createAdPlatform("Yumi") before getPlatformList matches the
            // Yumi branch, finds "Yumi" missing from the list, leaves platform null and returns
            // null. Once the scan has found the Yumi class, the same call creates a YumiVideo and
            // caches it.
            if ("Pingcoo".equals(name)) {

                if (mPlatformName.contains("Pingcoo")) {
                    platform = new PingCooVideo();
                }
            } else if ("Dianview".equals(name)) {

                if (mPlatformName.contains("Dianview")) {
                    platform = new DianviewVideo();
                }
            } else if ("Valretix".equals(name)) {

                // The name "Valretix" is served by HouseAdVideo, not by a class named after it.
                if (mPlatformName.contains("Valretix")) {
                    platform = new HouseAdVideo();
                }
            } else if ("Yumi".equals(name)) {

                if (mPlatformName.contains("Yumi")) {
                    platform = new YumiVideo();
                }
            } else if ("Vungle".equals(name)) {

                if (mPlatformName.contains("Vungle")) {
                    platform = new VungleVideo();
                }
            } else if ("Domob".equals(name)) {

                if (mPlatformName.contains("Domob")) {
                    platform = new DomobVideo();
                }
            } else if ("CentrixLink".equals(name)) {

                if (mPlatformName.contains("CentrixLink")) {
                    platform = new CentrixLinkVideo();
                }
            } else if ("Changxian".endsWith(name)) {

                if (mPlatformName.contains("Changxian")) {
                    platform = new DianyunVideo();
                }
            } else if ("Uniplay".endsWith(name)) {

                if (mPlatformName.contains("Uniplay")) {
                    platform = new UniplayVideo();
                }
            } else if ("Unity".endsWith(name)) {

                if (mPlatformName.contains("Unity")) {
                    platform = new UnityVideo();
                }
            } else if ("Oneway".equals(name)) {

                if (mPlatformName.contains("Oneway")) {
                    platform = new OnewayVideo();
                }
            } else if ("Adview".equals(name)) {

                if (mPlatformName.contains("Adview")) {
                    platform = new AdviewVideo();
                }
            } else if ("LenovoAd".equals(name)) {

                if (mPlatformName.contains("LenovoAd")) {
                    platform = new LenovoVideo();
                }
            } else if ("Innotech".equals(name)) {

                if (mPlatformName.contains("Innotech")) {
                    platform = new InnotechVideo();
                }
            } else if ("Aliyun".equals(name)) {

                if (mPlatformName.contains("Aliyun")) {
                    platform = new AliyunVideo();
                }
            } else if ("Mobvista".equals(name)) {

                if (mPlatformName.contains("Mobvista")) {
                    platform = new MobvistaVideo();
                }
            } else if ("Adcolony".equals(name)) {

                if (mPlatformName.contains("Adcolony")) {
                    platform = new AdcolonyVideo();
                }
            } else if ("Applovin".equals(name)) {

                if (mPlatformName.contains("Applovin")) {
                    platform = new ApplovinVideo();
                }
            } else if ("Chartboost".equals(name)) {

                if (mPlatformName.contains("Chartboost")) {
                    platform = new ChartboostVdieo();
                }
            } else if ("Tapjoy".equals(name)) {

                if (mPlatformName.contains("Tapjoy")) {
                    platform = new TapjoyVideo();
                }
            } else if ("Lmjoy".equals(name)) {

                if (mPlatformName.contains("Lmjoy")) {
                    platform = new LmJoyVideo();
                }
            } else {
                // A name with no branch returns straight away, so it skips the debug log and the
                // caching below. Example: "Foo" logs an error and yields null.
                Log.e(TAG, "The platform " + name + " is not integrated");
                return platform;
            }
            // Reached for every matched branch, including one whose SDK was not detected and left
            // platform null.
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.d(TAG, "Third name-->" + name);
            }
            // A null result is not stored, so the next call for that name goes through the branch
            // again. If the scan runs in between, that later call can still succeed.
            if (platform != null) {
                mPlatforms.put(name, platform);
            }

        }
        return platform;
    }


    /**
     * 返回集成的广告平台。这里返回的是开发者集成的平台的具体的Name，以逗号分隔
     */
    public String getPlatformList() {
        // Every probe adds its name to mPlatformName as a side effect, and createAdPlatform
        // depends on that. Calling this again appends the names a second time; the contains checks
        // in createAdPlatform give the same answers with duplicates present.
        StringBuilder builder = new StringBuilder();
        try {
            // Class.forName throws ClassNotFoundException when the SDK is not packaged in the app.
            // In that case control jumps to the catch, skips both adds, and moves on to the next
            // probe.
            Class clz = Class.forName("com.pc.android.video.api.PingcooVideo");
            if (clz != null) {
                mPlatformName.add("Pingcoo");
                builder.append("Pingcoo").append(",");
            }
        } catch (ClassNotFoundException e) {
            // A missing SDK is expected here, not fatal. The stack trace is printed and scanning
            // continues, so one absent SDK does not hide the ones after it.
            e.printStackTrace();
        }

        try {
            Class clz = Class.forName("com.dianjoy.video.DianViewVideo");
            if (clz != null) {
                mPlatformName.add("Dianview");
                builder.append("Dianview").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The "Valretix" name is recorded when this house-ad SDK class loads; createAdPlatform
            // maps that name to HouseAdVideo.
            Class clz = Class.forName("com.idreamsky.ad.video.housead.HouseAdVideoSDK");
            if (clz != null) {
                mPlatformName.add("Valretix");
                builder.append("Valretix").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.yumi.android.sdk.ads.publish.YumiMedia");
            if (clz != null) {
                mPlatformName.add("Yumi");
                builder.append("Yumi").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.vungle.publisher.VunglePub");
            if (clz != null) {
                mPlatformName.add("Vungle");
                builder.append("Vungle").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager");
            if (clz != null) {
                mPlatformName.add("Domob");
                builder.append("Domob").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class clz = Class.forName("com.centrixlink.SDK.Centrixlink");
            if (clz != null) {
                mPlatformName.add("CentrixLink");
                builder.append("CentrixLink").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("cn.idianyun.streaming.DianyunSdk");
            if (clz != null) {
                mPlatformName.add("Changxian");
                builder.append("Changxian").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.smaato.soma.video.RewardedVideo");
            if (clz != null) {
                mPlatformName.add("Smaato");
                builder.append("Smaato").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.uniplay.adsdk.VideoAd");
            if (clz != null) {
                mPlatformName.add("Uniplay");
                builder.append("Uniplay").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.unity3d.ads.UnityAds");
            if (clz != null) {
                mPlatformName.add("Unity");
                builder.append("Unity").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("mobi.oneway.sdk.OnewaySdk");
            if (clz != null) {
                mPlatformName.add("Oneway");
                builder.append("Oneway").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.kuaiyou.video.AdViewVideoManager");
            if (clz != null) {
                mPlatformName.add("Adview");
                builder.append("Adview").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.lestore.ad.sdk.VideoAdvert");
            if (clz != null) {
                mPlatformName.add("LenovoAd");
                builder.append("LenovoAd").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("org.prebids.ads.PrebidsRewardedVideoAd");
            if (clz != null) {
                mPlatformName.add("Innotech");
                builder.append("Innotech").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("cn.sirius.nga.properties.NGAVideoProperties");
            if (clz != null) {
                mPlatformName.add("Aliyun");
                builder.append("Aliyun").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.mobvista.msdk.out.MVRewardVideoHandler");
            if (clz != null) {
                mPlatformName.add("Mobvista");
                builder.append("Mobvista").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.jirbo.adcolony.AdColony");
            if (clz != null) {
                mPlatformName.add("Adcolony");
                builder.append("Adcolony").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.applovin.sdk.AppLovinAd");
            if (clz != null) {
                mPlatformName.add("Applovin");
                builder.append("Applovin").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.chartboost.sdk.ChartboostDelegate");
            if (clz != null) {
                mPlatformName.add("Chartboost");
                builder.append("Chartboost").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.tapjoy.TJPlacement");
            if (clz != null) {
                mPlatformName.add("Tapjoy");
                builder.append("Tapjoy").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clz = Class.forName("com.md.videosdkshell.VideoSdk");
            if (clz != null) {
                mPlatformName.add("Lmjoy");
                builder.append("Lmjoy").append(",");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The order of names follows the order of the probes above. Each name is followed by a
        // comma, so the last comma is cut off. Example: "Pingcoo,Vungle," becomes
        // "Pingcoo,Vungle". When no SDK is found, the builder is empty and the empty string is
        // returned unchanged, with no substring call on it.
        String platformList = builder.toString();
        if (!TextUtils.isEmpty(platformList)) {
            platformList = platformList.substring(0, platformList.length() - 1);
        }
        return platformList;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a new factory with an empty
     * cache and an empty name list. getPlatformList must then run again before createAdPlatform
     * can return anything. Callers still holding the old instance keep its state.
     */
    public void onDestory() {
        if (VideoFactory.sInstance != null) {
            VideoFactory.sInstance = null;
        }
    }
}
