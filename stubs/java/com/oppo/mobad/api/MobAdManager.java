package com.oppo.mobad.api;

import android.content.Context;

/** Stand-in for the OPPO ad SDK's MobAdManager (ad service, not rebuilt): only the members this project calls. */
public class MobAdManager {

    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up in the stand-in. */
    public void init(Context context, String appId) {
    }
}
