/*
 * Keeps one splash ad adapter per detected SDK in a static map and hands them out by platform
 * name. judgeThirdPartySplashPlatform must run first: it probes one class per SDK with
 * Class.forName, puts a new adapter under its name for each class that loads, and records the
 * found names in adlist. createPlatform and getPlatform only look up that map, so before the scan,
 * or after onDestory clears it, they return null. Every lookup for a name returns the same shared
 * instance.
 */
package com.valretix.aggregationad.factory;

import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.platform.AdviewSplash;
import com.valretix.aggregationad.platform.BaseSplashPlatform;
import com.valretix.aggregationad.platform.CentrixLinkSplash;
import com.valretix.aggregationad.platform.GDTSplash;
import com.valretix.aggregationad.platform.InmobiSplash;
import com.valretix.aggregationad.platform.InnotechSplash;
import com.valretix.aggregationad.platform.MiSplash;

import java.util.HashMap;

public class SplashFactory {

    private static final String TAG = "ValretixAd_SplashFactory";
    private static HashMap<String, BaseSplashPlatform> platforms = new HashMap<>();
    /**
     * Holds the comma-separated names from the last scan with the trailing comma kept, e.g.
     * "GDT,Xiaomi,", and stays empty until a scan finds something.
     */
    private static String adlist = "";

    public static BaseSplashPlatform createPlatform(String thirdPartyName) {
        BaseSplashPlatform platform = null;
        // An empty map means no scan has filled it, so the result is null; the warnings print only
        // in debug mode.
        if (platforms.size() < 1) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "thirdParty hashmap error!!!");
            }
        } else if (TextUtils.isEmpty(thirdPartyName)) {
            if (AggregationAdConfiguration.DEBUG_MODE) {
                Log.w(TAG, "thirdPartyName error!!!");
            }
        } else {
            // Matching is exact and case sensitive against the keys the scan put in the map.
            if (platforms.containsKey(thirdPartyName)) {
                platform = platforms.get(thirdPartyName);
            }
        }
        return platform;
    }

    public static BaseSplashPlatform getPlatform(String thirdPartyName) {
        BaseSplashPlatform platform = null;
        // Unlike createPlatform, this runs no checks and logs nothing; an empty map or an unknown
        // name just gives null.
        if (platforms.containsKey(thirdPartyName)) {
            platform = platforms.get(thirdPartyName);
        }
        return platform;
    }

    public static String getAdList() {
        return adlist;
    }

    /**
     * 判断当前存在第三方开屏
     */
    public static void judgeThirdPartySplashPlatform() {
        // The builder is local, so each scan rebuilds adlist from scratch, and map entries found
        // again are replaced by new adapters.
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            Class<?> cls = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (cls != null) {
                stringBuilder.append("GDT,");
            }
            // This line is reached only when forName succeeded, since a missing class jumps to the
            // catch. adlist is updated after each find, so it holds every name found so far.
            platforms.put("GDT", new GDTSplash());
            adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.kuaiyou.adbid.AdSpreadBIDView");
            if (cls != null) {
                stringBuilder.append("Adview,");
            }
            platforms.put("Adview", new AdviewSplash());
            adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // "Inmobi" is decided by the same class NativeFactory probes for its "Inmobi" adapter.
            Class<?> cls = Class.forName("com.inmobi.ads.InMobiNative");
            if (cls != null) {
                stringBuilder.append("Inmobi,");
            }
            platforms.put("Inmobi", new InmobiSplash());
            adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.centrixlink.SDK.Centrixlink");
            if (cls != null) {
                stringBuilder.append("CentrixLink,");
            }
            platforms.put("CentrixLink", new CentrixLinkSplash());
            adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
        	Class<?> cls = Class.forName("org.prebids.ads.PrebidsSplashView");
        	if (cls != null) {
        		stringBuilder.append("Innotech,");
        	}
        	platforms.put("Innotech", new InnotechSplash());
        	adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.xiaomi.ad.adView.SplashAd");
            if (cls != null) {
                stringBuilder.append("Xiaomi").append(",");
            }
            platforms.put("Xiaomi", new MiSplash());
            adlist = stringBuilder.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the static members, this is an instance method. It clears the map so lookups return
     * null until the next scan, but leaves adlist as it was.
     */
    public void onDestory() {
        if (!platforms.isEmpty()) {
            platforms.clear();
        }
    }
}
