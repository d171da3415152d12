/** Stand-in for the Lenovo SDK's LestoreAD (ad service, not rebuilt): only the members this project calls. */
package com.lestore.ad.sdk;

import android.content.Context;

public class LestoreAD {
    static boolean sInitialised;

    public static void init(Context context) {
        sInitialised = true;
    }
}
