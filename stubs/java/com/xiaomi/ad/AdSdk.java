/** Stand-in for the Xiaomi ad SDK's AdSdk (ad service, not rebuilt): only the members this project calls. */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {
    public static void initialize(Context context, String appId) {
    }

    public static void setDebugOn() {
    }
}
