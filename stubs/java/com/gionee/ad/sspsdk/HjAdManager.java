package com.gionee.ad.sspsdk;

import android.content.Context;

/** Stand-in for the Gionee (Jinli) SDK's HjAdManager (ad service, not rebuilt): only the members this project calls. */
public class HjAdManager {

    /** Nothing to set up in the stand-in. */
    public static void init(Context context, String appKey, boolean debug) {
    }
}
