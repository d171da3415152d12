package com.pc.android.core.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the Pingcoo SDK's core entry Pingcoo (ad service, not rebuilt): only the members this project calls.
 */
public class Pingcoo {

    private static Pingcoo sInstance;

    private boolean mInitialized;

    public static synchronized Pingcoo getInstance() {
        if (sInstance == null) {
            sInstance = new Pingcoo();
        }
        return sInstance;
    }

    /** The project passes null for the last two arguments. */
    public void init(Context context, String appKey, String appSecret, Object extra, Object callback) {
        mInitialized = !TextUtils.isEmpty(appKey);
    }

    /** Read by the stand-in PingcooVideo. */
    public boolean isInitialized() {
        return mInitialized;
    }
}
