package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the InMobi SDK's InMobiSdk (ad service, not rebuilt): only the members this project calls. */
public class InMobiSdk {

    private static final String TAG = "InMobiSdk";

    public enum LogLevel {
        ERROR
    }

    public static void init(Context context, String accountId) {
        Log.i(TAG, "init " + accountId);
    }

    public static void setLogLevel(LogLevel logLevel) {
        Log.i(TAG, "log level " + logLevel);
    }
}
