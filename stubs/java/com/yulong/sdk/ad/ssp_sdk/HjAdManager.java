package com.yulong.sdk.ad.ssp_sdk;

import android.content.Context;

/** Stand-in for the CoolPad SDK's HjAdManager (ad service, not rebuilt): only the members this project calls. */
public class HjAdManager {
    public static boolean sInitialised;

    public static void init(Context context, String appKey) {
        sInitialised = true;
    }

    public static void onDestroy() {
        sInitialised = false;
    }
}
