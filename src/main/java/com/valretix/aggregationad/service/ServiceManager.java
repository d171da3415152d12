/*
 * Unbound service that hands intents to the download and install helpers. onCreate first activates
 * the DownloadManager singleton, then each onStartCommand routes by action: download intents with
 * extras go whole to DownloadManager, install intents initialise InstallMonitor, and onDestroy
 * lets InstallMonitor release its state.
 */
package com.valretix.aggregationad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.aggregationad.apk.download.DownloadManager;
import com.valretix.aggregationad.apk.installnotice.InstallMonitor;

/**
 * @主动进入service
 */
public class ServiceManager extends Service {

    private static final String TAG = "ValretixAd_ServiceManager";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activeDownload(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service after killing it; it and
        // an empty action are logged and otherwise ignored.
        if (intent == null) {
            Log.e(TAG, "onStartCommand intent null");
            return super.onStartCommand(intent, flags, startId);
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            Log.e(TAG, "onStartCommand action null");
            return super.onStartCommand(intent, flags, startId);
        }
        Log.d(TAG, "onStartCommand---->");
        if (ServiceLauncher.ACTION_DOWNLOAD.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                DownloadManager.getDefault(ServiceManager.this).download(intent);
            }
        } else if (ServiceLauncher.ACTION_INSTALL.equals(intent.getAction())) {
            InstallMonitor.getInstance().init(getApplicationContext(), intent);
        }
        // Every path returns the base class result, which is the default restart mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InstallMonitor.getInstance().onDestory();
    }

    private void activeDownload(Context context) {
        DownloadManager downloadManager = DownloadManager.getDefault(this);
        downloadManager.active();
    }

}
