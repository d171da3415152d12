/*
 * Builds a native ad adapter for one of three platform names after confirming with Class.forName
 * that a matching SDK class is on the classpath. Each call creates a new adapter, keeps no shared
 * state and needs no earlier setup.
 */
package com.valretix.aggregationad.factory;

import com.valretix.aggregationad.platform.AdviewNative;
import com.valretix.aggregationad.platform.BaseNativePlatform;
import com.valretix.aggregationad.platform.GDTNative;
import com.valretix.aggregationad.platform.InmobiNative;

/**
 * Creates the native ad platform for the given name if its SDK is integrated.
 */
public class NativeFactory {

    @SuppressWarnings("unused")
    private static final String TAG = "ValretixAd_NativeFactory";

    /**
     * Returns null for any other name, for a null name, or when the class lookup fails.
     */
    public static BaseNativePlatform createPlatform(String adPlatform) {
        BaseNativePlatform nativePlatform = null;
        if ("Adview".equals(adPlatform)) {
            try {
                Class<?> cls = Class.forName("com.kuaiyou.adnative.AdViewNative");
                if (null != cls) {
                    nativePlatform = new AdviewNative();
                }
            } catch (Exception e) {
                // Catching Exception covers ClassNotFoundException, so a missing SDK prints a
                // trace and yields null instead of failing the caller.
                e.printStackTrace();
            }
        } else if ("GDT".equals(adPlatform)) {
            try {
                // This is the same class InterstitialFactory probes for its "GDT_YS" entry.
                Class<?> cls = Class.forName("com.qq.e.ads.nativ.NativeAD");
                if (null != cls) {
                    nativePlatform = new GDTNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Inmobi".equals(adPlatform)) {
        	try {
                Class<?> cls = Class.forName("com.inmobi.ads.InMobiNative");
                if (null != cls) {
                    nativePlatform = new InmobiNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nativePlatform;
    }
}
