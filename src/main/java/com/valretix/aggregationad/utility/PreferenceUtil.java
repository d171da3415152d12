/*
 * Keeps one SharedPreferences file in a static field and wraps string and long reads and writes
 * around it. getInstance must succeed first: until then the put methods do nothing and the get
 * methods return the given default. The first successful call fixes the file; later calls return
 * it even if pName differs.
 */
package com.valretix.aggregationad.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * @偏好文件存储
 */
public class PreferenceUtil {
    private static final String TAG = "ValretixAd_PreferenceUtil";
    private static SharedPreferences sInstance;

    public static SharedPreferences getInstance(Context pContext, String pName) {
        if (sInstance == null && pContext != null) {
            synchronized (SharedPreferences.class) {
                if (sInstance == null)
                    sInstance = pContext.getApplicationContext().getSharedPreferences(pName, Context.MODE_PRIVATE);
            }
        }
        return sInstance;
    }

    public static void print() {
        if (sInstance != null) {
            Log.d(TAG, sInstance.getAll().toString());
        }
    }

    public static void putString(String key, String value) {
        if (sInstance != null) {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // put followed by a get sees the new value.
            sInstance.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String pDefValue) {
        return (sInstance != null) ? sInstance.getString(key, pDefValue) : pDefValue;
    }

    public static void putLong(String key, long value) {
        if (sInstance != null) {
            sInstance.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key, long pDefValue) {
        return (sInstance != null) ? sInstance.getLong(key, pDefValue) : pDefValue;
    }
}
