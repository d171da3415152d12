package com.meizu.advertise.api;

import android.content.Context;

/** Stand-in for the Meizu ad SDK's AdManager (ad service, not rebuilt): only the members this project calls. */
public class AdManager {

    /** Nothing to set up in the stand-in. */
    public static void init(Context context, String appId) {
    }
}
