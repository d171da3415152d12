package com.yulong.sdk.ad.ssp_sdk;

import android.content.Context;

/** Stand-in for the CoolPad SDK's HjAdManager (ad service, not rebuilt): only the members this project calls. */
public class HjAdManager {

    /** Nothing to set up in the stand-in. */
    public static void init(Context context, String appKey) {
    }

    public static void onDestroy() {
    }
}
