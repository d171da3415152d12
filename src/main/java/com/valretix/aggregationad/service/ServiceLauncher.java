/*
 * Builds intents that start ServiceManager to run a download. init must run first with an
 * Activity, because startService uses the stored application context and silently does nothing
 * while it is null; download then packs the action, the download bean and the download type into a
 * Bundle and passes it on.
 */
package com.valretix.aggregationad.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valretix.aggregationad.bean.AggreationDownloadBean;

/**
 * @主动启动service
 */
public class ServiceLauncher {
    private static final String TAG = "ValretixAd_ServiceLauncher";
    private Context mContext;

    private static ServiceLauncher sInstance;

    private ServiceLauncher() {
    }

    public static synchronized ServiceLauncher getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceLauncher();
        }
        return sInstance;
    }

        public void init(Activity activity) {
            if (activity != null) {
                mContext = activity.getApplicationContext();
            }
        }

    /**
     * The context argument is only tested for null; the Intent itself is built from the context
     * saved by init.
     */
    public void download(Context context, AggreationDownloadBean pDownloadBean, String downloadType) {
        Log.d(TAG, "ServiceLauncher download");
        if (null != context) {
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION_DOWNLOAD);
            bundle.putParcelable("downloadBean", pDownloadBean);
            bundle.putString("downloadType", downloadType);
            startService(bundle);
        }
    }

    public void startService(Bundle bundle) {
        Log.d(TAG, "download startService");
        if (bundle != null && mContext != null) {
            Intent intent = new Intent(mContext, ServiceManager.class);
            // The intent action is always ACTION_DOWNLOAD, whatever action the bundle carries, so
            // ServiceManager routes every intent sent from here to its download branch.
            intent.setAction(ACTION_DOWNLOAD);
            intent.putExtras(bundle);
            // flag value 1 | 2
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mContext.startService(intent);
        }
    }

    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String ACTION_INSTALL = "action_install";
}
