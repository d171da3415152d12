package com.example.adgame;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.valretix.aggregationad.AggregationAdConfiguration;
import com.valretix.aggregationad.service.ServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the example game under Robolectric: the stand-in ad server on this machine,
 * granted permissions, mounted storage, Wi-Fi, the main looper, and the services that the SDK starts.
 */
public final class Device {

    private static ServiceController<ServiceManager> sService;
    private static int sStartId;

    private Device() {
    }

    /**
     * Starts the stand-in ad server on 127.0.0.1 with a free port and points the SDK's hosts at it.
     */
    public static AdServer startAdServer() throws IOException {
        AdServer server = AdServer.start();
        AggregationAdConfiguration.HOST = server.baseUrl();
        AggregationAdConfiguration.POST_HOST = server.baseUrl();
        return server;
    }

    public static void prepare(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds; false when it still does not after timeoutMillis of real time.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Creates and starts ServiceManager for each intent the SDK started it with, as Android would.
     */
    public static int runStartedServices(Application app) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (sService == null) {
                sService = Robolectric.buildService(ServiceManager.class, intent).create();
            }
            sService.withIntent(intent).startCommand(0, ++sStartId);
            count++;
        }
        return count;
    }
}
