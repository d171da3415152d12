/*
 * Reads the application's manifest meta-data once into a process-wide singleton and serves single
 * values from it as strings.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取游戏在 AndroidManifest.xml 的 application meta-data 中配置的值，例如 channel_id
 */
public class ResourceLoader {

    private static ResourceLoader sDefault;
    private final Bundle mMetaData;

    /**
     * A failed lookup leaves mMetaData null, after which getConfig returns null for every key.
     */
    private ResourceLoader(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMetaData = metaData;
    }

    public static synchronized ResourceLoader getDefault(Context context) {
        // The first caller's context decides the instance and later contexts are ignored; the
        // application context is stored rather than an activity.
        if (sDefault == null) {
            sDefault = new ResourceLoader(context.getApplicationContext());
        }
        return sDefault;
    }

    /**
     * @return the meta-data value as a string, or null when the game does not set it
     */
    public String getConfig(String key) {
        if (mMetaData == null || mMetaData.get(key) == null) {
            return null;
        }
        // Values that are not strings are converted to text, so an integer entry of 123 comes back
        // as "123".
        return String.valueOf(mMetaData.get(key));
    }
}
